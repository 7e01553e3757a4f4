/*
 * Binds a cached request to the app suite that getComponent returns. It takes the request object
 * from the suite's environment and the cache store from the suite's cache manager. It builds the
 * cache key from the API tag and the request parameter, and parses responses with a JSON parser
 * that reports errors back to this request.
 */
package com.galleno.lib.cache;

import com.galleno.lib.core.BaseAppSuite;
import com.galleno.lib.core.JsonResponseParser;
import com.galleno.lib.util.NetworkErrorMessages;

import cn.talrolor.net.publish.client.ErrorListener;
import lib.android.model.request.cache.MainCacheRequest;
import lib.common.model.cache.CacheDataManager;
import lib.common.model.communication.base.RequestPack;

public abstract class AbstractCacheRequest extends MainCacheRequest implements ErrorListener {

    @Override
    protected RequestPack createRequest() {
        return getComponent().getEnvironment().new TextRequest();
    }

    @Override
    protected CacheDataManager getCacheDataManager() {
        return getComponent().getCacheManager();
    }

    @Override
    protected String getCacheKey() {
        Object param = getRequestParam();
        // A null parameter is passed to formatPair as null, not as the string "null", so a request
        // with no parameter is keyed by its tag alone.
        return NetworkErrorMessages.formatPair(getApiTag(), param == null ? null : param.toString());
    }

    @Override
    public Object getBusinessSuccessData(Object input) {
        // Each call builds a fresh parser with this request as its error callback.
        return new JsonResponseParser().setErrorCallback(this).getBusinessSuccessData(input);
    }

    protected abstract BaseAppSuite getComponent();
}
