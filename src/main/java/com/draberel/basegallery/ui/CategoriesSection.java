/*
 * A section-list section whose rows are the categories set by setupCategoriesList, each row view
 * made by the paired CategoryViewBuilder.
 */
package com.draberel.basegallery.ui;

import android.view.View;

import com.draberel.basegallery.entries.Category;
import com.draberel.common.ui.SectionList.Section;

import java.util.List;

public class CategoriesSection extends Section
{
    private List<Category> categories;
    private CategoryViewBuilder viewBuilder;

    public interface CategoryViewBuilder
    {
        public View viewForCategory(Category entry, View convertView);
    }

    public CategoriesSection()
    {

    }

    /**
     * Must be called before the list asks for rows, since numberOfItems and viewForItem read both
     * fields; CategoriesFragment calls it again to switch category type.
     */
    public void setupCategoriesList(List<Category> categories, CategoryViewBuilder viewBuilder)
    {
        this.categories = categories;
        this.viewBuilder = viewBuilder;
    }

    public int numberOfItems()
    {
        return categories.size();
    }

    public View viewForItem(int position, View convertView)
    {
        Category entry = categories.get(position);
        return this.viewBuilder.viewForCategory(entry, convertView);
    }

    public Category getCategory(int position)
    {
        return categories.get(position);
    }
}
