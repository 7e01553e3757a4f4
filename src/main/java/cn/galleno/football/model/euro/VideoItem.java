/*
 * Renders one video row from its JSON: title, play count, like state and cover, plus either a
 * loaded player or a hidden, stopped one, depending on whether the list model selects this item.
 * One click listener handles the row. Play selects this item in the model, which redraws the old
 * and new rows. Like sends like/create or like/cancel and updates the JSON counters on success.
 * Full screen hands the model to the shared VideoFullScreenManager.
 */
package cn.galleno.football.model.euro;

import android.view.View;
import android.widget.ImageView;

import cn.galleno.football.R;
import cn.galleno.football.model.ImageLoader;
import cn.galleno.football.model.AppSession;
import cn.galleno.football.ui.widget.FbVideoView;
import cn.galleno.football.ui.dialog.LoadingView;
import com.galleno.lib.core.AsyncResponseHandler;

import lib.android.model.adapter.ComplexItem;
import lib.android.model.adapter.ViewHolder;
import lib.common.model.Singletons;
import lib.common.model.json.JSONObject;

public class VideoItem extends ComplexItem<Object> implements View.OnClickListener {

    private EuroVideoListModel listModel;

    public VideoItem(Object data, EuroVideoListModel listModel) {
        super(data);
        this.listModel = listModel;
    }

    @Override
    protected void display(ViewHolder viewHolder, Object data, boolean recycled) {
        // Each bind first resets the row to its idle look (cover shown, spinner and controls
        // hidden, play icon), because a recycled view may still show another item's state.
        final JSONObject json = (JSONObject) data;
        FbVideoView videoPlayer = (FbVideoView) viewHolder.getView(R.id.video_view);
        viewHolder.getTextView(R.id.tv_title).setText(json.getString("title"));

        viewHolder.getView(R.id.iv_like).setOnClickListener(this);
        // Draws the like icon and count from the current JSON.
        refreshLikeState();

        // The server's play count is shown followed by a fixed suffix.
        viewHolder.getTextView(R.id.tv_play_count).setText(json.getString("play_times") + "次播放");

        ImageView cover = viewHolder.getImageView(R.id.iv_cover);
        View progress = viewHolder.getView(R.id.pb_loading);
        ImageView btnPlay = viewHolder.getImageView(R.id.iv_play);
        cover.setVisibility(View.VISIBLE);
        ImageLoader imageLoader = Singletons.get(ImageLoader.class);
        imageLoader.getRequest(json.getString("cover")).into(cover)
                .placeholder(R.drawable.fb_logo).fitSize(1f, 1f).commit();
        progress.setVisibility(View.GONE);
        viewHolder.getView(R.id.layout_video_control).setVisibility(View.GONE);
        btnPlay.setVisibility(View.VISIBLE);
        viewHolder.getView(R.id.tv_title).setVisibility(View.VISIBLE);
        btnPlay.setImageResource(R.drawable.btn_play);
        btnPlay.setOnClickListener(this);
        viewHolder.getView(R.id.iv_full_screen).setOnClickListener(this);
        videoPlayer.setLoadingView(progress);
        // Only the selected item gets a new VideoControlView and loads its URL. Every other row
        // stops playback, so with a single selection at most one row plays.
        if (equals(listModel.getSelectedItem())) {
            videoPlayer.setVisibility(View.VISIBLE);
            VideoControlView videoControl = new VideoControlView(viewHolder.getView(R.id.layout_video));
            videoPlayer.setMediaController(videoControl);
            videoPlayer.setVideoPath(json.getString("url"));
        } else {
            videoPlayer.stopPlayback();
            videoPlayer.setVisibility(View.GONE);
        }
    }

    private void refreshLikeState() {
        final JSONObject json = (JSONObject) getData();
        getLastViewHolder().getImageView(R.id.iv_like)
                .setImageResource(json.optInt("is_like") == 1 ? R.drawable.ico_liked : R.drawable.ico_liked_s2);
        getLastViewHolder().getTextView(R.id.tv_like_count).setText(json.optString("like_count"));
    }

    @Override
    public void onClick(final View v) {
        final JSONObject json = (JSONObject) getData();
        switch (v.getId()) {
            case R.id.iv_like:
                // The same parameters, type 3 and the video id, serve for both creating and
                // cancelling a like.
                JSONObject params = new JSONObject().put("type", 3).put("father_id", json.getString("v_id"));
                // The current is_like picks the endpoint. The JSON changes only in the success
                // callback, so an unanswered request leaves the counters as they were.
                if (json.optInt("is_like") == 1) {
                    AppSession.getInstance().getClient().new TextRequest()
                            .append("like/cancel", params, new AsyncResponseHandler() {
                                @Override
                                protected void handleBusinessData(Object data) {
                                    json.put("is_like", 0);
                                    // For example, a like_count of 5 becomes 4.
                                    json.put("like_count", json.optInt("like_count") - 1);
                                    // The row is redrawn only while this item is still active,
                                    // since its view may by now show another video.
                                    if (VideoItem.this.isActive()) {
                                        refreshLikeState();
                                    }
                                }
                            }).send(new LoadingView(v.getContext()).setMessage("正在取消点赞"));
                } else {
                    AppSession.getInstance().getClient().new TextRequest()
                            .append("like/create", params, new AsyncResponseHandler() {
                                @Override
                                protected void handleBusinessData(Object data) {
                                    json.put("is_like", 1);
                                    json.put("like_count", json.optInt("like_count") + 1);
                                    if (VideoItem.this.isActive()) {
                                        refreshLikeState();
                                    }
                                }
                            }).send(new LoadingView(v.getContext()).setMessage("正在点赞"));
                }
                break;
            case R.id.iv_play:
                // Selecting notifies the old and new items, and their redraw starts or stops the
                // players.
                listModel.setSelectedItem(this);
                break;
            case R.id.iv_full_screen:
                // The shared manager ignores this tap if a full-screen session is already running.
                Singletons.get(VideoFullScreenManager.class).start(v, listModel);
                break;
        }
    }
}
