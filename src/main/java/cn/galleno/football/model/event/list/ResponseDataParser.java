/*
 * Unwraps the response envelope. errno 0 yields the data field; any other errno goes to the
 * optional error listener with the err message, and null is returned.
 */
package cn.galleno.football.model.event.list;

import cn.talrolor.net.publish.client.ErrorListener;

import lib.common.model.communication.base.ResponseParser;
import lib.common.model.json.JSONObject;

public class ResponseDataParser implements ResponseParser {

    private ErrorListener errorListener;

    /**
     * Returns this so it can be chained straight into getBusinessSuccessData, as both base classes
     * do.
     */
    public ResponseDataParser withErrorListener(ErrorListener errorListener) {
        this.errorListener = errorListener;
        return this;
    }

    @Override
    public Object getBusinessSuccessData(Object o) {
        JSONObject responseBody = (JSONObject) o;
        Object data = null;
        int errno = 0;
        if ((errno = responseBody.optInt("errno")) == 0) {
            data = responseBody.get("data");
        } else {
            if (errorListener != null) {
                errorListener.onError(responseBody.optInt("errno"), responseBody.getString("err"));
            }
        }
        return data;
    }

}
