/*
 * Drives the gallery app from its launcher screen through category previews, the image viewer,
 * menus, search, purchases, ads and push handling, checking what each screen shows against the
 * images ImageServer serves. Helpers open screens in a fixed order, so controllers index 0 is the
 * main screen, 1 the category preview and 2 the viewer in tests that reach all three. List rows
 * are read by asking the adapter for fresh views, and taps and swipes are sent as raw MotionEvents
 * followed by a timed run of the main looper. Several tests stop, save or recreate an activity
 * while a load is still running and check that the result still shows afterwards.
 */
package com.draberel.amazongallerybaroque;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.app.SearchManager;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.ViewPager;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.SkuDetails;
import com.draberel.ads.AdsFactory;
import com.draberel.ads.Buddiz.BuddizAds;
import com.draberel.basegallery.ListImagesPreviewActivity;
import com.draberel.basegallery.SearchActivity;
import com.draberel.basegallery.config;
import com.draberel.inapp.UpgradeManager;
import com.google.android.gms.ads.AdView;
import com.onesignal.OneSignal;
import com.purplebrain.adbuddiz.sdk.AdBuddiz;

import imageserver.ImageServer;

import org.json.JSONObject;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.draberel.basegallery.CategoryImagesPreviewActivity;
import com.draberel.basegallery.DescriptionActivity;
import com.draberel.basegallery.ImagesViewActivity;
import com.draberel.basegallery.R;
import com.draberel.basegallery.ui.FavoriteView;

import it.sephiroth.android.library.imagezoom.ImageViewTouch;
import it.sephiroth.android.library.imagezoom.graphics.FastBitmapDrawable;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

public class JobsTest extends AppTest {
    static AbsListView categoriesList(Activity activity) {
        return activity.findViewById(R.id.categories_sectionsList);
    }

    /** The category names of section 1, below the Favorites row and the separator. */
    static List<String> categories(Activity activity) {
        AbsListView list = categoriesList(activity);
        List<String> names = new ArrayList<>();
        // Starts at 2 because row 0 is Favorites and row 1 the separator; four authors give a
        // count of 6, with names at positions 2 to 5.
        for (int i = 2; i < list.getAdapter().getCount(); i++) {
            // A null convertView makes the adapter inflate and bind a new row, so text is read
            // without relying on the list's own layout pass.
            TextView name = list.getAdapter().getView(i, null, list).findViewById(R.id.category_name);
            names.add(name.getText().toString());
        }
        return names;
    }

    static void click(AbsListView list, int position) {
        ListAdapter adapter = list.getAdapter();
        // Goes through the list's item-click listener the way a real tap would, with the row's own
        // view and id.
        list.performItemClick(adapter.getView(position, null, list), position, adapter.getItemId(position));
    }

    /** The options menu that the action bar shows. */
    static Menu menu(Activity activity) {
        // Idles first so any menu rebuild posted to the looper has happened before the menu is
        // read.
        idle();
        return ((Toolbar) activity.findViewById(androidx.appcompat.R.id.action_bar)).getMenu();
    }

    static CharSequence subtitle(Activity activity) {
        return ((AppCompatActivity) activity).getSupportActionBar().getSubtitle();
    }

    CategoryImagesPreviewActivity openCaravaggio() {
        MainActivity main = main();
        // Position 2 is the first category row, Caravaggio under the default Authors type.
        click(categoriesList(main), 2);
        CategoryImagesPreviewActivity preview = next(CategoryImagesPreviewActivity.class);
        // The thumbnail grid appears only once the category's images have loaded, so this waits
        // out the server round trip.
        waitFor(() -> preview.findViewById(R.id.thumb_preview) != null);
        return preview;
    }

    ImagesViewActivity openViewer() {
        ImagesViewActivity viewer = startViewer();
        // The viewer opens before its bitmap arrives; this waits until the current page holds a
        // FastBitmapDrawable.
        waitFor(() -> loadedImage(viewer) != null);
        return viewer;
    }

