/*
 * Checks that starting the app alone stores a screen-view hit for the package, with the tracking
 * id from resources, and leaves the Facebook SDK uninitialized.
 */
package com.rendatra.webview;

import com.facebook.FacebookSdk;

import org.junit.Test;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class MyApplicationTest extends AppTest {
    @Test
    public void startSendsScreenHitAndLeavesFacebookOffForPlaceholderId() throws Exception {
        assertTrue(hitSent("t=screenview", "cd=com.rendatra.webview", "tid=" + app.getString(R.string.google_analytics_id)));
        assertFalse(FacebookSdk.isInitialized());
    }
}
