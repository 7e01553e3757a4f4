package cn.galleno.football.model.euro.temp;

import android.content.Context;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.FrameLayout;

import java.io.IOException;

import cn.galleno.football.R;

/**
 * Shows a video of a MediaPlayer (the session's shared one): the picture, a spinner while the
 * video loads and then the control bar, whose play/pause and seeking it carries out. It tells its
 * callback when the control bar asks for the other screen size, when the video has played to its
 * end and when playback stops on an error. Several views may show the same player one after the
 * other (a list row, then the full screen, then the row again): the one whose surface came last
 * gets the picture and the player's events.
 */
public class VideoSuperPlayer extends FrameLayout implements SurfaceHolder.Callback,
        VideoMediaController.MediaControlListener, MediaPlayer.OnPreparedListener,
        MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener, MediaPlayer.OnBufferingUpdateListener {

    private static final int PROGRESS_INTERVAL = 500;

    /**
     * The view the shared player draws its picture in, if any.
     */
    private static VideoSuperPlayer shownIn;

    private final SurfaceView surfaceView;
    private final View loadingView;
    private final VideoMediaController controller;
    private MediaPlayer mediaPlayer;
    private VideoPlayCallback callback;
    private boolean surfaceReady;
    private boolean prepared;
    private int startPosition;
    private int bufferPercent;
    private boolean seeking;
    private int seekProgress;

    private final Runnable progressTask = new Runnable() {
        @Override
        public void run() {
            if (prepared && EuroSessionTracker.holds(mediaPlayer)) {
                if (!seeking) {
                    updateProgress();
                }
                postDelayed(this, PROGRESS_INTERVAL);
            }
        }
    };

    /**
     * What the player reports to the screen that shows it.
     */
    public interface VideoPlayCallback {

        /**
         * The user asked for the other screen size (expand or shrink).
         */
        void onFullScreenRequested();

        /**
         * The video played to its end.
         */
        void onPlaybackEnded();

        /**
         * Playback stopped before the end: the video failed or the user closed it.
         */
        void onPlaybackStopped();
    }

    public VideoSuperPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflate(context, R.layout.temp_super_video_view, this);
        surfaceView = (SurfaceView) findViewById(R.id.video_view);
        loadingView = findViewById(R.id.progressbar);
        controller = (VideoMediaController) findViewById(R.id.controller);
        controller.setMediaControl(this);
        surfaceView.getHolder().addCallback(this);
    }

    public void setVideoPlayCallback(VideoPlayCallback callback) {
        this.callback = callback;
    }

    public void setPageType(VideoMediaController.PageType pageType) {
        controller.setPageType(pageType);
    }

    /**
     * Plays the video of url on player in this view from position (ms).
     *
     * @param loaded true when player already holds this video, ready to play (as when the full
     *               screen takes over a row's player); false to load url into it first
     */
    public void play(MediaPlayer player, String url, int position, boolean loaded) {
        removeCallbacks(progressTask);
        mediaPlayer = player;
        startPosition = position;
        prepared = false;
        bufferPercent = 0;
        controller.resetPlayback(0);
        attach();
        if (loaded) {
            onPrepared(player);
            return;
        }
        controller.setVisibility(GONE);
        loadingView.setVisibility(VISIBLE);
        try {
            player.reset();
            player.setDataSource(url);
            player.prepareAsync();
        } catch (IOException e) {
            // Reported once the caller has set its callback.
            post(new Runnable() {
                @Override
                public void run() {
                    onError(mediaPlayer, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
                }
            });
        }
    }

    /**
     * The played position (ms) of the video shown here, 0 when none is ready.
     */
    public int getCurrentPosition() {
        return prepared && EuroSessionTracker.holds(mediaPlayer) ? mediaPlayer.getCurrentPosition() : 0;
    }

    /**
     * Stops showing the player here; the player itself is left to its owner.
     */
    public void close() {
        removeCallbacks(progressTask);
        if (shownIn == this) {
            shownIn = null;
            if (EuroSessionTracker.holds(mediaPlayer)) {
                mediaPlayer.setDisplay(null);
            }
        }
        mediaPlayer = null;
        prepared = false;
        loadingView.setVisibility(GONE);
        controller.setVisibility(GONE);
    }

    /**
     * Makes the player report to this view and draw in it once its surface exists.
     */
    private void attach() {
        mediaPlayer.setOnPreparedListener(this);
        mediaPlayer.setOnCompletionListener(this);
        mediaPlayer.setOnErrorListener(this);
        mediaPlayer.setOnBufferingUpdateListener(this);
        if (surfaceReady) {
            mediaPlayer.setDisplay(surfaceView.getHolder());
            mediaPlayer.setScreenOnWhilePlaying(true);
            shownIn = this;
        }
    }

    private void updateProgress() {
        int position = mediaPlayer.getCurrentPosition();
        int duration = mediaPlayer.getDuration();
        controller.updateProgress(duration > 0 ? (int) (100L * position / duration) : 0, bufferPercent);
        controller.updateTime(position, duration);
        controller.setPlayState(mediaPlayer.isPlaying() ? VideoMediaController.PlayState.PLAY : VideoMediaController.PlayState.PAUSE);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        surfaceReady = true;
        // Back from another view of the same player (e.g. the full screen): take it over again.
        if (EuroSessionTracker.holds(mediaPlayer)) {
            attach();
            if (prepared) {
                removeCallbacks(progressTask);
                post(progressTask);
            }
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        surfaceReady = false;
        if (shownIn == this) {
            shownIn = null;
            if (EuroSessionTracker.holds(mediaPlayer)) {
                mediaPlayer.setDisplay(null);
            }
        }
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        prepared = true;
        loadingView.setVisibility(GONE);
        controller.setVisibility(VISIBLE);
        if (startPosition > 0) {
            mp.seekTo(startPosition);
        }
        mp.start();
        controller.setPlayState(VideoMediaController.PlayState.PLAY);
        removeCallbacks(progressTask);
        post(progressTask);
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        removeCallbacks(progressTask);
        controller.resetPlayback(mp.getDuration());
        callback.onPlaybackEnded();
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        removeCallbacks(progressTask);
        callback.onPlaybackStopped();
        return true;
    }

    @Override
    public void onBufferingUpdate(MediaPlayer mp, int percent) {
        bufferPercent = percent;
    }

    @Override
    public void onPlayPause() {
        if (mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
            controller.setPlayState(VideoMediaController.PlayState.PAUSE);
        } else {
            mediaPlayer.start();
            controller.setPlayState(VideoMediaController.PlayState.PLAY);
        }
    }

    /**
     * While the user drags, the time shows where the video will go; it goes there on release.
     */
    @Override
    public void onSeek(VideoMediaController.SeekState state, int progress) {
        int duration = mediaPlayer.getDuration();
        switch (state) {
            case START:
                seeking = true;
                seekProgress = -1;
                break;
            case DOING:
                seekProgress = progress;
                controller.updateTime((int) (1L * duration * progress / 100), duration);
                break;
            case STOP:
                seeking = false;
                if (seekProgress >= 0) {
                    mediaPlayer.seekTo((int) (1L * duration * seekProgress / 100));
                }
                break;
        }
    }

    @Override
    public void onToggleScreen() {
        callback.onFullScreenRequested();
    }

    @Override
    public void onClose() {
        callback.onPlaybackStopped();
    }
}
