/*
 * Hooks the hosting screen provides for paged search results: the more-pages state and a loading
 * indicator.
 */
package com.teldetec.api.lib.search;

import lib.common.model.communication.base.RequestLiveListener;

public interface SearchPageHost {
	void setHasMore(boolean hasMore);

	RequestLiveListener getLoadingListener();
}
