/*
 * Tests the image links end to end. A loopback server returns an 8×6 red PNG, and
 * GLOBAL.redirectURL or the bridge's setAs downloads it. A "wallpaper:" link ends with that bitmap
 * as the system wallpaper. A "set:" link, with permission granted, ends in a chooser wrapping
 * ACTION_ATTACH_DATA on a content uri. A stopped server ends in the failure toast. idleUntil keeps
 * draining the main looper while the background download runs.
 */
package com.rendatra.webview.helper;

import android.Manifest;
import android.app.Activity;
import android.app.WallpaperManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.webkit.WebView;

import com.rendatra.webview.AppTest;
import com.rendatra.webview.GLOBAL;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Native graphics makes the PNG written in setup a real image that BitmapFactory can decode back.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ImageSaveSetAsTest extends AppTest {
    private HttpServer images;
    private WebView web;
    private Activity activity;

    @Before
    public void serveAnImage() throws Exception {
        // The width of 8 is checked on the wallpaper, which shows that the served image is the one
        // that was set.
        Bitmap image = Bitmap.createBitmap(8, 6, Bitmap.Config.ARGB_8888);
        image.eraseColor(Color.RED);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        image.compress(Bitmap.CompressFormat.PNG, 100, png);
        images = serve(png.toByteArray());
        web = startMain();
        activity = (Activity) web.getContext();
    }

    @After
    public void stopServing() {
        images.stop(0);
    }

    @Test
    public void wallpaperLinkSetsTheWallpaper() throws Exception {
        // The path "red.png" is arbitrary, since the server answers every request with the same
        // body.
        GLOBAL.redirectURL(activity, "wallpaper:" + url(images) + "red.png");
        WallpaperManager wallpaper = WallpaperManager.getInstance(app);
        assertTrue(idleUntil(() -> shadowOf(wallpaper).getBitmap(WallpaperManager.FLAG_SYSTEM) != null));
        assertEquals(8, shadowOf(wallpaper).getBitmap(WallpaperManager.FLAG_SYSTEM).getWidth());
    }

    @Test
    public void setLinkSavesTheImageAndOffersSetAs() throws Exception {
        // Without this grant the app would ask for the permission instead of saving.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        GLOBAL.redirectURL(activity, "set:" + url(images) + "red.png");
        // nextStarted returns the chooser; the intent it offers sits in its EXTRA_INTENT.
        Intent setAs = nextStarted(shadowOf(activity)).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_ATTACH_DATA, setAs.getAction());
        assertEquals("content", setAs.getData().getScheme());
    }

    @Test
    public void failedDownloadSaysSo() throws Exception {
        // Stopping the server before the call makes the request fail, so the decoded bitmap is
        // null and the toast follows.
        images.stop(0);
        WebApp bridge = (WebApp) shadowOf(web).getJavascriptInterface("Android");
        bridge.setAs(url(images) + "red.png");
        assertTrue(idleUntil(() -> "Image download failed".equals(ShadowToast.getTextOfLatestToast())));
    }
}
