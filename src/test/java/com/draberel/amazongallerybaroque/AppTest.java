/*
 * Gives each Robolectric test a fresh app and server: before each test ImageServer starts on a
 * port the system picks, with a new temporary outbox, and static state in the billing client, the
 * sent-tags map, AdsFactory and FileProvider is cleared so nothing carries over between tests.
 * Activities are started through build, which records each controller so stop can pause, stop and
 * destroy them before the server closes. main and next start screens the way the platform would,
 * and idle and waitFor run the main looper until asynchronous work has shown.
 */
package com.draberel.amazongallerybaroque;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import androidx.core.content.FileProvider;

import com.android.billingclient.api.BillingClient;
import com.draberel.ads.AdsFactory;
import com.onesignal.OneSignal;
import com.sun.net.httpserver.HttpServer;

import imageserver.ImageServer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

/** Starts the app as its launcher does, with the image-server stand-in on a free port. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public abstract class AppTest {
    /**
     * Not final: a test may stop it and start another, and stop then closes whichever one is
     * current.
     */
    protected HttpServer server;
    /**
     * Passed to ImageServer.start as its third argument; tests read the files that appear in it.
     */
    protected File outbox;
    /**
     * Kept in creation order, so tests can index it: 0 is the first activity built, 1 the next,
     * and so on.
     */
    protected final List<ActivityController<?>> controllers = new ArrayList<>();

    @Before
    public void startServer() throws Exception {
        outbox = Files.createTempDirectory("outbox").toFile();
        // Port 0 lets the system choose a free port, which the next line reads back.
        server = ImageServer.start(0, new File("stubs/images"), outbox);
        System.setProperty("gallery.server", "http://127.0.0.1:" + server.getAddress().getPort());
        BillingClient.reset();
        OneSignal.sentTags().clear();
        // Clears AdsFactory's static adsInstance so no instance built in an earlier test reaches
        // this one.
        setStatic(AdsFactory.class, "adsInstance", null);
        // FileProvider keeps each authority's folders for the process; each test has new ones.
        ((Map<?, ?>) getStatic(FileProvider.class, "sCache")).clear();
    }

    @After
    public void stop() {
        // Each controller is torn down in turn; one whose activity already finished throws, which
        // is swallowed so the rest still close and the server still stops.
        for (ActivityController<?> controller : controllers) {
            try {
                controller.pause().stop().destroy();
            } catch (RuntimeException ignored) {
                // already finished
            }
        }
        // A delay of 0 stops the server at once.
        server.stop(0);
    }

    static void setStatic(Class<?> owner, String field, Object value) throws ReflectiveOperationException {
        Field f = owner.getDeclaredField(field);
        // Lets private static fields be read and written; the target is null because the field is
        // static.
        f.setAccessible(true);
        f.set(null, value);
    }

    static Object getStatic(Class<?> owner, String field) throws ReflectiveOperationException {
        Field f = owner.getDeclaredField(field);
        f.setAccessible(true);
        return f.get(null);
    }

    protected <T extends Activity> ActivityController<T> build(Class<T> type, Intent intent) {
        // setup runs the activity through create, start, postCreate, resume and visible.
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        controllers.add(controller);
        return controller;
    }

    /** The intent that a launcher sends, from the manifest's launcher entry. */
    protected static Intent launchIntent() {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        // Fails early if the manifest's launcher entry no longer points at MainActivity.
        assertEquals(MainActivity.class.getName(), launch.getComponent().getClassName());
        return launch;
    }

    protected MainActivity main() {
        MainActivity activity = build(MainActivity.class, launchIntent()).get();
        // Runs main-thread work queued during startup so posted views exist before the test looks.
        idle();
        return activity;
    }

    /** The activity that the app started last, started the way Android would. */
    protected <T extends Activity> T next(Class<T> type) {
        // Each call consumes one recorded start; with none left it returns null and getComponent
        // below throws.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        T activity = build(type, intent).get();
        idle();
        return activity;
    }

    protected static void idle() {
        // Runs everything due on the main looper without moving its clock forward.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper, its clock going with the time, until the condition holds (ten seconds at most). */
    protected static void waitFor(BooleanSupplier condition) {
        // 400 rounds of 25 ms give the ten seconds; the looper's clock moves 25 ms with each real
        // 25 ms sleep, so both delayed messages and work on other threads, such as downloads from
        // the server, make progress.
        for (int i = 0; i < 400 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(25));
            try {
                Thread.sleep(25);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        // Fails the test if the condition still does not hold after the last round.
        assertTrue(condition.getAsBoolean());
    }
}
