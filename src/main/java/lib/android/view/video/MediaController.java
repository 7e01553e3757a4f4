package lib.android.view.video;

import android.widget.ProgressBar;
import android.widget.SeekBar;

import lib.android.entity.MainHandler;
import lib.common.model.Singletons;

/**
 * Controls of a video player: a progress bar (a SeekBar lets the user seek), a play/pause state
 * and the times, updated twice a second while shown. The player attaches itself with
 * setMediaPlayer and calls show when the user touches it; the controls hide again three seconds
 * after being shown while the video plays. Subclasses draw the times, the play state and the
 * visibility.
 */
public abstract class MediaController implements SeekBar.OnSeekBarChangeListener {

    private static final int HIDE_DELAY = 3000;
    private static final int PROGRESS_INTERVAL = 500;

    private final ProgressBar progressBar;
    private android.widget.MediaController.MediaPlayerControl player;
    private boolean showing;
    private boolean dragging;

    private final Runnable hideTask = new Runnable() {

        @Override
        public void run() {
            hide();
        }
    };

    private final Runnable progressTask = new Runnable() {

        @Override
        public void run() {
            if (showing) {
                updateProgress();
                Singletons.get(MainHandler.class).postDelayed(this, PROGRESS_INTERVAL);
            }
        }
    };

    public MediaController(ProgressBar progressBar) {
        this.progressBar = progressBar;
        progressBar.setMax(1000);
        if (progressBar instanceof SeekBar) {
            ((SeekBar) progressBar).setOnSeekBarChangeListener(this);
        }
    }

    /**
     * The player these controls drive.
     */
    public void setMediaPlayer(android.widget.MediaController.MediaPlayerControl player) {
        this.player = player;
        updatePausePlay(player.isPlaying());
    }

    /**
     * Shows the controls and keeps them up to date; while the video plays they hide after three
     * seconds.
     */
    public void show() {
        MainHandler handler = Singletons.get(MainHandler.class);
        if (!showing) {
            showing = true;
            switchVisibility(true);
            handler.removeCallbacks(progressTask);
            handler.post(progressTask);
        }
        handler.removeCallbacks(hideTask);
        if (player != null && player.isPlaying()) {
            handler.postDelayed(hideTask, HIDE_DELAY);
        }
    }

    public void hide() {
        Singletons.get(MainHandler.class).removeCallbacks(hideTask);
        if (showing) {
            showing = false;
            switchVisibility(false);
        }
    }

    /**
     * Pauses a playing video or plays a paused one.
     */
    public void pauseResume() {
        if (player == null) {
            return;
        }
        if (player.isPlaying()) {
            player.pause();
        } else {
            player.start();
        }
        updatePausePlay(player.isPlaying());
        show();
    }

    private void updateProgress() {
        if (player == null || dragging) {
            return;
        }
        long position = player.getCurrentPosition();
        long duration = player.getDuration();
        if (duration > 0) {
            progressBar.setProgress((int) (position * progressBar.getMax() / duration));
        }
        progressBar.setSecondaryProgress(player.getBufferPercentage() * progressBar.getMax() / 100);
        updateTime(position, Math.max(duration, 0));
        updatePausePlay(player.isPlaying());
    }

    /**
     * Shows the played time and the duration, in milliseconds.
     */
    protected abstract void updateTime(long position, long duration);

    /**
     * Shows whether the video is playing.
     */
    protected abstract void updatePausePlay(boolean isPlay);

    /**
     * Shows or hides the controls.
     */
    protected abstract void switchVisibility(boolean show);

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (fromUser && player != null) {
            long position = (long) player.getDuration() * progress / seekBar.getMax();
            player.seekTo((int) position);
            updateTime(position, player.getDuration());
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        dragging = true;
        Singletons.get(MainHandler.class).removeCallbacks(hideTask);
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        dragging = false;
        show();
    }
}
