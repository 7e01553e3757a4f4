/*
 * Loads a team's members ranked by response rate and shows them in the given list. createRequest
 * wraps a paged, cached request for the "team/respond" API, with the team id as its parameter.
 * deserializeData turns the response text into a JSONArray, and onData passes that array to
 * showRespondList. showRespondList installs a fresh TopAdapter that draws each row's rank, badges,
 * member info, match count and response percentage.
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
import lib.android.model.adapter.JsonArrayAdapter;
import lib.android.model.adapter.ViewHolder;
import lib.common.model.communication.base.RequestLiveListener;
import lib.common.model.json.JSONArray;
import lib.common.model.json.JSONObject;

public class TopRespondFragment extends BaseTopFragment {
    private String teamId;
    private JsonArrayAdapter adapter;
    private JSONArray respondData;

    public TopRespondFragment(String teamId) {
        super();
        this.teamId = teamId;
    }

    @Override
    protected CachePageRequest createRequest(RequestPage page, final ListView lvList) {
        PageDataModel request = new PageDataModel(page) {

            @Override
            protected boolean ifRemoveCacheOnLogout() {
                return true;
            }

            @Override
            protected String getApiTag() {
                return "team/respond";
            }

            // A new parameter object is built on every call, holding only the team id under
            // "t_id".
            protected JSONObject buildRequestParams() {
                return new JSONObject().put("t_id", teamId);
            }

            @Override
            protected Object getRequestParam() {
                return buildRequestParams();
            }

            @Override
            protected boolean onData(Object dataFromServer, DataSource source) {
                // The cast holds because deserializeData below always produces a JSONArray.
                showRespondList((JSONArray) dataFromServer, lvList);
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
        return request;
    }

    @Override
    public View createView() {
        return View.inflate(getActivity(), R.layout.fragment_top_respond, null);
    }

    /**
     * Each response replaces both the stored array and the adapter, so the list shows only the
     * latest data delivered, whatever its DataSource.
     */
    private void showRespondList(JSONArray array, ListView lvList) {
        respondData = array;
        adapter = new TopAdapter(respondData) {
            @Override
            protected void display(ViewHolder holder, Object item, int position) {
                JSONObject itemData = (JSONObject) item;
                bindRank(holder, position);
                MatchHelper.setGroupBadge(holder.getTextView(R.id.tv_field_position), itemData.getInt("field_position_id"), itemData.getString("field_position"));
                MatchHelper.setRoleBadge(holder.getTextView(R.id.tv_role), itemData.getInt("role_id"), itemData.getString("role"));
                bindMember(holder, itemData);
                // The left column is made visible here because this ranking uses it for the
                // member's match count.
                holder.getTextView(R.id.tv_left).setVisibility(View.VISIBLE);
                holder.getTextView(R.id.tv_left).setText(itemData.optString("match_count"));
                // An empty "respond" value shows as "0%"; any other value is shown as is with a
                // percent sign, e.g. "85" becomes "85%".
                holder.getTextView(R.id.tv_right).setText((itemData.optString("respond").isEmpty() ? 0 : itemData.optString("respond")) + "%");
            }
        };
        lvList.setAdapter(adapter);
    }
}
