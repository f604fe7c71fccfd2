package com.rendatra.webview;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.sun.net.httpserver.HttpServer;

import configserver.ConfigServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import static org.robolectric.Shadows.shadowOf;

/**
 * The README's start command: the host's part of starting the app in Robolectric, against the stand-in config
 * server. It launches the manifest's launcher activity, follows each activity the app starts, prints each screen's
 * name and saves a screenshot of it as target/NAME.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launch {
    @Test
    public void start() throws Exception {
        HttpServer server = ConfigServer.start(new File("stubs/configserver/apps.json"));
        // Points the app at the loopback server before the first activity is built.
        GLOBAL.server_app = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
        Context app = RuntimeEnvironment.getApplication();
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        while (intent != null) {
            // The intent's component names the class to build; asSubclass throws if that class is
            // not an Activity.
            Class<? extends Activity> screen = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
            Activity activity = Robolectric.buildActivity(screen, intent).setup().get();
            // Drains posted work so the screen is laid out and filled before it is drawn.
            shadowOf(Looper.getMainLooper()).idle();
            System.out.println("screen: " + screen.getSimpleName());
            View view = activity.getWindow().getDecorView();
            // The bitmap takes the decor view's full measured size; native graphics mode makes the
            // draw produce real pixels.
            Bitmap shot = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
            view.draw(new Canvas(shot));
            // FileOutputStream throws if the target directory does not exist.
            try (OutputStream out = new FileOutputStream("target/" + screen.getSimpleName() + ".png")) {
                shot.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            intent = null;
            // 100 tries of 50 ms each allow five seconds for the next screen; a null intent after
            // that ends the outer loop.
            for (int i = 0; i < 100 && intent == null; i++) {
                Thread.sleep(50);
                shadowOf(Looper.getMainLooper()).idle();
                intent = shadowOf(activity).getNextStartedActivity();
            }
        }
        server.stop(0);
    }
}