    ImagesViewActivity startViewer() {
        CategoryImagesPreviewActivity preview = openCaravaggio();
        // Thumbnail 0 is Bacchus, the first Caravaggio image.
        click(preview.findViewById(R.id.thumb_preview), 0);
        return next(ImagesViewActivity.class);
    }

    /** The image view of the page that the viewer shows. */
    static ImageViewTouch currentPage(ImagesViewActivity viewer) {
        for (Fragment page : viewer.getSupportFragmentManager().getFragments()) {
            // Neighbouring pages kept alive by the pager also have views, so the visible hint is
            // what picks the page on screen.
            if (page.getUserVisibleHint() && page.getView() != null) {
                return page.getView().findViewById(R.id.image_view);
            }
        }
        return null;
    }

    static Bitmap loadedImage(ImagesViewActivity viewer) {
        ImageViewTouch image = currentPage(viewer);
        // Null while no page is shown and while the page holds anything other than a
        // FastBitmapDrawable, such as a failed image.
        return image != null && image.getDrawable() instanceof FastBitmapDrawable ? ((FastBitmapDrawable) image.getDrawable()).getBitmap() : null;
    }

    @Test
    public void mainScreenShowsTypesFavoritesAndCategoriesFromTheDatabase() {
        MainActivity main = main();
        RadioGroup types = main.findViewById(R.id.categories_type_selector);
        assertEquals("Authors", ((RadioButton) types.getChildAt(0)).getText());
        assertEquals("Genres", ((RadioButton) types.getChildAt(1)).getText());
        // The type buttons' ids are their indexes, so 0 means Authors is checked, and check(1)
        // below selects Genres.
        assertEquals(0, types.getCheckedRadioButtonId());
        AbsListView list = categoriesList(main);
        // Row 0 is the Favorites row rather than a category.
        assertTrue(list.getAdapter().getView(0, null, list) instanceof FavoriteView);
        assertEquals(Arrays.asList("Caravaggio", "Rembrandt", "Rubens", "Velázquez"), categories(main));
    }

    @Test
    @Config(qualifiers = "large")
    public void typeSelectorReloadsTheListAndKeepsEachTypesSelection() {
        MainActivity main = main();
        AbsListView list = categoriesList(main);
        // On a large screen the first category, row 2, starts checked.
        assertEquals(2, list.getCheckedItemPosition());
        ((RadioGroup) main.findViewById(R.id.categories_type_selector)).check(1);
        assertEquals(Arrays.asList("Religious painting", "Still life", "Portrait"), categories(main));
        // Genres have no checked row of their own, and going back to Authors checks row 2 again,
        // so each type keeps its own selection.
        assertFalse(list.isItemChecked(2));
        ((RadioGroup) main.findViewById(R.id.categories_type_selector)).check(0);
        assertEquals(Arrays.asList("Caravaggio", "Rembrandt", "Rubens", "Velázquez"), categories(main));
        assertTrue(list.isItemChecked(2));
    }

    @Test
    @Config(qualifiers = "large")
    public void largeScreenOpensACategoryInTheDetailPane() {
        MainActivity main = main();
        // In the two-pane layout the first category loads into the detail pane without starting an
        // activity.
        waitFor(() -> main.findViewById(R.id.thumb_preview) != null);
        assertEquals("Caravaggio", subtitle(main));
        click(categoriesList(main), 3);
        waitFor(() -> "Rembrandt".equals(subtitle(main)) && main.findViewById(R.id.thumb_preview) != null);
        AbsListView grid = main.findViewById(R.id.thumb_preview);
        assertEquals(2, grid.getAdapter().getCount());
        // Nothing was started: clicking row 3 replaced the detail pane in place.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

        // A load that ends while the screen is stopped, its state saved, shows when it returns.
        click(categoriesList(main), 4);
        // The screen is stopped with its state saved before the load for row 4 ends; the wait lets
        // that load finish while stopped.
        controllers.get(0).pause().stop().saveInstanceState(new Bundle());
        waitFor(() -> main.findViewById(R.id.thumb_preview) != null);
        controllers.get(0).restart().resume();
        idle();
        // After restarting, the grid holds the row-4 category, whose first image has id 3.
        assertEquals(3, ((AbsListView) main.findViewById(R.id.thumb_preview)).getAdapter().getItemId(0));
    }

