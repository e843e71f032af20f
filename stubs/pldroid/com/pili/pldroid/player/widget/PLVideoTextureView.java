// Stand-in for the Qiniu player (com.pili.pldroid.player): the video view. No decoder here: it keeps its state and draws nothing.
package com.pili.pldroid.player.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.pili.pldroid.player.AVOptions;
import com.pili.pldroid.player.PLOnErrorListener;

/** A player surface: start and stop change its playing state; no picture or sound is produced. */
public class PLVideoTextureView extends FrameLayout {
    private String videoPath;
    private boolean playing;
    private int displayAspectRatio;
    private float leftVolume = 1f;
    private float rightVolume = 1f;
    private AVOptions avOptions;
    private PLOnErrorListener onErrorListener;

    public PLVideoTextureView(Context context) {
        super(context);
    }

    public PLVideoTextureView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setVideoPath(String path) {
        videoPath = path;
    }

    public void start() {
        playing = videoPath != null;
    }

    public void stopPlayback() {
        playing = false;
    }

    public void setDisplayAspectRatio(int ratio) {
        displayAspectRatio = ratio;
    }

    public void setVolume(float left, float right) {
        leftVolume = left;
        rightVolume = right;
    }

    public void setAVOptions(AVOptions options) {
        avOptions = options;
    }

    public void setOnErrorListener(PLOnErrorListener listener) {
        onErrorListener = listener;
    }
}
