/*
 * Lists news articles in a pull-to-refresh list with automatic load-more, and opens
 * `NewsDetailActivity` for a tapped item. `initViews` assembles a `PullRefreshListPage` from the
 * request page, pull view, refresh handler, load-more view, list and empty view. Its overrides
 * supply the `article/lists` API tag, the row adapter, caching rules and how to extract the array
 * from the response. The last step of setup gives the page an empty params object.
 */
package cn.galleno.football.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ListView;

import cn.galleno.football.R;
import cn.galleno.football.constant.IntentKeys;
import cn.galleno.football.model.ImageLoader;
import cn.galleno.football.model.LoadingRefreshHandler;
import cn.galleno.football.model.PullRefreshListPage;

import lib.android.model.adapter.JsonArrayAdapter;
import lib.android.model.adapter.ViewHolder;
import lib.android.view.pull.PullDownAdapterView;
import lib.android.view.pull.loadmore.AutoLoadMore;
import lib.android.view.pull.loadmore.LoadMoreView;
import lib.android.widget.RequestListenPage;
import lib.common.model.Singletons;
import lib.common.model.json.JSONArray;
import lib.common.model.json.JSONObject;

public class NewsListActivity extends BaseActivity {

	private PullRefreshListPage listPage;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_news);
		initViews();
	}

	private void initViews() {
		RequestListenPage requestPage = (RequestListenPage) findViewById(R.id.page);
		ListView listView = (ListView) findViewById(R.id.lv);

		PullDownAdapterView pullDownAdapterView = new PullDownAdapterView(listView);
		LoadingRefreshHandler refreshHandler = new LoadingRefreshHandler(findViewById(R.id.refresh_view));
		AutoLoadMore loadMore = new AutoLoadMore((LoadMoreView) findViewById(R.id.more), listView);

		View noDataView = findViewById(R.id.no_data);
		listPage = new PullRefreshListPage(requestPage,pullDownAdapterView, refreshHandler,
				loadMore, listView, noDataView) {
			@Override
			protected void onItemSelected(JSONObject itemData) {
				// Passes `a_id` as a string under `EXTRA_ARTICLE_ID`, which `NewsDetailActivity`
				// reads with `getStringExtra`.
				NewsListActivity.this.startActivity(new Intent(NewsListActivity.this, NewsDetailActivity.class).putExtra(IntentKeys.EXTRA_ARTICLE_ID, itemData.getString("a_id")));
			}

			@Override
			protected String getIdKey() {
				return null;
			}
			@Override
			protected BaseAdapter createAdapter() {

				// The adapter fetches the page's current list data on every call, so it reflects
				// each refresh and load-more.
				return new JsonArrayAdapter() {
					@Override
					protected JSONArray getData() {
						return getListData();
					}

					@Override
					protected void display(ViewHolder holder, Object o, int position) {
						JSONObject itemData = (JSONObject) o;
						// `create_time` is in seconds and is multiplied by 1000 for milliseconds,
						// then formatted as year.month.day. For example, 1500000000 becomes
						// 2017.07.14 in UTC.
						holder.getTextView(R.id.tv_news_time).setText(String.format("%tY.%<tm.%<td", itemData.getLong("create_time")*1000l));
						// The cover image is loaded into an 80×60 fit, with `bg_user` shown until
						// it loads.
						Singletons.get(ImageLoader.class).getRequest(itemData.getString("cover")).
								into(holder.getImageView(R.id.rciv_news_photo)).
								placeholder(R.drawable.bg_user)
								.fitSize(80.0F, 60.0F).commit();
						holder.getTextView(R.id.tv_news_title).setText(itemData.getString("title"));
					}

					@Override
					public long getItemId(int position) {
						// The row id is the article's `a_id`, read with `optLong`.
						return getListData().getJSONObject(position).optLong("a_id");
					}

					@Override
					public int getItemViewId(int viewType) {
						return R.layout.item_news;
					}

					@Override
					public View getItemView(int viewType) {
						return null;
					}
				};
			}
			@Override
			protected boolean ifRefreshWhenCacheExists(boolean cached) {
				// The list is refreshed from the network even when cached data exists.
				return true;
			}
			@Override
			protected boolean ifRemoveCacheOnLogout() {
				// The cached list survives logout.
				return false;
			}
			@Override
			protected String getApiTag() {
				return "article/lists";
			}

			@Override
			protected JSONArray getListFromSuccessData(Object data) {
				// The success data is cast straight to an array, so the response body must already
				// be the article list.
				return (JSONArray) data;
			}
		};
		// An empty params object, so the list request carries no filters.
		listPage.setParams(new JSONObject());
	}
}
