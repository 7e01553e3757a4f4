/*
 * Shows a pull-to-refresh, auto-load-more list of football matches from the "match/lists" API,
 * either for one team or, with the "mine" extra, under a personal title. onCreate builds the
 * request parameters from intent extras and wires a PullRefreshListPage to the page, list,
 * refresh, load-more and no-data views. onResume passes those parameters to the page each time the
 * activity resumes. Rows use one of two layouts chosen by match type, and tapping a row opens
 * MatchDetailActivity with that row's match id. Event-bus registration goes through MatchHelper in
 * onCreate and is undone directly on the session's event bus in onDestroy.
 */
package cn.galleno.football.ui.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import cn.galleno.football.R;
import cn.galleno.football.media.MatchHelper;
import cn.galleno.football.constant.IntentKeys;
import cn.galleno.football.model.AppSession;
import cn.galleno.football.model.ImageLoader;
import cn.galleno.football.model.LoadingRefreshHandler;
import cn.galleno.football.model.PullRefreshListPage;

import com.umeng.analytics.MobclickAgent;

import lib.android.model.adapter.JsonArrayAdapter;
import lib.android.model.adapter.ViewHolder;
import lib.android.view.pull.PullDownAdapterView;
import lib.android.view.pull.loadmore.AutoLoadMore;
import lib.android.view.pull.loadmore.LoadMoreView;
import lib.android.widget.RequestListenPage;
import lib.common.entity.CheckedNullPointerException;
import lib.common.model.Singletons;
import lib.common.model.json.JSONArray;
import lib.common.model.json.JSONObject;

