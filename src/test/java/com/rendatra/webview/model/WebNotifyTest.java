/*
 * Tests the "Notify" JavaScript bridge. show posts a notification after its delay in milliseconds,
 * with the given title and text. Tapping it views the link, or opens InitActivity when the link is
 * empty. Robolectric's paused main looper lets idleFor advance time, so nothing appears at 900 ms
 * and the notification appears at 1000 ms.
 */
package com.rendatra.webview.model;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.rendatra.webview.AppTest;
import com.rendatra.webview.ui.InitActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowNotificationManager;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class WebNotifyTest extends AppTest {
    private Intent tapped(ShadowNotificationManager notifications) {
        // This always reads index 0; after the second show, that is the notification with the
        // empty link.
        return shadowOf(notifications.getAllNotifications().get(0).contentIntent).getSavedIntent();
    }

    @Test
    public void notifiesAfterTheDelayAndOpensTheLinkOrTheApp() {
        WebNotify bridge = (WebNotify) shadowOf(startMain()).getJavascriptInterface("Notify");
        ShadowNotificationManager notifications = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));

        bridge.show("News", "Read it", "http://127.0.0.1:9/news", 1000);
        // 900 ms plus the 100 ms below add up to the 1000 ms delay, so only the second step shows
        // the notification.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(900));
        assertTrue(notifications.getAllNotifications().isEmpty());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        Notification shown = notifications.getAllNotifications().get(0);
        assertEquals("News", shown.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Read it", shown.extras.getString(Notification.EXTRA_TEXT));
        assertEquals(Intent.ACTION_VIEW, tapped(notifications).getAction());
        assertEquals("http://127.0.0.1:9/news", tapped(notifications).getDataString());

        // A zero delay is still posted rather than shown at once, so idle() is needed before the
        // check.
        bridge.show("Hello", "Come back", "", 0);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(InitActivity.class.getName(), tapped(notifications).getComponent().getClassName());
    }
}
