/*
 * Tests how the WebView client of MainActivity routes links. A "?target=blank" link goes to a
 * browser chooser, a "video:" link to EasyVideoActivity and a "set:" link to a storage permission
 * request. A plain url is left for the WebView to load. browsers() registers fake browser apps for
 * PAGE, so the chooser has candidates. The asserts show that some package names are dropped from
 * the chooser, and that when only such browsers exist the client toasts instead.
 */
package com.rendatra.webview;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Parcelable;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.rendatra.webview.ui.EasyVideoActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class GLOBALTest extends AppTest {
    /**
     * No request is ever sent to PAGE; it is only passed to the client and matched by the package
     * manager.
     */
    private static final String PAGE = "http://127.0.0.1:9/page";

    private void browsers(String... packages) {
        for (String p : packages) {
            ResolveInfo browser = new ResolveInfo();
            browser.activityInfo = new ActivityInfo();
            browser.activityInfo.packageName = p;
            browser.activityInfo.name = p + ".Browser";
            // Each browser is registered for a VIEW intent of PAGE without any query, which is the
            // data the routed intent carries once "?target=blank" is gone.
            shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(PAGE)), browser);
        }
    }

    @Test
    public void linksFromTheWebViewAreRouted() {
        WebView web = startMain();
        Activity activity = (Activity) web.getContext();
        WebViewClient client = shadowOf(web).getWebViewClient();
        browsers("com.android.chrome", "com.opera.browser", "org.mozilla.firefox");

        // True means the client handled the url itself and the WebView does not load it.
        assertTrue(client.shouldOverrideUrlLoading(web, PAGE + "?target=blank"));
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser's main intent is pinned to the first kept browser. Opera's package is absent
        // from both the main and the initial intents, so only Firefox remains among the others.
        Intent first = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("com.android.chrome", first.getPackage());
        assertEquals(PAGE, first.getDataString());
        Parcelable[] others = chooser.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS);
        assertEquals(1, others.length);
        assertEquals("org.mozilla.firefox", ((Intent) others[0]).getPackage());

        assertTrue(client.shouldOverrideUrlLoading(web, "video:" + PAGE + ".mp4"));
        Intent video = shadowOf(activity).getNextStartedActivity();
        assertEquals(EasyVideoActivity.class.getName(), video.getComponent().getClassName());
        assertEquals(PAGE + ".mp4", video.getStringExtra("url"));

        // A plain url returns false so the WebView loads it, and no activity is started.
        assertFalse(client.shouldOverrideUrlLoading(web, PAGE));
        assertNull(shadowOf(activity).getNextStartedActivity());

        assertTrue(client.shouldOverrideUrlLoading(web, "set:" + PAGE + ".png"));
        // With the storage permission not granted, a "set:" link asks for WRITE_EXTERNAL_STORAGE
        // and starts no download yet.
        assertArrayEquals(new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE}, shadowOf(activity).getLastRequestedPermission().requestedPermissions);
    }

    @Test
    public void blankTargetWithOnlyBlockedBrowsersToastsNoAppsFound() {
        WebView web = startMain();
        // Both packages are ones the client leaves out, so no browser is left and the toast is the
        // only result.
        browsers("com.opera.mini", "com.apusapps.browser");
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, PAGE + "?target=blank"));
        assertEquals("No Apps found", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf((Activity) web.getContext()).getNextStartedActivity());
    }
}
