/*
 * Runs the app once under Robolectric in the way a launcher would. It starts the local image
 * server and passes its address through the gallery.server system property, then builds whichever
 * activity the package manager's launch intent names. It lets queued main-thread work run, draws
 * the activity's window into a bitmap and writes that bitmap as a PNG. The server is stopped in
 * the finally block even when the launch or the drawing throws.
 */
package com.draberel.amazongallerybaroque;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.sun.net.httpserver.HttpServer;

import imageserver.ImageServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The README's start command: starts the image-server stand-in, then has Robolectric do a
 * launcher's part (the manifest's launcher entry) and saves a picture of the screen under target/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launch {
    @Test
    public void start() throws Exception {
        // The port comes from the port system property and defaults to 8080, so a port already in
        // use makes start fail before anything launches.
        HttpServer server = ImageServer.start(Integer.getInteger("port", 8080), new File("stubs/images"), new File("target/outbox"));
        // The actual bound port is read back from the server, so the property holds the real
        // address, and it is set before the activity is built so that launch-time code can read
        // it.
        System.setProperty("gallery.server", "http://127.0.0.1:" + server.getAddress().getPort());
        try {
            Application app = RuntimeEnvironment.getApplication();
            Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
            Class<? extends Activity> main = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
            Activity activity = Robolectric.buildActivity(main, launch).setup().get();
            // setup() can leave tasks posted on the main looper, such as billing callbacks; idling
            // runs them so the saved picture shows their results.
            shadowOf(Looper.getMainLooper()).idle();
            View screen = activity.getWindow().getDecorView();
            Bitmap picture = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
            screen.draw(new Canvas(picture));
            // FileOutputStream throws if the target folder does not exist; it does not create the
            // folder.
            try (FileOutputStream out = new FileOutputStream("target/main-screen.png")) {
                picture.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("Started " + main.getName() + "; screen saved to target/main-screen.png");
        } finally {
            // A delay of 0 stops the server without waiting for open exchanges to finish.
            server.stop(0);
        }
    }
}