    @Test
    public void categoryPreviewSwitchesBetweenThumbnailsAndList() {
        CategoryImagesPreviewActivity preview = openCaravaggio();
        assertEquals("Caravaggio", subtitle(preview));
        // Caravaggio has two images.
        assertEquals(2, ((AbsListView) preview.findViewById(R.id.thumb_preview)).getAdapter().getCount());
        RadioGroup style = preview.findViewById(R.id.categories_view_type_selector);
        ((RadioButton) style.getChildAt(1)).performClick();
        AbsListView list = preview.findViewById(R.id.list_preview);
        assertNull(preview.findViewById(R.id.thumb_preview));
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("Caravaggio", ((TextView) row.findViewById(R.id.image_author)).getText());
        assertEquals("Bacchus", ((TextView) row.findViewById(R.id.image_name)).getText());
        // Started without the category's extras, the preview finishes itself at once.
        assertTrue(build(CategoryImagesPreviewActivity.class, new Intent(preview, CategoryImagesPreviewActivity.class)).get().isFinishing());

        // A list that ends loading while the screen is stopped, its state saved, shows when it returns.
        ActivityController<CategoryImagesPreviewActivity> stopped = Robolectric.buildActivity(CategoryImagesPreviewActivity.class, preview.getIntent())
                .create().start().resume().pause().stop().saveInstanceState(new Bundle());
        controllers.add(stopped);
        waitFor(() -> stopped.get().findViewById(R.id.thumb_preview) != null);
        stopped.restart().resume();
        assertEquals(2, ((AbsListView) stopped.get().findViewById(R.id.thumb_preview)).getAdapter().getCount());
    }

    @Test
    public void infoButtonOpensTheCategoryDescription() {
        MainActivity main = main();
        AbsListView list = categoriesList(main);
        // Row 4's info button is hidden while row 2's is shown.
        assertEquals(View.GONE, list.getAdapter().getView(4, null, list).findViewById(R.id.catInfoButton).getVisibility());
        View info = list.getAdapter().getView(2, null, list).findViewById(R.id.catInfoButton);
        assertEquals(View.VISIBLE, info.getVisibility());
        info.performClick();
        DescriptionActivity description = next(DescriptionActivity.class);
        assertEquals("Caravaggio", ((TextView) description.findViewById(R.id.infoTitle)).getText());
        // The description is checked through the data last loaded into the WebView.
        assertTrue(shadowOf((android.webkit.WebView) description.findViewById(R.id.infoWebview)).getLastLoadData().data.contains("Michelangelo Merisi"));
    }

    @Test
    public void viewerShowsTheImageFetchedFromTheServer() {
        ImagesViewActivity viewer = openViewer();
        // The served Bacchus image is 800 pixels wide.
        assertEquals(800, loadedImage(viewer).getWidth());
        assertEquals("Caravaggio", viewer.getSupportActionBar().getTitle());
        assertEquals("Bacchus", ((TextView) viewer.findViewById(R.id.image_view_description)).getText());
        // A viewer started without extras finishes itself.
        assertTrue(build(ImagesViewActivity.class, new Intent(viewer, ImagesViewActivity.class)).get().isFinishing());
    }

