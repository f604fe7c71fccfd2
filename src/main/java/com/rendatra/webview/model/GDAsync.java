/*
 * Fetches the app's remote configuration off the main thread and reports it on the main thread.
 * doInBackground posts the package name and app name as a multipart form to the server's json/
 * path. onPostExecute stores the raw reply in the private preferences file "GDAsync" under "data",
 * where GDObject reads it, then parses it and calls Respon. Error code 1 means no reply arrived; 0
 * means one did, with a null object when it was not valid JSON.
 */
package com.rendatra.webview.model;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;

import com.rendatra.webview.GLOBAL;
import com.rendatra.webview.R;

import java.io.IOException;

import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class GDAsync extends AsyncTask<String, String, String> {
    public interface Respon {
        void Respon(JSONObject res, int errorcode);
    }

    public String server = GLOBAL.server_app;
    private SharedPreferences sp;
    private Context c;
    private Respon respon;

    public GDAsync(Context context, Respon respon) {

        sp = context.getSharedPreferences("GDAsync", Context.MODE_PRIVATE);
        c = context;
        this.respon = respon;
        // Adds a missing trailing slash so that appending "json/" always starts a new path
        // segment.
        if (!server.endsWith("/")) {
            server += "/";
        }
    }

    @Override
    protected String doInBackground(String... params) {

        OkHttpClient client = new OkHttpClient();
        RequestBody requestBody = new MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("id", c.getPackageName())
                .addFormDataPart("name", c.getString(R.string.app_name))
                .build();

        Request request = new Request.Builder()
                .url(this.server + "json/")
                .post(requestBody)
                .build();

        // Stays null only when the call throws; HTTP error statuses do not throw in OkHttp, so
        // their body is returned too.
        String result = null;
        try {
            Response response = client.newCall(request).execute();
            result = response.body().string();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return result;
    }

    @Override
    protected void onPostExecute(String s) {
        super.onPostExecute(s);
        if (s == null) {
            respon.Respon(null, 1);
        } else {
            // Stored before parsing, so a reply that fails to parse still replaces the cached
            // data.
            SharedPreferences.Editor se = sp.edit();
            se.putString("data", s);
            se.apply();
            try {
                JSONObject jo = new JSONObject(s);
                respon.Respon(jo, 0);

            } catch (JSONException e) {
                respon.Respon(null, 0);
                e.printStackTrace();
            }
        }

    }
}
