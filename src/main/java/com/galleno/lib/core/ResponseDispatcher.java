/*
 * Parses each reply and passes only non-null payloads to handleBusinessData, so error codes never
 * reach subclasses.
 */
package com.galleno.lib.core;

import lib.common.model.communication.base.RequestDataHook;

public abstract class ResponseDispatcher extends JsonResponseParser implements RequestDataHook
{
    @Override
    public void onResponse(Object response)
    {
        Object data = getBusinessSuccessData(response);
        if (data != null)
            handleBusinessData(data);
    }

    protected abstract void handleBusinessData(Object data);

}
