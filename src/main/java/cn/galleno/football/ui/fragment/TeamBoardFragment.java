/*
 * Shares the request and row display of the team ranking boards. createRequest returns a
 * PageDataModel that sends t_id to the subclass's API and parses the reply as a JSONArray. For
 * cached and server data alike, it sets a fresh TopAdapter on the list. Each row gets its rank,
 * field-position and role badges and the member from shared helpers, then the subclass's figures
 * through bindFigures.
 */
package cn.galleno.football.ui.fragment;

import android.view.View;
import android.widget.ListView;

import cn.galleno.football.R;
import cn.galleno.football.adapter.TopAdapter;
import cn.galleno.football.media.MatchHelper;
import cn.galleno.football.model.PageDataModel;
import cn.galleno.lib.ui.widget.RequestPage;

import com.galleno.lib.cache.CachePageRequest;

import lib.android.entity.enums.DataSource;
import lib.android.model.adapter.ViewHolder;
import lib.common.model.communication.base.RequestLiveListener;
import lib.common.model.json.JSONArray;
import lib.common.model.json.JSONObject;

/**
 * A ranking of one team's members loaded from a board API for the team id given at construction;
 * a subclass names the API and the layout and shows each member's figures.
 */
abstract class TeamBoardFragment extends BaseTopFragment {

    /**
     * Sent as t_id with every request of this board.
     */
    private final String teamId;
    private final String apiTag;
    private final int layoutId;

    TeamBoardFragment(String teamId, String apiTag, int layoutId) {
        this.teamId = teamId;
        this.apiTag = apiTag;
        this.layoutId = layoutId;
    }

    /** Shows the member's figures in the row's tv_left / tv_right. */
    protected abstract void bindFigures(ViewHolder holder, JSONObject itemData);

    @Override
    public View createView() {
        return View.inflate(getActivity(), layoutId, null);
    }

    @Override
    protected CachePageRequest createRequest(RequestPage page, final ListView lvList) {
        // The model drops its cache on logout and shows no small loading indicator.
        return new PageDataModel(page) {

            @Override
            protected boolean ifRemoveCacheOnLogout() {
                return true;
            }

            @Override
            protected String getApiTag() {
                return apiTag;
            }

            @Override
            protected Object getRequestParam() {
                return new JSONObject().put("t_id", teamId);
            }

            // Cached and server data alike replace the whole list.
            @Override
            protected boolean onData(Object data, DataSource source) {
                showList((JSONArray) data, lvList);
                return true;
            }

            @Override
            public Object deserializeData(String json) {
                // The cached or received text is a JSON array of member rows, parsed here before
                // onData casts it.
                return new JSONArray(json);
            }

            @Override
            protected RequestLiveListener getSmallLoading() {
                return null;
            }
        };
    }

    private void showList(JSONArray data, ListView lvList) {
        lvList.setAdapter(new TopAdapter(data) {
            @Override
            protected void display(ViewHolder holder, Object item, int position) {
                JSONObject itemData = (JSONObject) item;
                // The row's position is passed for the rank, so ranks follow the order of the
                // array the server sent.
                bindRank(holder, position);
                // Badge ids and names are read with getInt and getString, while the subclasses
                // read their figures with optString.
                MatchHelper.setGroupBadge(holder.getTextView(R.id.tv_field_position), itemData.getInt("field_position_id"), itemData.getString("field_position"));
                MatchHelper.setRoleBadge(holder.getTextView(R.id.tv_role), itemData.getInt("role_id"), itemData.getString("role"));
                bindMember(holder, itemData);
                // Called last for each row, so the subclass's figure columns are filled after the
                // shared fields.
                bindFigures(holder, itemData);
            }
        });
    }
}
