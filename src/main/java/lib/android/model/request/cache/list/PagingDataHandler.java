package lib.android.model.request.cache.list;

import lib.android.entity.enums.DataSource;
import lib.android.entity.enums.RequestState;
import lib.android.model.request.cache.MainCacheRequest;
import lib.android.util.CommonUtils;
import lib.common.model.communication.base.RequestLiveListener;
import lib.common.model.communication.base.RequestPack;
import lib.common.model.json.JSONArray;

/**
 * A cached request for a list loaded page by page. loadPage takes the params and loads the first
 * page, from the cache and then from the server; only the first page is cached. Each request asks
 * for page_limit items: the next page, when the list has a stable order, after the last loaded item
 * (max_id), otherwise as a first page longer by one page. A page with fewer items than asked for is
 * the last.
 */
public abstract class PagingDataHandler extends MainCacheRequest {

    private static final int PAGE_SIZE = 20;

    private PagingParamWrapper paramWrapper;
    private JSONArray listData = new JSONArray();
    private boolean hasMore;
    /**
     * The request on its way, or the last one, asks for a next page.
     */
    private boolean nextPage;
    /**
     * page_limit of the request on its way, or of the last one.
     */
    private int pageLimit;
    /**
     * Hears the request on its way; null when none is.
     */
    private PageListener loading;

    /**
     * Takes the params and loads the first page.
     */
    public void loadPage(PagingParamWrapper paramWrapper) {
        this.paramWrapper = paramWrapper;
        refresh();
    }

    /**
     * Loads the first page again, cancelling the request on its way.
     */
    public void refresh() {
        // A first page on its way is replaced without ending it, so a refresh indicator stays.
        PageListener previous = loading;
        loading = null;
        if (previous != null && previous.nextPage) {
            onLoadEnd(true);
        }
        if (paramWrapper != null) {
            paramWrapper.removeMaxId();
            pageLimit = getPageSize();
            paramWrapper.setPageSize(pageLimit);
            nextPage = false;
            send();
        }
        if (loading == null) {
            onLoadEnd(false);
        }
    }

    /**
     * The items loaded so far.
     */
    public JSONArray getListData() {
        return listData;
    }

    @Override
    public void cancel() {
        PageListener current = loading;
        loading = null;
        super.cancel();
        if (current != null) {
            onLoadEnd(current.nextPage);
        }
    }

    /**
     * Reads a cached first page whose data is the array of its items.
     */
    @Override
    public Object deserializeData(String data) {
        return new JSONArray(data);
    }

    @Override
    protected Object getRequestParam() {
        return paramWrapper == null ? null : paramWrapper.getParam();
    }

    /**
     * Puts the page into the list; only a first page is taken into the cache.
     */
    @Override
    protected boolean onData(Object data, DataSource source) {
        JSONArray items = getListFromSuccessData(data);
        boolean firstPage = source == DataSource.CACHE || !nextPage;
        if (!firstPage && hasStableOrder()) {
            for (int i = 0; i < items.length(); i++) {
                listData.put(items.get(i));
            }
        } else {
            listData = items;
        }
        hasMore = items.length() >= pageLimit;
        setHasMore(hasMore);
        onDataPrepared();
        return firstPage;
    }

    @Override
    protected void sendPack(RequestPack pack, RequestLiveListener listener) {
        loading = new PageListener(listener, nextPage);
        super.sendPack(pack, loading);
    }

    /**
     * How many items a page holds, 20 unless overridden.
     */
    protected int getPageSize() {
        return PAGE_SIZE;
    }

    /**
     * Told after each page whether more pages follow.
     */
    protected void setHasMore(boolean hasMore) {
    }

    /**
     * A request found no network connection.
     */
    protected void onNoConnection() {
    }

    /**
     * A request got no usable reply; errorValue as for RequestLiveListener.onConnectionError.
     */
    protected void onConnectionError(Object errorValue) {
    }

    /**
     * Whether the items come in a stable order, so that a next page can start after the last
     * loaded item.
     */
    protected abstract boolean hasStableOrder();

    /**
     * The items of a page's data.
     */
    protected abstract JSONArray getListFromSuccessData(Object data);

    /**
     * Called on the main thread after the list changed.
     */
    protected abstract void onDataPrepared();

    /**
     * Asks for the next page unless a request is on its way or the last page is loaded; returns
     * whether it did.
     */
    boolean loadNextPage() {
        if (loading != null || !hasMore) {
            return false;
        }
        if (hasStableOrder()) {
            paramWrapper.setMaxIdByTailItem(listData.get(listData.length() - 1));
            pageLimit = getPageSize();
        } else {
            paramWrapper.removeMaxId();
            pageLimit = listData.length() + getPageSize();
        }
        paramWrapper.setPageSize(pageLimit);
        nextPage = true;
        RequestPack pack = createRequest();
        appendRequest(pack);
        sendPack(pack, getSmallLoading());
        return true;
    }

    boolean hasMore() {
        return hasMore;
    }

    /**
     * Called on the main thread when a request has ended, or when refresh sent none.
     */
    void onLoadEnd(boolean nextPage) {
    }

    /**
     * Passes the calls on to the loading listener and ends the request on the main thread.
     */
    private class PageListener implements RequestLiveListener {

        private final RequestLiveListener target;
        private final boolean nextPage;

        PageListener(RequestLiveListener target, boolean nextPage) {
            this.target = target;
            this.nextPage = nextPage;
        }

        @Override
        public void onNoConnection() {
            if (target != null) {
                target.onNoConnection();
            }
            end(RequestState.NoConnection, null);
        }

        @Override
        public void onStartRequest() {
            if (target != null) {
                target.onStartRequest();
            }
        }

        @Override
        public void onConnectionError(Object errorValue) {
            if (target != null) {
                target.onConnectionError(errorValue);
            }
            end(RequestState.Error, errorValue);
        }

        @Override
        public void onFinish(Object successValue) {
            if (target != null) {
                target.onFinish(successValue);
            }
            end(RequestState.Finish, null);
        }

        @Override
        public void onCancel() {
            if (target != null) {
                target.onCancel();
            }
            end(RequestState.Cancel, null);
        }

        private void end(final RequestState state, final Object errorValue) {
            CommonUtils.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (loading != PageListener.this) {
                        return;
                    }
                    loading = null;
                    if (state == RequestState.NoConnection) {
                        PagingDataHandler.this.onNoConnection();
                    } else if (state == RequestState.Error) {
                        PagingDataHandler.this.onConnectionError(errorValue);
                    }
                    onLoadEnd(nextPage);
                }
            });
        }
    }
}
