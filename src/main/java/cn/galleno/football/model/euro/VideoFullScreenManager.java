/*
 * Runs one full-screen session at a time. start opens VideoFullActivity and remembers the list
 * model, the activity registers itself through attachActivity, and stop redraws the selected item,
 * finishes the activity and clears all state so that start can run again.
 */
package cn.galleno.football.model.euro;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import cn.galleno.football.R;
import cn.galleno.football.ui.activity.VideoFullActivity;

public class VideoFullScreenManager {

    private EuroVideoListModel source;

    private Activity activity;

    private boolean started;

    public void start(View target, EuroVideoListModel source) {
        // Calls repeated before stop are ignored, so extra taps do not stack activities.
        if (!started) {
            this.source = source;
            // The target view's context is cast, so it must be an Activity.
            Activity context = (Activity) target.getContext();
            context.startActivity(new Intent(context, VideoFullActivity.class));
            started = true;
        }
    }

    public void attachActivity(VideoFullActivity activity) {
        this.activity = activity;
        activity.findViewById(R.id.layout_video);
    }

    public void stop() {
        // Must follow start, which sets source.
        VideoItem videoItem = source.getSelectedItem();
        if (videoItem != null) {
            videoItem.notifyStateChange();
        }
        if (activity != null) {
            activity.finish();
        }
        started = false;
        activity = null;
        source = null;
    }

    public boolean isStarted() {
        return started;
    }
}