    /** Taps the view, then runs the main looper for the given time. */
    static void tap(View view, Duration then) {
        // DOWN and UP 50 ms apart at one point make a single tap; the looper then runs for the
        // given time so work posted with a delay after the tap can run.
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 50, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 50, 50, 0));
        shadowOf(Looper.getMainLooper()).idleFor(then);
    }

    @Test
    public void tapTogglesFullscreen() {
        ImagesViewActivity viewer = openViewer();
        ImageViewTouch image = currentPage(viewer);
        // After a second the tap has hidden the action bar and the bottom bar.
        tap(image, Duration.ofSeconds(1));
        assertFalse(viewer.getSupportActionBar().isShowing());
        assertEquals(View.GONE, viewer.findViewById(R.id.image_view_bottombar).getVisibility());

        // Leaving within half a second of a tap, before the page shows its image again.
        tap(image, Duration.ofMillis(400));
        controllers.get(2).pause().stop().destroy();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    @Test
    public void viewerMenuAddsAFavoriteThatTheFavoritesRowLists() {
        ImagesViewActivity viewer = openViewer();
        // Adding the favorite flips the menu title to its remove form.
        shadowOf(viewer).clickMenuItem(R.id.favorites_item);
        idle();
        assertEquals("Remove from favorites", menu(viewer).findItem(R.id.favorites_item).getTitle());
        // Back on the main screen, row 0 opens the favorites list.
        click(categoriesList(controllers.get(0).get()), 0);
        ListImagesPreviewActivity favorites = next(ListImagesPreviewActivity.class);
        waitFor(() -> favorites.findViewById(R.id.thumb_preview) != null);
        assertEquals("Favorites", subtitle(favorites));
        AbsListView grid = favorites.findViewById(R.id.thumb_preview);
        assertEquals(1, grid.getAdapter().getCount());
        // The only favorite is Bacchus, item id 1.
        assertEquals(1, grid.getAdapter().getItemId(0));

        // Under a locale with other digits the favorite is still found and removed.
        Locale.setDefault(new Locale("ar"));
        shadowOf(viewer).clickMenuItem(R.id.favorites_item);
        idle();
        assertEquals("Add to favorites", menu(viewer).findItem(R.id.favorites_item).getTitle());
    }

    @Test
    public void saveToGalleryAsksPermissionThenStoresTheHdImage() {
        ImagesViewActivity viewer = openViewer();
        shadowOf(viewer).clickMenuItem(R.id.save_to_gallery);
        // Saving first asks for the storage permission.
        ShadowActivity.PermissionsRequest request = shadowOf(viewer).getLastRequestedPermission();
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, request.requestedPermissions[0]);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // The permission is granted, then the result callback is called directly with the
        // request's code.
        viewer.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[] {PackageManager.PERMISSION_GRANTED});
        waitFor(() -> "Saved to the gallery".equals(ShadowToast.getTextOfLatestToast()));
        // The first insert into the media store names the file "author - title".
        ContentValues saved = shadowOf(viewer.getContentResolver()).getInsertStatements().get(0).getContentValues();
        assertEquals("Caravaggio - Bacchus", saved.getAsString(MediaStore.Images.Media.DISPLAY_NAME));
    }

    @Test
    public void getHdMailsTheLinkAndReportsErrors() throws Exception {
        ImagesViewActivity viewer = openViewer();
        shadowOf(viewer).clickMenuItem(R.id.get_hd);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(dialog).getView()).setText("reader@example.com");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> "Done".equals(ShadowToast.getTextOfLatestToast()));
        // ImageServer writes the mail into outbox; the first file must carry the address, the
        // author and title subject, and the HD image path.
        String mail = new String(Files.readAllBytes(outbox.listFiles()[0].toPath()), StandardCharsets.UTF_8);
        assertTrue(mail, mail.contains("To: reader@example.com") && mail.contains("Subject: Caravaggio - Bacchus")
                && mail.contains("/data/baroquehd/caravaggio_bacchus.jpg"));

        shadowOf(viewer).clickMenuItem(R.id.get_hd);
        dialog = ShadowAlertDialog.getLatestAlertDialog();
        EditText email = (EditText) shadowOf(dialog).getView();
        // The next dialog starts with the last address used.
        assertEquals("reader@example.com", email.getText().toString());
        email.setText("");
        // An empty address gives "Error" and sends nothing, so outbox still holds one file.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> "Error".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(1, outbox.listFiles().length);

        ((ViewPager) viewer.findViewById(R.id.viewpager_images)).setCurrentItem(1);
        idle();
        // Page 1 shows no get_hd item.
        assertNull(menu(viewer).findItem(R.id.get_hd));
    }

    @Test
    public void shareSendsTheImageThroughTheFileProvider() throws Exception {
        ComponentName mail = new ComponentName("org.example.mail", "org.example.mail.Compose");
        PackageManager packages = RuntimeEnvironment.getApplication().getPackageManager();
        // Registers an activity accepting ACTION_SEND for images so the share submenu lists it as
        // item 0.
        shadowOf(packages).addActivityIfNotPresent(mail);
        shadowOf(packages).addIntentFilterForActivity(mail, new IntentFilter(Intent.ACTION_SEND, "image/*"));
        ImagesViewActivity viewer = openViewer();
        Menu menu = menu(viewer);
        menu.performIdentifierAction(R.id.share_item, 0);
        // Choosing submenu item 0 starts that activity with the share intent.
        menu.findItem(R.id.share_item).getSubMenu().performIdentifierAction(0, 0);
        Intent share = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(mail, share.getComponent());
        assertEquals("Caravaggio : Bacchus", share.getStringExtra(Intent.EXTRA_SUBJECT));
        Uri stream = share.getParcelableExtra(Intent.EXTRA_STREAM);
        // The stream goes through the app's FileProvider authority; reading it back must decode
        // the same 800-pixel image.
        assertEquals("com.draberel.amazongallerybaroque.share_provider", stream.getAuthority());
        try (InputStream in = viewer.getContentResolver().openInputStream(stream)) {
            assertEquals(800, BitmapFactory.decodeStream(in).getWidth());
        }
    }

    @Test
    public void searchListsImagesByAuthorOrName() {
        Application app = RuntimeEnvironment.getApplication();
        // The upper-case query still finds two Rembrandt images.
        Intent search = new Intent(Intent.ACTION_SEARCH).setPackage(app.getPackageName()).putExtra(SearchManager.QUERY, "REMBRANDT");
        // The search activity is found through the manifest's ACTION_SEARCH entry rather than
        // named.
        search.setComponent(app.getPackageManager().resolveActivity(search, 0).getComponentInfo().getComponentName());
        SearchActivity activity = build(SearchActivity.class, search).get();
        waitFor(() -> "Found: 2".equals(activity.getSupportActionBar().getTitle()));
        AbsListView list = activity.findViewById(R.id.search_list);
        assertEquals(2, list.getAdapter().getCount());
        click(list, 1);
        // Clicking row 1 starts an activity carrying the author in AUTHOR_NAME.
        assertEquals("Rembrandt", shadowOf(app).getNextStartedActivity().getStringExtra("AUTHOR_NAME"));
    }

    @Test
    public void downloadAllFetchesEveryImage() {
        MainActivity main = main();
        shadowOf(main).clickMenuItem(R.id.download_all);
        // Confirms the download; a progress dialog stays up until the downloads end.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        File dir = main.getExternalFilesDir(null);
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
        // Six files must be in the app's external files folder once the dialog closes.
        assertEquals(6, dir.list().length);
    }

    @Test
    public void aboutShowsTheVersionAndOpensTheWebsite() {
        MainActivity main = main();
        shadowOf(main).clickMenuItem(R.id.info_menu_item);
        AlertDialog about = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Version 1.0", ((TextView) about.findViewById(R.id.textViewVersion)).getText());
        // The neutral button opens the website in a browser.
        about.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        idle();
        Intent browser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("http://www.gallery-maker.example", browser.getDataString());
    }

    @Test
    public void upgradePurchaseRemovesTheMenuItemAndTheAds() {
        // 1990000 and 3990000 are the prices in micro-units; 1.99 against 3.99 is about 0.499,
        // shown below as 50% off.
        BillingClient.addProduct(new SkuDetails("YOUR_UPGRADE_INAPP_ID", "$1.99", 1990000));
        BillingClient.addProduct(new SkuDetails("YOUR_UPGRADE_ORIGIN_INAPP_ID", "$3.99", 3990000));
        MainActivity main = main();
        Menu menu = menu(main);
        View banner = ((ViewGroup) main.findViewById(R.id.categorieslist_adBanner)).getChildAt(0);
        assertNotNull(menu.findItem(R.id.inapp_menu_item));
        assertEquals(View.VISIBLE, banner.getVisibility());
        shadowOf(main).clickMenuItem(R.id.inapp_menu_item);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("50% off: remove all ads for $1.99 instead of $3.99.", ((TextView) dialog.findViewById(R.id.upgrade_dialog_message)).getText());
        // Arranged before the click so the purchase the dialog starts completes for the cheaper
        // product.
        BillingClient.arrangePurchase("YOUR_UPGRADE_INAPP_ID");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // The same Menu object loses the item, the banner and its slot hide, and ads_free is sent
        // as "true".
        assertNull(menu.findItem(R.id.inapp_menu_item));
        assertEquals(View.GONE, banner.getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.categorieslist_adBanner).getVisibility());
        assertEquals("true", OneSignal.sentTags().get("ads_free"));
    }

    @Test
    public void openedDiscountPushShowsTheUpgradeDialogOrDefersItUntilPurchasesLoad() throws Exception {
        JSONObject discount = new JSONObject().put("DiscountActionNotification", "TRUE");
        // Only created, not started, so purchases have not loaded yet.
        controllers.add(Robolectric.buildActivity(MainActivity.class, launchIntent()).create());
        assertFalse(UpgradeManager.getInstance().isLoaded());
        OneSignal.notificationOpened(discount);
        // A discount push opened before purchases load shows no dialog yet.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        controllers.get(0).start().resume().visible();
        // Starting and idling loads purchases: ads_free is sent as "false" and the deferred dialog
        // appears.
        idle();
        assertEquals("false", OneSignal.sentTags().get("ads_free"));
        AlertDialog deferred = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Remove ads", ((TextView) deferred.findViewById(R.id.upgrade_dialog_title)).getText());
        deferred.dismiss();
        OneSignal.notificationOpened(discount);
        // With purchases loaded, a second push shows a new dialog at once.
        assertNotSame(deferred, ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void loadedBannerPadsTheListAndAFailedOneHides() {
        MainActivity main = main();
        ViewGroup slot = main.findViewById(R.id.categorieslist_adBanner);
        AdView ad = (AdView) slot.getChildAt(0);
        // The listener is called directly: a loaded banner pads the list by its own height so the
        // last rows stay visible.
        ad.getAdListener().onAdLoaded();
        assertEquals(ad.getAdSize().getHeightInPixels(main), categoriesList(main).getPaddingBottom());
        // A failure with error code 3 hides the slot and removes the padding.
        ad.getAdListener().onAdFailedToLoad(3);
        assertEquals(View.GONE, slot.getVisibility());
        assertEquals(0, categoriesList(main).getPaddingBottom());
    }

    @Test
    public void adBuddizPlatformOpensMainScreenAndViewer() {
        // An AmazonGalleryConfig override switches the ad platform to ADBUDDIZ.
        config.setSharedConfig(new AmazonGalleryConfig() {
            @Override
            public AdsFactory.AdsPlatform getAdsPlatform() {
                return AdsFactory.AdsPlatform.ADBUDDIZ;
            }
        });
        assertTrue(AdsFactory.ads() instanceof BuddizAds);
        ImagesViewActivity viewer = openViewer();
        // The AdBuddiz delegate is set once the viewer has opened.
        assertNotNull(AdBuddiz.getDelegate());
        ((ViewPager) viewer.findViewById(R.id.viewpager_images)).setCurrentItem(1);
        idle();
        assertEquals("Supper at Emmaus", ((TextView) viewer.findViewById(R.id.image_view_description)).getText());
    }

    @Test
    public void viewerPageFullscreenAndPreviewStyleSurviveRecreation() {
        CategoryImagesPreviewActivity preview = openCaravaggio();
        ((RadioButton) ((RadioGroup) preview.findViewById(R.id.categories_view_type_selector)).getChildAt(1)).performClick();
        ActivityController<?> previewController = controllers.get(1);
        previewController.recreate();
        idle();
        assertNotNull(((Activity) previewController.get()).findViewById(R.id.list_preview));

        // Row 0 of the list opens the viewer.
        click(((Activity) previewController.get()).findViewById(R.id.list_preview), 0);
        ImagesViewActivity viewer = next(ImagesViewActivity.class);
        waitFor(() -> loadedImage(viewer) != null);
        ((ViewPager) viewer.findViewById(R.id.viewpager_images)).setCurrentItem(1);
        // Page 1 and fullscreen are set before recreation, and the recreated viewer must restore
        // both.
        viewer.toggleFullscreen();
        ActivityController<?> viewerController = controllers.get(2);
        viewerController.recreate();
        idle();
        ImagesViewActivity recreated = (ImagesViewActivity) viewerController.get();
        assertEquals(1, ((ViewPager) recreated.findViewById(R.id.viewpager_images)).getCurrentItem());
        assertFalse(recreated.getSupportActionBar().isShowing());
    }

    @Test
    @Config(qualifiers = "large")
    public void aCategoryStillLoadingInTheDetailPaneLoadsAgainAfterRecreation() {
        MainActivity main = main();
        waitFor(() -> main.findViewById(R.id.thumb_preview) != null);
        click(categoriesList(main), 3);
        // Recreated while the row-3 category is still loading; the new main screen must load it
        // again, first image id 5.
        controllers.get(0).recreate();
        MainActivity recreated = (MainActivity) controllers.get(0).get();
        waitFor(() -> "Rembrandt".equals(subtitle(recreated)) && recreated.findViewById(R.id.thumb_preview) != null
                && ((AbsListView) recreated.findViewById(R.id.thumb_preview)).getAdapter().getItemId(0) == 5);
    }

    @Test
    public void anImageThatDoesNotDecodeShowsDownloadFailedAndTheNextPagesStillLoad() throws Exception {
        File images = Files.createTempDirectory("images").toFile();
        // In a fresh image folder Bacchus is plain text while Supper at Emmaus is a real copy.
        Files.write(new File(images, "caravaggio_bacchus.jpg").toPath(), "not an image".getBytes(StandardCharsets.UTF_8));
        Files.copy(new File("stubs/images/caravaggio_supper.jpg").toPath(), new File(images, "caravaggio_supper.jpg").toPath());
        // The server restarts on that folder and the property points at its new port.
        server.stop(0);
        server = ImageServer.start(0, images, outbox);
        System.setProperty("gallery.server", "http://127.0.0.1:" + server.getAddress().getPort());
        ImagesViewActivity viewer = startViewer();
        // Page 0 shows a BitmapDrawable, not a FastBitmapDrawable, so loadedImage would stay null.
        waitFor(() -> currentPage(viewer) != null && currentPage(viewer).getDrawable() instanceof BitmapDrawable);
        ((ViewPager) viewer.findViewById(R.id.viewpager_images)).setCurrentItem(1);
        // Page 1 must still load despite page 0's failure.
        waitFor(() -> loadedImage(viewer) != null);
    }

    static void swipeLeft(View pager) {
        long t = SystemClock.uptimeMillis();
        float y = pager.getHeight() / 2f;
        pager.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 250, y, 0));
        // Five moves of 40 px every 20 ms take the finger from x 250 to 50, 200 px left in 120 ms.
        for (int i = 1; i <= 5; i++) {
            pager.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, MotionEvent.ACTION_MOVE, 250 - i * 40, y, 0));
        }
        pager.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, 50, y, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    @Test
    public void aZoomedPagePansBeforeASwipeTurnsThePage() {
        ImagesViewActivity viewer = openViewer();
        ViewPager pager = viewer.findViewById(R.id.viewpager_images);
        ImageViewTouch page = currentPage(viewer);
        // Zooms to 3x with no animation, then lets the looper settle the image.
        page.zoomTo(3f, 0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        float left = page.getBitmapRect().left;
        swipeLeft(pager);
        assertEquals(0, pager.getCurrentItem());
        // The zoomed image still has room to scroll, so it pans left and the pager stays on page
        // 0.
        assertTrue(page.getBitmapRect().left < left);
        // At 1x the image has no room to pan, so the same swipe turns to page 1.
        page.zoomTo(1f, 0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        swipeLeft(pager);
        assertEquals(1, pager.getCurrentItem());
    }
}
