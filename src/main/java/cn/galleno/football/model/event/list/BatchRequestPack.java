/*
 * Sends queued API calls one after another on a background executor and hands each parsed JSON
 * response to its hook. Each URL is the server URL plus cup/api/ plus the tag. Params go as GET
 * query values, or as multipart text fields when built with multipart true. The live listener
 * hears of no connection, start, finish and connection errors, and a cancel flag set by doCancel
 * stops further work.
 */
package cn.galleno.football.model.event.list;

import cn.galleno.football.ad.PendingRequest;
import cn.galleno.football.model.AppSession;
import cn.galleno.football.model.FootballDataModel;

import java.io.IOException;
import java.util.LinkedList;
import java.util.List;

import lib.android.entity.DefaultExecutor;
import lib.common.model.Singletons;
import lib.common.model.communication.base.RequestDataHook;
import lib.common.model.communication.base.RequestPack;
import lib.common.model.http.HttpResponse;
import lib.common.model.http.Https;
import lib.common.model.http.MultipartForm;
import lib.common.model.json.JSONObject;

public class BatchRequestPack extends RequestPack {

    private boolean multipart = false;

    private List<PendingRequest> pendingRequests;

    /**
     * Volatile because doCancel may set it on another thread while the worker loop reads it.
     */
    private volatile boolean cancelled;

    public BatchRequestPack() {
        this(false);
    }

    public BatchRequestPack(boolean multipart) {
        this.multipart = multipart;
        pendingRequests = new LinkedList<>();
    }

    @Override
    protected void doAppend(String apiTag, Object param, RequestDataHook requestDataHook) {
        // The param is cast to JSONObject, so any other param type throws ClassCastException here.
        pendingRequests.add(new PendingRequest(apiTag, (JSONObject) param, requestDataHook));
    }

    @Override
    protected void doSend() {
        //-------------------------- 先判断网络是否连通，如果不通，提示 begin -----------------------------------//
        if (!AppSession.getInstance().getNetworkConnectionManager().isConnected()) {
            if (getRequestLiveListener() != null) {
                getRequestLiveListener().onNoConnection();
            }
            return;
        }
        //-------------------------- 先判断网络是否连通，如果不通，提示 end -----------------------------------//

        if (getRequestLiveListener() != null) {
            getRequestLiveListener().onStartRequest();
        }

        Singletons.get(DefaultExecutor.class).execute(new Runnable() {

            @Override
            public void run() {
                try {
                    // Requests run in append order. A failed or cancelled one returns from run,
                    // which also skips onFinish, so onFinish fires only when every request
                    // succeeded and none was cancelled.
                    for (PendingRequest pendingRequest : pendingRequests) {
                        String url = FootballDataModel.getServerUrl() + "cup/api/" + pendingRequest.getApiTag();
                        // Every request carries _os=1, written into its own params object.
                        pendingRequest.getParams().put("_os", 1);
                        if (multipart) {
                            MultipartForm form = new MultipartForm(url, "utf-8", null);
                            JSONObject param = pendingRequest.getParams();
                            // Each parameter is sent as a text field using its optString value.
                            for (String key : param.keySet()) {
                                form.addText(key, param.optString(key));
                            }
                            if (!handleResponse(pendingRequest, form.getResponse())) {
                                return;
                            }
                        } else {
                            if (!handleResponse(pendingRequest, Https.get(url, pendingRequest.getParams().getBackedMap()))) {
                                return;
                            }
                        }
                    }
                    if (getRequestLiveListener() != null) {
                        getRequestLiveListener().onFinish(getIdentifier());
                    }
                } catch (Exception e) {
                    AppSession.getInstance().getInfoHandler().handleException(e);
                    if (getRequestLiveListener() != null) {
                        getRequestLiveListener().onConnectionError(e);
                    }
                }
            }

        });
    }

    private boolean handleResponse(PendingRequest pendingRequest,
                                   HttpResponse httpResponse) throws IOException {
        // Returns true only for a successful response with no cancel. Once cancelled, it neither
        // calls the hook nor reports errors. The flag is read again for the result, so a cancel
        // arriving mid-handling still stops the loop.
        boolean ifSuccess = httpResponse.isSuccess();
        if (!cancelled) {
            if (ifSuccess) {
                String responseText = httpResponse.getString("utf-8");
                AppSession.getInstance().getInfoHandler().debug(getClass(), "receive text: " + responseText);
                JSONObject responseBody = new JSONObject(responseText);
                pendingRequest.getHook().onResponse(responseBody);
            } else {
                if (getRequestLiveListener() != null) {
                    // An HTTP failure is reported with the response's connection and ends the
                    // batch.
                    getRequestLiveListener().onConnectionError(httpResponse.getConnection());
                }
            }
            AppSession.getInstance().getInfoHandler().debug(getClass(),
                    String.format("elapsed time: %sms (%s %s)", httpResponse.getElapsedTimeMillis(),
                            pendingRequest.getApiTag(), pendingRequest.getParams()));
        }
        return !cancelled && ifSuccess;
    }

    @Override
    protected void doCancel() {
        cancelled = true;
    }

}
