/*
 * Pull-to-refresh list of videos loaded from the video/lists API, with one VideoListItem per JSON
 * entry. It holds the playing position that items read when binding and write when playback starts
 * or resets. As the list's scroll listener it passes each scroll to the load-more handler, and
 * once the playing row leaves the visible range it clears the position, refreshes the adapter and
 * releases the tracker.
 */
package cn.galleno.football.model.euro.temp;

import android.app.Activity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.BaseAdapter;

import cn.galleno.football.R;
import cn.galleno.football.model.PullRefreshListPage;

import lib.android.model.adapter.ComplexItem;
import lib.android.model.adapter.ComplexJsonItemAdapter;
import lib.android.view.pull.PullDownSource;
import lib.android.view.pull.loadmore.LoadMore;
import lib.android.view.pull.refresh.RefreshHandler;
import lib.android.widget.RequestListenPage;
import lib.common.model.json.JSONArray;
import lib.common.model.json.JSONObject;

/**
 * 视频列表分页
 */

public class VideoListPage extends PullRefreshListPage implements AbsListView.OnScrollListener {

    private Activity activity;
    /**
     * List position of the row whose player is shown, or -1 when none.
     */
    private int playingPosition = -1;
    /**
     * Kept in step with playingPosition: true exactly when that position is 0 or more.
     */
    private boolean playing;
    private LoadMore loadMore;

    public VideoListPage(RequestListenPage page, PullDownSource pullDownSource, RefreshHandler refreshHandler,
                         LoadMore loadMore, AbsListView absListView, View emptyView, Activity activity) {
        super(page, pullDownSource, refreshHandler, loadMore, absListView, emptyView);
        this.activity = activity;
        this.loadMore = loadMore;

        getListView().setOnScrollListener(this);
    }

    public Activity getActivity() {
        return activity;
    }

    public void setPlayingPosition(int playingPosition) {
        this.playingPosition = playingPosition;
        this.playing = playingPosition >= 0;
    }

    public int getPlayingPosition() {
        return playingPosition;
    }

    @Override
    protected void onItemSelected(JSONObject successData) {

    }

    @Override
    protected BaseAdapter createAdapter() {
        // The adapter reads getListData() on each call and builds a VideoListItem for each entry.
        return new ComplexJsonItemAdapter() {

            @Override
            protected JSONArray getData() {
                return VideoListPage.this.getListData();
            }

            @Override
            protected ComplexItem<Object> createComplexItem(Object item) {
                return new VideoListItem(item, VideoListPage.this);
            }

            @Override
            public int getItemViewId(int viewType) {
                return R.layout.temp_list_video_item;
            }

            @Override
            public View getItemView(int viewType) {
                return null;
            }

            @Override
            public long getItemId(int position) {
                // Row ids are the entry's v_id and are declared stable; getIdKey names the same
                // key.
                return VideoListPage.this.getListData().getJSONObject(position).optLong("v_id");
            }

            @Override
            public boolean hasStableIds() {
                return true;
            }
        };
    }

    @Override
    protected boolean ifRefreshWhenCacheExists(boolean cached) {
        // Refreshes even when cached data exists.
        return true;
    }

    @Override
    protected JSONArray getListFromSuccessData(Object successData) {
        // The success payload must be a JSONArray; any other type throws ClassCastException here.
        return (JSONArray) successData;
    }

    @Override
    protected String getIdKey() {
        return "v_id";
    }

    @Override
    protected String getApiTag() {
        return "video/lists";
    }

    @Override
    protected boolean ifRemoveCacheOnLogout() {
        // The cached list is kept when the user logs out.
        return false;
    }

    @Override
    public void onScrollStateChanged(AbsListView absListView, int i) {

    }

    @Override
    public void onScroll(AbsListView absListView, int i, int i1, int i2) {
        // this replaced the load-more as the list's scroll listener, so scrolls are passed on to it
        ((AbsListView.OnScrollListener) loadMore).onScroll(absListView, i, i1, i2);
        // stop playback once the playing item has scrolled out of view
        if ((playingPosition < getListView().getFirstVisiblePosition() || playingPosition > getListView().getLastVisiblePosition())
                && playing) {

            // Example: playing position 2 with rows 5 to 12 visible gives 2 < 5, so both fields
            // are cleared and the refresh makes each bound row hide and close its player; the
            // playing check keeps this from repeating on later scrolls.
            playingPosition = -1;
            playing = false;
            ((BaseAdapter)getListView().getAdapter()).notifyDataSetChanged();
            EuroSessionTracker.release();
        }
    }
}
