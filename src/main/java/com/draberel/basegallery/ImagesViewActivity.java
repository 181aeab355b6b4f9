/*
 * Pager over a list of images, opened with image indices, a start position and an author name in
 * the intent extras. On a fresh start it shows the author name, resolves the indices to images
 * from the database on a background task, then installs a pager adapter and moves to the requested
 * position. After a configuration change, the list returns through the retained non-configuration
 * object and the database is not read. Each page change updates the action bar title, the
 * description, the share intent and the options menu; the favorites, save-to-gallery and HD
 * actions all use images.get(currentPosition). Fullscreen mode hides the action bar, the bottom
 * bar and a built-in banner.
 */
package com.draberel.basegallery;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.ShareActionProvider;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.core.view.MenuItemCompat;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.draberel.ads.AdBanner;
import com.draberel.ads.AdDelegate;
import com.draberel.ads.AdInterstitial;
import com.draberel.ads.AdsFactory;
import com.draberel.basegallery.entries.Category;
import com.draberel.basegallery.entries.Image;
import com.draberel.basegallery.ui.ImagesViewPageAdaptor;
import com.draberel.common.FileDownloader;
import com.draberel.common.LocalizationManager;
import com.draberel.common.ui.ImageViewTouchViewPager;
import com.draberel.dbcommon.DBConnection;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Observable;

/**
 * Активити для одного изображения или списка изображений, для которого возможен перелистывание
 */
public class ImagesViewActivity extends AppCompatActivity implements AdDelegate {

    /**
     * Null until loading finishes; onCreateOptionsMenu returns false while it is null, so the menu
     * handlers only run once it is set.
     */
    private List<Image> images;
    private boolean isFullscreen;

    /**
     * Index into images of the page shown; taken from the IMAGE_INDEX extra or saved state, then
     * updated by the page listener.
     */
    private int currentPosition;
    /**
     * Reset to null after the task posts a non-null result.
     */
    private AsyncTask<Bundle, Integer, List<Image>> imagesLoadingTask;
    private TextView description;

    /**
     * Null until the options menu is first created; pageChangedTo checks it before pushing a new
     * share intent.
     */
    private ShareActionProvider mShareActionProvider;

    private ImageViewTouchViewPager viewPager;
    private AdBanner adBanner;
    private AdInterstitial adInterstitial;

    /**
     * Public so outside code can observe it; sendNotification only notifies observers that have
     * been registered.
     */
    public FullscreenNotifer fullscreenNotifer;

    /**
     * Null or empty text hides the view and clears it, so a page without a name shows no empty
     * text line.
     */
    private void setTextViewText(TextView textView, String str){
        if (str == null || str.length() <= 0){
            textView.setVisibility(View.GONE);
            textView.setText("");
        } else {
            textView.setVisibility(View.VISIBLE);
            textView.setText(str);
        }
    }

    /**
     * Opens a new connection on each call; this runs from onPrepareOptionsMenu as well. Locale.US
     * keeps the digits ASCII, e.g. index 42 gives the condition "index"=42.
     */
    private boolean isImageInFavorites(Image image){
        DBConnection connection = new DBConnection(config.sharedConfig().getDB_Name(), this);
        List<String> favorites = connection.dataFrom("favorites", "index", String.format(Locale.US, "\"index\"=%d", image.getIndex()));
        connection.close();
        return (favorites.size() > 0);
    }

    private void addToFavorites(Image image){
        DBConnection connection = new DBConnection(config.sharedConfig().getDB_Name(), this);
        // An insert fails when the favorites table does not exist yet, so the table is created and
        // the insert retried. If the table already exists, the insert failed for another reason
        // and is not retried.
        if (!connection.makeSqlRequest(String.format(Locale.US, "insert into favorites values(%d)", image.getIndex()))){
            boolean created = connection.makeSqlRequest("CREATE TABLE favorites (\"index\" int primary key)");
            // The connection is closed before the retry, so each attempt opens its own.
            connection.close();
            if (created)
                addToFavorites(image);
        } else {
            connection.close();
        }
    }

