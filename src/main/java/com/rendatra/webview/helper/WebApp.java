/*
 * JavaScript bridge object for a WebView: its @JavascriptInterface methods let page script rate or
 * share the app, open the video screen, show toasts and dialogs, trigger interstitials through GA,
 * download files, send analytics events, set images through ImageSaveSetAs and list asset folders.
 * Several actions exist in two or three spellings that all forward to one implementation. Dialogs
 * and interstitials are posted through a Handler on the context's main looper, because bridge
 * calls arrive on a background thread. Downloads share dm and enqueue with a completion receiver
 * registered in the constructor. Event calls are ignored until setAnalytics is called.
 */
package com.rendatra.webview.helper;

import android.Manifest;
import android.app.Activity;
import android.app.DownloadManager;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.widget.Toast;

import com.rendatra.webview.MyApplication;
import com.rendatra.webview.R;
import com.rendatra.webview.ui.EasyVideoActivity;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;

import org.json.JSONArray;

public class WebApp {
    private Context c;
    private DownloadManager dm;
    /**
     * Id of the latest download; each new download overwrites it, so the receiver only checks the
     * most recent one.
     */
    private long enqueue;
    private MyApplication analytics;
    private Handler handler;
    GA ga;

    public WebApp(Context c_){
        this.c=c_;
        // Bound to the main looper so that work posted from bridge calls runs on the UI thread.
        handler = new Handler(c.getMainLooper());
        ga= new GA(c_);
        initdownload();
    }
    public void setAnalytics(MyApplication analytics){
        this.analytics = analytics;
    }
    /**
     * On each download-complete broadcast, it queries the download whose id is enqueue. It opens
     * the system downloads screen only when that download's status is successful. It reads dm,
     * which download assigns.
     */
    private void initdownload(){
        BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                if (DownloadManager.ACTION_DOWNLOAD_COMPLETE.equals(action)) {
                    DownloadManager.Query query = new DownloadManager.Query();
                    query.setFilterById(enqueue);
                    Cursor cr = dm.query(query);
                    // An empty cursor means no download with the tracked id was found; the cursor
                    // is closed in both cases.
                    if (cr.moveToFirst()) {
                        int columnIndex = cr.getColumnIndex(DownloadManager.COLUMN_STATUS);
                        if (DownloadManager.STATUS_SUCCESSFUL == cr.getInt(columnIndex)) {
                            Intent i = new Intent();
                            i.setAction(DownloadManager.ACTION_VIEW_DOWNLOADS);
                            c.startActivity(i);
                        }
                    }
                    cr.close();
                }
            }
        };
        c.registerReceiver(receiver, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
    }
    @SuppressWarnings("unused")
    @JavascriptInterface public void RateUs(){
        c.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id="+c.getPackageName())));
    }
    @SuppressWarnings("unused")
    @JavascriptInterface public void rate(){
        RateUs();
    }
    @SuppressWarnings("unused")
    @JavascriptInterface public void rateus(){
        RateUs();
    }
    @SuppressWarnings("unused")
    @JavascriptInterface public void share(String s){
        Intent share = new Intent(Intent.ACTION_SEND);
        share.setType("text/plain");
        share.putExtra(Intent.EXTRA_TEXT,s);
        c.startActivity(share);
    }
    @SuppressWarnings("unused")
    @JavascriptInterface public void ShareApp(){
        String s="https://play.google.com/store/apps/details?id="+c.getPackageName();
        share(s);
    }
    @SuppressWarnings("unused")
    @JavascriptInterface
    public void shareapp(){
        ShareApp();
    }
    @SuppressWarnings("unused")
    @JavascriptInterface public void Video(String urls){
        Intent i = new Intent(c, EasyVideoActivity.class);
        i.putExtra("url", urls);
        c.startActivity(i);
    }
    @SuppressWarnings("unused")
    @JavascriptInterface public void video(String urls){
        Video(urls);
    }

    @SuppressWarnings("unused")
    @JavascriptInterface public void Toast(String s){
        Toast.makeText(c, s, Toast.LENGTH_SHORT).show();
    }
    @SuppressWarnings("unused")
    @JavascriptInterface public void toast(String s){
        Toast(s);
    }

    @SuppressWarnings("unused")
    @JavascriptInterface public void Alert(final String s){
        handler.post(new Runnable() {
            @Override
            public void run() {
                final AlertDialog alertDialog = new AlertDialog.Builder(
                        c).setNeutralButton("OK", null).create();

                alertDialog.setMessage(s);
                alertDialog.show();
            }
        });
    }

    @SuppressWarnings("unused")
    @JavascriptInterface public void alert(String s){
        Alert(s);
    }
    @SuppressWarnings("unused")
    @JavascriptInterface
    public void AlertDelay(final String s1,final String s2,final int t){
        handler.post(new Runnable() {
            @Override
            public void run() {
                final ProgressDialog pd=new ProgressDialog(c);
                pd.setMessage(s1);
                pd.setCancelable(false);
                pd.show();
                handler.postDelayed(new Runnable() {
                    public void run() {
                        pd.dismiss();
                        final AlertDialog alertDialog = new AlertDialog.Builder(
                                c).setNeutralButton("OK", null).create();
                        alertDialog.setMessage(s2);
                        alertDialog.show();
                    }
                }, t);
            }
        });
    }
    @SuppressWarnings("unused")
    @JavascriptInterface public void alertdelay(String s1,String s2,int t){
        AlertDelay(s1,s2,t);
    }

    @SuppressWarnings("unused")
    @JavascriptInterface public void showInt(){
        // Posted because GA shows and reloads ads, which this code runs on the main thread.
        handler.post(new Runnable() {
            @Override
            public void run() {
                ga.interstitial_show();
            }
        });

    }
    @SuppressWarnings("unused")
    @JavascriptInterface public void showint(){
        showInt();
    }
    @SuppressWarnings("unused")
    @JavascriptInterface
    public void showStart(){
    }

    @SuppressWarnings("unused")
    @JavascriptInterface public Boolean isdownloader(){
        Boolean result;
        if (Build.VERSION.SDK_INT >= 23) {
            if (c.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    == PackageManager.PERMISSION_GRANTED) {
                result = true;
            } else {
                ActivityCompat.requestPermissions((Activity)c, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
                result = false;
            }
        }
        else{
            result = true;
        }
        return result;
    }

    @SuppressWarnings("unused")
    @JavascriptInterface public void download(String url,String filename){
        // check
        if (!isdownloader()) {
            return;
        }

        File downloads = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        try {
            String basePath = downloads.getCanonicalPath();
            String targetPath = new File(downloads, filename).getCanonicalPath();
            if (!targetPath.startsWith(basePath + File.separator)) {
                return;
            }
        } catch (IOException e) {
            e.printStackTrace();
            return;
        }

        // dm is assigned here and also read by the completion receiver.
        dm = (DownloadManager) c.getSystemService(Context.DOWNLOAD_SERVICE);
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
        request.setShowRunningNotification(true);
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
        request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, filename);

        // The returned id is kept so the receiver can look up this download's status.
        enqueue = dm.enqueue(request);
    }
    @SuppressWarnings("unused")
    @JavascriptInterface public void Event(String c1,String c2,String c3){
        if(analytics!=null) {
            analytics.sendEvent(c1, c2, c3);
        }
    }
    @SuppressWarnings("unused")
    @JavascriptInterface public void event(String c1,String c2,String c3){
        Event(c1, c2, c3);
    }
    @SuppressWarnings("unused")
    @JavascriptInterface
    public void setAs(String url) {
        new ImageSaveSetAs(c,url).execute();
    }
    @SuppressWarnings("unused")
    @JavascriptInterface
    public void setas(String url) {
        setAs(url);
    }
    @SuppressWarnings("unused")
    @JavascriptInterface
    public void set(String url) {
        setAs(url);
    }

    @SuppressWarnings("unused")
    @JavascriptInterface
    public String assets(String folder){
        JSONArray mJSONArray;
        String s = "[]";
        try {
            String[] mStringArray = c.getAssets().list(folder);
            mJSONArray = new JSONArray(Arrays.asList(mStringArray));
            Log.d("assets", folder + ":" + mJSONArray.toString());
            s=mJSONArray.toString();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return s;
    }

    @SuppressWarnings("unused")
    @JavascriptInterface
    public String app_name(){
        // Gives the page the app_name string resource.
        return c.getString(R.string.app_name);
    }

}
