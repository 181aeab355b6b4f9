/*
 * Main gallery screen that lists categories and favourites and shows a chosen category's images,
 * either in a detail pane when the layout has one or by opening a separate activity. A category
 * choice goes from the categories fragment through needShowCategory into showCategory. In two-pane
 * mode that starts a background task which reads the image list through the shared database
 * connection and hands it to a retained preview fragment, which reads it back through
 * categoryPreviewImagesList. Starting a new load, showing favourites or destroying the activity
 * cancels any load still running. The activity also drives the ad banner lifecycle, the in-app
 * upgrade menu item, an about dialog and a download-everything flow shown in an orientation-locked
 * progress dialog.
 */
package com.draberel.basegallery;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.Surface;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.draberel.ads.AdBanner;
import com.draberel.ads.AdDelegate;
import com.draberel.ads.AdsFactory;
import com.draberel.basegallery.dbconnection.CategoriesSourceAdaptor;
import com.draberel.basegallery.dbconnection.ImagesSourceAdaptor;
import com.draberel.basegallery.entries.Category;
import com.draberel.basegallery.entries.Image;
import com.draberel.basegallery.ui.ButtonSection;
import com.draberel.basegallery.ui.CategoriesFragment;
import com.draberel.basegallery.ui.CategoriesPreviewFragment;
import com.draberel.basegallery.ui.CategoriesSection;
import com.draberel.basegallery.ui.CategoryView;
import com.draberel.basegallery.ui.FavoriteView;
import com.draberel.basegallery.ui.LoadingFragment;
import com.draberel.common.FileListDownloader;
import com.draberel.common.LocalizationManager;
import com.draberel.dbcommon.DBConnection;
import com.draberel.inapp.UpgradeDialogPresenter;
import com.draberel.inapp.UpgradeManager;

import java.util.ArrayList;
import java.util.List;

