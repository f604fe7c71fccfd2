/*
 * Plays a video whose address comes in the "url" intent extra, with a smart banner ad below the
 * player. onCreate sets up the player and runs GDYT. For YouTube addresses GDYT asks the
 * get_video_info endpoint about the video named by the v parameter and takes a stream address from
 * the reply; any other address passes through unchanged. The result reaches the player on the main
 * thread. Pausing shows an interstitial, a player error shows a toast and closes the screen, and
 * the player's submit button toggles portrait and landscape.
 */
package com.rendatra.webview.ui;

import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.Toast;

import com.afollestad.easyvideoplayer.EasyVideoCallback;
import com.afollestad.easyvideoplayer.EasyVideoPlayer;
import com.afollestad.easyvideoplayer.EasyVideoProgressCallback;
import com.google.android.gms.ads.AdSize;
import com.rendatra.webview.R;
import com.rendatra.webview.helper.GA;

import java.io.IOException;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class EasyVideoActivity extends AppCompatActivity {
    String url;
    private EasyVideoPlayer player;
    ViewGroup banner;
    GA ga;

    Boolean islanscape=false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ga = new GA(this);
        url = getIntent().getStringExtra("url");
        setContentView(R.layout.activity_easy_video);

        player = (EasyVideoPlayer) findViewById(R.id.player);
        player.setCallback(callback);
        player.setHideControlsOnPlay(true);
        // The submit button is relabelled; onSubmit below turns it into an orientation toggle.
        player.setSubmitText("fullscreen");
        player.setRightAction(4);
        player.setLeftAction(0);
        player.setProgressCallback(progressCallback);

        banner = (ViewGroup)findViewById(R.id.banner);
        ga.banner_add(banner, AdSize.SMART_BANNER);
        new GDYT().execute(url);
    }
    @Override
    protected void onResume() {
        super.onResume();

    }

    @Override
    protected void onPause() {
        super.onPause();
        player.pause();
    }

    class GDYT extends AsyncTask<String,String,String> {
        @Override
        protected String doInBackground(String... in) {
            String videourl=in[0];
            // indexOf > 0 counts only a match after the first character, which holds for any
            // address that starts with a scheme.
            if(videourl.toLowerCase().indexOf("youtube")>0){
                String yt="https://www.youtube.com/get_video_info?video_id=YTURL&el=info&ps=default&eurl=&gl=US&hl=en";
                Uri uri = Uri.parse(videourl);
                OkHttpClient client = new OkHttpClient();
                try {
                    Request request = new Request.Builder()
                            .url(yt.replace("YTURL",uri.getQueryParameter("v")))
                            .get()
                            .build();
                    Log.d("video",request.toString());
                    Response response = client.newCall(request).execute();
                    // The reply is form-encoded; prefixing it with a dummy address lets
                    // getQueryParameter decode its fields.
                    uri = Uri.parse("http://google.com/?"+response.body().string());

                    // Prefers the hlsvp playlist; otherwise takes the first comma-separated entry
                    // of url_encoded_fmt_stream_map, which is itself form-encoded, and reads its
                    // url field.
                    String url = uri.getQueryParameter("hlsvp");
                    if(url==null){
                        String[] murl = uri.getQueryParameter("url_encoded_fmt_stream_map").split(",");
                        url = Uri.parse("http://google.com/?"+murl[0])
                                .getQueryParameter("url");
                    }

                    // String.valueOf turns a null url into the text "null", not a null reference.
                    videourl=String.valueOf(url);
                } catch (IOException | RuntimeException e) {
                    e.printStackTrace();
                }
            }

            return videourl;
        }

        @Override
        protected void onPostExecute(String s) {
            super.onPostExecute(s);
            Log.d("video",String.valueOf(s));
            if(s!=null)
            player.setSource(Uri.parse(s));
        }
    }



    EasyVideoProgressCallback progressCallback = new EasyVideoProgressCallback() {
        @Override
        public void onVideoProgressUpdate(int position, int duration) {

        }
    };
    // Callback for event listeners

    EasyVideoCallback callback = new EasyVideoCallback() {

        @Override
        public void onStarted(EasyVideoPlayer player) {

        }

        @Override
        public void onPaused(EasyVideoPlayer player) {
            ga.interstitial_show();
        }

        @Override
        public void onPreparing(EasyVideoPlayer player) {

        }

        @Override
        public void onPrepared(EasyVideoPlayer player) {
        }

        @Override
        public void onBuffering(int percent) {

        }

        @Override
        public void onError(EasyVideoPlayer player, Exception e) {
            // banner's context is this activity, which shows the toast before finish closes the
            // screen.
            Toast.makeText(banner.getContext(),"Video Not Found!",Toast.LENGTH_LONG).show();
            finish();
        }

        @Override
        public void onCompletion(EasyVideoPlayer player) {

        }

        @Override
        public void onRetry(EasyVideoPlayer player, Uri source) {

        }

        @Override
        public void onSubmit(EasyVideoPlayer player, Uri source) {
            // islanscape holds the last requested orientation; it starts false, so the first press
            // asks for landscape.
            islanscape=!islanscape;
            int ori = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
            if(islanscape) ori = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
            setRequestedOrientation(ori);
        }
    };
}
