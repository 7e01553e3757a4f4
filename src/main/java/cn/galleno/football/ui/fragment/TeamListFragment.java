/*
 * Wraps a PullRefreshListPage that loads apiTag's teams, shows each team's logo, name and member
 * count, and opens TeamCardActivity for the tapped team. The page gets its params either at once,
 * as an empty object when mode is not 0, or from onLocation when mode is 0. In that case the
 * fragment registers itself with the shared BaiduLocator after starting it. The listener is
 * removed in onDestroyView, so the locator stops calling back once the view is gone.
 */
package cn.galleno.football.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;

import cn.galleno.football.R;
import cn.galleno.football.adapter.BaseJsonArrayAdapter;
import cn.galleno.football.constant.IntentKeys;
import cn.galleno.football.model.AppSession;
import cn.galleno.football.model.ImageLoader;
import cn.galleno.football.model.LoadingRefreshHandler;
import cn.galleno.football.model.PullRefreshListPage;
import cn.galleno.football.ui.activity.TeamCardActivity;

import com.galleno.android.lib.baidusdk.BaiduLocator;

import lib.android.model.adapter.ViewHolder;
import lib.android.view.pull.PullDownAdapterView;
import lib.android.view.pull.loadmore.AutoLoadMore;
import lib.android.view.pull.loadmore.LoadMoreView;
import lib.android.widget.RequestListenPage;
import lib.common.model.Singletons;
import lib.common.model.json.JSONArray;
import lib.common.model.json.JSONObject;

/**
 * Team list page of the team finder: the teams of apiTag, each row opening the team's card. Mode 0
 * loads once the device's location is known and sends it with the user id; any other mode loads
 * at once with no params.
 */
public class TeamListFragment extends Fragment implements BaiduLocator.LocationCallback {

    private final String apiTag;
    /**
     * 0 loads by the device's location, and any other value loads with no params.
     */
    private final int mode;
    /**
     * Built in initListPage before the locator listener is set, so onLocation finds it created.
     */
    private PullRefreshListPage listPage;

    public TeamListFragment(String apiTag, int mode) {
        this.apiTag = apiTag;
        this.mode = mode;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_notice, container, false);
        // The page must exist before either branch below, since both end up calling setParams on
        // it.
        initListPage(rootView);
        if (mode == 0) {
            BaiduLocator.getInstance().start();
            BaiduLocator.getInstance().setListener(this);
        } else {
            // Modes other than 0 get empty params right away.
            listPage.setParams(new JSONObject());
        }
        return rootView;
    }

    @Override
    public void onDestroyView() {
        // Unregistered with the view, so a later fix does not call setParams on a page whose views
        // are gone.
        BaiduLocator.getInstance().removeListener(this);
        super.onDestroyView();
    }

    private void initListPage(View rootView) {
        ListView listView = (ListView) rootView.findViewById(R.id.lv);
        // The page is given the list, its pull-down wrapper, the refresh view's handler, the auto
        // load-more footer and the no-data view, all taken from this fragment's layout.
        listPage = new PullRefreshListPage((RequestListenPage) rootView.findViewById(R.id.page),
                new PullDownAdapterView(listView), new LoadingRefreshHandler(rootView.findViewById(R.id.refresh_view)),
                new AutoLoadMore((LoadMoreView) rootView.findViewById(R.id.more), listView), listView,
                rootView.findViewById(R.id.no_data)) {

            @Override
            protected String getApiTag() {
                return apiTag;
            }

            // Lists of other users' teams change often and are not cached.
            @Override
            protected String getCacheKey() {
                return null;
            }

            @Override
            protected boolean ifRemoveCacheOnLogout() {
                return true;
            }

            @Override
            protected JSONArray getListFromSuccessData(Object data) {
                return (JSONArray) data;
            }

            @Override
            protected void onItemSelected(JSONObject item) {
                // The row's t_id, read with getInt, goes to the card screen as TEAM_ID.
                startActivity(new Intent(getActivity(), TeamCardActivity.class)
                        .putExtra(IntentKeys.TEAM_ID, item.getInt("t_id")));
            }

            @Override
            protected BaseAdapter createAdapter() {
                return new BaseJsonArrayAdapter() {
                    @Override
                    protected JSONArray getData() {
                        // The adapter reads the page's current list on each call, so newly loaded
                        // rows show without a new adapter.
                        return getListData();
                    }

                    @Override
                    public int getItemViewId(int viewType) {
                        return R.layout.item_team;
                    }

                    @Override
                    protected void display(ViewHolder holder, Object item, int position) {
                        JSONObject team = (JSONObject) item;
                        // The logo URL is read with optString, and the teamlogo drawable is set as
                        // the placeholder for the image view.
                        Singletons.get(ImageLoader.class).getRequest(team.optString("logo_s"))
                                .into(holder.getImageView(R.id.civ_team_logo)).placeholder(R.drawable.teamlogo).commit();
                        holder.getTextView(R.id.tv_team_name).setText(team.getString("full_name"));
                        // The member count is shown with 人 appended, e.g. "12" becomes "12人".
                        holder.getTextView(R.id.tv_member_count).setText(team.getString("member_count") + "人");
                    }
                };
            }
        };
    }

    @Override
    public void onLocation(double latitude, double longitude) {
        // Called again on each new fix, which sets the params again. The user id goes with the
        // position, and longitude is sent as lng and latitude as lat.
        listPage.setParams(new JSONObject().put("u_id", AppSession.getInstance().getUid())
                .put("lng", longitude).put("lat", latitude));
    }
}
