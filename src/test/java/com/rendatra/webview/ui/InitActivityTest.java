package com.rendatra.webview.ui;

import android.view.View;

import com.rendatra.webview.AppTest;
import com.rendatra.webview.R;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;

import java.nio.file.Files;
import java.nio.file.Path;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class InitActivityTest extends AppTest {
    @Test
    public void fetchStoresConfigAndOpensWelcome() throws Exception {
        // The server runs before the activity is built, so the fetch made during setup reaches it.
        HttpServer server = configServer(null);
        InitActivity activity = Robolectric.buildActivity(InitActivity.class).setup().get();
        assertNotNull(activity.findViewById(R.id.init_loading));

        assertEquals(WelcomeActivity.class.getName(), nextStarted(shadowOf(activity)).getComponent().getClassName());
        assertEquals(R.anim.fade_in, shadowOf(activity).getPendingTransitionEnterAnimationResourceId());
        assertTrue(activity.isFinishing());
        // The expected value is the package's object as JSONObject prints it, and the stored
        // string must match it exactly.
        String sent = new JSONObject(Files.readString(Path.of("stubs/configserver/apps.json"))).getJSONObject("com.rendatra.webview").toString();
        assertEquals(sent, app.getSharedPreferences("GDAsync", 0).getString("data", null));
        assertTrue(hitSent("t=event", "ec=com.rendatra.webview%20-%20success"));
        server.stop(0);
    }

    @Test
    public void serverDownStillOpensWelcomeAndRetryFetchesAgain() throws Exception {
        // Starting and stopping at once leaves GLOBAL.server_app pointing at a port where nothing
        // listens, so the fetch fails.
        configServer(null).stop(0);
        InitActivity activity = Robolectric.buildActivity(InitActivity.class).setup().get();
        assertEquals(WelcomeActivity.class.getName(), nextStarted(shadowOf(activity)).getComponent().getClassName());
        assertTrue(hitSent("t=event", "ec=com.rendatra.webview%20-%20error"));

        activity.findViewById(R.id.init_retry).performClick();
        assertEquals(View.GONE, activity.findViewById(R.id.init_error).getVisibility());
        assertEquals(WelcomeActivity.class.getName(), nextStarted(shadowOf(activity)).getComponent().getClassName());
    }
}
