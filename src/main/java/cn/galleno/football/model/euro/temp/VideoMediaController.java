/*
 * Inflates a control bar with play/pause, a seek bar, time labels and expand/shrink buttons, and
 * sends user actions to a single MediaControlListener. The owner pushes state in: progress clamped
 * to 0–100, played and total times in milliseconds, play state and page type. User input flows
 * out: taps become onPlayPause or onToggleScreen, and a drag on the seek bar becomes a START,
 * DOING…, STOP series of onSeek calls. setMediaControl must be called before the user touches a
 * control, since every callback calls the listener directly.
 */
package cn.galleno.football.model.euro.temp;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import cn.galleno.football.R;

public class VideoMediaController extends FrameLayout implements View.OnClickListener, SeekBar.OnSeekBarChangeListener {

    private ImageView pause, expand, shrink;

    private SeekBar progressBar;

    private TextView progressText, durationText;

    private MediaControlListener mediaControl;

    public static enum PageType {
        EXPAND, SHRINK
    }

    public static enum PlayState {
        PLAY, PAUSE
    }


    public static enum SeekState {
        START, DOING, STOP
    }

    /**
     * Clamps to 0–100; for example -5 shows 0 and 130 shows 100.
     */
    public void setProgressBar(int progress) {
        progress = (progress < 0) ? 0 : progress;
        progress = (progress <= 100) ? progress : 100;
        progressBar.setProgress(progress);
    }

    /**
     * Both values are clamped to 0–100 in the same way before they are applied.
     */
    public void updateProgress(int progress, int secondaryProgress) {
        progress = (progress < 0) ? 0 : progress;
        progress = (progress <= 100) ? progress : 100;
        secondaryProgress = (secondaryProgress < 0) ? 0 : secondaryProgress;
        secondaryProgress = (secondaryProgress <= 100) ? secondaryProgress : 100;
        progressBar.setProgress(progress);
        progressBar.setSecondaryProgress(secondaryProgress);
    }

    public void setPlayState(PlayState playState) {
        // While playing, the button shows the pause icon; otherwise it shows the play icon.
        pause.setImageResource(playState.equals(PlayState.PLAY) ? R.drawable.biz_video_pause : R.drawable.biz_video_play);
    }

    public void setPageType(PageType pageType) {
        // Hides the button for the current type and shows the other one, so EXPAND leaves only
        // shrink visible and SHRINK only expand.
        expand.setVisibility(pageType.equals(PageType.EXPAND) ? View.GONE : View.VISIBLE);
        shrink.setVisibility(pageType.equals(PageType.SHRINK) ? View.GONE : View.VISIBLE);
    }

    public void updateTime(int played, int duration) {
        setTimeText(progressText, played);
        setTimeText(durationText, duration);
    }

    private void setTimeText(TextView view, long time) {
        // Minutes and seconds from milliseconds; 125000 shows "02:05", and whole hours are
        // dropped, so 3725000 shows "02:05" too.
        view.setText(String.format("%02d:%02d", (time / 60000) % 60, (time / 1000) % 60));
    }

    /**
     * Puts the bar back to zero with the given duration and the play icon.
     */
    public void resetPlayback(int duration) {
        progressBar.setProgress(0);
        updateTime(0, duration);
        setPlayState(PlayState.PAUSE);
    }

    public void setMediaControl(MediaControlListener control) {
        mediaControl = control;
    }

    public interface MediaControlListener {
        void onPlayPause();

        void onSeek(SeekState state, int progress);

        void onToggleScreen();

        void onClose();
    }

    public VideoMediaController(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews(context);
    }

    public VideoMediaController(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public VideoMediaController(Context context) {
        super(context);
        initViews(context);
    }

    @SuppressLint("ClickableViewAccessibility")
    private void initViews(Context context) {
        inflate(context, R.layout.temp_super_video_media_controller, this);
        pause = (ImageView) findViewById(R.id.pause);
        progressBar = (SeekBar) findViewById(R.id.media_controller_progress);
        progressText = (TextView) findViewById(R.id.tv_progress);
        durationText = (TextView) findViewById(R.id.tv_duration);
        expand = (ImageView) findViewById(R.id.expand);
        shrink = (ImageView) findViewById(R.id.shrink);
        bindListeners();
    }


    private void bindListeners() {
        progressBar.setOnSeekBarChangeListener(this);
        pause.setOnClickListener(this);
        shrink.setOnClickListener(this);
        expand.setOnClickListener(this);

        // Starts in the SHRINK layout with the play icon, so only the expand button is visible.
        setPageType(PageType.SHRINK);
        setPlayState(PlayState.PAUSE);
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Only user drags are forwarded; progress set in code through setProgressBar or
        // updateProgress is ignored.
        if (fromUser) {
            mediaControl.onSeek(SeekState.DOING, progress);
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        // START and STOP carry 0; the position comes from the DOING calls in between.
        mediaControl.onSeek(SeekState.START, 0);
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        mediaControl.onSeek(SeekState.STOP, 0);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.pause) {
            mediaControl.onPlayPause();
        } else if (v.getId() == R.id.expand) {
            // Expand and shrink both call the same toggle callback.
            mediaControl.onToggleScreen();
        } else if (v.getId() == R.id.shrink) {
            mediaControl.onToggleScreen();
        }
    }
}
