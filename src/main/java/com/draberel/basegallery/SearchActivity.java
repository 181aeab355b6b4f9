/*
 * Runs a text search from an ACTION_SEARCH intent over all images and shows the matches in a list,
 * with an optional ad banner. onCreate sets up the banner and calls doSearch. doSearch hides the
 * list and runs the query on a background task with its own database connection. On the UI thread
 * it then sets the action-bar title to a count or a not-found message, stores the result in images
 * and shows the list. Item clicks read that stored field. adDidLoad and adDidError change the
 * list's bottom padding to fit the banner.
 */
package com.draberel.basegallery;

import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import com.draberel.ads.AdBanner;
import com.draberel.ads.AdDelegate;
import com.draberel.ads.AdsFactory;
import com.draberel.basegallery.dbconnection.ImagesSourceAdaptor;
import com.draberel.basegallery.entries.Image;
import com.draberel.basegallery.ui.ImagesListAdapter;
import com.draberel.common.LocalizationManager;
import com.draberel.dbcommon.DBConnection;

import java.util.List;
import java.util.Locale;

public class SearchActivity extends AppCompatActivity implements AdDelegate {
    private AdBanner adBanner;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.search_layout);
        // The banner is created in every case, because onPause, onResume and onDestroy call it
        // without a null check.
        adBanner = AdsFactory.ads().banner(this);
        if (AdBanner.needToShow()) {
            // The built-in banner view is attached only on phones and only for the built-in type;
            // in other cases the container is left untouched.
            if (!adBanner.isTablet() && adBanner.type() == AdBanner.AdBannerType.BUILT_IN_VIEW) {
                ((LinearLayout) findViewById(R.id.search_adBanner)).addView(adBanner.view());
                adBanner.load();
            }
        }

        Intent intent = getIntent();
        // Without ACTION_SEARCH no search runs.
        if (Intent.ACTION_SEARCH.equals(intent.getAction())) {
            String query = intent.getStringExtra(SearchManager.QUERY);
            doSearch(query);
        }
    }

    @Override
    public void onBackPressed() {
        // Stores a static flag in config saying Back was pressed on a screen other than the main
        // one.
        config.setNoneMainActivityBackPressed(true);
        super.onBackPressed();
    }

    /**
     * Latest search result, null until the first search finishes; the click listener indexes into
     * it by position.
     */
    private List<Image> images;
    private AsyncTask<String, Integer, List<Image>> currentImagesListLoadTask;

    private void doSearch(String query) {
        getSupportActionBar().setTitle(R.string.search_searching);
        final AbsListView resultView = findViewById(R.id.search_list);
        final int cellLayoutId = R.layout.list_image_view;
        // The list stays hidden until results are attached in onPostExecute.
        resultView.setVisibility(View.GONE);
        // The activity is captured as a Context for the click listener and the background task.
        final Context context = this;
        resultView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ImagesListShower.show(context, images, position);
            }
        });
        currentImagesListLoadTask = new AsyncTask<String, Integer, List<Image>>() {
            @Override
            protected List<Image> doInBackground(String... queries) {
                try {
                    DBConnection dbConnection = new DBConnection(config.sharedConfig().getDB_Name(), context);
                    ImagesSourceAdaptor imagesSource = SourcesManager.imagesSource(null, dbConnection, config.sharedConfig().getSupportedLocalizations());
                    // The localization chooses which localized image and author names the search
                    // compares against.
                    String localization = LocalizationManager.currentLocalization(context, config.sharedConfig().getSupportedLocalizations(), config.sharedConfig().getDefaultLocale());
                    // Loads every image and keeps those whose name or author name contains the
                    // query, ignoring case.
                    List<Image> listImages = imagesSource.imagesListSearch(queries[0], localization);
                    dbConnection.close();
                    if (isCancelled()) return null;
                    return listImages;
                }
                catch (Exception e) {
                    e.printStackTrace();
                }
                return null;
            }

            @Override
            protected void onPostExecute(List<Image> images) {
                super.onPostExecute(images);
                if (images == null) return;
                // With 3 matches, the found-results format string is filled with 3 using the
                // default locale; an empty list shows the not-found title.
                if (images.size() > 0) {
                    String resultFormat = getResources().getString(R.string.search_result_found);
                    String title = String.format(Locale.getDefault(), resultFormat, images.size());
                    getSupportActionBar().setTitle(title);
                } else {
                    getSupportActionBar().setTitle(R.string.search_not_found);
                }
                // Stored before the adapter is set, so a click's position refers to the same list
                // the adapter shows.
                SearchActivity.this.images = images;
                currentImagesListLoadTask = null;
                resultView.setAdapter(new ImagesListAdapter(getLayoutInflater(), cellLayoutId, images));
                resultView.setVisibility(View.VISIBLE);
            }
        };
        currentImagesListLoadTask.execute(query);
    }

    @Override
    public void onPause() {
        adBanner.pause();
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        adBanner.resume();
    }

    @Override
    public void onDestroy() {
        adBanner.destroy();
        super.onDestroy();
    }

    @Override
    public void adDidLoad() {
        if (adBanner.type() == AdBanner.AdBannerType.BUILT_IN_VIEW) {
            LinearLayout adLayout = findViewById(R.id.search_adBanner);
            adLayout.setVisibility(View.VISIBLE);
            ListView resultView = findViewById(R.id.search_list);
            // Bottom padding equal to the banner height, with clipping to padding turned off, lets
            // the last rows scroll up above the banner while the list still draws beneath it.
            resultView.setPadding(0,0,0, adBanner.viewHeight());
            resultView.setClipToPadding(false);
        }
    }

    @Override
    public void adDidError() {
        if (adBanner.type() == AdBanner.AdBannerType.BUILT_IN_VIEW) {
            LinearLayout adLayout = findViewById(R.id.search_adBanner);
            adLayout.setVisibility(View.GONE);
            ListView resultView = findViewById(R.id.search_list);
            // Drops the padding once the banner is hidden.
            resultView.setPadding(0,0,0, 0);
            resultView.setClipToPadding(false);
        }
    }
}
