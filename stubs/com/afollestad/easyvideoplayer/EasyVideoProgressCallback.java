/* Part of the stand-in for EasyVideoPlayer (com.afollestad.easyvideoplayer, not served): progress while playing. */
package com.afollestad.easyvideoplayer;

public interface EasyVideoProgressCallback {
    void onVideoProgressUpdate(int position, int duration);
}
