/*
 * Static helpers shared across the app: building AdMob requests and a preloaded interstitial,
 * opening this package's Play Store page or a share sheet for it, checking connectivity and
 * storage permission, and routing special URLs. redirectURL is the dispatcher. It inspects a URL's
 * prefix or marker, hands the URL to browserUrl, the video screen or ImageSaveSetAs, and returns
 * true when it consumed it. The browser and redirect helpers need a Context that can start
 * activities. The permission helper also casts its Context to Activity.
 */
package com.rendatra.webview;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.os.Parcelable;
import android.support.v4.app.ActivityCompat;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.rendatra.webview.helper.ImageSaveSetAs;
import com.rendatra.webview.model.GDObject;
import com.rendatra.webview.ui.EasyVideoActivity;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class GLOBAL {
    public static String server_app = "http://webview-server.example/";

    public static String homepage ="http://apps-home.example/p/1.html"  ;
    /**
     * Package-name substrings whose apps are left out of the chooser that browserUrl builds.
     */
    private static String[] BLOCKED_BROWSER_KEYWORD = {
            "uc",
            "opera",
            "baidu",
            "apus",
            "ksmobile"};

    public static AdRequest getRequest(Boolean test){
        if(!test) {
            return new AdRequest.Builder()
                    .build();
        }
        else {
            return new AdRequest.Builder()
                    .build();
        }
    }

    /**
     * The unit id comes from the admob_interstitial key, and loading starts at once. The caller
     * should check isLoaded before showing.
     */
    public static InterstitialAd getInterstitialAd(Context c){
        GDObject gdo = new GDObject(c);
        final InterstitialAd i=new InterstitialAd(c);
        i.setAdUnitId(gdo.getAds("admob_interstitial"));
        i.loadAd(getRequest(true));
        return i;
    }

    public static void rateApp(Context c){
        c.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id="+c.getPackageName())));
    }
    public static void shareApp(Context c) {
        Intent share = new Intent(Intent.ACTION_SEND);
        share.setType("text/plain");
        share.putExtra(Intent.EXTRA_TEXT,"https://play.google.com/store/apps/details?id="+c.getPackageName());
        c.startActivity(share);
    }

    /**
     * Lists every activity that can view the URL and skips any package whose name contains a
     * blocked keyword at an index above zero. Each remaining app gets its own intent pinned to its
     * package. The first of these becomes the chooser's main target and the rest are added as
     * initial intents. When none remain, a toast is shown instead.
     */
    public static void browserUrl(final Context c,String url) {
        Intent browsableIntent = new Intent(Intent.ACTION_VIEW,Uri.parse(url));
        List<ResolveInfo> activeactions = c.getPackageManager().queryIntentActivities(browsableIntent, 0);
        ArrayList<Intent> targetintent = new ArrayList<Intent>();

        Iterator<ResolveInfo> iterator = activeactions.iterator();
        while (iterator.hasNext()) {
            ResolveInfo cur = iterator.next();
            Boolean isBlock = false;
            for (String key : BLOCKED_BROWSER_KEYWORD) {
                if(cur.activityInfo.packageName.indexOf(key)>0){
                    isBlock = true;
                }
            }

            if(!isBlock) {
                Intent i = new Intent(Intent.ACTION_VIEW,Uri.parse(url));
                i.setPackage(cur.activityInfo.packageName);
                targetintent.add(i);
            }
        }
        if(targetintent.size()>0) {
            // remove(0) takes the first intent out of the list so it is not offered a second time
            // through EXTRA_INITIAL_INTENTS.
            Intent chooserIntent = Intent.createChooser(targetintent.remove(0),"Open with");
            chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, targetintent.toArray(new Parcelable[]{}));
            c.startActivity(chooserIntent);
        }else
        {
            Toast.makeText(c, "No Apps found", Toast.LENGTH_SHORT).show();
        }
    }

    public static boolean isNetworkConnected(Context c) {
        ConnectivityManager cm = (ConnectivityManager) c.getSystemService(Context.CONNECTIVITY_SERVICE);
        // True whenever some active network exists; the check does not test whether that network
        // can reach a server.
        return cm.getActiveNetworkInfo() != null;
    }

    public static Boolean redirectURL(Context c,String url) {
        if (url.startsWith("http") && url.indexOf("target=blank") > 0) {
            GLOBAL.browserUrl(c,url.replace("&target=blank","").replace("?target=blank",""));
            return true;
        } else if (url.startsWith("video:")) {
            Intent i = new Intent(c, EasyVideoActivity.class);
            i.putExtra("url", url.replace("video:",""));
            c.startActivity(i);
            return true;
        } else if (url.startsWith("set:")) {
            // If permission is missing, the request dialog appears and true is still returned, so
            // the URL is consumed without saving; the page has to trigger it again after the
            // grant.
            if (isStoragePermissionGranted(c)) {
                new ImageSaveSetAs(c,url).execute();
            }
            return true;
        } else if (url.startsWith("wallpaper:")) {
            new ImageSaveSetAs(c,url).execute();
            return true;
        } else {
            return false;
        }
    }

    /**
     * Below API 23 the manifest grant is enough. On newer versions a missing grant sends a request
     * with code 1 and returns false at once; the user's answer arrives later in the activity's
     * permission callback.
     */
    public static boolean isStoragePermissionGranted(Context c) {
        if (Build.VERSION.SDK_INT >= 23) {
            if (c.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                return true;
            } else {
                ActivityCompat.requestPermissions((Activity)c, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
                return false;
            }
        }
        else {
            return true;
        }
    }
}
