/*
 * Downloads one image off the main thread with OkHttp and decodes it to a Bitmap. In wallpaper
 * mode it sets that bitmap as the system wallpaper while still in the background. Otherwise, back
 * on the main thread, it inserts the bitmap into the media store and opens a "Set as" chooser for
 * it. The constructor strips the prefix and records the mode, which both later steps read. A null
 * bitmap, from a failed request or a body that isn't an image, ends in a toast.
 */
package com.rendatra.webview.helper;

import android.app.WallpaperManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.MediaStore;
import android.widget.Toast;

import java.io.IOException;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Downloads an image; "wallpaper:url" sets it as the wallpaper, "set:url" or a plain url saves it and offers "set as".
 */
public class ImageSaveSetAs extends AsyncTask<String, String, Bitmap> {
    private Context c;
    private String url;
    /**
     * Only a "wallpaper:" prefix sets this; "set:" and a plain url both lead to saving.
     */
    private Boolean wallpaper;

    public ImageSaveSetAs(Context c, String url) {
        this.c = c;
        this.wallpaper = url.startsWith("wallpaper:");
        this.url = url.replaceFirst("^(wallpaper|set):", "");
    }

    @Override
    protected Bitmap doInBackground(String... in) {
        Bitmap b = null;
        try {
            // Request.Builder.url throws IllegalArgumentException for a url it cannot parse, which
            // the catch below handles along with network errors.
            Response response = new OkHttpClient().newCall(new Request.Builder().url(url).build()).execute();
            // decodeStream returns null when the body is not an image; onPostExecute treats that
            // the same as a failed download.
            b = BitmapFactory.decodeStream(response.body().byteStream());
            if (wallpaper && b != null) {
                // The wallpaper is set here on the background thread, so onPostExecute has nothing
                // left to do for this mode.
                WallpaperManager.getInstance(c).setBitmap(b);
            }
        } catch (IOException | IllegalArgumentException e) {
            e.printStackTrace();
        }
        return b;
    }

    @Override
    protected void onPostExecute(Bitmap b) {
        super.onPostExecute(b);
        if (b == null) {
            Toast.makeText(c, "Image download failed", Toast.LENGTH_SHORT).show();
        } else if (!wallpaper) {
            // The title is the url's last path segment, so ".../red.png" is saved as "red.png";
            // insertImage returns the new content uri as a string.
            String saved = MediaStore.Images.Media.insertImage(c.getContentResolver(), b, Uri.parse(url).getLastPathSegment(), null);
            Intent i = new Intent(Intent.ACTION_ATTACH_DATA);
            i.setDataAndType(Uri.parse(saved), "image/*");
            // Lets whichever app is picked from the chooser read the saved image through its
            // content uri.
            i.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            c.startActivity(Intent.createChooser(i, "Set as"));
        }
    }
}
