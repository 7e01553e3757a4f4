/*
 * Binds a MediaController to the control widgets inside a video row's layout. The seek bar goes to
 * the base class, while the played time, duration, play button and control bar are updated through
 * the overridden hooks. Tapping the play button toggles playback through pauseResume.
 */
package cn.galleno.football.model.euro;

import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.galleno.football.R;

import lib.android.view.video.MediaController;

public class VideoControlView extends MediaController implements View.OnClickListener {

    private ImageView playButton;

    private TextView playedTimeView, durationView;

    private View controlLayout, titleView;

    public VideoControlView(View parent) {
        // The parent must contain every id looked up here; the seek bar is cast to ProgressBar
        // before the base constructor gets it.
        super((ProgressBar) parent.findViewById(R.id.seekbar));
        controlLayout = parent.findViewById(R.id.layout_video_control);
        titleView = parent.findViewById(R.id.tv_title);
        playedTimeView = (TextView) parent.findViewById(R.id.tv_played_time);
        durationView = (TextView) parent.findViewById(R.id.tv_video_duration);
        playButton = (ImageView) parent.findViewById(R.id.iv_play);
        playButton.setOnClickListener(this);
    }

    @Override
    protected void updateTime(long position, long duration) {
        setTimeText(playedTimeView, position);
        setTimeText(durationView, duration);
    }

    private void setTimeText(TextView view, long time) {
        // Formats a millisecond span as minutes:seconds, independent of the time zone; 95000 shows
        // "01:35". Hours are dropped, so 3700000 shows "01:40".
        view.setText(String.format("%02d:%02d", (time / 60000) % 60, (time / 1000) % 60));
    }

    @Override
    protected void updatePausePlay(boolean isPlay) {
        // Playing shows the stop icon and paused shows the play icon.
        playButton.setImageResource(isPlay ? R.drawable.btn_stop : R.drawable.btn_play);
    }

    @Override
    protected void switchVisibility(boolean show) {
        controlLayout.setVisibility(show ? View.VISIBLE : View.GONE);
        titleView.setVisibility(show ? View.VISIBLE : View.GONE);
        playButton.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onClick(View v) {
        pauseResume();
    }
}