public class MatchListActivity extends BaseActivity {
	private PullRefreshListPage listPage;
	private int teamId;
	/**
	 * Built once in onCreate and reused on every onResume; it always holds "type" and holds "t_id"
	 * only for team lists.
	 */
	private JSONObject requestParams;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_match_list);
		MobclickAgent.onEvent(this, "TeamMatchListEvent");
		MatchHelper.registerEventBus(this);
		// Falls back to 0 when the launching intent carries no team id.
		teamId = getIntent().getIntExtra(IntentKeys.TEAM_ID, 0);
		int type = getIntent().getIntExtra(IntentKeys.TYPE, 0);
		// The list type also defaults to 0 when the extra is absent.
		requestParams = new JSONObject().put("type", type);
		// Without the "mine" extra the list is filtered by team
		if (!getIntent().hasExtra(IntentKeys.IS_MINE)) {
			requestParams.put("t_id", teamId);
		} else {
			((TextView)findViewById(R.id.tv_title)).setText("我的足球生涯");
		}
		RequestListenPage page = (RequestListenPage) findViewById(R.id.page);
		ListView listView = (ListView) findViewById(R.id.lv);
		PullDownAdapterView pullDownAdapterView = new PullDownAdapterView(listView);
		LoadingRefreshHandler refreshHandler = new LoadingRefreshHandler(findViewById(R.id.refresh_view));
		AutoLoadMore loadMorePresenter = new AutoLoadMore((LoadMoreView) findViewById(R.id.more), listView);
		// The anonymous subclass supplies the API tag, the caching rules, row parsing, click
		// handling and the row adapter that the generic page needs.
		listPage = new PullRefreshListPage(page, pullDownAdapterView, refreshHandler, loadMorePresenter, listView, findViewById(R.id.no_data)) {

			@Override
			public boolean ifRemoveCacheOnLogout() {
				return false;
			}

			@Override
			public String getApiTag() {
				return "match/lists";
			}

			@Override
			protected void onItemSelected(JSONObject itemData) {
				MatchListActivity.this.startActivity(new Intent(MatchListActivity.this, MatchDetailActivity.class)
						.putExtra(IntentKeys.MATCH_ID, itemData.getString("match_id")));
			}

			@Override
			protected boolean ifRefreshWhenCacheExists(boolean cached) {
				// Returns true regardless of cached.
				return true;
			}

			@Override
			protected JSONArray getListFromSuccessData(Object result_data) {
				// The success payload is cast directly, so it must be a JSONArray or a
				// ClassCastException is thrown here.
				return (JSONArray) result_data;
			}

			@Override
			protected BaseAdapter createAdapter() {
				return new JsonArrayAdapter() {

					@Override
					public long getItemId(int position) {
						// Row ids come from match_id, and because hasStableIds returns true, each
						// loaded match must have a distinct match_id for the ids to stay stable.
						return getListData().getJSONObject(position).optLong("match_id");
					}

					@Override
					public boolean hasStableIds() {
						return true;
					}

					@Override
					public int getItemViewId(int viewType) {
						// View type 0 maps to the single-team layout and 1 to the two-team layout;
						// any other value yields 0.
						switch (viewType) {
						case 0:
							return R.layout.item_match_one;
						case 1:
							return R.layout.item_match_two;
						}
						return 0;
					}

					@Override
					public int getViewTypeCount() {
						return 2;
					}

					@Override
					public int getItemViewType(int position) {
						// Only match_type_id 3 selects the single-team layout (type 0); any other
						// value, such as 2, selects type 1.
						return getListData().getJSONObject(position).optInt("match_type_id") == 3 ? 0 : 1;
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
					protected void display(ViewHolder holder, Object itemData, int position) {
						JSONObject data = (JSONObject) itemData;
						// The layout branch is chosen by the same rule as getItemViewType, so each
						// branch fills only the views that exist in its layout.
						switch (getItemViewType(position)) {
						case 0:
							holder.getTextView(R.id.tv_time).setText(formatMatchTime(data.optLong("match_time")));
							Singletons.get(ImageLoader.class).getRequest(data.getString("logo_s")).into(holder.getImageView(R.id.iv_team_logo))
									.placeholder(R.drawable.teamlogo).fitSize(25, 25).commit();
							// The name is filled only for a logged-in user; if reading the user's
							// info throws CheckedNullPointerException, the session's info handler
							// receives it instead of the row failing.
							if (AppSession.getInstance().isLogined()) {
								try {
									holder.getTextView(R.id.tv_name).setText(
											String.format("%s ", AppSession.getInstance().getClient().getUserInfo().getString("full_name")));
								} catch (CheckedNullPointerException e) {
									AppSession.getInstance().getInfoHandler().handleException(e);
								}
							}
							MatchHelper.setMatchStatus(holder.getTextView(R.id.tv_match_state), data.optInt("state"));
							// setMatchStatus runs first, then state 4 hides the status label
							// entirely.
							if (data.optInt("state") == 4)
								holder.getTextView(R.id.tv_match_state).setVisibility(View.GONE);
							holder.getTextView(R.id.tv_ground).setText(data.getString("court_name"));
							break;
						case 1:
							String eventName = data.optString("event_name");
							// The event row is shown only for a non-empty event_name and is
							// otherwise collapsed with GONE.
							if (eventName != null && eventName.length() > 0) {
								holder.getView(R.id.layout_event).setVisibility(View.VISIBLE);
								holder.getTextView(R.id.tv_event).setText(eventName);
							} else
								holder.getView(R.id.layout_event).setVisibility(View.GONE);
							MatchHelper.setMatchStatus(holder.getTextView(R.id.tv_match_state), data.optInt("state"));
							if (data.optInt("state") == 4)
								holder.getTextView(R.id.tv_match_state).setVisibility(View.GONE);

							// States 1, 2 and 3 all render a grey "VS" with both scores cleared;
							// every other state falls to the default branch and shows the real
							// score.
							switch (data.optInt("state")) {
							case 1:
								holder.getView(R.id.score_bg).setBackgroundResource(R.drawable.bg_gray_f3f3f3);
								holder.getTextView(R.id.tv_score_mid).setText("VS");
								holder.getTextView(R.id.tv_score_mid).setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
								holder.getTextView(R.id.tv_score_mid).setTextColor(Color.parseColor("#c5c5c5"));
								holder.getTextView(R.id.tv_score_left).setText("");
								holder.getTextView(R.id.tv_score_right).setText("");
								break;
							case 2:
								holder.getView(R.id.score_bg).setBackgroundResource(R.drawable.bg_gray_f3f3f3);
								holder.getTextView(R.id.tv_score_mid).setText("VS");
								holder.getTextView(R.id.tv_score_mid).setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
								holder.getTextView(R.id.tv_score_mid).setTextColor(Color.parseColor("#c5c5c5"));
								holder.getTextView(R.id.tv_score_left).setText("");
								holder.getTextView(R.id.tv_score_right).setText("");
								break;
							case 3:
								holder.getView(R.id.score_bg).setBackgroundResource(R.drawable.bg_gray_f3f3f3);
								holder.getTextView(R.id.tv_score_mid).setText("VS");
								holder.getTextView(R.id.tv_score_mid).setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
								holder.getTextView(R.id.tv_score_mid).setTextColor(Color.parseColor("#c5c5c5"));
								holder.getTextView(R.id.tv_score_left).setText("");
								holder.getTextView(R.id.tv_score_right).setText("");
								break;
							default:
								int leftScore = data.optInt("goals_count");
								int rightScore = data.optInt("battle_goals_count");
								// The background follows the left score (goals_count) against the
								// right one: for example, 3 to 1 gives green, 1 to 2 gives orange,
								// and 2 to 2 gives yellow.
								if (leftScore > rightScore)
									holder.getView(R.id.score_bg).setBackgroundResource(R.drawable.bg_green_tab);
								else if (leftScore < rightScore)
									holder.getView(R.id.score_bg).setBackgroundResource(R.drawable.bg_rounded_rectangle_orange);
								else
									holder.getView(R.id.score_bg).setBackgroundResource(R.drawable.bg_yellow_tab);

								// The score texts use the string form of the same fields that were
								// compared as integers above.
								holder.getTextView(R.id.tv_score_left).setText(data.getString("goals_count"));
								holder.getTextView(R.id.tv_score_right).setText(data.getString("battle_goals_count"));
								holder.getTextView(R.id.tv_score_mid).setText("-");
								holder.getTextView(R.id.tv_score_mid).setTextColor(Color.WHITE);
								break;

							}

							holder.getTextView(R.id.tv_team_name_left).setText(data.getString("full_name"));
							holder.getTextView(R.id.tv_team_name_right).setText(data.getString("battle_full_name"));
							// Both logos load asynchronously with the team-logo placeholder at 25
							// by 25, the left one from logo_s and the right one from
							// battle_logo_s.
							Singletons.get(ImageLoader.class).getRequest(data.getString("logo_s"))
									.into(holder.getImageView(R.id.iv_team_logo_left)).placeholder(R.drawable.teamlogo).fitSize(25, 25).commit();
							Singletons.get(ImageLoader.class).getRequest(data.getString("battle_logo_s"))
									.into(holder.getImageView(R.id.iv_team_logo_right)).placeholder(R.drawable.teamlogo).fitSize(25, 25).commit();

							holder.getTextView(R.id.tv_time).setText(formatMatchTime(data.optLong("match_time")));
							holder.getTextView(R.id.tv_ground).setText(data.getString("court_name"));
							break;
						}
					}

					// Timestamp is in seconds
					private String formatMatchTime(long matchTimeSeconds) {
						// Multiplying by 1000 converts seconds to the milliseconds that %t
						// expects, so 1500 seconds becomes 1500000 ms; %< reuses that one argument
						// for month, day, abbreviated weekday and 24-hour time.
						return String.format("%tm月%<te日 %<ta %<tR", matchTimeSeconds * 1000);
					}
				};
			}

			@Override
			protected String getIdKey() {
				return null;
			}
		};

	}

	@Override
	protected void onDestroy() {
		// Unregistering before super.onDestroy balances the MatchHelper registration made in
		// onCreate, so the bus does not keep this finished activity.
		AppSession.getInstance().getEventBus().unregister(this);
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The parameters are handed over on every resume, including the first one right after
		// onCreate, so listPage must already exist at this point.
		listPage.setParams(requestParams);
	}

}
