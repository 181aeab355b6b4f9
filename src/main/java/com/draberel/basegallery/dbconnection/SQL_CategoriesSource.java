/*
 * Reads categories from a configurable table joined to images and keeps only those whose image
 * count is above zero. The table name serves both as the category table and as the images column
 * that refers to it. categoriesList runs one grouped query and caches the result for the life of
 * the object. After that, categoryForIdentifier searches only the cache; before the cache exists,
 * it queries a single row.
 */
package com.draberel.basegallery.dbconnection;

import android.database.Cursor;

import com.draberel.basegallery.entries.Category;
import com.draberel.common.LocalizationManager;
import com.draberel.dbcommon.DBConnection;
import com.draberel.dbcommon.DBHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class SQL_CategoriesSource extends AbstractSQLDataSource implements CategoriesSourceAdaptor {
    private String catTable;
    private boolean ordered;

    public SQL_CategoriesSource(String catTable, DBConnection dbConnection, String[] supportedLocales, String defaultLocale, boolean ordered) {
        super(dbConnection, supportedLocales, defaultLocale);
        this.ordered = ordered;
        this.catTable = catTable;
    }

    private String localizedFieldName(String fieldName) {
        String currentLocalization = LocalizationManager.currentLocalization(null, supportedLocales, defaultLocale);
        // Only Russian keeps its own key; any other localization, such as "de", falls back to the
        // "en" column.
        if (!currentLocalization.equals("ru")) {
            currentLocalization = "en";
        }
        return DBHelper.makeKeyForLocale(fieldName, currentLocalization);
    }

    private String requestString() {
        // The left join makes images_count come from images._id.
        String str = "select " + catTable + "._id as category_id, " + catTable + ".*, count(images._id) as images_count from " + catTable + " left join images on " + catTable + "._id = " + "images." + catTable + " group by " + "images." + catTable;
        if (ordered) {
            String fNameKey = localizedFieldName("name");
            // Sorted by the trimmed localized name, for example the "name" key built for "ru".
            str = str + " order by trim(" + catTable + ".\"" + fNameKey + "\")";
        }
        else {
            // When ordered is false, rows are sorted by the table's "date" column.
            str = str + " order by " + catTable + ".\"date\"";
        }
        return str;
    }

    protected Category categoryFromCursor(Cursor cursor) {
        Map<String, String> data = DBHelper.dataFromCursor(cursor);
        // Each row must carry a numeric images_count. A zero count returns null, and the callers
        // drop that category.
        int imagesCount = Integer.parseInt(data.get("images_count"));
        if (imagesCount > 0) {
            return new Category(catTable, data, supportedLocales, defaultLocale);
        }

        return null;
    }

    private ArrayList<Category> categories;

    @Override
    public List<Category> categoriesList() {
        // Later calls return the same cached list, so database changes made after the first call
        // are not seen.
        if (categories != null)
            return categories;
        categories = new ArrayList<Category>();
        String request = requestString();
        Cursor cursor = dbConnection.sql().rawQuery(request, null);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                Category category = categoryFromCursor(cursor);
                if (category != null)
                    categories.add(category);
            }
            cursor.close();
        }
        return categories;
    }

    @Override
    public Category categoryForIdentifier(int index) {
        // Once the list is cached, only the cache is searched. A category with zero images
        // therefore returns null without a query.
        if (categories != null) {
            for (Category cat : categories) {
                if (cat.getIndex() == index)
                    return cat;
            }
            return null;
        }

        // There is no group by here: the count aggregates over the join filtered to one _id, which
        // yields a single row.
        String request = "select " + catTable + "._id as category_id, " + catTable + ".*, count(images._id) as images_count from " + catTable + " left join images on " + catTable + "._id = " + "images." + catTable + " where " + catTable + "._id" + "=" + index;
        // The cursor is closed by try-with-resources even when a row is returned from inside the
        // block.
        try (Cursor cursor = dbConnection.sql().rawQuery(request, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                return categoryFromCursor(cursor);
            }
        }
        return null;
    }
}
