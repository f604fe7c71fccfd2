/*
 * Robolectric tests of MainActivity's drawer, back key and page-error handling. Each test builds
 * the activity through start(), which also stores it in the activity field. The other helpers all
 * read that field, so start() has to run before any of them. One test fetches the config first and
 * follows each drawer entry to the page or intent it produces and then to exit. The others run
 * without config and check the fallback home page, the back-key order, and the error view with its
 * pull-to-refresh reload.
 */
package com.rendatra.webview.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.rendatra.webview.AppTest;
import com.rendatra.webview.GLOBAL;
import com.rendatra.webview.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;

import java.lang.reflect.Field;
import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MainActivityTest extends AppTest {
    private MainActivity activity;

    /**
     * setup() takes the activity through create, start, resume and visible, so the first page load
     * and the drawer menu already exist when this returns.
     */
    private MainActivity start() {
        return activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /**
     * The Robolectric shadow loads nothing; it records the last URL passed to it and counts goBack
     * and reload calls, which the tests assert on.
     */
    private ShadowWebView web() {
        return shadowOf((WebView) activity.findViewById(R.id.web));
    }

    private Menu drawerMenu() {
        return ((NavigationView) activity.findViewById(R.id.nav_view)).getMenu();
    }

    /**
     * Sends a complete back press, down then up, then runs main-looper work due within one second
     * so that delayed work from the press gets its turn.
     */
    private void back() {
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        activity.findViewById(R.id.drawer_layout).computeScroll(); // the frame that Robolectric doesn't draw
        // Runs anything that the extra frame queued before the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * The dialog's button listener is delivered through a handler message, so the looper has to
     * idle before isFinishing can turn true.
     */
    private void assertExitAskedAndYesCloses() {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(activity.getString(R.string.exit_title), ((TextView) dialog.findViewById(R.id.alertTitle)).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void drawerMenuFromConfigLoadsItsPages() throws Exception {
        // The assertions that follow expect the drawer titles, home URL, banner and links to come
        // from the config fetched here.
        fetchConfig(null);
        start();
        Menu menu = drawerMenu();
        String[] titles = {"Home", "About", "Privacy Policy", "Rate App", "Exit"};
        assertEquals(titles.length, menu.size());
        for (int i = 0; i < titles.length; i++) {
            assertEquals(titles[i], menu.getItem(i).getTitle().toString());
        }
        // The first entry's page is loaded at start, so before any tap the home URL is already the
        // last loaded one.
        assertEquals("https://www.example.com/", web().getLastLoadedUrl());
        ViewGroup banner = (ViewGroup) activity.findViewById(R.id.banner);
        assertEquals(AdSize.BANNER, ((AdView) banner.getChildAt(0)).getAdSize());

        // With flags 0, performIdentifierAction selects the item as a tap in the drawer would.
        // Entries 1 and 2 load a web URL and then a packaged asset into the same view. Entry 3
        // loads no page and instead starts a VIEW intent.
        menu.performIdentifierAction(menu.getItem(1).getItemId(), 0);
        assertEquals("https://www.example.com/about", web().getLastLoadedUrl());
        menu.performIdentifierAction(menu.getItem(2).getItemId(), 0);
        assertEquals("file:///android_asset/privacy.html", web().getLastLoadedUrl());
        menu.performIdentifierAction(menu.getItem(3).getItemId(), 0);
        // getNextStartedActivity removes the intent from Robolectric's queue, so each call sees
        // the next started intent. The rate link uses http, while the share text below uses https.
        Intent rate = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, rate.getAction());
        assertEquals("http://play.google.com/store/apps/details?id=com.rendatra.webview", rate.getDataString());

        // Share is in the options menu, not the drawer, so it is clicked through the activity
        // shadow by its menu id.
        shadowOf(activity).clickMenuItem(R.id.menu_share);
        Intent share = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("https://play.google.com/store/apps/details?id=com.rendatra.webview", share.getStringExtra(Intent.EXTRA_TEXT));

        // The Exit entry has to raise the same confirmation that backing out of the last page
        // does.
        menu.performIdentifierAction(menu.getItem(4).getItemId(), 0);
        assertExitAskedAndYesCloses();
    }

    @Test
    public void withoutConfigTheAppNameOpensTheHomepage() {
        // No fetchConfig here, so the first drawer title and the first load must fall back to the
        // app name and GLOBAL.homepage.
        start();
        assertEquals("WebView", drawerMenu().getItem(0).getTitle().toString());
        assertEquals(GLOBAL.homepage, web().getLastLoadedUrl());
    }

    @Test
    public void backClosesTheDrawerThenGoesBackThenAsksToExit() {
        start();
        DrawerLayout drawer = (DrawerLayout) activity.findViewById(R.id.drawer_layout);
        // Passing false opens the drawer without animation, so it is already open before the first
        // press.
        drawer.openDrawer(GravityCompat.START, false);
        // canGoBack is forced on the shadow, because nothing was really navigated.
        web().setCanGoBack(true);
        back();
        assertFalse(drawer.isDrawerOpen(GravityCompat.START));
        assertEquals(0, web().getGoBackInvocations());
        back();
        assertEquals(1, web().getGoBackInvocations());
        web().setCanGoBack(false);
        back();
        assertExitAskedAndYesCloses();
    }

    @Test
    public void failedLoadShowsTheErrorViewAndPullingReloads() throws Exception {
        start();
        WebView web = (WebView) activity.findViewById(R.id.web);
        View error = activity.findViewById(R.id.web_error);
        WebViewClient client = web().getWebViewClient();
        // The client callbacks are fired by hand in the order a failed load produces them:
        // started, error, finished. No request is made.
        client.onPageStarted(web, "http://127.0.0.1:9/", null);
        client.onReceivedError(web, WebViewClient.ERROR_CONNECT, "refused", "http://127.0.0.1:9/");
        client.onPageFinished(web, "http://127.0.0.1:9/");
        assertEquals(View.VISIBLE, error.getVisibility());
        // On failure the page is hidden as INVISIBLE rather than GONE.
        assertEquals(View.INVISIBLE, web.getVisibility());

        // SwipeRefreshLayout offers no getter for its refresh listener, so the private field
        // mListener is read by reflection to simulate a pull. This depends on that field name in
        // the support library.
        Field pulled = SwipeRefreshLayout.class.getDeclaredField("mListener");
        pulled.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) pulled.get(activity.findViewById(R.id.refresh))).onRefresh();
        // The pull reloads the current page rather than loading a URL.
        assertEquals(1, web().getReloadInvocations());
        // A fresh start and finish with no error in between must bring the page back and set the
        // error view to GONE.
        client.onPageStarted(web, "http://127.0.0.1:9/", null);
        client.onPageFinished(web, "http://127.0.0.1:9/");
        assertEquals(View.GONE, error.getVisibility());
        assertEquals(View.VISIBLE, web.getVisibility());
    }
}
