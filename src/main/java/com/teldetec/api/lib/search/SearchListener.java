/*
 * Callback that receives each search keyword submitted from a SearchView.
 */
package com.teldetec.api.lib.search;

public interface SearchListener {
	void onSearch(String key);
}
