/*
 * Factory for SQL-backed category and image sources that fills in the default locale from the
 * shared config. imagesSource builds an author source over the "authors" table, sorted by
 * localized name. It loads the author list at once, so each image's author lookup searches that
 * cached list instead of running one query per image.
 */
package com.draberel.basegallery;

import com.draberel.basegallery.dbconnection.CategoriesSourceAdaptor;
import com.draberel.basegallery.dbconnection.ImagesSourceAdaptor;
import com.draberel.basegallery.dbconnection.SQL_CategoriesSource;
import com.draberel.basegallery.dbconnection.SQL_ImagesSource;
import com.draberel.basegallery.entries.Category;
import com.draberel.dbcommon.DBConnection;

public class SourcesManager {
    public static CategoriesSourceAdaptor categoriesSource(String catTable, DBConnection dbConnection, String[] supportedLocales, boolean ordered) {
        return new SQL_CategoriesSource(catTable, dbConnection, supportedLocales, config.sharedConfig().getDefaultLocale(), ordered);
    }

    public static ImagesSourceAdaptor imagesSource(Category category, DBConnection dbConnection, String[] supportedLocales) {
        CategoriesSourceAdaptor authorsSource = categoriesSource("authors", dbConnection, supportedLocales, true);
        // Only authors with at least one image are cached, so an image whose author has none
        // resolves to a null author.
        authorsSource.categoriesList();
        return new SQL_ImagesSource(dbConnection, supportedLocales, config.sharedConfig().getDefaultLocale(), category, authorsSource);
    }
}
