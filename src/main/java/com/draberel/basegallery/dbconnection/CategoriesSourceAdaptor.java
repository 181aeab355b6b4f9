/*
 * Read access to categories, either as a full list or looked up by numeric identifier.
 */
package com.draberel.basegallery.dbconnection;

import com.draberel.basegallery.entries.Category;

import java.util.List;

public interface CategoriesSourceAdaptor {
    Category categoryForIdentifier(int index);
    List<Category> categoriesList();
}
