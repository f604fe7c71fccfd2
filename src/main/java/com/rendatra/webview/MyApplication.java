/*
 * Application subclass that creates one Google Analytics tracker at startup and offers helpers to
 * send screen views and events tagged with the package name. Facebook SDK setup and its activation
 * event run only when the fb_id resource differs from its placeholder value.
 */
package com.rendatra.webview;

import android.app.Application;
import android.os.Bundle;

import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

public class MyApplication extends Application{

    private Tracker mTracker;

    @Override
    public void onCreate() {
        super.onCreate();
        GoogleAnalytics analytics = GoogleAnalytics.getInstance(this);
        // mTracker is assigned only here and used by every other method, so they all assume
        // onCreate has run.
        mTracker = analytics.newTracker(getString(R.string.google_analytics_id));
        sendScreen("");
        // Facebook SDK
        if(!getString(R.string.fb_id).equals("YOUR_FACEBOOK_APP_ID")) {
            FacebookSdk.sdkInitialize(this);
            AppEventsLogger.activateApp(this);
            AppEventsLogger logger = AppEventsLogger.newLogger(this);

            final Bundle parameters = new Bundle();
            parameters.putString("app_id", this.getPackageName());
            logger.logEvent("fb_description", parameters);
        }
    }

    @Override
    public void onTerminate()
    {
        mTracker.setScreenName(null);
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());
        super.onTerminate();
    }

    public void sendEvent(String cat,String act){
        sendEvent(cat,act,"");
    }
    /**
     * The category is prefixed with the package name, so cat "menu" is sent as "<package> - menu".
     */
    public void sendEvent(String cat,String act,String label){
        mTracker.send(new HitBuilders.EventBuilder()
                .setCategory(this.getPackageName() + " - " + cat)
                .setAction(act)
                .setLabel(label)
                .build());
    }
    public void sendScreen(String s){
        // An empty name reports just the package name, while "home" reports "<package>.home". The
        // name stays set on the tracker for later hits.
        String s1 = (!s.isEmpty()) ? "."+s : "";
        mTracker.setScreenName(this.getPackageName()+s1);
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());
    }
}
