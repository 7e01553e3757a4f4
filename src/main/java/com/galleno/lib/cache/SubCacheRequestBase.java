/*
 * Gives sub cache requests JSON parsing and a cache key built from the API tag and the parameter's
 * string form, using one parser for each request instance.
 */
package com.galleno.lib.cache;

import com.galleno.lib.core.JsonResponseParser;
import com.galleno.lib.util.NetworkErrorMessages;

import cn.talrolor.net.publish.client.ErrorListener;
import lib.android.model.request.cache.SubCacheRequest;
import lib.common.model.communication.base.ResponseParser;

/**
 * Sub cache request that parses its business data with the JSON response parser.
 */
public abstract class SubCacheRequestBase extends SubCacheRequest implements ErrorListener {

    /**
     * This parser is created during field initialization, before any subclass constructor body
     * runs, and is reused for every response.
     */
    private ResponseParser parser = new JsonResponseParser().setErrorCallback(this);

    @Override
    public Object getBusinessSuccessData(Object input) {
        return parser.getBusinessSuccessData(input);
    }

    @Override
    protected String getCacheKey() {
        Object param = getRequestParam();
        // A null parameter is kept as null when the key is formatted.
        return NetworkErrorMessages.formatPair(getApiTag(), param == null ? null : param.toString());
    }
}
