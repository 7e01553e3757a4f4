/*
 * Backs a pull-to-refresh list of videos loaded from the "video/lists" API, taking the success
 * payload as a JSON array whose entries are keyed by "v_id". It also tracks which single VideoItem
 * is selected for playback. setSelectedItem swaps the selection and asks both the old and the new
 * item to redraw. Each VideoItem reads getSelectedItem while binding to decide whether its row
 * shows a player, and the adapter clears the selection when the selected row's view is rebound.
 */
package cn.galleno.football.model.euro;

import android.view.View;
import android.widget.AbsListView;
import android.widget.BaseAdapter;

import cn.galleno.football.R;
import cn.galleno.football.model.PullRefreshListPage;

import lib.android.model.adapter.ComplexItem;
import lib.android.model.adapter.ComplexJsonItemAdapter;
import lib.android.model.adapter.ViewHolder;
import lib.android.view.pull.PullDownSource;
import lib.android.view.pull.loadmore.LoadMore;
import lib.android.view.pull.refresh.RefreshHandler;
import lib.android.widget.RequestListenPage;
import lib.common.model.json.JSONArray;
import lib.common.model.json.JSONObject;

public class EuroVideoListModel extends PullRefreshListPage {

    /**
     * The one item whose row shows a player, or null when none does; read by VideoItem.display and
     * cleared in onRebind.
     */
    private VideoItem selectedItem;

    public EuroVideoListModel(RequestListenPage activity, PullDownSource dataSource, RefreshHandler refreshHandler, LoadMore loadMore, AbsListView delegateView, View emptyView) {
        super(activity, dataSource, refreshHandler, loadMore, delegateView, emptyView);
    }

    /**
     * Passing the current item again does nothing. Otherwise the field changes before the previous
     * item is notified, so when that item redraws it no longer matches the selection and stops its
     * player; passing null only deselects.
     */
    public void setSelectedItem(VideoItem item) {
        if (item != this.selectedItem) {
            VideoItem last = this.selectedItem;
            this.selectedItem = item;
            if (last != null) {
                last.notifyStateChange();
            }
            if (item != null) {
                item.notifyStateChange();
            }
        }
    }

    public VideoItem getSelectedItem() {
        return selectedItem;
    }

    @Override
    protected void onItemSelected(JSONObject data) {
    }

    @Override
    protected BaseAdapter createAdapter() {
        return new ComplexJsonItemAdapter() {
            @Override
            public long getItemId(int position) {
                // Uses each row's "v_id" as its adapter id, the same key getIdKey returns, so ids
                // follow the video rather than the position.
                return getListData().getJSONObject(position).optLong("v_id");
            }

            @Override
            public boolean hasStableIds() {
                return true;
            }

            @Override
            public int getItemViewId(int viewType) {
                return R.layout.item_euro_video;
            }

            @Override
            public View getItemView(int viewType) {
                return null;
            }

            @Override
            protected JSONArray getData() {
                return getListData();
            }

            @Override
            protected ComplexItem<Object> createComplexItem(Object data) {
                // Each row's JSON gets its own VideoItem holding a back reference to this model,
                // so clicks in the row can change the selection.
                return new VideoItem(data, EuroVideoListModel.this);
            }

            @Override
            public boolean onRebind(ViewHolder viewHolder, int position) {
                // a rebound view no longer shows the selected item's player, so drop the selection
                ComplexItem item = getCache().getBackedMap().get(getListData().get(viewHolder.getPosition()));
                if (item != null && item.equals(selectedItem)) {
                    selectedItem = null;
                }
                return true;
            }
        };
    }

    @Override
    protected boolean ifRemoveCacheOnLogout() {
        // The cached video list is kept when the user logs out.
        return false;
    }

    @Override
    protected boolean ifRefreshWhenCacheExists(boolean cached) {
        // The list is reloaded from the server even when a cached copy exists.
        return true;
    }

    @Override
    protected JSONArray getListFromSuccessData(Object data) {
        // The response data is taken to be the video array itself.
        return (JSONArray) data;
    }

    @Override
    protected String getIdKey() {
        return "v_id";
    }

    @Override
    protected String getApiTag() {
        return "video/lists";
    }
}
