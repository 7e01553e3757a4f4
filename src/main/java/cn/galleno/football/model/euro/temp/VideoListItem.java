/*
 * Binds one video row from a JSON object and handles its like button, play button and player
 * callbacks. The page's playing position is shared state: clicking play writes this item's
 * position and refreshes the adapter, and each display compares that position with its own to show
 * the player or hide and close it. Like and play-count requests change the same JSON object in
 * place on success, so the new values survive later rebinds.
 */
package cn.galleno.football.model.euro.temp;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.view.View;
import android.widget.BaseAdapter;

import cn.galleno.football.R;
import cn.galleno.football.model.ImageLoader;
import cn.galleno.football.model.AppSession;
import cn.galleno.football.ui.dialog.LoadingView;

import com.galleno.lib.core.AsyncResponseHandler;

import lib.android.model.adapter.ComplexItem;
import lib.android.model.adapter.ViewHolder;
import lib.common.model.Singletons;
import lib.common.model.json.JSONObject;

/**
 * 视频列表项
 */

public class VideoListItem extends ComplexItem<Object> implements View.OnClickListener, VideoSuperPlayer.VideoPlayCallback {

    private VideoListPage page;
    /**
     * Reassigned on every display, so clicks and callbacks act on the player view this item last
     * bound.
     */
    private VideoSuperPlayer player;

    public VideoListItem(Object data, VideoListPage page) {
        super(data);
        this.page = page;

    }

    @Override
    protected void display(ViewHolder holder, final Object data, boolean recycled) {
        final JSONObject json = (JSONObject) data;
        player = (VideoSuperPlayer) holder.getView(R.id.video);

        holder.getTextView(R.id.tv_title).setText(json.getString("title"));
        holder.getView(R.id.iv_like).setOnClickListener(this);
        refreshLikeState();
        holder.getTextView(R.id.tv_play_count).setText(json.optString("play_times")+"次播放");
        holder.getView(R.id.play_btn).setOnClickListener(this);

        Singletons.get(ImageLoader.class).getRequest(json.getString("cover")).into(holder.getImageView(R.id.icon))
                .placeholder(R.drawable.fb_logo).fitSize(1, 1).commit();

        // Rows are recycled, so visibility is decided on each bind: with playing position 3, the
        // row at 3 keeps its player visible, while the row at 5 hides and closes its player so a
        // reused view keeps no earlier playback.
        if (page.getPlayingPosition() == getCurrentPosition()) {
            player.setVisibility(View.VISIBLE);
        }else {
            player.setVisibility(View.GONE);
            player.close();
        }

    }


    /**
     * An is_like of 1 shows the liked icon and any other value shows the other one; the count is
     * shown as stored in the JSON.
     */
    private void refreshLikeState() {
        JSONObject json = (JSONObject) getData();

        getLastViewHolder().getImageView(R.id.iv_like).setImageResource(json.optInt("is_like") == 1 ? R.drawable.ico_liked : R.drawable.ico_liked_s2);
        getLastViewHolder().getTextView(R.id.tv_like_count).setText(json.optString("like_count"));
    }

    @Override
    public void onClick(View v) {
        final JSONObject json = (JSONObject) getData();

        switch (v.getId()) {
            case R.id.iv_like:
                // One parameter object, keyed by the video's v_id, serves both endpoints; the
                // current is_like flag picks cancel when it is 1 and create otherwise.
                JSONObject paramJson = new JSONObject().put("type", 3).put("father_id", json.getString("v_id"));
                if (json.optInt("is_like") == 1) {
                    AppSession.getInstance().getClient().new TextRequest().append("like/cancel", paramJson, new AsyncResponseHandler() {
                        @Override
                        protected void handleBusinessData(Object data) {
                            // Flag and count change only after the server reports success, e.g.
                            // like_count 10 becomes 9 here or 11 on create; if the item is no
                            // longer active, the next display shows the stored values instead.
                            json.put("is_like", 0);
                            json.put("like_count", json.optInt("like_count") - 1);
                            if (VideoListItem.this.isActive()) {
                                VideoListItem.this.refreshLikeState();
                            }
                        }
                    }).send(new LoadingView(v.getContext()).setMessage("正在取消点赞"));
                }else {
                    AppSession.getInstance().getClient().new TextRequest().append("like/create", paramJson, new AsyncResponseHandler() {
                        @Override
                        protected void handleBusinessData(Object data) {
                            json.put("is_like", 1);
                            json.put("like_count", json.optInt("like_count") + 1);
                            if (VideoListItem.this.isActive()) {
                                VideoListItem.this.refreshLikeState();
                            }
                        }
                    }).send(new LoadingView(v.getContext()).setMessage("正在点赞"));
                }
                break;

            case R.id.play_btn:
                // Sent with no loading view and without waiting for it; play_times goes up only on
                // success, e.g. 41 becomes 42.
                AppSession.getInstance().getClient().new TextRequest().append("video/play", new JSONObject().put("v_id", json.getString("v_id")), new AsyncResponseHandler() {
                    @Override
                    protected void handleBusinessData(Object data) {
                        json.put("play_times", json.optInt("play_times") + 1);
                        if (VideoListItem.this.isActive()) {
                            VideoListItem.this.getLastViewHolder().getTextView(R.id.tv_play_count).setText(json.optInt("play_times")+"次播放");
                        }
                    }
                }).send(null);

                // The position is recorded before the adapter refresh below, so each re-run
                // display sees it and closes the player of any row that was playing before.
                EuroSessionTracker.release();
                page.setPlayingPosition(getCurrentPosition());
                player.setVisibility(View.VISIBLE);
                player.play(EuroSessionTracker.getPlayer(), json.getString("url"), 0, false);
                player.setVideoPlayCallback(this);
                ((BaseAdapter) page.getListView().getAdapter()).notifyDataSetChanged();
                break;

            default:
                break;
        }
    }

    @Override
    public void onPlaybackStopped() {
        resetPlayback();
    }

    /**
     * Setting -1 also clears the page's playing flag and matches no row, so later binds hide the
     * player.
     */
    private void resetPlayback() {
        page.setPlayingPosition(-1);

        player.close();

        EuroSessionTracker.release();

        getLastViewHolder().getView(R.id.play_btn).setVisibility(View.VISIBLE);
        player.setVisibility(View.GONE);
    }

    @Override
    public void onFullScreenRequested() {
        // Acts only while the activity requests portrait orientation. The page is stored in the
        // tracker, and the url and the player's current position go to FullVideoActivity as
        // extras.
        if (page.getActivity().getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
            EuroSessionTracker.setCurrentPage(page);
            Intent intent = new Intent(page.getActivity(), FullVideoActivity.class);
            intent.putExtra("video", ((JSONObject)getData()).getString("url"));
            intent.putExtra("position", player.getCurrentPosition());
            page.getActivity().startActivity(intent);

        }
    }

    @Override
    public void onPlaybackEnded() {
        resetPlayback();
    }
}
