package lib.android.model.request.cache;

import lib.android.entity.enums.DataSource;
import lib.android.util.CommonUtils;
import lib.common.model.cache.CacheDataHook;
import lib.common.model.cache.CacheDataManager;
import lib.common.model.communication.base.RequestDataHook;
import lib.common.model.communication.base.RequestPack;
import lib.common.model.communication.base.ResponseParser;

/**
 * A cached request that goes along with a main request: appended to it (or preposed, before it),
 * it is answered from the cache when the main request is sent and from the server in the main
 * request's batch, in the same way as the main request.
 */
public abstract class SubCacheRequest implements CacheDataHook, ResponseParser {

    private MainCacheRequest mainRequest;

    protected abstract String getApiTag();

    protected abstract Object getRequestParam();

    /**
     * Receives the data, on the main thread: first the cached data, then the server's. Returns
     * whether the data was taken; server data taken is saved to the cache.
     */
    protected abstract boolean onData(Object data, DataSource source);

    /**
     * Whether the cached data belongs to the user and goes on logout.
     */
    protected abstract boolean ifRemoveCacheOnLogout();

    /**
     * The key of the cached data, "tag@param"; null keeps the data out of the cache.
     */
    protected String getCacheKey() {
        return String.format("%s@%s", getApiTag(), getRequestParam());
    }

    /**
     * The cache of the main request.
     */
    protected CacheDataManager getCacheDataManager() {
        return mainRequest.getCacheDataManager();
    }

    /**
     * Receives the data read from the cache.
     */
    @Override
    public void onDataLoaded(boolean isNetworkData, Object data) {
        onData(data, isNetworkData ? DataSource.SERVER : DataSource.CACHE);
    }

    @Override
    public void onNoData() {
    }

    void setMainRequest(MainCacheRequest mainRequest) {
        this.mainRequest = mainRequest;
    }

    void loadCache() {
        String key = getCacheKey();
        if (key != null) {
            getCacheDataManager().getData(key, this);
        }
    }

    void appendTo(RequestPack pack) {
        final String key = getCacheKey();
        final int generation = mainRequest.getGeneration();
        pack.append(getApiTag(), getRequestParam(), new RequestDataHook() {
            @Override
            public void onResponse(final Object result) {
                CommonUtils.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (generation == mainRequest.getGeneration()) {
                            onServerResult(result, key);
                        }
                    }
                });
            }
        });
    }

    private void onServerResult(Object result, String key) {
        Object data = getBusinessSuccessData(result);
        if (data != null && onData(data, DataSource.SERVER) && key != null) {
            getCacheDataManager().saveCache(key, data, ifRemoveCacheOnLogout());
        }
    }
}
