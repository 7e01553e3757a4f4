package lib.common.model.communication.entity;

import java.util.ArrayList;
import java.util.List;

import lib.common.model.json.JSONArray;
import lib.common.model.json.JSONObject;

/**
 * The guaranteed requests that still wait for a result, each a {"tag", "params"} object as it goes
 * into a batch. Every change hands the whole set to onChange, so that the owner can persist it.
 */
public abstract class MemoryCommunicationCaches {

    private final List<JSONObject> requests = new ArrayList<JSONObject>();

    /**
     * Adds requests read back from a persisted set; they go out with the next batch.
     */
    public synchronized void addRequestsToSend(JSONArray requests) {
        for (int i = 0; i < requests.length(); i++) {
            this.requests.add(requests.getJSONObject(i));
        }
        onChange(toJSONArray());
    }

    public synchronized void add(JSONObject request) {
        requests.add(request);
        onChange(toJSONArray());
    }

    /**
     * Drops the request (the same object that was added) once its result has arrived.
     */
    public synchronized void remove(JSONObject request) {
        if (requests.remove(request)) {
            onChange(toJSONArray());
        }
    }

    /**
     * A copy of the waiting requests, oldest first.
     */
    public synchronized List<JSONObject> getRequestsToSend() {
        return new ArrayList<JSONObject>(requests);
    }

    /**
     * Called with the whole set after each change, under this object's lock.
     */
    protected abstract void onChange(JSONArray requests);

    private JSONArray toJSONArray() {
        JSONArray array = new JSONArray();
        for (JSONObject request : requests) {
            array.put(request);
        }
        return array;
    }
}
