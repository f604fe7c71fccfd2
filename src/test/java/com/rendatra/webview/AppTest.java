package com.rendatra.webview;

import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.webkit.WebView;

import com.rendatra.webview.model.GDAsync;
import com.rendatra.webview.ui.MainActivity;
import com.sun.net.httpserver.HttpServer;

import configserver.ConfigServer;

import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.List;
import java.util.function.BooleanSupplier;

import static org.robolectric.Shadows.shadowOf;

/** What the tests share: the app as Robolectric creates it, its config from the stand-in server, loopback pages. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    /**
     * Robolectric's application for the running test; each test gets its own.
     */
    protected final Application app = RuntimeEnvironment.getApplication();

    /** Analytics keeps its service in statics, which outlive a test's app: each test starts its own. */
    @After
    public void forgetAnalytics() throws Exception {
        // Nulling these statics drops the instances they hold, so the next test's app creates new
        // ones.
        for (String singleton : new String[] {"com.google.android.gms.analytics.internal.zzf.zzQn", "com.google.android.gms.measurement.zzg.zzaUv"}) {
            int dot = singleton.lastIndexOf('.');
            // Splits at the last dot: everything before it is the class name, the rest is the
            // field name.
            Field field = Class.forName(singleton.substring(0, dot)).getDeclaredField(singleton.substring(dot + 1));
            field.setAccessible(true);
            field.set(null, null);
        }
    }

    /** Runs the main looper until done holds, for ten seconds at most; background tasks run meanwhile. */
    protected static boolean idleUntil(BooleanSupplier done) throws InterruptedException {
        // 200 rounds of 50 ms give the ten-second limit.
        for (int i = 0; i < 200; i++) {
            // Checked before idling, so a condition that already holds returns at once.
            if (done.getAsBoolean()) {
                return true;
            }
            // The sleep gives background threads time to finish and post their results to the main
            // looper.
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return false;
    }

    /** The next activity that activity starts, waiting for it as idleUntil does; null when none comes. */
    protected static Intent nextStarted(ShadowActivity activity) throws InterruptedException {
        final Intent[] next = {null};
        // getNextStartedActivity takes the intent off the queue, so the intent is kept as it is
        // checked rather than fetched again.
        idleUntil(() -> (next[0] = activity.getNextStartedActivity()) != null);
        return next[0];
    }

    protected static String url(HttpServer server) {
        // The trailing slash lets callers append a path such as "red.png".
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    /** The stand-in config server with the shipped data file, or with config as this app's only one. */
    protected static HttpServer configServer(String config) throws Exception {
        File data = new File("stubs/configserver/apps.json");
        if (config != null) {
            data = File.createTempFile("apps", ".json");
            // config must be a JSON value. It is stored under the app's package, e.g. "{\"new\":
            // 1}" becomes {"com.rendatra.webview": {"new": 1}}.
            Files.writeString(data.toPath(), "{\"com.rendatra.webview\": " + config + "}");
        }
        HttpServer server = ConfigServer.start(data);
        // This must be set before anything fetches the config, or the app asks the wrong server.
        GLOBAL.server_app = url(server);
        return server;
    }

    /** Fetches and stores the config as the app does at its start. */
    protected void fetchConfig(String config) throws Exception {
        HttpServer server = configServer(config);
        final boolean[] done = {false};
        // The callback sets done on success or failure, so a failed fetch also ends the wait.
        new GDAsync(app, (res, errorcode) -> done[0] = true).execute();
        idleUntil(() -> done[0]);
        // Stopping the server is safe here, since the fetched config is already stored in
        // preferences.
        server.stop(0);
    }

    /** The WebView of MainActivity, started as the app starts it. */
    protected static WebView startMain() {
        return (WebView) Robolectric.buildActivity(MainActivity.class).setup().get().findViewById(R.id.web);
    }

    /** A loopback server answering every request with body. */
    protected static HttpServer serve(byte[] body) throws Exception {
        // Port 0 lets the system choose a free port; url() reads it back.
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            // The declared length equals the body length, so the client reads exactly the body.
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        return server;
    }

    /** Whether the tracker has stored a hit to send with all these parameters. */
    protected boolean hitSent(String... parts) throws InterruptedException {
        return idleUntil(() -> {
            // Reopened on every round so that hits stored since the last round are seen.
            try (SQLiteDatabase db = SQLiteDatabase.openDatabase(app.getDatabasePath("google_analytics_v4.db").getPath(), null, SQLiteDatabase.OPEN_READONLY);
                 Cursor hits = db.rawQuery("SELECT hit_string FROM hits2", null)) {
                while (hits.moveToNext()) {
                    // A hit is a list of key=value pairs joined by "&", and each part must match a
                    // whole pair: "ea=open" matches, "ea=op" does not.
                    if (List.of(hits.getString(0).split("&")).containsAll(List.of(parts))) {
                        return true;
                    }
                }
            } catch (RuntimeException e) {
                // the store is not written yet
            }
            return false;
        });
    }
}
