/*
 * Base screen that shows a retained loading fragment while a subclass loads a list of images, then
 * replaces it with a categories-preview fragment. That fragment reads the list back through
 * categoryPreviewImagesList, and a tapped thumbnail is passed with its position to
 * ImagesListShower. Subclasses implement startLoadingImages and call onImagesListLoaded when it
 * finishes. A banner ad is created on every onCreate path and follows the activity's pause, resume
 * and destroy. When the banner loads or fails, the preview lists' bottom padding is reset to its
 * height or to zero.
 */
package com.draberel.basegallery;

import android.app.FragmentTransaction;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.draberel.ads.AdBanner;
import com.draberel.ads.AdDelegate;
import com.draberel.ads.AdsFactory;
import com.draberel.ads.AdsObject;
import com.draberel.basegallery.entries.Image;
import com.draberel.basegallery.ui.CategoriesPreviewFragment;
import com.draberel.basegallery.ui.LoadingFragment;

import java.util.List;

/**
 * Базовый класс для активити превьюшек изображений
 */
public abstract class ImagesPreviewActivity extends AppCompatActivity implements CategoriesPreviewFragment.CategoryPreviewDelegate, AdDelegate {
    /**
     * Shown as the action bar subtitle; it is the only value written to the saved state, so it
     * survives recreation.
     */
    String title;
    private AdBanner adBanner;
    /**
     * Set only by onImagesListLoaded; after a recreation it stays null because onCreate does not
     * restart loading.
     */
    private List<Image> imagesList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.images_preview);
        // On recreation the fragments already in the container come back with the activity, so
        // only the title is reapplied and loading is not started again.
        if (savedInstanceState != null){
            updateTitle((String)savedInstanceState.get("CATEGORY_TITLE"));
        } else {
            Bundle extras = getIntent().getExtras();
            // Without extras there is nothing to load; the banner below is still made for
            // onPause.
            if (extras == null) {
                this.finish();
            } else {
                LoadingFragment loadingFragment = new LoadingFragment();
                loadingFragment.setRetainInstance(true);
                FragmentTransaction transaction = getFragmentManager().beginTransaction();
                transaction.replace(R.id.images_preview_container, loadingFragment).commit();
                startLoadingImages(extras);
            }
        }
        // Reached even after finish(), so onPause and onDestroy always have a banner to call.
        adBanner = AdsFactory.ads().banner(this);
    }

    @Override
    public void onBackPressed(){
        config.setNoneMainActivityBackPressed(true);
        super.onBackPressed();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState){
        super.onSaveInstanceState(outState);
        outState.putString("CATEGORY_TITLE", title);
    }

    //обрабатываем делегат CategoriesPreviewFragment.CategoryPreviewDelegate
    @Override
    public void categoryPreviewImageSelected(CategoriesPreviewFragment categoriesPreviewFragment, List<Image> imagesList, int position) {
        ImagesListShower.show(this, imagesList, position);
    }

    @Override
    public List<Image> categoryPreviewImagesList(CategoriesPreviewFragment categoriesPreviewFragment) {
        return imagesList;
    }

    @Override
    public void categoryPreviewDidLoad(){
        // The banner is inserted only on phones with the BUILT_IN_VIEW type; tablets and other
        // types return and leave the layout empty.
        if (AdBanner.needToShow()){
            if (adBanner.isTablet() || adBanner.type() != AdBanner.AdBannerType.BUILT_IN_VIEW){
                return;
            }
            LinearLayout layout = findViewById(R.id.categoriespreview_adBanner);
            layout.addView(adBanner.view());
            adBanner.load();
        }
    }

    @Override
    public void categoryPreviewDidUpdateMainView(){
        if (adBanner.type() != AdBanner.AdBannerType.BUILT_IN_VIEW){
            return;
        }
        // The inset is the banner height only once it has LOADED, otherwise 0, which also removes
        // an earlier inset; e.g. a loaded 50 px banner gives both lists 50 px of bottom padding,
        // and setClipToPadding(false) lets rows scroll into that area instead of being cut off.
        int adInset = 0;
        if (adBanner.getState() == AdsObject.AdObjectState.LOADED){
            adInset = adBanner.viewHeight();
        }
        // Either list view may be absent from the current layout, so each is checked for null
        // before padding.
        AbsListView absListView = findViewById(R.id.thumb_preview);
        if (absListView != null){
            absListView.setPadding(0,0,0,adInset);
            absListView.setClipToPadding(false);
        }
        absListView = findViewById(R.id.list_preview);
        if (absListView != null){
            absListView.setPadding(0,0,0,adInset);
            absListView.setClipToPadding(false);
        }
    }

    /**
     * Запускает загрузку изображений, переопределяется в подклассе.
     * Должен вызвать onImagesListLoaded() при окончании загрузки.
     * @param bundle содержит данные, по которым будет произведена загрузка
     */
    protected abstract void startLoadingImages(Bundle bundle);


    /**
     * Call this when loading ends: it stores the list the preview fragment will request, sets the
     * subtitle and swaps out the loading fragment.
     */
    protected void onImagesListLoaded(List<Image> imagesList, String title){
        this.imagesList = imagesList;
        updateTitle(title);
        CategoriesPreviewFragment previewFragment = new CategoriesPreviewFragment();
        previewFragment.setRetainInstance(true);
        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        // Loading can end after the state was saved, while the screen is stopped.
        transaction.replace(R.id.images_preview_container, previewFragment).commitAllowingStateLoss();
    }

    /**
     * The title is stored even without an action bar, so it is still written by
     * onSaveInstanceState.
     */
    private void updateTitle(String title){
        this.title = title;
        final ActionBar actionBar = getSupportActionBar();
        if (actionBar != null){
            actionBar.setSubtitle(this.title);
        }
    }

    @Override
    protected void onPause() {
        adBanner.pause();
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        adBanner.resume();
    }

    @Override
    protected void onDestroy() {
        adBanner.destroy();
        super.onDestroy();
    }

    /**
     * The container is made visible first, then the padding is recomputed from the banner's LOADED
     * state.
     */
    @Override
    public void adDidLoad() {
        LinearLayout layout = findViewById(R.id.categoriespreview_adBanner);
        layout.setVisibility(View.VISIBLE);
        categoryPreviewDidUpdateMainView();
    }

    /**
     * The container is hidden and the padding recomputed, so the inset is the banner height only
     * if it still reports LOADED.
     */
    @Override
    public void adDidError() {
        LinearLayout layout = findViewById(R.id.categoriespreview_adBanner);
        layout.setVisibility(View.GONE);
        categoryPreviewDidUpdateMainView();
    }
}
