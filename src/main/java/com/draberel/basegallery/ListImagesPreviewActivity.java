/*
 * Loads a fixed set of images by identifier on a background task and hands them, with a title, to
 * the parent preview activity through onImagesListLoaded. The incoming Bundle carries the title
 * under "TITLE" and the identifiers as an int array under "IMAGES_LIST". The task opens its own
 * database connection, builds an image source with no category, and closes the connection before
 * returning. onDestroy cancels a load still in progress.
 */
package com.draberel.basegallery;

import android.os.AsyncTask;
import android.os.Bundle;

import com.draberel.basegallery.entries.Image;
import com.draberel.dbcommon.DBConnection;

import java.util.List;

public class ListImagesPreviewActivity extends ImagesPreviewActivity {

    @Override
    protected void startLoadingImages(Bundle imagesDescription) {

        final String title = imagesDescription.getString("TITLE");

        imagesLoadingTask = new AsyncTask<Bundle, Integer, List<Image>>() {
            @Override
            protected List<Image> doInBackground(Bundle... params) {
                Bundle data = params[0];
                int[] ids = data.getIntArray("IMAGES_LIST");
                DBConnection dbConnection = new DBConnection(config.sharedConfig().getDB_Name(), ListImagesPreviewActivity.this);
                List<Image> images = SourcesManager.
                        imagesSource(null, dbConnection, config.sharedConfig().getSupportedLocalizations()).
                        imageListWithIdentifiers(ids);
                dbConnection.close();
                // Checked after the connection is closed, so a cancelled load still releases the
                // database but delivers nothing.
                if (isCancelled()) return null;
                return images;
            }

            @Override
            protected void onPostExecute(List<Image> images) {
                if (images == null) return;
                ListImagesPreviewActivity.this.onImagesListLoaded(images, title);
                // Clearing the reference after delivery means onDestroy has nothing left to
                // cancel.
                imagesLoadingTask = null;
            }
        };
        imagesLoadingTask.execute(imagesDescription);
    }

    AsyncTask<Bundle, Integer, List<Image>> imagesLoadingTask;
    @Override
    protected void onDestroy() {
        if (imagesLoadingTask != null) {
            imagesLoadingTask.cancel(true);
            imagesLoadingTask = null;
        }
        super.onDestroy();
    }
}
