/*
 * Request hook that runs each response through the inherited parser and passes only non-null
 * success data on to the subclass's onBusinessData.
 */
package cn.talrolor.net.publish.client;

import lib.common.model.communication.base.RequestDataHook;

public abstract class DataResponseHook extends BusinessResponseParser implements RequestDataHook {

    /**
     * 只在返回数据结果正确时，回调给上层
     */
    @Override
    public void onResponse(Object result) {
        Object data = getBusinessSuccessData(result);
        if (data != null) {
            onBusinessData(data);
        }
    }

    protected abstract void onBusinessData(Object data);

}
