/*
 * Ad helper that wraps AdMob with StartApp as a fallback. It keeps one AdMob interstitial loading,
 * fills containers with AdMob banners that switch to a StartApp banner on load failure, and can
 * show a Yes/No dialog holding a banner. startapp_init, banner_add and interstitial_show do
 * nothing while the GDObject's isReview flag is set. dialog_ads still shows its dialog then, but
 * its banner follows the same flag. Ad unit ids are read from GDObject by key.
 */
package com.rendatra.webview.helper;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.startapp.android.publish.ads.banner.Banner;
import com.startapp.android.publish.adsCommon.StartAppAd;
import com.startapp.android.publish.adsCommon.StartAppSDK;
import com.rendatra.webview.R;
import com.rendatra.webview.model.GDObject;

/**
 * Google AdMob Helper
 */

public class GA{
    public Context c;
    /**
     * The one interstitial shared by this helper; the listener set in the constructor reloads it
     * after each close.
     */
    InterstitialAd i;
    public GDObject gd;

    public GA(Context c){
        this.c=c;
        gd = new GDObject(c);
        // setup interstitial
        i=new InterstitialAd(c);
        i.setAdUnitId(gd.getAds("admob_interstitial"));
        i.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                super.onAdClosed();
                // Reloading on close means the next interstitial_show call can find a loaded ad.
                i.loadAd(ar());
            }
        });
        i.loadAd(ar());
    }

    /**
     * Every request from this helper registers the same test device id.
     */
    AdRequest ar(){
        return new AdRequest.Builder()
                .addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB")
                .build();
    }

    /**
     * Initialises StartApp with its id from GDObject and shows its splash, passing the activity's
     * state bundle through.
     */
    public void startapp_init(Activity a, Bundle b){
        if(!gd.isReview) {
            StartAppSDK.init(a, gd.getAds("startapp"));
            StartAppAd.showSplash(a, b);
        }
    }

    public void banner_add(final ViewGroup v, AdSize adSize){
        if(!gd.isReview ) {
            // Existing children, such as an earlier ad, are cleared first so repeated calls leave
            // one banner. MEDIUM_RECTANGLE uses the admob_banner2 unit and every other size uses
            // admob_banner1.
            if (v.getChildCount() > 0) {
                v.removeAllViews();
            }

            AdView b = new AdView(c);
            String s = (adSize == AdSize.MEDIUM_RECTANGLE) ? "admob_banner2" : "admob_banner1";
            b.setAdUnitId(gd.getAds(s));
            b.setAdSize(adSize);
            b.setAdListener(new AdListener() {
                @Override
                public void onAdFailedToLoad(int i) {
                    super.onAdFailedToLoad(i);
                    // Load Startapp Here
                    v.removeAllViews();
                    Banner b = new Banner(c);
                    v.addView(b);
                }
            });
            v.addView(b);
            b.loadAd(ar());
        }
    }

    /**
     * Shows the AdMob interstitial if it has loaded. Otherwise it shows a StartApp ad right away
     * and starts an AdMob load so a later call can use it.
     */
    public void interstitial_show(){
        if(!gd.isReview) {
            if(i!=null) {
                if (i.isLoaded()) {
                    i.show();
                } else {
                    // load startapp interstitial
                    StartAppAd.showAd(c);
                    if (!i.isLoaded()) {
                        i.loadAd(ar());
                    }
                }
            }
        }
    }
    /**
     * Builds a cancelable dialog with a medium-rectangle banner as its body; Yes runs
     * clickListener and No only closes the dialog.
     */
    public void dialog_ads(String title, DialogInterface.OnClickListener clickListener){
        AlertDialog.Builder db = new AlertDialog.Builder(c,R.style.AppTheme_Dialog);

        // add the ads to dialogbox
        RelativeLayout v =  new RelativeLayout(c);
        v.setPadding(5,0,0,0);
        v.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        v.setGravity(RelativeLayout.CENTER_HORIZONTAL);
        db.setTitle(title);
        banner_add(v,AdSize.MEDIUM_RECTANGLE);
        db.setView(v);

        db.setPositiveButton("Yes", clickListener);
        db.setNegativeButton("No",null);

        AlertDialog alert = db.create();
        alert.setCancelable(true);
        alert.show();
    }
}
