/*
 * Shows a pull-to-refresh, auto-loading member list fetched from the API named by apiTag. In mode
 * 0 the fragment starts the Baidu locator and loads only when onLocation supplies coordinates,
 * sending the user id with them. Any other mode loads at once with empty parameters. The anonymous
 * PullRefreshListPage stores each successful response in members, which the adapter reads for
 * display and the click handler indexes to open a member card. The location listener is removed in
 * onDestroyView.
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
import cn.galleno.football.media.MatchHelper;
import cn.galleno.football.model.AppSession;
import cn.galleno.football.model.ImageLoader;
import cn.galleno.football.model.LoadingRefreshHandler;
import cn.galleno.football.model.PullRefreshListPage;
import cn.galleno.football.ui.activity.MemberCardActivity;

import com.galleno.android.lib.baidusdk.BaiduLocator;

import lib.android.model.adapter.ViewHolder;
import lib.android.view.pull.PullDownAdapterView;
import lib.android.view.pull.loadmore.AutoLoadMore;
import lib.android.view.pull.loadmore.LoadMoreView;
import lib.android.widget.RequestListenPage;
import lib.common.model.Singletons;
import lib.common.model.json.JSONArray;
import lib.common.model.json.JSONObject;

public class MemberListFragment extends Fragment implements BaiduLocator.LocationCallback {

	private String apiTag;
	/**
	 * 0 selects the location-based load; any other value loads without parameters.
	 */
	private int mode;
	private PullRefreshListPage listPage;
	private View rootView;
	
	/**
	 * Replaced by each successful response and shared by the adapter and the click handler.
	 */
	private JSONArray members;
	
	public MemberListFragment(String apiTag, int mode) {
		this.apiTag = apiTag;
		this.mode = mode;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public void onDestroyView() {
		// Detaches before the view goes away, so a late location fix does not reach this
		// fragment's listPage.
		BaiduLocator.getInstance().removeListener(this);
		super.onDestroyView();
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflated without a parent; the returned view becomes the fragment's root.
		rootView = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_notice,
				null, false);
		initListPage();
		
		// mode 0 loads the list once the location is known
		if (mode == 0) {
			BaiduLocator.getInstance().start();
			BaiduLocator.getInstance().setListener(this);
		} else {
			listPage.setParams(new JSONObject());
		}
		return rootView;
	}
	
	private void initListPage() {
		RequestListenPage page = (RequestListenPage) rootView.findViewById(R.id.page);
		ListView listView = (ListView) rootView.findViewById(R.id.lv);
		PullDownAdapterView pullView = new PullDownAdapterView(listView);
		LoadingRefreshHandler refreshHandler = new LoadingRefreshHandler(rootView
				.findViewById(R.id.refresh_view));
		AutoLoadMore loadMoreHandler = new AutoLoadMore((LoadMoreView)rootView
				.findViewById(R.id.more), listView);
		View noDataView = rootView.findViewById(R.id.no_data);

		listPage = new PullRefreshListPage(page, pullView, refreshHandler,
				loadMoreHandler, listView, noDataView) {

			@Override
			protected String getCacheKey() {
				return null;
			}

			@Override
			protected boolean canClickPosition(int position) {
				// A click opens the member card for the u_id at that position in members and then
				// defers to the base class's decision.
				startActivity(new Intent(getActivity(),MemberCardActivity.class).putExtra(IntentKeys.USER_ID, members.getJSONObject(position).getInt("u_id")));
				return super.canClickPosition(position);
			}

			@Override
			protected void onItemSelected(JSONObject params) {

			}

			@Override
			protected BaseAdapter createAdapter() {
				return new BaseJsonArrayAdapter() {

					@Override
					protected JSONArray getData() {
						// The adapter holds no copy; it always reads the current members array.
						return members;
					}

					@Override
					protected void display(ViewHolder holder, Object jsonObject,
							int position) {
						JSONObject member = (JSONObject) jsonObject;
						
						Singletons.get(ImageLoader.class).getRequest(member.getString("face_s")).into(holder.getImageView(R.id.civ_head)).placeholder(R.drawable.face_default).commit();
						
						holder.getTextView(R.id.tv_member_name).setText(member.getString("nick"));
						holder.getTextView(R.id.tv_member_team).setText(member.getString("full_name"));
						// Members with an empty position name get no badge, and the position view
						// is hidden.
						if (member.getString("field_position").length()>0)
							MatchHelper.setGroupBadge(holder.getTextView(R.id.tv_member_position), member.getInt("field_position_id"), member.getString("field_position"));
						else
							holder.getView(R.id.tv_member_position).setVisibility(View.GONE);
						
						// Each matching trait is followed by " | "; for two matches the text is
						// "老乡 | 相同职业 | ".
						StringBuilder sb = new StringBuilder();
						if (member.getInt("same_town") == 1)
							sb.append("老乡").append(" | ");
						if (member.getInt("same_job") == 1)
							sb.append("相同职业").append(" | ");
						if (member.getInt("same_boots") == 1)
							sb.append("同款战靴").append(" | ");
						if (sb.length() > 0) {
							// Deleting at length - 2 removes the final separator bar, and the
							// spaces on either side of it remain.
							sb.deleteCharAt(sb.length() - 2);
							holder.getTextView(R.id.tv_member_same).setText(sb.toString());
						} else 
							holder.getTextView(R.id.tv_member_same).setText("");
					}

					@Override
					public int getItemViewId(int viewType) {
						return R.layout.item_member;
					}
				};
			}

			@Override
			protected boolean ifRefreshWhenCacheExists(boolean cached) {
				return true;
			}

			@Override
			protected JSONArray getListFromSuccessData(Object data) {
				// The response is saved before being returned so the adapter and the click handler
				// index the same array.
				members = (JSONArray) data;
				return members;
			}

			@Override
			protected String getApiTag() {
				return apiTag;
			}

			@Override
			protected boolean ifRemoveCacheOnLogout() {
				return true;
			}
		};

	}

	@Override
	public void onLocation(double latitude, double longitude) {
		// Each location callback replaces the request parameters with the user id, longitude and
		// latitude.
		listPage.setParams(new JSONObject().put("u_id", AppSession.getInstance().getUid()).put("lng", longitude).put("lat", latitude));
	}

}
