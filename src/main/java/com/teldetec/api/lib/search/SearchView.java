/*
 * A search-box widget that hands an EditText and a history list to a SearchHandler, which stores
 * history in the suite's shared preferences. The handler's callbacks show or hide the history
 * list, refresh its adapter and forward each search to the listener set with setOnSearchListener.
 * Clicks on a history row or on the clear-history view are routed back to the handler.
 */
package com.teldetec.api.lib.search;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ListView;

import java.util.List;

import lib.android.model.adapter.ListAdapter;
import lib.android.model.adapter.ViewHolder;
import lib.android.view.SearchHandler;

import com.galleno.lib.core.BaseAppSuite;

public abstract class SearchView extends FrameLayout implements View.OnClickListener, AdapterView.OnItemClickListener {
	private SearchListener searchListener;
	private SearchHandler searchHandler;

	public SearchView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// getLayoutId and the other id hooks run inside this constructor, before subclass field
		// initializers, so they must not depend on subclass fields.
		LayoutInflater.from(context).inflate(getLayoutId(), SearchView.this, true);
		final EditText editText = (EditText) findViewById(getSearchEditTextId());
		ListView historyList = (ListView) findViewById(getHistoryListViewId());
		historyList.setOnItemClickListener(this);
		final ListAdapter historyAdapter = new ListAdapter() {
			@Override
			protected void display(ViewHolder holder, Object item, int position) {
				bindHistoryItem(holder, (String) item, position);
			}

			@Override
			protected List<String> getData() {
				// searchHandler is read only when the list asks for data. It is assigned below,
				// before the adapter is attached, so it is set by then.
				return searchHandler.getTempList();
			}

			protected void bindHistoryItem(ViewHolder holder, String item, int position) {
				holder.getTextView(getHistoryItemTextViewId()).setText(item);
			}

			@Override
			public int getItemViewId(int viewType) {
				return getHistoryItemLayoutId();
			}

			@Override
			public View getItemView(int viewType) {
				return null;
			}

			@Override
			public long getItemId(int position) {
				return position;
			}
		};
		findViewById(getClearHistoryId()).setOnClickListener(this);
		// The context must be an Activity because it is cast here for the handler.
		searchHandler = new SearchHandler(editText, getSuite().getSharedPreferences(), true, (Activity) context) {
			@Override
			public void showList(boolean listShow) {
				historyList.setVisibility(listShow ? View.VISIBLE : View.GONE);
			}

			@Override
			protected void onSearch(String key) {
				// When no listener is set, searches are silently dropped.
				if (searchListener != null) {
					searchListener.onSearch(key);
				}
			}

			@Override
			protected void onListContentChange() {
				historyAdapter.notifyDataSetChanged();
			}
		};
		historyList.setAdapter(historyAdapter);
	}

	protected abstract BaseAppSuite getSuite();

	protected abstract int getHistoryItemTextViewId();

	protected abstract int getHistoryItemLayoutId();

	protected abstract int getHistoryListViewId();

	protected abstract int getClearHistoryId();

	protected abstract int getSearchEditTextId();

	protected abstract int getLayoutId();

	public void setOnSearchListener(SearchListener listener) {
		this.searchListener = listener;
	}

	public SearchHandler getSearchHandler() {
		return searchHandler;
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == getClearHistoryId()) {
			searchHandler.clearList();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// position is used as an index into the handler's temporary list, the same list the
		// adapter displays.
		searchHandler.clickListItem(position);
	}
}
