/*
 * Lets page JavaScript schedule a system notification; MainActivity exposes it to the WebView as
 * "Notify". show posts a Runnable to a Handler made in the constructor, so Notify runs on the
 * constructing thread's looper after delay milliseconds. The notification opens link in a
 * browsable activity, or InitActivity when link is empty.
 */
package com.rendatra.webview.model;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.webkit.JavascriptInterface;

import com.rendatra.webview.R;
import com.rendatra.webview.ui.InitActivity;

public class WebNotify{
    Context context;
    Notification noty;
    NotificationManager notyman;
    Handler handler;
    Runnable runnable;

    public WebNotify(Context c) {
        this.context = c;
        this.handler = new Handler();
    }

    @JavascriptInterface
    public void show(final String t, final String st, final String link, int delay) {
        // Each call overwrites this field, but earlier posted runnables stay queued and still
        // fire.
        runnable=new Runnable(){
            public void run() {
                Notify(t,st,link);
            }
        };
        handler.postDelayed(runnable, delay);
    }

    void Notify(String t,String st,String link) {
        //mendapatkan intent pada notification
        Intent myIntent  = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(link));
        myIntent.addCategory(Intent.CATEGORY_BROWSABLE);
        myIntent.setComponent(null);
        myIntent.setSelector(null);
        // An empty link swaps in an explicit intent, so a tap relaunches the app.
        if(link.isEmpty()) myIntent = new Intent(context,InitActivity.class);

        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, myIntent, Intent.FLAG_ACTIVITY_NEW_TASK);


        noty = new Notification.Builder(context)
                .setContentTitle(t)
                .setContentText(st)
                .setTicker(st)
                .setContentIntent(pendingIntent)
                .setDefaults(Notification.DEFAULT_SOUND)
                .setAutoCancel(true)
                .setSmallIcon(R.mipmap.ic_launcher)
                .build();

        notyman = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // The fixed id 1 makes each new notification replace one still showing.
        notyman.notify(1, noty);

    }
}
