/*
 * Tests the "Android" JavaScript bridge of MainActivity's WebView. Rating, sharing and video calls
 * start activities. Toast and alert show messages, and AlertDelay shows a progress dialog and then
 * an alert once its delay has passed. Other calls report the app name, the asset list, analytics
 * events and download support. Downloads need the storage permission and a plain file name. Once
 * queued, a download goes to DownloadManager in Downloads, and its completion broadcast opens the
 * download list.
 */
package com.rendatra.webview.helper;

import android.Manifest;
import android.app.Activity;
import android.app.DownloadManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.TextView;

import com.rendatra.webview.AppTest;
import com.rendatra.webview.ui.EasyVideoActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class WebAppTest extends AppTest {
    /**
     * Reads the message view of the newest dialog, which is where both alert and the delayed alert
     * put their text.
     */
    private static String alertMessage() {
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString();
    }

    /** Calls the bridge as a page does, off the main thread, then runs what it posts there. */
    private static void fromPage(Runnable call) throws InterruptedException {
        Thread page = new Thread(call);
        page.start();
        // Joining before idling ensures that whatever the call posted to the main looper is
        // already queued when it is drained.
        page.join();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void pageCallsOnTheAndroidBridge() throws Exception {
        WebView web = startMain();
        WebApp bridge = (WebApp) shadowOf(web).getJavascriptInterface("Android");
        ShadowActivity activity = shadowOf((Activity) web.getContext());

        // rate opens an http Play link, while shareapp shares an https one; the asserts pin both
        // forms.
        bridge.rate();
        assertEquals("http://play.google.com/store/apps/details?id=com.rendatra.webview", activity.getNextStartedActivity().getDataString());
        bridge.share("Look at this");
        assertEquals("Look at this", activity.getNextStartedActivity().getStringExtra(Intent.EXTRA_TEXT));
        bridge.shareapp();
        assertEquals("https://play.google.com/store/apps/details?id=com.rendatra.webview", activity.getNextStartedActivity().getStringExtra(Intent.EXTRA_TEXT));
        bridge.video("http://127.0.0.1:9/a.mp4");
        Intent video = activity.getNextStartedActivity();
        assertEquals(EasyVideoActivity.class.getName(), video.getComponent().getClassName());
        assertEquals("http://127.0.0.1:9/a.mp4", video.getStringExtra("url"));

        bridge.Toast("Saved");
        assertEquals("Saved", ShadowToast.getTextOfLatestToast());
        // alert and AlertDelay run through fromPage, since they post their dialogs to the main
        // thread; Toast is called directly.
        fromPage(() -> bridge.alert("Hello"));
        assertEquals("Hello", alertMessage());
        fromPage(() -> bridge.AlertDelay("Wait", "Done", 1000));
        assertEquals("Wait", shadowOf((ProgressDialog) ShadowDialog.getLatestDialog()).getMessage().toString());
        // One second of looper time matches the 1000 ms delay, after which an alert with the
        // second text replaces the progress dialog.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("Done", alertMessage());

        assertEquals("WebView", bridge.app_name());
        // The asset root's listing is searched for the quoted name "privacy.html".
        assertTrue(bridge.assets("").contains("\"privacy.html\""));
        bridge.event("page", "open", "home");
        // The event category joins the package and the first argument with " - ", which the stored
        // hit carries encoded as "%20-%20".
        assertTrue(hitSent("t=event", "ec=com.rendatra.webview%20-%20page", "ea=open", "el=home"));
        assertFalse(bridge.isdownloader());
        // isdownloader returns false while the permission is missing, and the same call requests
        // it.
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, activity.getLastRequestedPermission().requestedPermissions[0]);
    }

    @Test
    public void downloadWaitsForPermissionStaysInDownloadsAndOpensTheListWhenDone() {
        WebView web = startMain();
        WebApp bridge = (WebApp) shadowOf(web).getJavascriptInterface("Android");
        ShadowDownloadManager downloads = shadowOf((DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE));

        bridge.download("http://127.0.0.1:9/f.zip", "f.zip");
        // Nothing is queued before the permission is granted.
        assertEquals(0, downloads.getRequestCount());
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // A name with a parent step is refused even with the permission.
        bridge.download("http://127.0.0.1:9/f.zip", "../f.zip");
        assertEquals(0, downloads.getRequestCount());
        bridge.download("http://127.0.0.1:9/f.zip", "f.zip");
        assertEquals(1, downloads.getRequestCount());
        DownloadManager.Request request = downloads.getRequest(0);
        assertEquals("http://127.0.0.1:9/f.zip", shadowOf(request).getUri().toString());
        // The file lands under a Download folder with the given name.
        assertTrue(shadowOf(request).getDestination().getPath().endsWith("/Download/f.zip"));

        shadowOf(request).setStatus(DownloadManager.STATUS_SUCCESSFUL);
        // The broadcast is sent after the request is marked successful, and the app answers it by
        // opening ACTION_VIEW_DOWNLOADS.
        app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(DownloadManager.ACTION_VIEW_DOWNLOADS, shadowOf((Activity) web.getContext()).getNextStartedActivity().getAction());
    }
}
