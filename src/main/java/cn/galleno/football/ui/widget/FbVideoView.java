package cn.galleno.football.ui.widget;

import android.content.Context;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.VideoView;

import lib.android.view.video.MediaController;

/**
 * A video view that plays its video as soon as it is ready, shows a loading view until then and
 * while it buffers, and is driven by the app's controls: touching the video shows them.
 */
public class FbVideoView extends VideoView implements MediaPlayer.OnPreparedListener, MediaPlayer.OnInfoListener {

    private View loadingView;
    private MediaController controller;

    public FbVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnPreparedListener(this);
        setOnInfoListener(this);
    }

    /**
     * The view shown while the video loads or buffers; set it before the video path.
     */
    public void setLoadingView(View loadingView) {
        this.loadingView = loadingView;
    }

    /**
     * The controls that show and drive this video.
     */
    public void setMediaController(MediaController controller) {
        this.controller = controller;
        controller.setMediaPlayer(this);
    }

    /**
     * Loads the video; it plays once ready.
     */
    @Override
    public void setVideoPath(String path) {
        loadingView.setVisibility(VISIBLE);
        super.setVideoPath(path);
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        loadingView.setVisibility(GONE);
        start();
        controller.show();
    }

    @Override
    public boolean onInfo(MediaPlayer mp, int what, int extra) {
        if (what == MediaPlayer.MEDIA_INFO_BUFFERING_START) {
            loadingView.setVisibility(VISIBLE);
        } else if (what == MediaPlayer.MEDIA_INFO_BUFFERING_END) {
            loadingView.setVisibility(GONE);
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN && controller != null) {
            controller.show();
        }
        return true;
    }
}
