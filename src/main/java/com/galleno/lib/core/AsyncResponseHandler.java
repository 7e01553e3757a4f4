/*
 * Delivers server replies on the UI thread. onResponse keeps the raw reply and posts this
 * Runnable; run passes it to ResponseDispatcher unless the bound activity is already finishing.
 * The constructor registers the handler as its own error listener, so non-200 codes reach onError,
 * which does nothing unless a subclass overrides it.
 */
package com.galleno.lib.core;

import android.app.Activity;

import lib.android.util.CommonUtils;

import cn.talrolor.net.publish.client.ErrorListener;

public abstract class AsyncResponseHandler extends ResponseDispatcher implements ErrorListener, Runnable{
    private Object response;
    private Activity activity;

    public AsyncResponseHandler()
    {
        setErrorCallback(this);
    }


    @Override
    public void onResponse(Object response)
    {
        this.response = response;
        CommonUtils.runOnUiThread(this);
    }

    /**
     * Ties the handler to the screen that sent the request: a response arriving after the screen
     * finished is dropped.
     */
    public AsyncResponseHandler bindTo(Activity activity)
    {
        this.activity = activity;
        return this;
    }

    @Override
    public void onError(int ret_code, String msg)
    {
    }

    @Override
    public void run() {
        if (activity == null || !activity.isFinishing())
            super.onResponse(response);
        // Cleared after delivery, so the handler does not keep the reply alive.
        response = null;

    }

}
