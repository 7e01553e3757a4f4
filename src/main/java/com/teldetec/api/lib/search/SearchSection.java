/*
 * Describes one category of search results: the header, item container and empty view it controls
 * on the page, plus abstract hooks for the item layout, request keys and item binding.
 */
package com.teldetec.api.lib.search;

import android.app.Activity;
import android.view.View;
import android.widget.LinearLayout;

import lib.android.model.adapter.ViewHolder;
import lib.common.model.json.JSONObject;

public abstract class SearchSection {
	private View header;
	private LinearLayout container;
	private View emptyView;

	/**
	 * Views are looked up once here, so the activity's content must already be set. The container
	 * view has to be a LinearLayout or the cast fails.
	 */
	public SearchSection(Activity activity, int headerId, int containerId, int emptyViewId) {
		this.header = activity.findViewById(headerId);
		this.container = (LinearLayout) activity.findViewById(containerId);
		this.emptyView = activity.findViewById(emptyViewId);
	}

	protected abstract String getApiType();

	protected abstract int getItemLayoutId();

	protected abstract int getTypeKey();

	public View getHeader() {
		return header;
	}

	public LinearLayout getContainer() {
		return container;
	}

	public View getEmptyView() {
		return emptyView;
	}

	protected abstract void bindItemView(View itemView, JSONObject item);

	protected abstract void displayItem(ViewHolder holder, JSONObject item, int position);

	protected abstract void onItemClick(JSONObject item);
}
