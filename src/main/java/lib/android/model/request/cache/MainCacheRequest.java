package lib.android.model.request.cache;

import java.util.ArrayList;
import java.util.List;

import lib.android.entity.enums.DataSource;
import lib.android.util.CommonUtils;
import lib.common.model.cache.CacheDataHook;
import lib.common.model.cache.CacheDataManager;
import lib.common.model.communication.base.RequestDataHook;
import lib.common.model.communication.base.RequestLiveListener;
import lib.common.model.communication.base.RequestPack;
import lib.common.model.communication.base.ResponseParser;

/**
 * A request answered first from the cache, then from the server. send() hands the data cached
 * under getCacheKey() to onData with DataSource.CACHE, then sends the request with its
 * sub-requests in one pack from createRequest(); the server's business data reaches onData with
 * DataSource.SERVER on the main thread and, when taken, replaces the cached data. The pack reports
 * to getSmallLoading() when cached data was taken, to getPageLoading() otherwise.
 */
public abstract class MainCacheRequest implements CacheDataHook, ResponseParser {

    private final List<SubCacheRequest> preposedRequests = new ArrayList<SubCacheRequest>();
    private final List<SubCacheRequest> appendedRequests = new ArrayList<SubCacheRequest>();
    /**
     * Grows with each cancel: results of requests appended before it are dropped.
     */
    private int generation;
    private boolean cacheTaken;
    private RequestPack sending;

    /**
     * Adds a request that goes after this one, in the same batch.
     */
    public void appendSubCacheRequest(SubCacheRequest request) {
        request.setMainRequest(this);
        appendedRequests.add(request);
    }

    /**
     * Adds a request that goes before this one, in the same batch, so that its data arrives first.
     */
    public void preposeSubCacheRequest(SubCacheRequest request) {
        request.setMainRequest(this);
        preposedRequests.add(request);
    }

    /**
     * Cancels the pack on its way, answers from the cache, then asks the server if
     * ifRefreshWhenCacheExists agrees. Called on the main thread.
     */
    public void send() {
        cancel();
        boolean cached = loadCache();
        if (ifRefreshWhenCacheExists(cached)) {
            RequestPack pack = createRequest();
            batchAppendTo(pack);
            sendPack(pack, cached ? getSmallLoading() : getPageLoading());
        }
    }

    /**
     * Appends this request and its sub-requests to a pack that the caller sends; their data is
     * handled as that of send().
     */
    public void batchAppendTo(RequestPack pack) {
        for (SubCacheRequest request : preposedRequests) {
            request.appendTo(pack);
        }
        appendRequest(pack);
        for (SubCacheRequest request : appendedRequests) {
            request.appendTo(pack);
        }
    }

    /**
     * Cancels the pack sent by send(), if it is on its way, and drops the results still to come
     * of the requests appended so far.
     */
    public void cancel() {
        generation++;
        RequestPack pack = sending;
        sending = null;
        if (pack != null) {
            pack.cancel();
        }
    }

    /**
     * Receives the data read from the cache.
     */
    @Override
    public void onDataLoaded(boolean isNetworkData, Object data) {
        cacheTaken = onData(data, isNetworkData ? DataSource.SERVER : DataSource.CACHE);
    }

    /**
     * Called when nothing is cached under the key.
     */
    @Override
    public void onNoData() {
    }

    /**
     * Receives a business error of the server's reply (see getBusinessSuccessData) and hands it to
     * onRequestError.
     */
    public void onError(int code, String message) {
        onRequestError(code, message);
    }

    protected void onRequestError(int code, String message) {
    }

    /**
     * Whether to ask the server after the cache was read; cached tells whether cached data was
     * taken.
     */
    protected boolean ifRefreshWhenCacheExists(boolean cached) {
        return true;
    }

    /**
     * The key of the cached data, "tag@param"; null keeps the data out of the cache.
     */
    protected String getCacheKey() {
        return String.format("%s@%s", getApiTag(), getRequestParam());
    }

    /**
     * Appends this request alone to the pack.
     */
    protected void appendRequest(RequestPack pack) {
        final String key = getCacheKey();
        final int requestGeneration = generation;
        pack.append(getApiTag(), getRequestParam(), new RequestDataHook() {
            @Override
            public void onResponse(final Object result) {
                CommonUtils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (requestGeneration == generation) {
                            onServerResult(result, key);
                        }
                    }
                });
            }
        });
    }

    /**
     * Sends the pack to the listener, as the pack that cancel() cancels until it ends.
     */
    protected void sendPack(final RequestPack pack, final RequestLiveListener listener) {
        sending = pack;
        pack.send(new RequestLiveListener() {
            @Override
            public void onNoConnection() {
                end();
                if (listener != null) {
                    listener.onNoConnection();
                }
            }

            @Override
            public void onStartRequest() {
                if (listener != null) {
                    listener.onStartRequest();
                }
            }

            @Override
            public void onConnectionError(Object errorValue) {
                end();
                if (listener != null) {
                    listener.onConnectionError(errorValue);
                }
            }

            @Override
            public void onFinish(Object successValue) {
                end();
                if (listener != null) {
                    listener.onFinish(successValue);
                }
            }

            @Override
            public void onCancel() {
                if (listener != null) {
                    listener.onCancel();
                }
            }

            private void end() {
                CommonUtils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (sending == pack) {
                            sending = null;
                        }
                    }
                });
            }
        });
    }

    int getGeneration() {
        return generation;
    }

    /**
     * Reads the cache of the sub-requests and of this request, in batch order; returns whether
     * this request's cached data was taken.
     */
    private boolean loadCache() {
        for (SubCacheRequest request : preposedRequests) {
            request.loadCache();
        }
        cacheTaken = false;
        String key = getCacheKey();
        if (key != null) {
            getCacheDataManager().getData(key, this);
        }
        for (SubCacheRequest request : appendedRequests) {
            request.loadCache();
        }
        return cacheTaken;
    }

    private void onServerResult(Object result, String key) {
        Object data = getBusinessSuccessData(result);
        if (data != null && onData(data, DataSource.SERVER) && key != null) {
            getCacheDataManager().saveCache(key, data, ifRemoveCacheOnLogout());
        }
    }

    protected abstract String getApiTag();

    protected abstract Object getRequestParam();

    /**
     * Receives the data, on the main thread: first the cached data, then the server's. Returns
     * whether the data was taken: cached data taken spares the page loading, server data taken is
     * saved to the cache.
     */
    protected abstract boolean onData(Object data, DataSource source);

    /**
     * Whether the cached data belongs to the user and goes on logout.
     */
    protected abstract boolean ifRemoveCacheOnLogout();

    protected abstract RequestPack createRequest();

    protected abstract CacheDataManager getCacheDataManager();

    /**
     * Hears the server request when no cached data was shown; may be null.
     */
    protected abstract RequestLiveListener getPageLoading();

    /**
     * Hears the server request while cached data is shown; may be null.
     */
    protected abstract RequestLiveListener getSmallLoading();
}