public class DatabaseViewActivity extends AppCompatActivity
    implements
        CategoriesFragment.CategoriesSource,
        CategoriesPreviewFragment.CategoryPreviewDelegate,
        AdDelegate,
        UpgradeManager.UpgradeManagerListener
{
    private FirebaseAnalytics mFirebaseAnalytics;

    /**
     * Options menu kept after creation so the upgrade item can be removed when purchase callbacks
     * arrive later; it stays null until onCreateOptionsMenu runs.
     */
    private Menu _menu;

    /**
     * Set in onCreate when the layout contains the detail container; it decides between loading in
     * place and launching another activity.
     */
    private boolean mTwoPane;
    /**
     * Latest preview fragment that showImages placed in the detail container.
     */
    CategoriesPreviewFragment previewFragment;
    private AdBanner adBanner;

    /**
     * True when the activity started fresh; onStart uses it to decide whether to load a top-screen
     * banner, then sets it back to true after a recreation.
     */
    private boolean isSavedInstanceStateNull;

    /**
     * Image list handed to the preview fragment through categoryPreviewImagesList; each showImages
     * call replaces it.
     */
    private List<Image> images;

    /**
     * Shared by the download-all flow: first a spinner while paths are collected, then replaced by
     * a horizontal bar that counts downloaded files.
     */
    private ProgressDialog progressDialog;
    /**
     * Running downloader; the progress dialog's cancel handler stops it and sets it back to null.
     */
    private FileListDownloader downloader;

    private UpgradeDialogPresenter upgradeDialogPresenter;

    private DBConnection dbConnection;

    /**
     * Two-pane category load in progress, or null when none is running; onPostExecute clears it on
     * success.
     */
    private AsyncTask<Category, Integer, List<Image>> currentImagesListLoadTask;
    /**
     * Category whose load was requested; it is saved into instance state so a recreated two-pane
     * activity can load it again, and cleared once the list arrives.
     */
    private Category currentLoadingCategory;
    CategoriesFragment categoriesFragment;

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.main_menu, menu);
        // Upgraded users never see the purchase item; onPurchasesLoaded covers the case where the
        // upgrade status is known only after the menu exists.
        if (UpgradeManager.getInstance().isUpgraded())
            menu.removeItem(R.id.inapp_menu_item);
        _menu = menu;
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        int action = item.getItemId();
        if (action == R.id.info_menu_item)
        {
            showAbout();
            return true;
        }
        else if (action == R.id.download_all)
        {
            downloadAll();
            return true;
        }
        else if (action == R.id.search_menu_item)
        {
            this.onSearchRequested();
            return true;
        }
        else if (action == R.id.inapp_menu_item)
        {
            upgradeDialogPresenter.showUpgradeDialog();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Recorded for onStart, which runs after this method.
        isSavedInstanceStateNull = savedInstanceState==null;

        // The connection opened here stays open until onDestroy and is shared by every source
        // adaptor the activity creates.
        dbConnection = new DBConnection(config.sharedConfig().getDB_Name(), this);
        dbConnection.importOld(this);

        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);

        UpgradeManager.initialize(this);
        // The activity becomes the listener for purchase events, handled by onPurchasesLoaded,
        // onPurchasesDetailsLoaded and onUpgradeFinish.
        UpgradeManager.getInstance().setListener(this);
        upgradeDialogPresenter = new UpgradeDialogPresenter(this, config.sharedConfig().getUpgradeMessageShowTime());

        setContentView(R.layout.database_view);

        AdsFactory.ads().initialize(this);
        adBanner = AdsFactory.ads().banner(this);
        adBanner.initAfterAppStart();
        // Only a built-in banner on a non-tablet is inserted into the layout here; a top-screen
        // banner is loaded in onStart instead.
        if (AdBanner.needToShow())
        {
            // make banner
            if (adBanner.type() == AdBanner.AdBannerType.BUILT_IN_VIEW && !adBanner.isTablet())
            {
                LinearLayout adLay = findViewById(R.id.categorieslist_adBanner);
                adLay.addView(adBanner.view());
                adBanner.load();
            }
        }

        if (findViewById(R.id.item_detail_container) != null)
        {
            // If this view is present, then the
            // activity should be in two-pane mode.
            mTwoPane = true;
        }
        // Only two-pane mode restores an interrupted load: the saved index and type identify the
        // category, and -1 means nothing was loading when state was saved.
        if ((savedInstanceState != null) && mTwoPane)
        {
            int loadingCategory = savedInstanceState.getInt("currentLoadingCategoryIndex", -1);
            if (loadingCategory != -1)
            {
                String categoryType = savedInstanceState.getString("currentLoadingCategoryType");
                if (categoryType != null)
                {
                    CategoriesSourceAdaptor categoriesSourceAdaptor = categoriesSourceForType(categoryType);
                    Category category = categoriesSourceAdaptor.categoryForIdentifier(loadingCategory);
                    showCategory(category);
                }
            }
        }

    }

    @Override
    protected void onStart()
    {
        // The top-screen banner loads only on a fresh start and only when the flag raised by
        // another screen's back press is not set; the flag is then cleared so the next start can
        // load again.
        if (isSavedInstanceStateNull && (!config.getNoneMainActivityBackPressed()))
        {
            if (adBanner.type() == AdBanner.AdBannerType.TOP_SCREEN)
                adBanner.load();
        }
        config.setNoneMainActivityBackPressed(false);
        // After a recreation the value is reset, so later restarts behave like fresh starts.
        if (!isSavedInstanceStateNull)
        {
            isSavedInstanceStateNull = true;
        }
        super.onStart();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState)
    {
        // Only an unfinished load is saved, since a successful load clears currentLoadingCategory;
        // onCreate reads these two keys back.
        if (currentLoadingCategory != null)
        {
            outState.putInt("currentLoadingCategoryIndex", currentLoadingCategory.getIndex());
            outState.putString("currentLoadingCategoryType", currentLoadingCategory.getType());
        }
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState)
    {
        super.onRestoreInstanceState(savedInstanceState);
    }


    @Override
    public void onPause()
    {
        adBanner.pause();
        super.onPause();
    }

    @Override
    public void onResume()
    {
        super.onResume();
        adBanner.resume();
    }

    @Override
    protected void onDestroy()
    {
        adBanner.destroy();
        // The load is cancelled before the connection is closed, since the load task reads through
        // dbConnection.
        if (isNotCompletedListLoading())
        {
            cancelListLoading();
        }
        if (dbConnection != null)
            dbConnection.close();
        // Pairs with UpgradeManager.initialize in onCreate.
        UpgradeManager.getInstance().deInitialize();
        super.onDestroy();
    }

    public UpgradeDialogPresenter getUpgradeDialogPresenter() {
        return upgradeDialogPresenter;
    }

    private void showAbout()
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        LayoutInflater inflater = getLayoutInflater();
        View view = inflater.inflate(R.layout.about_layout, null);
        builder.setView(view);

        TextView tv = view.findViewById(R.id.textViewVersion);
        String appVersion = config.getAppVersion(this);
        String vString = getString(R.string.version);
        // The version string resource is a format pattern that receives the app version.
        vString = String.format(vString, appVersion);
        if (tv != null)
        {
            tv.setText(vString);
        }

        // The close button needs no action because the dialog dismisses itself.
        builder.setPositiveButton(R.string.close_button,
                new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int id)
                    {
                    }
                });
        builder.setNeutralButton(getString(R.string.app_website),
                new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int id)
                    {
                        // The neutral button opens the app website in a browser.
                        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.gallery-maker.example"));
                        startActivity(browserIntent);
                    }
                });

        AlertDialog dialog = builder.create();

        dialog.show();
    }

    /**
     * Collects the image path of every image from an images source built with a null category; the
     * download-all task calls it on a background thread and passes the result to the downloader.
     */
    private List<String> allImagesPath()
    {
        ImagesSourceAdaptor imagesSourceAdaptor = SourcesManager.imagesSource(null, dbConnection, config.sharedConfig().getSupportedLocalizations());
        List<String> result = new ArrayList<>();
        for (Image image: imagesSourceAdaptor.imagesList())
        {
            result.add(image.getImagePath());
        }
        return result;
    }

    /**
     * Builds a cancellable loading dialog. Its cancel handler stops the given task when one is
     * passed, stops and drops any running downloader, and unlocks orientation, so a back press
     * undoes what downloadAll set up. Touching outside the dialog does not cancel it.
     */
    private ProgressDialog constructProgressDialog(AsyncTask<String, Integer, List<String>> cancelableTask)
    {
        Resources resources = getResources();
        ProgressDialog result = new ProgressDialog(this);
        result.setMessage(resources.getText(R.string.loading));
        result.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        result.setCancelable(true);
        result.setCanceledOnTouchOutside(false);
        result.setOnCancelListener(new DialogInterface.OnCancelListener()
        {
            @Override
            public void onCancel(DialogInterface di)
            {
                if (cancelableTask!=null)
                    cancelableTask.cancel(true);
                if (downloader!=null)
                {
                    downloader.cancel();
                    downloader = null;
                }
                unlockOrientation();
            }
        });
        return result;
    }

    /**
     * Maps the current configuration orientation and display rotation to the fixed orientation
     * constant that keeps the screen as it is now. Example: portrait with rotation 180 gives
     * reverse portrait; landscape with rotation 90 gives landscape, or reverse landscape when the
     * device check in shared config returns true, because that check swaps both landscape results.
     */
    private int getScreenOrientation()
    {
        Display display = getWindowManager().getDefaultDisplay();
        int rotation = display.getRotation();
        int orientation = getResources().getConfiguration().orientation;
        int result;
        if (orientation == Configuration.ORIENTATION_PORTRAIT)
        {
            if (rotation == Surface.ROTATION_0 || rotation == Surface.ROTATION_270)
                result = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
            else
                result = ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT;
        }
        else if (orientation == Configuration.ORIENTATION_LANDSCAPE)
        {
            boolean additionalOrientationRule = config.sharedConfig().isKindleFire();
            int toSwap = additionalOrientationRule ? ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE : ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
            if (rotation == Surface.ROTATION_0 || rotation == Surface.ROTATION_90)
                result = toSwap;
            else
                result = additionalOrientationRule ? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE : ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
        }
        else
            result = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;
        return result;
    }

    private void lockOrientation()
    {
        // Pins the current orientation so rotation does not recreate the activity while the
        // download-all dialogs and tasks still refer to it.
        setRequestedOrientation(getScreenOrientation());
    }

    private void unlockOrientation()
    {
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
    }

    /**
     * Asks for confirmation, then locks orientation and runs two stages: a background task
     * collects all image paths while a spinner shows, and its onPostExecute swaps the spinner for
     * a counting bar and starts the downloader.
     */
    private void downloadAll()
    {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.download_all_question);
        builder.setPositiveButton(R.string.yes,
                new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int id)
                    {
                        lockOrientation();

                        AsyncTask<String, Integer, List<String>> task = new AsyncTask<String, Integer, List<String>>()
                        {

                            @Override
                            protected List<String> doInBackground(String ... params)
                            {
                                return allImagesPath();
                            }

                            @Override
                            protected void onPostExecute(List<String> result)
                            {
                                // A task cancelled through the spinner dialog does nothing here;
                                // the cancel handler has already unlocked orientation.
                                if (isCancelled())
                                    return;

                                progressDialog.dismiss();
                                // The new dialog gets no task because the path task has finished;
                                // cancelling it still stops the downloader.
                                progressDialog = constructProgressDialog(null);
                                // The maximum equals the number of paths, and each downloaded file
                                // adds one, so 40 paths give a bar that runs from 0 to 40.
                                progressDialog.setMax(result.size());
                                progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                                progressDialog.setProgress(0);
                                progressDialog.show();

                                downloader = new FileListDownloader(DatabaseViewActivity.this, config.sharedConfig().getImagesServerURL());
                                downloader.start(result, new FileListDownloader.FileListDownloaderDelegate() {
                                    @Override
                                    public void fileListDownloader_FileDownloaded(FileListDownloader sender, String filePath) {
                                        progressDialog.incrementProgressBy(1);
                                    }

                                    @Override
                                    public void fileListDownloader_EndLoading(FileListDownloader sender) {
                                        // Orientation is unlocked here when the download ends
                                        // without being cancelled.
                                        progressDialog.dismiss();
                                        unlockOrientation();
                                    }
                                });

                                super.onPostExecute(result);
                            }

                        };
                        // The spinner is assigned right after execute, in the same click handler,
                        // so progressDialog is set before onPostExecute runs on the main thread
                        // and dismisses it; passing the task lets its cancel handler stop it.
                        task.execute("");
                        progressDialog = constructProgressDialog(task);
                        progressDialog.show();
                    }
                });
        builder.setNegativeButton(R.string.no, null);
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Stores the list and replaces the detail pane with a new retained preview fragment, which
     * reads the list back through categoryPreviewImagesList.
     */
    private void showImages(List<Image> images)
    {
        this.images = images;
        this.previewFragment = new CategoriesPreviewFragment();
        previewFragment.setRetainInstance(true);
        // A load can end after the state was saved; that state still names the category, so a
        // recreation loads it again.
        getFragmentManager().beginTransaction().replace(R.id.item_detail_container, previewFragment).commitAllowingStateLoss();
    }

    private boolean isNotCompletedListLoading()
    {
        // True while a load task exists and has not been cancelled; the field is set to null on
        // success and in cancelListLoading.
        return ((currentImagesListLoadTask != null) && (!currentImagesListLoadTask.isCancelled()));
    }

    private void cancelListLoading()
    {
        // The caller must check isNotCompletedListLoading first, because the field may be null.
        currentImagesListLoadTask.cancel(true);
        currentImagesListLoadTask = null;
    }

    /**
     * Shows the category name as the subtitle in the current localization and cancels any earlier
     * load, so only the latest selection fills the pane. It then shows a loading fragment and
     * starts a new background read of the category's images.
     */
    private void showCategoryTwoPane(Category category)
    {
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null)
            actionBar.setSubtitle(category.getName(LocalizationManager.currentLocalization(this, config.sharedConfig().getSupportedLocalizations(), config.sharedConfig().getDefaultLocale())));
        if (isNotCompletedListLoading())
        {
            cancelListLoading();
        }
        LoadingFragment loadingFragment = new LoadingFragment();
        loadingFragment.setRetainInstance(true);
        getFragmentManager().beginTransaction().replace(R.id.item_detail_container, loadingFragment).commit();

        currentImagesListLoadTask = new AsyncTask<Category, Integer, List<Image>>()
        {
            @Override
            protected List<Image> doInBackground(Category ... params)
            {
                Category category = params[0];
                ImagesSourceAdaptor imagesSourceAdaptor = SourcesManager.imagesSource(category, dbConnection, config.sharedConfig().getSupportedLocalizations());
                List<Image> images = imagesSourceAdaptor.imagesList();
                // A cancelled task returns null, so onPostExecute ignores it.
                return (this.isCancelled()) ? null : images;
            }

            @Override
            protected void onPostExecute(List<Image> result)
            {
                super.onPostExecute(result);
                // A null result leaves the fields alone, so a cancelled task cannot clear the
                // state of the load that replaced it.
                if (result!=null)
                {
                    currentImagesListLoadTask = null;
                    currentLoadingCategory = null;
                    showImages(result);
                }
            }
        }.execute(category);
    }

    private void showCategoryNotTwoPane(Category category)
    {
        // Only type and index are passed, the same pair that identifies a category in saved state.
        Intent detailIntent = new Intent(this, CategoryImagesPreviewActivity.class);
        detailIntent.putExtra("CATEGORY_TYPE", category.getType());
        detailIntent.putExtra("CATEGORY_INDEX", category.getIndex());
        startActivity(detailIntent);
    }

    private void showCategory(Category category)
    {
        // Recorded first so a recreation during a two-pane load can resume it; in single-pane mode
        // nothing clears it, so it is saved with instance state but read back only in two-pane
        // mode.
        currentLoadingCategory = category;
        if (mTwoPane)
        {
            showCategoryTwoPane(category);
        }
        else
        {
            showCategoryNotTwoPane(category);
        }
    }

    @Override
    public String[] categoriesTypes()
    {
        return getResources().getStringArray(R.array.strings_category_types);
    }

    @Override
    public String[] categoriesTitles()
    {
        return getResources().getStringArray(R.array.strings_category_titles);
    }

    @Override
    public CategoriesSection.CategoryViewBuilder categoryViewBuilderForType(String type)
    {
        final Context context = this;
        return new CategoriesSection.CategoryViewBuilder()
        {
            @Override
            public View viewForCategory(Category category, View view)
            {
                CategoryView categoryView = null;
                try
                {
                    // A failed cast leaves categoryView null, and a null view also casts to null,
                    // so both cases fall through to inflation.
                    categoryView = (CategoryView) view;
                }
                catch (ClassCastException e)
                {
                }
                if (categoryView == null)
                {
                    LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    categoryView = (CategoryView) layoutInflater.inflate(R.layout.category_view, null);
                }
                categoryView.updateWithCategory(category);
                return categoryView;
            }
        };
    }

    @Override
    public List<Image> favoriteImages()
    {
        List<String> favoriteImagesIdentifiers = dbConnection.dataFrom("favorites", "index", null);
        ImagesSourceAdaptor favoriteImagesSource = SourcesManager.imagesSource(null, dbConnection,
                config.sharedConfig().getSupportedLocalizations());
        return favoriteImagesSource.imageListWithIdentifiers(favoriteImagesIdentifiers);
    }

    @Override
    public ButtonSection.ViewBuilder favoritesViewBuilder()
    {
        final Context context = this;
        return new ButtonSection.ViewBuilder()
        {
            @Override
            public View buildView(View view)
            {
                FavoriteView favoriteView = null;
                try
                {
                    favoriteView = (FavoriteView) view;
                }
                catch (ClassCastException e)
                {
                }
                if (favoriteView == null)
                {
                    LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    favoriteView = (FavoriteView) layoutInflater.inflate(R.layout.favorite_view, null);
                }
                return favoriteView;
            }
        };
    }

    @Override
    public void onCategoriesFragmentAttached(CategoriesFragment categoriesFragment)
    {
        this.categoriesFragment = categoriesFragment;
        // Two-pane mode uses single choice so the current selection stays highlighted, and it
        // preselects the item at (1, 0).
        if (mTwoPane)
        {
            categoriesFragment.setSelectionType(ListView.CHOICE_MODE_SINGLE);
            categoriesFragment.select(1, 0);
        }
        else
        {
            categoriesFragment.setSelectionType(ListView.CHOICE_MODE_NONE);
        }
    }

    @Override
    public void needShowImagesList(List<Image> images)
    {
        // Any running category load is cancelled so it cannot replace the favourites once it
        // finishes.
        if (isNotCompletedListLoading())
        {
            cancelListLoading();
        }
        if (mTwoPane)
        {
            ActionBar actionBar = getSupportActionBar();
            if (actionBar != null)
                actionBar.setSubtitle(R.string.favorites);
            showImages(images);
        }
        else
        {
            // Only image indexes travel in the intent, so three favourites with indexes 4, 9 and
            // 12 become the int array {4, 9, 12}.
            int[] imagesIndexes = new int[images.size()];
            for (int i = 0; i < images.size(); i++)
            {
                Image image = images.get(i);
                imagesIndexes[i] = image.getIndex();
            }
            Intent detailIntent = new Intent(this, ListImagesPreviewActivity.class);
            detailIntent.putExtra("TITLE", getResources().getString(R.string.favorites));
            detailIntent.putExtra("IMAGES_LIST", imagesIndexes);
            startActivity(detailIntent);
        }
    }

    @Override
    public void needShowCategory(Category category)
    {
        showCategory(category);
    }

    @Override
    public CategoriesSourceAdaptor categoriesSourceForType(String type)
    {
        // Only the type equal to "authors" is sorted ascending; every other type is passed false.
        boolean ascending = (type.equals("authors"));
        return SourcesManager.categoriesSource(type, dbConnection, config.sharedConfig().getSupportedLocalizations(), ascending);
    }

    @Override
    public void categoryPreviewImageSelected(CategoriesPreviewFragment fragment, List<Image> images, int index)
    {
        // Opens the full viewer at the tapped position within the preview's list.
        ImagesListShower.show(this, images, index);
    }

    @Override
    public void categoryPreviewDidLoad()
    {

    }

    @Override
    public void categoryPreviewDidUpdateMainView()
    {

    }

    @Override
    public List<Image> categoryPreviewImagesList(CategoriesPreviewFragment fragment)
    {
        // Returns whatever showImages stored last, which is null before the first load.
        return images;
    }

    // AdDelegate methods
    @Override
    public void adDidLoad() {
        // For a built-in banner the list gets bottom padding equal to the banner height with
        // clipping turned off, so the last rows can scroll above the banner instead of staying
        // hidden under it.
        if (adBanner.type() == AdBanner.AdBannerType.BUILT_IN_VIEW) {
            LinearLayout adLay = findViewById(R.id.categorieslist_adBanner);
            adLay.setVisibility(View.VISIBLE);

            ListView adapterView = findViewById(R.id.categories_sectionsList);
            adapterView.setPadding(0, 0, 0, adBanner.viewHeight());
            adapterView.setClipToPadding(false);
        }
    }

    @Override
    public void adDidError() {
        // On error the banner area is hidden and the list padding is reset to zero.
        if (adBanner.type() == AdBanner.AdBannerType.BUILT_IN_VIEW) {
            LinearLayout adLay = findViewById(R.id.categorieslist_adBanner);
            adLay.setVisibility(View.GONE);

            ListView adapterView = findViewById(R.id.categories_sectionsList);
            adapterView.setPadding(0, 0, 0, 0);
            adapterView.setClipToPadding(false);
        }
    }

    @Override
    public void onPurchasesLoaded()
    {
        // The menu may not exist yet when purchases arrive; in that case onCreateOptionsMenu
        // removes the item itself.
        if ((_menu != null) && UpgradeManager.getInstance().isUpgraded())
            _menu.removeItem(R.id.inapp_menu_item);
        adBanner.updateAfterAppUpgrade();
    }

    @Override
    public void onPurchasesDetailsLoaded() {
        // The presenter decides whether the dialog actually appears.
        upgradeDialogPresenter.showUpgradeDialogIfNeeded();
    }

    @Override
    public void onUpgradeFinish()
    {
        // After a completed purchase the upgrade item is removed and the banner is told to update
        // for the new status.
        if (UpgradeManager.getInstance().isUpgraded())
            _menu.removeItem(R.id.inapp_menu_item);
        adBanner.updateAfterAppUpgrade();
    }
}
