/*
 * Checks the gallery's behaviour rules, one per test, against the images.sqlite database, a local
 * HTTP server and the billing client the app is built with. Tests that need a running screen get
 * it from main(), and they poll with waitFor and reset statics with setStatic, all inherited from
 * AppTest. Some tests change state that outlives them, such as the JVM default locale and static
 * counters. Those tests set the state they rely on themselves instead of trusting the order the
 * tests run in.
 */
package com.draberel.amazongallerybaroque;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.Application;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.widget.TextView;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.SkuDetails;
import com.draberel.ads.AdInterstitial;
import com.draberel.ads.AdsObject;
import com.draberel.basegallery.R;
import com.draberel.basegallery.SourcesManager;
import com.draberel.basegallery.config;
import com.draberel.basegallery.dbconnection.CategoriesSourceAdaptor;
import com.draberel.basegallery.dbconnection.ImagesSourceAdaptor;
import com.draberel.basegallery.entries.Category;
import com.draberel.basegallery.entries.Image;
import com.draberel.common.FileListDownloader;
import com.draberel.common.LocalizationManager;
import com.draberel.common.ui.SectionList.Section;
import com.draberel.common.ui.SectionList.SectionListAdapter;
import com.draberel.dbcommon.DBConnection;
import com.draberel.dbcommon.DBHelper;
import com.draberel.inapp.UpgradeDialogPresenter;
import com.draberel.inapp.UpgradeManager;
import com.draberel.ma_purchases.PurchaseManager;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class RulesTest extends AppTest {
    /**
     * Supported language codes in order. ru is the default, and its columns carry no suffix: the
     * first test shows makeKeyForLocale giving name for ru and name_en for en.
     */
    static final String[] LOCALES = {"ru", "en"};

    /**
     * Keeps the result order, so the assertions below check the order of search and id-list
     * results as well as their content.
     */
    static List<Integer> ids(List<Image> images) {
        List<Integer> ids = new ArrayList<>();
        for (Image image : images) {
            ids.add(image.getIndex());
        }
        return ids;
    }

    /**
     * An empty column counts as absent. The empty name_en falls back to the ru default Вакх, and
     * with en as the default the missing ru description takes description_en. A field missing in
     * every language gives an empty string, not null.
     */
    @Test
    public void localizedColumnsFallBackToTheDefaultLanguageThenToEmpty() {
        assertEquals("name", DBHelper.makeKeyForLocale("name", "ru"));
        assertEquals("name_en", DBHelper.makeKeyForLocale("name", "en"));
        Map<String, String> row = new HashMap<>();
        row.put("name", "Вакх");
        row.put("name_en", "");
        row.put("description_en", "Uffizi");
        assertEquals("Вакх", DBHelper.getLocalizedFieldFromData("name", row, LOCALES, "ru").get("en"));
        assertEquals("Uffizi", DBHelper.getLocalizedFieldFromData("description", row, LOCALES, "en").get("ru"));
        assertEquals("", DBHelper.getLocalizedFieldFromData("date", row, LOCALES, "en").get("ru"));
        assertEquals("Uffizi", LocalizationManager.getLocalizedValue(Collections.singletonMap("en", "Uffizi"), "ru", "en"));
        assertEquals("", LocalizationManager.getLocalizedValue(row, "de", "fr"));
    }

    @Test
    public void currentLocalizationFollowsTheSystemThenTheDefaultThenThePreference() {
        Application app = RuntimeEnvironment.getApplication();
        // The default locale is JVM-wide and stays set after this test, which is why the next test
        // sets ru again itself.
        Locale.setDefault(new Locale("ru"));
        assertEquals("ru", LocalizationManager.currentLocalization(app, LOCALES, "en"));
        Locale.setDefault(Locale.GERMAN);
        // German is not in LOCALES, so the default en is chosen. The stored preference written
        // next then overrides the system language.
        assertEquals("en", LocalizationManager.currentLocalization(app, LOCALES, "en"));
        app.getSharedPreferences("GalleryEnginePrefs", 0).edit().putInt("PrefferedLanguage", 1).commit();
        assertEquals("ru", LocalizationManager.currentLocalization(app, LOCALES, "en"));
    }

    /**
     * The four author names come back in Russian alphabetical order.
     */
    @Test
    public void categoriesAreOrderedByTrimmedRussianNameAndFoundById() {
        Locale.setDefault(new Locale("ru"));
        DBConnection db = new DBConnection("images.sqlite", RuntimeEnvironment.getApplication());
        List<String> names = new ArrayList<>();
        for (Category category : SourcesManager.categoriesSource("authors", db, LOCALES, true).categoriesList()) {
            names.add(category.getName("ru"));
        }
        assertEquals(Arrays.asList("Веласкес", "Караваджо", "Рембрандт", "Рубенс"), names);
        CategoriesSourceAdaptor genres = SourcesManager.categoriesSource("genres", db, LOCALES, false);
        assertEquals("Still life", genres.categoryForIdentifier(3).getName("en"));
        // An id with no row gives null both before and after categoriesList() has loaded the list.
        // Lookup of an existing id works in both states too.
        assertEquals(null, genres.categoryForIdentifier(4));
        genres.categoriesList();
        assertEquals("Portrait", genres.categoryForIdentifier(1).getName("en"));
        assertEquals(null, genres.categoryForIdentifier(4));
        db.close();
    }

    /**
     * Matching ignores case but only searches the given language's column. The Latin-letter
     * Bacchus finds nothing when ru is asked, while rembrandt in en finds images 5 then 4.
     */
    @Test
    public void imageSearchMatchesNameAnyCaseInTheGivenLanguageAndIdListsSkipUnknownIds() {
        DBConnection db = new DBConnection("images.sqlite", RuntimeEnvironment.getApplication());
        ImagesSourceAdaptor images = SourcesManager.imagesSource(null, db, LOCALES);
        assertEquals(Collections.singletonList(1), ids(images.imagesListSearch("вАКХ", "ru")));
        assertEquals(Collections.emptyList(), ids(images.imagesListSearch("Bacchus", "ru")));
        assertEquals(Arrays.asList(5, 4), ids(images.imagesListSearch("rembrandt", "en")));
        // Results follow the order of the requested ids, 6 before 1. The unknown 99 is left out
        // rather than given as null.
        assertEquals(Arrays.asList(6, 1), ids(images.imageListWithIdentifiers(new int[] {6, 99, 1})));
        assertEquals(Collections.singletonList(2), ids(images.imageListWithIdentifiers(Arrays.asList("42", "2"))));
        assertEquals("1", images.imageWithIdentifier(2).getInapp());
        db.close();
    }

    /**
     * A minimal section whose item count can be changed after it is added, so updateSections can
     * be checked; its views are never requested.
     */
    static class Rows extends Section {
        int count;

        Rows(int count) {
            this.count = count;
        }

        public int numberOfItems() {
            return count;
        }

        public View viewForItem(int position, View currentView) {
            return null;
        }
    }

    /**
     * With sections of 2 and 3 items, list rows 0 and 1 belong to section 0, row 2 is the
     * separator (section -1) and rows 3 to 5 belong to section 1. That makes 6 rows, and section 1
     * item 1 is row 4. After the second section shrinks to 1 item and updateSections runs, there
     * are 4 rows and row 3 belongs to section 1.
     */
    @Test
    public void sectionRowsMapToListRowsAcrossSeparatorsAndAfterReload() {
        SectionListAdapter adapter = new SectionListAdapter();
        Rows second = new Rows(3);
        adapter.addSection(new Rows(2));
        adapter.addSection(second);
        assertEquals(6, adapter.getCount());
        assertEquals(-1, adapter.getSectionIndexFrom(2));
        assertEquals(4, adapter.getItemIndex(1, 1));
        assertEquals(1, adapter.itemIndex(1, 4));
        second.count = 1;
        adapter.updateSections();
        assertEquals(4, adapter.getCount());
        assertEquals(1, adapter.getSectionIndexFrom(3));
    }

    @Test
    public void fileListDownloaderRefusesEscapingNamesAndGoesOnPastFailures() throws Exception {
        // Port 0 lets the system pick a free loopback port, which is read back through getAddress.
        HttpServer any = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        any.createContext("/", exchange -> {
            // Paths containing missing get 404 and all others get 200. Both send the same two-byte
            // body ok, so only the status code tells them apart.
            exchange.sendResponseHeaders(exchange.getRequestURI().getPath().contains("missing") ? 404 : 200, 2);
            exchange.getResponseBody().write("ok".getBytes());
            exchange.close();
        });
        any.start();
        Application app = RuntimeEnvironment.getApplication();
        List<String> reported = new ArrayList<>();
        // A one-element array lets the anonymous delegate set the flag that the waitFor lambda
        // reads.
        boolean[] ended = {false};
        new FileListDownloader(app, "http://127.0.0.1:" + any.getAddress().getPort()).start(
                Arrays.asList("../escape.jpg", "missing.jpg", "a.jpg"), new FileListDownloader.FileListDownloaderDelegate() {
                    public void fileListDownloader_EndLoading(FileListDownloader downloader) {
                        ended[0] = true;
                    }

                    public void fileListDownloader_FileDownloaded(FileListDownloader downloader, String fileName) {
                        reported.add(fileName);
                    }
                });
        waitFor(() -> ended[0]);
        any.stop(0);
        File dir = app.getExternalFilesDir(null);
        // Every name is reported in order, including the refused and the failed ones, so this
        // callback does not mean a file was saved. The existence checks below tell the three cases
        // apart.
        assertEquals(Arrays.asList("../escape.jpg", "missing.jpg", "a.jpg"), reported);
        assertFalse(new File(dir.getParentFile(), "escape.jpg").exists());
        assertFalse(new File(dir, "missing.jpg").exists());
        assertTrue(new File(dir, "a.jpg").exists());
    }

    /**
     * Counts calls to show() instead of showing an ad. loaded() sets the inherited state field, so
     * showIfNeeded sees a loaded ad without any network.
     */
    static class CountingInterstitial extends AdInterstitial {
        int shown;

        CountingInterstitial(android.app.Activity activity) {
            super(activity);
        }

        void loaded() {
            state = AdsObject.AdObjectState.LOADED;
        }

        public void show() {
            shown++;
        }

        public void hide() { }

        public void load() { }

        public void pause() { }

        public void resume() { }

        public void destroy() { }

        public void updateAfterAppUpgrade() { }
    }

    @Test
    public void interstitialShowsOnlyPastTheConfiguredCountAndWhenLoaded() throws Exception {
        // presentationCounts is static, so it is reset to 0 first; otherwise calls from earlier
        // tests would shift when the ad appears.
        setStatic(AdInterstitial.class, "presentationCounts", 0);
        CountingInterstitial ad = new CountingInterstitial(main());
        // Configured count plus one calls while the ad is not loaded: none of them shows it. Once
        // the ad is loaded, two more calls show it exactly once.
        for (int i = 0; i < config.sharedConfig().getPresentationsCountBeforeShow() + 1; i++) {
            ad.showIfNeeded();
        }
        assertEquals(0, ad.shown);
        ad.loaded();
        ad.showIfNeeded();
        ad.showIfNeeded();
        assertEquals(1, ad.shown);
    }

    @Test
    public void upgradeDialogComesEveryFifthTimeNeverWhenUpgradedAndNextTimeWhenAsked() {
        // The store only returns details for products added to its catalogue, and the dialog
        // message quotes this price string; 1990000 micros is 1.99.
        BillingClient.addProduct(new SkuDetails("YOUR_UPGRADE_INAPP_ID", "$1.99", 1990000));
        BillingClient.addProduct(new SkuDetails("YOUR_UPGRADE_ORIGIN_INAPP_ID", "$1.99", 1990000));
        MainActivity main = main();
        UpgradeDialogPresenter presenter = main.getUpgradeDialogPresenter();
        // Three calls, numbered 2 to 4 as the test's name counts them, show no dialog; the next
        // call shows one.
        for (int time = 2; time <= 4; time++) {
            presenter.showUpgradeDialogIfNeeded();
        }
        assertEquals(0, ShadowDialog.getShownDialogs().size());
        presenter.showUpgradeDialogIfNeeded();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Remove all ads for $1.99.", ((TextView) dialog.findViewById(R.id.upgrade_dialog_message)).getText());
        // showNextTime makes the very next call show again, which brings the count to 2.
        presenter.showNextTime();
        presenter.showUpgradeDialogIfNeeded();
        assertEquals(2, ShadowDialog.getShownDialogs().size());

        presenter.showNextTime();
        // After a new config and UpgradeManager.initialize, the call that follows showNextTime
        // shows nothing, so the count stays at 2.
        config.setSharedConfig(new config());
        UpgradeManager.initialize(main);
        presenter.showUpgradeDialogIfNeeded();
        assertEquals(2, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void purchaseUpdatesReportCancelOwnedAndError() {
        List<String> events = new ArrayList<>();
        PurchaseManager purchases = new PurchaseManager(RuntimeEnvironment.getApplication(), Collections.singletonList("upgrade"));
        purchases.addListener(new PurchaseManager.PurchaseManagerListener() {
            public void onPurchasesLoaded() {
                events.add("loaded");
            }

            public void onPurchasesDetailsLoaded() {
                events.add("details");
            }

            public void onPurchaseFinished() {
                events.add("finished");
            }

            public void onCancel() {
                events.add("cancel");
            }

            public void onPurchaseError() {
                events.add("error");
            }
        });
        purchases.onPurchasesUpdated(new BillingResult(BillingClient.BillingResponseCode.USER_CANCELED), null);
        purchases.onPurchasesUpdated(new BillingResult(BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED), null);
        purchases.onPurchasesUpdated(new BillingResult(BillingClient.BillingResponseCode.ERROR), null);
        // An OK code with a null purchase list is reported as an error, not as a finished
        // purchase. That makes the full sequence cancel, loaded, error, error.
        purchases.onPurchasesUpdated(new BillingResult(BillingClient.BillingResponseCode.OK), null);
        assertEquals(Arrays.asList("cancel", "loaded", "error", "error"), events);
    }

    @Test
    public void mainScreenMergesTheFavoritesOfAnOlderDatabase() throws Exception {
        File old = new File(RuntimeEnvironment.getApplication().getFilesDir(), "images_v1.sqlite");
        SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(old, null);
        // index is an SQL keyword, so the column name is quoted.
        db.execSQL("CREATE TABLE favorites (\"index\" int primary key)");
        db.execSQL("INSERT INTO favorites VALUES (3), (5)");
        db.close();
        // A .sqlite file that is not a database sits beside the old one. The test only passes if
        // starting the main screen gets past it and still merges favorites 3 and 5 and deletes the
        // old file.
        File foreign = new File(RuntimeEnvironment.getApplication().getFilesDir(), "notes.sqlite");
        Files.write(foreign.toPath(), "not a database".getBytes(StandardCharsets.UTF_8));
        MainActivity main = main();
        assertFalse(old.exists());
        assertEquals(Arrays.asList(3, 5), ids(main.favoriteImages()));
    }
}