    private void removeFromFavorites(Image image){
        DBConnection connection = new DBConnection(config.sharedConfig().getDB_Name(), this);
        // Deleting an index that is not in the table changes no rows; the result of the request is
        // ignored.
        connection.makeSqlRequest(String.format(Locale.US, "delete from favorites where \"index\"=%d", image.getIndex()));
        connection.close();
    }

    /**
     * The outcome is reported only as a done or error toast through the delegate.
     */
    private void getHD(Image image){
        GetHdImage getHdImage = new GetHdImage(this, image);
        getHdImage.execute(new GetHdImage.GetHdImageDelegate() {
            @Override
            public void requestSent() {
                showDoneMessage();
            }
            @Override
            public void requestSendError() {
                showErrorMessage();
            }
        });
    }

    private void showDoneMessage(){
        Toast.makeText(this, R.string.done, Toast.LENGTH_LONG).show();
    }

    private void showErrorMessage(){
        Toast.makeText(this, R.string.error, Toast.LENGTH_LONG).show();
    }

    private void showImageNotDownloadedMessage(){
        Toast.makeText(this, R.string.image_not_downloaded, Toast.LENGTH_LONG).show();
    }

    /**
     * When the permission is missing this asks for it and returns false;
     * onRequestPermissionsResult then calls saveToGallery again, which passes this check if the
     * user granted it.
     */
    private boolean checkPermission() {
        int result = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (result == PackageManager.PERMISSION_GRANTED) {
            return true;
        } else {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_WRITE_EXTERNAL_STORAGE );
            return false;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode){
            case REQUEST_WRITE_EXTERNAL_STORAGE:{
                // An empty result array, as with an interrupted request, counts as denied and
                // nothing is saved.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED ){
                    saveToGallery();
                }
            }
        }
    }

    private static final int REQUEST_WRITE_EXTERNAL_STORAGE = 101;

    private void saveToGallery(){
        if (!checkPermission()){
            return;
        }
        // The position is read when the method runs, so after a permission prompt this is the page
        // shown when the user answered.
        final Image image = images.get(currentPosition);
        String urlString = null;
        try {
            // URL is the HD server base plus the URL-encoded image path, e.g. "a b.jpg" becomes
            // "a+b.jpg"; if encoding throws, urlString stays null and the not-downloaded toast is
            // shown.
            urlString = config.sharedConfig().getHdImagesServerURL() + URLEncoder.encode(image.getImagePath(), "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        String root = System.getProperty("java.io.tmpdir");
        // The download goes to the JVM temp directory under the image's own path; an existing file
        // there is deleted first so the new download starts empty.
        final File file = new File(root, image.getImagePath());
        if (file.exists ()) file.delete();
        if (urlString != null){
            // The dialog cannot be cancelled, so it stays until fileDownloaded or
            // fileDownloadError dismisses it.
            final ProgressDialog progressDialog = new ProgressDialog(this);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.setMessage(getString(R.string.loading));
            progressDialog.setCancelable(false);
            progressDialog.setCanceledOnTouchOutside(false);
            progressDialog.show();
            FileDownloader downloader = new FileDownloader(file.getAbsolutePath(), urlString);
            downloader.download(new FileDownloader.FileDownloaderDelegate() {
                @Override
                public void fileDownloaded() {
                    Context context = ImagesViewActivity.this;
                    String defaultLocale = LocalizationManager.currentLocalization(context, config.sharedConfig().getSupportedLocalizations(), config.sharedConfig().getDefaultLocale());
                    // Media title is author then name, e.g. author A and name B give "A - B".
                    String title = "";
                    title += image.getAuthor().getName(defaultLocale);
                    title += " - ";
                    title += image.getName(defaultLocale);
                    try{
                        // If the insert throws, the error callback dismisses the dialog and shows
                        // the toast; the finally block deletes the temp file whether or not the
                        // insert succeeded.
                        MediaStore.Images.Media.insertImage(getContentResolver(), file.getAbsolutePath(), title, "");
                        progressDialog.dismiss();
                        Toast.makeText(context, R.string.done_save, Toast.LENGTH_SHORT).show();
                    } catch (Exception e){
                        fileDownloadError();
                    } finally {
                        file.delete();
                    }
                }
                @Override
                public void fileDownloadError() {
                    progressDialog.dismiss();
                    showImageNotDownloadedMessage();
                }
            });
        } else {
            showImageNotDownloadedMessage();
        }
    }

    /**
     * Runs on every page change and also directly from updateCurrentPage, so the interstitial gets
     * a chance to show each time.
     */
    private void pageChangedTo(int newPage){
        if (adInterstitial != null)
            adInterstitial.showIfNeeded();
        final Context context = this;
        String defaultLocale = LocalizationManager.currentLocalization(context, config.sharedConfig().getSupportedLocalizations(), config.sharedConfig().getDefaultLocale());
        Image image = images.get(newPage);
        Category category = image.getAuthor();
        if (category != null && getSupportActionBar() != null){
            getSupportActionBar().setTitle(category.getName(defaultLocale));
        }
        String str = image.getName(defaultLocale);
        // A missing name becomes empty, which hides the description view.
        if (str == null){
            str = "";
        }
        setTextViewText(description, str);
        if (mShareActionProvider != null){
            mShareActionProvider.setShareIntent(getDefaultShareIntent());
        }
    }

    /**
     * Wraps the list in a one-element ArrayList, which onCreate unwraps with get(0); before
     * loading finishes it returns null, so a recreation at that point reloads from the extras.
     */
    @Override
    public Object onRetainCustomNonConfigurationInstance() {
        if (images == null){
            return null;
        }
        ArrayList<List<Image>> arrayList = new ArrayList<>();
        arrayList.add(images);
        return arrayList;
    }

    /**
     * When this runs from onCreate the page listener is not attached yet, so the page UI is
     * refreshed directly; invalidateOptionsMenu then builds the menu now that images is set.
     */
    private void updateCurrentPage(){
        viewPager.setCurrentItem(currentPosition);
        pageChangedTo(currentPosition);
        invalidateOptionsMenu();
    }

    /**
     * A new adapter is created for each list.
     */
    private void onImagesListLoaded(List<Image> imageList){
        images = imageList;
        PagerAdapter pagerAdapter = new ImagesViewPageAdaptor(getSupportFragmentManager(), images);
        viewPager.setAdapter(pagerAdapter);
        pagerAdapter.notifyDataSetChanged();
        updateCurrentPage();
    }

    /**
     * The main view stays hidden until the task posts a result; onPostExecute shows it and hides
     * the progress bar.
     */
    private void startLoadingImages(Bundle bundle){
        currentPosition = bundle.getInt("IMAGE_INDEX");
        findViewById(R.id.imagesview_mainview).setVisibility(View.GONE);
        imagesLoadingTask = new AsyncTask<Bundle, Integer, List<Image>>(){
            @Override
            protected List<Image> doInBackground(Bundle... bundles) {
                Bundle bundle = bundles[0];
                int[] indices = bundle.getIntArray("IMAGES_LIST");
                // Without an IMAGES_LIST extra the result is null, onPostExecute returns early,
                // and the screen keeps showing the progress bar.
                if (indices == null) {
                    return null;
                } else {
                    // The task opens its own connection and closes it before returning the
                    // resolved images.
                    DBConnection connection = new DBConnection(config.sharedConfig().getDB_Name(), ImagesViewActivity.this);
                    List<Image> imageList = SourcesManager.imagesSource(null, connection, config.sharedConfig().getSupportedLocalizations()).imageListWithIdentifiers(indices);
                    connection.close();
                    return imageList;
                }
            }
            @Override
            protected void onPostExecute(List<Image> result) {
                if (result == null){
                    return;
                }
                // A cancelled task posts nothing to the views.
                if (!isCancelled()){
                    findViewById(R.id.imagesview_mainview).setVisibility(View.VISIBLE);
                    findViewById(R.id.imagesview_view_loading_progressbar).setVisibility(View.GONE);
                    onImagesListLoaded(result);
                }
                imagesLoadingTask = null;
            }
        };
        imagesLoadingTask.execute(bundle);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        isFullscreen = false;
        fullscreenNotifer = new FullscreenNotifer();
        setContentView(R.layout.images_view);
        adBanner = AdsFactory.ads().banner(this);
        // The interstitial may be null; every use checks for that.
        adInterstitial = AdsFactory.ads().interstitial(this);
        if (AdBanner.needToShow()){
            if (adInterstitial != null)
                adInterstitial.load();
            if (adBanner.type() == AdBanner.AdBannerType.BUILT_IN_VIEW){
                LinearLayout layout = findViewById(R.id.imagesview_adBanner);
                layout.addView(adBanner.view());
                adBanner.load();
            }
        }
        viewPager = findViewById(R.id.viewpager_images);
        viewPager.setOffscreenPageLimit(0);

        description = findViewById(R.id.image_view_description);

        // Unchecked cast of the one-element list returned by
        // onRetainCustomNonConfigurationInstance.
        List<List<Image>> retainedImages = (List<List<Image>>) getLastCustomNonConfigurationInstance();
        // Both are needed: the bundle holds the position and fullscreen flag, the retained object
        // the images. If either is missing, the extras path runs and the start position comes from
        // the IMAGE_INDEX extra.
        if (savedInstanceState != null && retainedImages != null){
            currentPosition = savedInstanceState.getInt("IMAGE_INDEX");
            isFullscreen = savedInstanceState.getBoolean("IS_FULLSCREEN");
            onImagesListLoaded(retainedImages.get(0));
        } else {
            Bundle extras = getIntent().getExtras();
            if (extras == null) {
                // Returning here skips the page listener and the fullscreen setup for a screen
                // that is closing.
                this.finish();
                return;
            }
            updateActionBarTitle(extras.getString("AUTHOR_NAME"));
            startLoadingImages(extras);
        }
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) { }

            @Override
            public void onPageSelected(int position) {
                currentPosition = position;
                pageChangedTo(position);
                invalidateOptionsMenu();
            }

            @Override
            public void onPageScrollStateChanged(int state) { }
        });

        // Applies the restored or default flag to the action bar and bars; it also stores it back
        // into isFullscreen.
        setFullscreen(isFullscreen);
    }

    private void updateActionBarTitle(String authorName){
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(authorName);
        }
    }

    private void hideActionBar(){
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null && actionBar.isShowing()){
            actionBar.hide();
        }
    }

    private void showActionBar(){
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null && !actionBar.isShowing()){
            actionBar.show();
        }
    }

    @Override
    public void onBackPressed(){
        config.setNoneMainActivityBackPressed(true);
        super.onBackPressed();
    }

    /**
     * Shares the copy under the app's external files directory through the FileProvider authority
     * "<package>.share_provider". The subject joins author and name, e.g. A and B give "A : B",
     * and the separator is dropped when the name is empty, so A alone gives "A".
     */
    private Intent getDefaultShareIntent(){
        Image image = images.get(currentPosition);
        File imageFile = new File(this.getExternalFilesDir(null), image.getImagePath());
        Uri imageUri = FileProvider.getUriForFile(
                this, getPackageName() + ".share_provider",
                imageFile);
        String defaultLocale = LocalizationManager.currentLocalization(this, config.sharedConfig().getSupportedLocalizations(), config.sharedConfig().getDefaultLocale());
        Category category = image.getAuthor();
        String subject = "";
        if (category != null){
            subject = category.getName(defaultLocale);
        }
        String split = " : ";
        String str = image.getName(defaultLocale);
        if (str == null){
            str = "";
        }
        if (str.length() <= 0){
            split = "";
        }
        str = subject + split + str;

        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.putExtra(Intent.EXTRA_SUBJECT, str);
        intent.setType("image/*");
        intent.putExtra(Intent.EXTRA_STREAM, imageUri);
        return intent;
    }

    /**
     * Runs from both menu callbacks, so the favorites title and icon follow each add or remove
     * after invalidateOptionsMenu.
     */
    private void checkFavoritesMenuItem(Menu menu){
        if (images == null){
            return;
        }
        Image image = images.get(currentPosition);
        MenuItem menuItem = menu.findItem(R.id.favorites_item);
        if (!isImageInFavorites(image)){
            menuItem.setTitle(R.string.add_favorites);
            menuItem.setIcon(R.drawable.favorites);
        } else {
            menuItem.setTitle(R.string.remove_favorites);
            menuItem.setIcon(R.drawable.favorites_up);
        }
    }

    /**
     * The HD item is removed when the image has no HD version for this device class, with tablets
     * detected through the banner. It runs only in onCreateOptionsMenu; the menu is rebuilt on
     * each page change by invalidateOptionsMenu.
     */
    private void checkHdMenuItem(Menu menu){
        if (images == null){
            return;
        }
        Image image = images.get(currentPosition);
        if (adBanner.isTablet()){
            if (!image.getHasHdTablet()){
                menu.removeItem(R.id.get_hd);
            }
        } else {
            if (!image.getHasHdPhone()){
                menu.removeItem(R.id.get_hd);
            }
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returning false shows no menu while images are loading; updateCurrentPage invalidates
        // the menu once they arrive.
        if (images == null){
            return false;
        }
        getMenuInflater().inflate(R.menu.image_menu, menu);
        MenuItem shareItem = menu.findItem(R.id.share_item);
        mShareActionProvider = (ShareActionProvider)MenuItemCompat.getActionProvider(shareItem);
        mShareActionProvider.setShareHistoryFileName("share_history.xml");
        mShareActionProvider.setShareIntent(getDefaultShareIntent());
        checkHdMenuItem(menu);
        checkFavoritesMenuItem(menu);
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu){
        checkFavoritesMenuItem(menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Read before the item is matched, so images must already be loaded, which the menu's
        // existence guarantees.
        Image image = images.get(currentPosition);
        if (item.getItemId() == R.id.favorites_item){
            if (isImageInFavorites(image)){
                removeFromFavorites(image);
            } else {
                addToFavorites(image);
            }
            // Rebuilds the menu so the favorites title and icon match the new state.
            invalidateOptionsMenu();
            return true;
        } else if (item.getItemId() == R.id.save_to_gallery){
            saveToGallery();
            return true;
        } else if (item.getItemId() == R.id.get_hd){
            getHD(image);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    public void toggleFullscreen(){
        setFullscreen(!isFullscreen);
    }

    /**
     * The bottom bar and banner are touched only for the BUILT_IN_VIEW type, and the banner view
     * only when ads need showing.
     */
    private void setFullscreen(boolean fullscreen){
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null){
            if (actionBar.isShowing() && fullscreen){
                actionBar.hide();
            } else if (!fullscreen){
                actionBar.show();
            }
        }
        if (adBanner.type() == AdBanner.AdBannerType.BUILT_IN_VIEW){
            View bottomBar = findViewById(R.id.image_view_bottombar);
            if (fullscreen){
                bottomBar.setVisibility(View.GONE);
                if (AdBanner.needToShow()){
                    adBanner.view().setVisibility(View.GONE);
                }
            } else {
                bottomBar.setVisibility(View.VISIBLE);
                if (AdBanner.needToShow()){
                    adBanner.view().setVisibility(View.VISIBLE);
                }
            }
        }
        // Stored last so onSaveInstanceState and toggleFullscreen see the applied state.
        isFullscreen = fullscreen;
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
    protected void onSaveInstanceState(Bundle outState){
        super.onSaveInstanceState(outState);
        outState.putInt("IMAGE_INDEX", currentPosition);
        outState.putBoolean("IS_FULLSCREEN", isFullscreen);
    }

    @Override
    public void adDidLoad() {
        if (adBanner.type() == AdBanner.AdBannerType.BUILT_IN_VIEW){
            LinearLayout layout = findViewById(R.id.imagesview_adBanner);
            layout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void adDidError() {
        if (adBanner.type() == AdBanner.AdBannerType.BUILT_IN_VIEW){
            LinearLayout layout = findViewById(R.id.imagesview_adBanner);
            layout.setVisibility(View.GONE);
        }
    }

    public class FullscreenNotifer extends Observable{
        public void sendNotification(){
            // Observable.notifyObservers does nothing unless the changed flag is set, so
            // setChanged must come first; notifyObservers clears the flag again.
            setChanged();
            notifyObservers();
        }
    }
}
