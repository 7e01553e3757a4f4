package cn.galleno.football.ad;

import lib.common.model.communication.base.RequestDataHook;
import lib.common.model.json.JSONObject;

/**
 * A request appended to a BatchRequestPack and not sent yet: the API path, its parameters and the
 * hook that gets the parsed reply.
 */
public class PendingRequest {

    private final String apiTag;
    private final JSONObject params;
    private final RequestDataHook hook;

    public PendingRequest(String apiTag, JSONObject params, RequestDataHook hook) {
        this.apiTag = apiTag;
        this.params = params;
        this.hook = hook;
    }

    public String getApiTag() {
        return apiTag;
    }

    public JSONObject getParams() {
        return params;
    }

    public RequestDataHook getHook() {
        return hook;
    }
}
