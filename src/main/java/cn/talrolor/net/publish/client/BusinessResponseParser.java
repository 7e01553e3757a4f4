/*
 * Turns a parsed JSON reply into its data value when the return code is 200; for any other code it
 * hands the code and error text to the optional ErrorListener.
 */
package cn.talrolor.net.publish.client;

import cn.talrolor.net.publish.constant.ApiConstants;
import lib.common.model.communication.base.ResponseParser;
import lib.common.model.json.JSONObject;

public class BusinessResponseParser implements ResponseParser {

    private ErrorListener errorListener;

    /**
     * Returns this parser so that setup calls can be chained.
     */
    public BusinessResponseParser setErrorListener(ErrorListener errorListener) {
        this.errorListener = errorListener;
        return this;
    }

    /**
     * 结果代码为 200 时直接返回`data`的值，否则通知错误监听器并返回 null
     */
    @Override
    public Object getBusinessSuccessData(Object result) {
        // The result must be a JSONObject that carries the return code. A 200 reply whose data
        // value comes back null also yields null, which DataResponseHook treats the same as a
        // failure.
        JSONObject jsonObject = (JSONObject) result;

        int retCode = jsonObject.getInt(ApiConstants.KEY_RET_CODE);
        Object data = null;
        switch (retCode) {
            case 200:
                data = jsonObject.get(ApiConstants.KEY_DATA);
                break;
            default:
                if (errorListener != null) {
                    errorListener.onError(retCode, jsonObject.getString(ApiConstants.KEY_ERR));
                }
                break;
        }

        return data;
    }

}
