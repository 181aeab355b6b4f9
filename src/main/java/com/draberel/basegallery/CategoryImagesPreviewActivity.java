/*
 * Loads the images of one category off the main thread and hands them, with the localized category
 * name, to the base preview activity. The category is resolved synchronously from the bundle's
 * CATEGORY_TYPE and CATEGORY_INDEX. An AsyncTask then queries the image list through a
 * DBConnection, which the task closes on either completion or cancellation. onDestroy cancels a
 * running task, so its result is not delivered to a destroyed activity.
 */
package com.draberel.basegallery;

import android.os.AsyncTask;
import android.os.Bundle;

import com.draberel.basegallery.entries.Category;
import com.draberel.basegallery.entries.Image;
import com.draberel.common.LocalizationManager;
import com.draberel.dbcommon.DBConnection;

import java.util.List;

public class CategoryImagesPreviewActivity extends ImagesPreviewActivity {
    AsyncTask<Bundle, Integer, List<Image>> imagesLoadingTask;

    @Override
    protected void startLoadingImages(final Bundle param) {

        String categoryType = param.getString("CATEGORY_TYPE");
        // Only the exact type "authors" counts as authors. A missing CATEGORY_TYPE makes getString
        // return null, and this line then throws.
        final boolean isAuthors = categoryType.equals("authors");
        int categoryIndex = param.getInt("CATEGORY_INDEX");

        // Opened on the main thread and used here for the category lookup, then shared with the
        // task, which is responsible for closing it.
        final DBConnection dbConnection = new DBConnection(config.sharedConfig().getDB_Name(), this);
        final Category category = SourcesManager.categoriesSource(categoryType, dbConnection, config.sharedConfig().getSupportedLocalizations(), isAuthors).categoryForIdentifier(categoryIndex);

        imagesLoadingTask = new AsyncTask<Bundle, Integer, List<Image>>() {
            @Override
            protected List<Image> doInBackground(Bundle... params) {
                List<Image> imagesSet = SourcesManager.imagesSource(category, dbConnection, config.sharedConfig().getSupportedLocalizations()).imagesList();

                // Cancellation is checked only after the query finishes. Returning null routes a
                // cancelled task away from delivering its list.
                if (isCancelled()) {
                    return null;
                }

                return imagesSet;
            }

            @Override
            protected void onPostExecute(List<Image> imagesList) {
                // A null list means the task was cancelled; onCancelled closes the connection then.
                if (imagesList == null) {
                    return;
                }

                dbConnection.close();

                String locale = LocalizationManager.currentLocalization(CategoryImagesPreviewActivity.this, config.sharedConfig().getSupportedLocalizations(), config.sharedConfig().getDefaultLocale());
                String title = category.getName(locale);

                onImagesListLoaded(imagesList, title);

                // Cleared so onDestroy does not try to cancel a task that has already finished.
                imagesLoadingTask = null;
            }

            @Override
            protected void onCancelled() {
                // Runs instead of onPostExecute once the background query has returned.
                dbConnection.close();
            }

        }.execute(param);        
    }

    @Override
    protected void onDestroy() {
        if ( imagesLoadingTask != null ) {
            imagesLoadingTask.cancel(true);
            imagesLoadingTask = null;
        }
        super.onDestroy();
    }
}
