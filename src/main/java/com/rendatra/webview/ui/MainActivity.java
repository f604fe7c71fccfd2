/*
 * Main screen: a WebView inside a navigation drawer and pull-to-refresh layout, with a banner ad.
 * initWeb attaches the page client and exposes WebApp as "Android" and WebNotify as "Notify" to
 * page JavaScript. initMenu then fills the drawer from the cached configuration, or with one entry
 * for GLOBAL.homepage, and loads the first entry. The WebViewClient flags load errors and, when a
 * page finishes, shows either the page or error_web. Drawer choices load pages, show ads, rate the
 * app or exit; Back closes the drawer, steps back in history or offers an exit dialog.
 */
package com.rendatra.webview.ui;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.design.widget.NavigationView;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.google.android.gms.ads.AdSize;
import com.rendatra.webview.GLOBAL;
import com.rendatra.webview.MyApplication;
import com.rendatra.webview.R;
import com.rendatra.webview.helper.GA;
import com.rendatra.webview.helper.WebApp;
import com.rendatra.webview.model.MenuObject;
import com.rendatra.webview.model.WebNotify;

import java.util.ArrayList;
import java.util.List;

public class MainActivity extends AppCompatActivity
        implements NavigationView.OnNavigationItemSelectedListener,SwipeRefreshLayout.OnRefreshListener {
    SwipeRefreshLayout refresh;
    GA ga;
    WebView web;
    DrawerLayout drawer;
    List<MenuObject> listMenu = new ArrayList<>();
    /**
     * Ids for server menu items start here and grow by one per item. onNavigationItemSelected maps
     * back with id - 200, so id 202 reads listMenu.get(2).
     */
    int menui = 200;
    View error_web;
    Boolean error_load = false;
    /**
     * Fixed ids for the extra items, kept clear of the 200-based range while the menu has at most
     * 301 entries.
     */
    int IDMENUPOLICY = 501,
            IDMENURATE = 502,
            IDMENUEXIT = 503;

    int IDGROUPMENU = 112, IDGROUPOTHER = 113;


    WebViewClient wvc = new WebViewClient() {
        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            // Only sets the flag; onPageFinished decides which view to show.
            error_load = true;
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Returning true stops the WebView from loading the address itself, leaving it to
            // GLOBAL.redirectURL.
            return GLOBAL.redirectURL(MainActivity.this, url);
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            // Cleared at each page start so an earlier failure cannot hide the next page.
            error_load = false;
            refresh.setRefreshing(true);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            refresh.setRefreshing(false);

            webShow(error_load);

        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        ga = new GA(this);
        setContentView(R.layout.activity_nav);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.addDrawerListener(toggle);
        toggle.syncState();

        refresh = (SwipeRefreshLayout) findViewById(R.id.refresh);
        refresh.setOnRefreshListener(this);
        // initWeb must run before initMenu, which loads the first page into web; refresh is
        // already set for the page callbacks.
        initWeb();
        initMenu();
        ga.banner_add((ViewGroup)findViewById(R.id.banner), AdSize.BANNER);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        getMenuInflater().inflate(R.menu.menu_nav, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        if (item.getItemId() == R.id.menu_share) {
            GLOBAL.shareApp(this);
        }
        return super.onOptionsItemSelected(item);
    }

    void webShow(Boolean t) {
        // INVISIBLE keeps the WebView's layout space while the error view shows; GONE drops the
        // error view from the layout.
        web.setVisibility(t ? View.INVISIBLE : View.VISIBLE);
        error_web.setVisibility(t ? View.VISIBLE : View.GONE);
    }

    @SuppressLint("AddJavascriptInterface")
    void initWeb() {
        error_web = findViewById(R.id.web_error);
        web = (WebView) findViewById(R.id.web);
        web.setWebViewClient(wvc);
        WebApp webApp = new WebApp(this);
        // "Android" and "Notify" are the global object names that page scripts use to call these
        // objects.
        web.addJavascriptInterface(webApp, "Android");
        web.addJavascriptInterface(new WebNotify(this), "Notify");

        MyApplication analytics = (MyApplication) getApplication();
        webApp.setAnalytics(analytics);

        web.getSettings().setJavaScriptEnabled(true);
    }

    void initMenu() {
        NavigationView navigationView = (NavigationView) findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);
        Menu menu = navigationView.getMenu();
        menu.clear();
        // Server menu entries are used only when isReview is false. Otherwise the list stays empty
        // and gets the homepage fallback, so listMenu.get(0) below always has an item.
        if(!ga.gd.isReview) listMenu.addAll(ga.gd.getListMenuObject("menu"));

        if (listMenu.size() == 0) {
            MenuObject m = new MenuObject();
            m.setTitle(getString(R.string.app_name));
            m.setContent(GLOBAL.homepage);
            listMenu.add(m);
        }

        for (MenuObject m : listMenu) {
            menu.add(IDGROUPMENU, menui, 0, m.getTitle()).setIcon(R.drawable.ic_chevron_right);
            menui++;
        }
        MenuObject m=listMenu.get(0);
        web.loadUrl(m.getContent());

        // Makes the server entries an exclusive checkable group, so a single entry stays
        // highlighted.
        menu.setGroupCheckable(IDGROUPMENU, true, true);

        menu.add(IDGROUPOTHER, IDMENUPOLICY, 0, "Privacy Policy").setIcon(R.drawable.ic_book);
        menu.add(IDGROUPOTHER, IDMENURATE, 0, "Rate App").setIcon(R.drawable.ic_stars);
        menu.add(IDGROUPOTHER, IDMENUEXIT, 0, "Exit").setIcon(R.drawable.ic_close);


    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                if (drawer.isDrawerOpen(GravityCompat.START)) {
                    drawer.closeDrawer(GravityCompat.START);
                } else if (web.canGoBack()) {
                    web.goBack();
                } else {
                    ga.interstitial_show();
                    ga.dialog_ads(getString(R.string.exit_title), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            MainActivity.this.finish();

                        }
                    });
                }
                // Back never reaches super, so the activity finishes only through the exit
                // dialog's button.
                return false;
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        // Handle navigation view item clicks here.
        int id = item.getItemId();

        if (item.getGroupId() == IDGROUPMENU) {

                MenuObject mo = listMenu.get(id - 200);
                if (mo != null) {
                    web.loadUrl(mo.getContent());
                }
               ga.interstitial_show();

        }
        if (id == IDMENUPOLICY) {
            web.loadUrl("file:///android_asset/privacy.html");
        }

        if (id == IDMENURATE) {

            GLOBAL.rateApp(this);

        }

        // Exit leaves the drawer open behind the dialog; every other choice closes it.
        if (id == IDMENUEXIT) {
            ga.interstitial_show();
            ga.dialog_ads(getString(R.string.exit_title), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    MainActivity.this.finish();

                }
            });
        } else {
            drawer.closeDrawer(GravityCompat.START);
        }
        return true;
    }

    @Override
    public void onRefresh() {
        // Reloading fires onPageStarted and onPageFinished again, which switch the refresh spinner
        // on and off.
        web.reload();
    }
}
