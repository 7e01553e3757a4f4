/*
 * Applies the same suite binding to paged cached requests. The request object comes from the
 * suite's environment and the cache store from its cache manager. The cache key pairs the API tag
 * with the parameter's string form, and JSON parsing reports errors to this request as its
 * ErrorListener. The page listener goes straight to the paged base class.
 */
package com.galleno.lib.cache;

import com.galleno.lib.core.BaseAppSuite;
import com.galleno.lib.core.JsonResponseParser;
import com.galleno.lib.util.NetworkErrorMessages;

import cn.talrolor.net.publish.client.ErrorListener;
import lib.android.model.request.cache.MainCachePageRequest;
import lib.android.widget.RequestListenPage;
import lib.common.model.cache.CacheDataManager;
import lib.common.model.communication.base.RequestPack;

/**
 * Cached paged data request.
 */
public abstract class CachePageRequest extends MainCachePageRequest implements ErrorListener {

    /** Constructor. */
    public CachePageRequest(RequestListenPage listener) {
        super(listener);
    }

    @Override
    protected RequestPack createRequest() {
        // The TextRequest is an inner class of the environment, so it is created through that
        // environment instance.
        return getComponent().getEnvironment().new TextRequest();
    }

    @Override
    protected CacheDataManager getCacheDataManager() {
        return getComponent().getCacheManager();
    }

    @Override
    protected String getCacheKey() {
        Object param = getRequestParam();
        // A null parameter stays null rather than becoming "null", so parameterless pages share
        // the tag-only key.
        return NetworkErrorMessages.formatPair(getApiTag(), param == null ? null : param.toString());
    }

    @Override
    public Object getBusinessSuccessData(Object input) {
        // A new parser is built on each call, with errors routed back to this request.
        return new JsonResponseParser().setErrorCallback(this).getBusinessSuccessData(input);
    }

    protected abstract BaseAppSuite getComponent();
}
