/*
 * Stand-in for EasyVideoPlayer (com.afollestad.easyvideoplayer, not served): a small video view on the
 * framework's MediaPlayer, with only the members the app calls. Tapping it plays or pauses; the right
 * action 4 is a submit button with the submit text; the left action is always none.
 */
package com.afollestad.easyvideoplayer;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;

import java.io.IOException;

public class EasyVideoPlayer extends FrameLayout implements TextureView.SurfaceTextureListener,
        MediaPlayer.OnPreparedListener, MediaPlayer.OnBufferingUpdateListener,
        MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {
    private final MediaPlayer player = new MediaPlayer();
    private final Button submit;
    private EasyVideoCallback callback;
    private EasyVideoProgressCallback progressCallback;
    private Uri source;
    private boolean hideControlsOnPlay;
    private int rightAction;

    private final Runnable progress = new Runnable() {
        @Override
        public void run() {
            if (player.isPlaying()) {
                if (progressCallback != null) {
                    progressCallback.onVideoProgressUpdate(player.getCurrentPosition(), player.getDuration());
                }
                postDelayed(this, 100);
            }
        }
    };

    public EasyVideoPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        TextureView texture = new TextureView(context);
        texture.setSurfaceTextureListener(this);
        addView(texture);
        submit = new Button(context);
        showControls(false);
        submit.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                callback.onSubmit(EasyVideoPlayer.this, source);
            }
        });
        addView(submit, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.END));
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (player.isPlaying()) {
                    pause();
                } else {
                    start();
                }
            }
        });
        player.setOnPreparedListener(this);
        player.setOnBufferingUpdateListener(this);
        player.setOnCompletionListener(this);
        player.setOnErrorListener(this);
    }

    public void setCallback(EasyVideoCallback callback) {
        this.callback = callback;
    }

    public void setProgressCallback(EasyVideoProgressCallback progressCallback) {
        this.progressCallback = progressCallback;
    }

    public void setHideControlsOnPlay(boolean hide) {
        hideControlsOnPlay = hide;
    }

    public void setSubmitText(CharSequence text) {
        submit.setText(text);
    }

    public void setRightAction(int action) {
        rightAction = action;
        showControls(true);
    }

    /**
     * The action is ignored here, so no left control is ever shown, unlike the library's player,
     * which draws the chosen left action.
     */
    public void setLeftAction(int action) {
    }

    private void showControls(boolean show) {
        submit.setVisibility(show && rightAction == 4 ? VISIBLE : GONE);
    }

    public void setSource(Uri source) {
        this.source = source;
        callback.onPreparing(this);
        try {
            player.reset();
            player.setDataSource(getContext(), source);
            player.prepareAsync();
        } catch (IOException | RuntimeException e) {
            callback.onError(this, e);
        }
    }

    public void start() {
        player.start();
        callback.onStarted(this);
        showControls(!hideControlsOnPlay);
        post(progress);
    }

    public void pause() {
        if (player.isPlaying()) {
            player.pause();
            showControls(true);
            callback.onPaused(this);
        }
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        callback.onPrepared(this);
        start();
    }

    @Override
    public void onBufferingUpdate(MediaPlayer mp, int percent) {
        callback.onBuffering(percent);
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        showControls(true);
        callback.onCompletion(this);
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        callback.onError(this, new Exception("MediaPlayer error " + what + ", " + extra));
        return true;
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture texture, int width, int height) {
        player.setSurface(new Surface(texture));
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture texture) {
        player.setSurface(null);
        return true;
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture texture, int width, int height) {
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture texture) {
    }
}
