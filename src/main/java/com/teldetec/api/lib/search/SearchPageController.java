/*
 * Runs keyword searches against the common/search API in two modes. bindSearch shows a summary in
 * which each key of the response object becomes a SearchSection, and that key's first items are
 * inflated into the section's container. bindResults shows one section's full results in a paged
 * list. It restarts the search with the keyword remembered by the last bindSearch query, so that
 * query should run on the same controller first. Paging errors are passed to this class's own
 * onError.
 */
package com.teldetec.api.lib.search;

import android.app.Activity;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ListView;

import lib.android.model.adapter.JsonArrayAdapter;
import lib.android.model.adapter.ViewHolder;
import lib.android.widget.RequestListenPage;
import lib.common.model.communication.base.RequestLiveListener;
import lib.common.model.json.JSONArray;
import lib.common.model.json.JSONObject;

import com.galleno.lib.core.AsyncResponseHandler;
import com.galleno.lib.core.BaseAppSuite;
import com.teldetec.api.lib.paging.ParamPagingListView;

import cn.talrolor.net.publish.client.ErrorListener;

public abstract class SearchPageController implements ErrorListener {
	/**
	 * The last keyword searched through bindSearch; bindResults refills the search box with it.
	 */
	private String keyword;

	// limit 为 0 时代表只显示一条结果
	public void bindSearch(final Activity activity, SearchView search, final RequestListenPage page, final int limit) {
		search.setOnSearchListener(new SearchListener() {
			@Override
			public void onSearch(final String key) {
				keyword = key;
				getSuite().getEnvironment()
						.new TextRequest()
						.append("common/search", new JSONObject().put("key", key),
								new AsyncResponseHandler() {
									@Override
									protected void handleBusinessData(Object data) {
										boolean hasResult = false;
										JSONObject response = (JSONObject) data;
										JSONArray array;
										// Inside this handler, key is a response section name, not
										// the search term; createSection maps it to that section's
										// views.
										for (String key : response.keySet()) {
											array = response.getJSONArray(key);
											final SearchSection section = createSection(activity, key);
											if (array.length() > 0) {
												hasResult = true;
												section.getHeader().setVisibility(View.VISIBLE);
												section.getContainer().setVisibility(View.VISIBLE);
												// At most limit + 1 items are inflated because the
												// loop runs while i <= limit. With limit 3 and 5
												// results, rows 0 to 3 appear and the empty view is
												// visible, since 5 is not below 3. With 2 results,
												// both rows appear and the empty view is hidden.
												section.getEmptyView().setVisibility(array.length() < limit ? View.GONE : View.VISIBLE);
												// Rows left from a previous search are removed
												// before the new ones are added.
												section.getContainer().removeAllViews();
												View item;
												for (int i = 0; i < array.length() && i <= limit; i++) {
													item = activity.getLayoutInflater()
															.inflate(section.getItemLayoutId(),
																	section.getContainer(), false);
													section.getContainer().addView(item);
													// json is final for each iteration, so each click
													// listener reports its own item.
													final JSONObject json = array.getJSONObject(i);
													section.bindItemView(item, json);
													item.setOnClickListener(new View.OnClickListener() {
														@Override
														public void onClick(View v) {
															section.onItemClick(json);
														}
													});
												}
											} else {
												section.getHeader().setVisibility(View.GONE);
												section.getContainer().setVisibility(View.GONE);
												section.getEmptyView().setVisibility(View.GONE);
											}
										}
										// The message appears only when no section had any item,
										// which includes a response with no keys.
										if (!hasResult) {
											page.showMessage("没有搜索到符合条件的数据");
										}
									}
								})
						.send(page);
			}
		});
	}

	// 搜索结果
	public void bindResults(final String key, final Activity activity, SearchView search, RequestListenPage page, ListView list, final SearchPageHost host) {
		// key selects both the section's views and the response array that getListFromSuccessData
		// reads.
		final SearchSection section = createSection(activity, key);

		final ParamPagingListView ppl = new ParamPagingListView(page, list) {
			@Override
			public boolean ifRemoveCacheOnLogout() {
				return false;
			}

			@Override
			public String getCacheKey() {
				return null;
			}

			@Override
			public void onError(int code, String message) {
				SearchPageController.this.onError(code, message);
			}

			@Override
			public String getApiTag() {
				return "common/search";
			}

			@Override
			protected void onItemSelected(JSONObject item) {
				section.onItemClick(item);
			}

			@Override
			protected boolean ifRefreshWhenCacheExists(boolean cached) {
				return true;
			}

			@Override
			protected JSONArray getListFromSuccessData(Object data) {
				return ((JSONObject) data).getJSONArray(key);
			}

			@Override
			protected BaseAdapter createAdapter() {
				return new JsonArrayAdapter() {
					@Override
					public long getItemId(int position) {
						return 0;
					}

					@Override
					public int getItemViewId(int viewType) {
						return section.getItemLayoutId();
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
					protected void display(ViewHolder holder, Object item, int position) {
						section.displayItem(holder, (JSONObject) item, position);
					}
				};
			}

			@Override
			protected void setHasMore(boolean hasMore) {
				host.setHasMore(hasMore);
			}

			@Override
			protected RequestLiveListener getSmallLoading() {
				return host.getLoadingListener();
			}

			@Override
			protected String getIdKey() {
				// The section's api type serves as the field name that identifies items in the
				// paged list.
				return section.getApiType();
			}

			@Override
			protected BaseAppSuite getApiClient() {
				return getSuite();
			}
		};
		search.setOnSearchListener(new SearchListener() {
			@Override
			public void onSearch(String key) {
				// Each search resets the paging params to the section's type key and the new
				// keyword.
				ppl.setParams(new JSONObject().put("type", section.getTypeKey()).put("key", key));
			}
		});
		// The listener above is registered before clickSearch, so a search fired from here is not
		// dropped by SearchView's check for a missing listener. The history list is hidden in a
		// posted runnable, after the view has processed its queue.
		search.getSearchHandler().setSearchText(keyword);
		search.post(new Runnable() {
			@Override
			public void run() {
				search.getSearchHandler().showList(false);
			}
		});
		search.getSearchHandler().clickSearch();
	}

	protected abstract BaseAppSuite getSuite();

	protected abstract SearchSection createSection(Activity activity, String key);
}
