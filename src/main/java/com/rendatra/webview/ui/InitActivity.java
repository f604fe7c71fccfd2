/*
 * Launch screen that refreshes the cached configuration before the app proper starts. onCreate
 * runs a GDAsync with this activity as its callback. Respon logs the outcome, with the server
 * address, to the application's analytics, then opens WelcomeActivity and finishes, whatever the
 * result.
 */
package com.rendatra.webview.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.rendatra.webview.MyApplication;
import com.rendatra.webview.R;
import com.rendatra.webview.model.GDAsync;

import org.json.JSONObject;

public class InitActivity extends AppCompatActivity implements GDAsync.Respon,View.OnClickListener{
    View error_page,loading_page;
    MyApplication analyticsApplication;
    GDAsync gd;




    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_init);

        analyticsApplication = (MyApplication) getApplication();
        error_page = findViewById(R.id.init_error);
        loading_page = findViewById(R.id.init_loading);
        findViewById(R.id.init_retry).setOnClickListener(this);

        gd = new GDAsync(this,this);
        gd.execute();
    }

    @Override
    public void onClick(View view) {
        error_page.setVisibility(View.GONE);
        // A fresh task is built because an AsyncTask instance can be executed only once.
        gd=new GDAsync(this,this);
        gd.execute();
    }



    @Override
    public void Respon(JSONObject res, int errorcode) {
        // Only code 1, meaning no reply at all, counts as an error; a reply that isn't JSON is
        // logged as success.
        String s = errorcode==1?"error":"success";
        analyticsApplication.sendEvent(s,gd.server);

        /* initialize analytic before this line */
        Intent intent = new Intent(this,WelcomeActivity.class);
        startActivity(intent);
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
        finish();




    }
}
