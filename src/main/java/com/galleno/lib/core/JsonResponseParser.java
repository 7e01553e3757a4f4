/*
 * Extracts the business payload from a JSON reply. A ret_code of 200 yields the "data" value; any
 * other code yields null and passes the code and the "err" text to the error listener, if one was
 * set. The response must be a JSONObject, or the cast throws.
 */
package com.galleno.lib.core;

import lib.common.model.communication.base.ResponseParser;
import lib.common.model.json.JSONObject;

import cn.talrolor.net.publish.client.ErrorListener;

public class JsonResponseParser implements ResponseParser
{
    private ErrorListener errorCallback;

    public JsonResponseParser setErrorCallback(ErrorListener callback)
    {
        errorCallback = callback;
        return this;
    }

    //成功为200，返回data,其余返回null
    @Override
    public Object getBusinessSuccessData(Object response)
    {
        Object json = null;

        JSONObject data = (JSONObject) response;
        // Example: ret_code 401 calls onError(401, err) and returns null, so no data is
        // dispatched.
        int ret_code = data.getInt("ret_code");
        switch (ret_code) {
            case 200:
                json = data.get("data");
                break;
            default:
                if (errorCallback != null)
                    errorCallback.onError(ret_code, data.getString("err"));
                break;
        }
        return json;
    }
}
