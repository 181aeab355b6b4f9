/*
 * Reads rows from the images table, optionally limited to one category, and builds each Image with
 * its author looked up through the supplied author source. imagesList caches the full result of
 * imagesListSearch(null, null). imageWithIdentifier scans that cache when it exists and otherwise
 * queries one row by _id. A search loads every row that passes the category filter and filters by
 * name in memory, not in SQL.
 */
package com.draberel.basegallery.dbconnection;

import android.database.Cursor;
import android.util.Log;

import com.draberel.basegallery.entries.Category;
import com.draberel.basegallery.entries.Image;
import com.draberel.dbcommon.DBConnection;
import com.draberel.dbcommon.DBHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class SQL_ImagesSource extends AbstractSQLDataSource implements ImagesSourceAdaptor {
    private Category category;
    private List<Image> images;
    private CategoriesSourceAdaptor authorsSource;

    public SQL_ImagesSource(DBConnection dbConnection, String[] supportedLocales, String defaultLocale, Category category, CategoriesSourceAdaptor authorsSource) {
        super(dbConnection, supportedLocales, defaultLocale);
        this.category = category;
        this.authorsSource = authorsSource;
    }

    private String requestString() {
        String request = null;
        if (category != null) {
            // The filter compares the column named by the category's type with its index. A type
            // "authors" with index 7 gives "authors = 7".
            request = String.format("%d", category.getIndex());
            request = category.getType() + " = " + request;
        }
        return requestWithWhere(request);
    }

    private String requestWithWhere(String where_string) {
        String result;
        if (where_string == null)
            result = "select * from images order by \"name\"";
        else {
            result = "select * from images where " + where_string + " order by trim(\"name\")";
        }
        return result;
    }

    @Override
    public List<Image> imageListWithIdentifiers(List<String> identifiers) {
        ArrayList<Image> result = new ArrayList<Image>();
        for (String identifier : identifiers) {
            // A non-numeric identifier throws NumberFormatException and aborts the whole list.
            int id = Integer.parseInt(identifier);
            Image image = imageWithIdentifier(id);
            // Identifiers that are not found are skipped, so the result can be shorter than the
            // input. Order follows the input, and duplicates repeat.
            if (image != null)
                result.add(image);
        }
        return result;
    }

    @Override
    public List<Image> imageListWithIdentifiers(int[] identifiers) {
        List<Image> result = new ArrayList<Image>();
        // Same lookup as the string version, minus the parsing; unknown identifiers are skipped.
        for (int identifier : identifiers) {
            Image image = imageWithIdentifier(identifier);
            if (image != null)
                result.add(image);
        }

        return result;
    }

    protected Image imageFromCursor(Cursor cursor) {
        Map<String, String> data = DBHelper.dataFromCursor(cursor);
        // Every row must have a numeric "authors" column.
        int authorId = Integer.parseInt(data.get("authors"));
        Category author = authorsSource.categoryForIdentifier(authorId);
        return new Image(data, supportedLocales, category, author, defaultLocale);
    }

    @Override
    public List<Image> imagesList() {
        // Every call after the first returns the same list object.
        if (images != null)
            return images;
        images = imagesListSearch(null, null);
        return images;
    }

    /**
     * Case-insensitive substring match on either name; a null name is skipped, and "cat" matches
     * "Black Cat".
     */
    private boolean checkSearchTerm(String searchTerm, String name, String authorName) {
        if (name != null) {
            if (name.toLowerCase().contains(searchTerm.toLowerCase()))
                return true;
        }
        if (authorName != null) {
            if (authorName.toLowerCase().contains(searchTerm.toLowerCase()))
                return true;
        }
        return false;
    }

    @Override
    public List<Image> imagesListSearch(String searchTerm, String localization) {
        List<Image> result = new ArrayList<Image>();
        String request = requestString();
        Cursor cursor = dbConnection.sql().rawQuery(request, null);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                Image image = imageFromCursor(cursor);
                if (image == null) {
                    Log.v("ERROR", "Image is null");
                    // A null image stops reading, and the rows collected so far are returned.
                    break;
                }
                // A null term or localization turns filtering off, which is how imagesList gets
                // every row.
                boolean needAddToList = searchTerm == null || localization == null;
                if (!needAddToList) {
                    String imageName = image.getName(localization);
                    String authorName = image.getAuthor().getName(localization);
                    needAddToList = checkSearchTerm(searchTerm, imageName, authorName);
                }
                if (needAddToList)
                    result.add(image);
            }
            cursor.close();
        }

        return result;
    }

    @Override
    public Image imageWithIdentifier(int index) {
        // When the cache exists, only the cache is consulted and no query runs.
        if (images != null) {
            for (Image img : images) {
                if (img.getIndex() == index)
                    return img;
            }

            return null;
        }

        // Used when nothing is cached; it reads only the first matching row.
        String request = "select * from images where _id=" + index;
        try (Cursor cursor = dbConnection.sql().rawQuery(request, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                return imageFromCursor(cursor);
            }
        }
        return null;
    }
}
