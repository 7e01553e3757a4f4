/*
 * Loads a team's top goal scorers and shows them in the given list. createRequest wraps a paged,
 * cached request for the "team/goals" API, with the team id as its parameter. deserializeData
 * turns the response text into a JSONArray, and onData passes it to showScorerList. showScorerList
 * installs a new TopAdapter that draws each row's rank, position and role badges, member info and
 * total goals.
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
import com.galleno.lib.util.NetworkErrorMessages;

import lib.android.entity.enums.DataSource;
import lib.android.model.adapter.JsonArrayAdapter;
import lib.android.model.adapter.ViewHolder;
import lib.common.model.communication.base.RequestLiveListener;
import lib.common.model.json.JSONArray;
import lib.common.model.json.JSONObject;

public class TopScorersFragment extends BaseTopFragment {

    private String teamId;
    private JsonArrayAdapter adapter;
    private JSONArray scorersData;

    public TopScorersFragment(String teamId) {
        super();
        this.teamId = teamId;
    }

    @Override
    public View createView() {
        return View.inflate(getActivity(), R.layout.fragment_top_scorers, null);
    }

    @Override
    public CachePageRequest createRequest(RequestPage page, final ListView lvList) {
        PageDataModel model = new PageDataModel(page) {

            @Override
            public boolean ifRemoveCacheOnLogout() {
                return true;
            }

            @Override
            public String getApiTag() {
                return "team/goals";
            }

            // The cache key joins the API tag with the serialized parameters, so each team id gets
            // its own cache entry.
            @Override
            public String getCacheKey() {
                return NetworkErrorMessages.formatPair("team/goals", buildRequestParams().toString());
            }

            // A new object is built on each call, so getCacheKey and getRequestParam both see the
            // same "t_id" content.
            public JSONObject buildRequestParams() {
                return new JSONObject().put("t_id", teamId);
            }

            @Override
            public Object getRequestParam() {
                return buildRequestParams();
            }

            @Override
            public boolean onData(Object dataFromServer, DataSource source) {
                // The cast holds because deserializeData always returns a JSONArray.
                showScorerList((JSONArray) dataFromServer, lvList);
                return true;
            }

            @Override
            public Object deserializeData(String json) {
                return new JSONArray(json);
            }

            @Override
            public void onError(int code, String message) {

            }

            @Override
            protected RequestLiveListener getSmallLoading() {
                return null;
            }
        };
        return model;
    }

    /**
     * Every delivery replaces the stored array and sets a new adapter on the list, so only the
     * latest data is shown.
     */
    private void showScorerList(final JSONArray data, ListView lvList) {
        scorersData = data;
        adapter = new TopAdapter(scorersData) {
            @Override
            protected void display(ViewHolder holder, Object item, int position) {
                JSONObject itemData = (JSONObject) item;
                bindRank(holder, position);
                MatchHelper.setGroupBadge(holder.getTextView(R.id.tv_field_position), itemData.getInt("field_position_id"), itemData.getString("field_position"));
                MatchHelper.setRoleBadge(holder.getTextView(R.id.tv_role), itemData.getInt("role_id"), itemData.getString("role"));
                bindMember(holder, itemData);
                // Only the right column is filled, with the member's total goal count; unlike the
                // response ranking, the left column is left as the layout sets it.
                holder.getTextView(R.id.tv_right).setText(itemData.getString("all_goals_count"));
            }
        };
        lvList.setAdapter(adapter);
    }

}
