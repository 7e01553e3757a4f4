package lib.common.model.communication;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

import lib.common.model.communication.base.RequestDataHook;
import lib.common.model.communication.base.RequestLiveListener;
import lib.common.model.communication.base.RequestPack;
import lib.common.model.communication.entity.MemoryCommunicationCaches;
import lib.common.model.json.JSONArray;
import lib.common.model.json.JSONObject;

/**
 * Sends text requests in batches and files one upload at a time, over the transport a subclass
 * supplies in sendText and sendFile. One batch is on its way at a time: the requests of every
 * TextRequest sent meanwhile wait and go out together in the next batch. Guaranteed requests are
 * kept in the cache, persisted on every change, and go out with every batch until a result for
 * them arrives.
 * <p>
 * The batch handed to sendText is the text of a JSON object with the requests in append order:
 * <pre>{"session_id": "&lt;getSessionId()&gt;", "requests": [{"tag": "user/login", "params": {...} or null}, ...]}</pre>
 * processReceivedJson takes the results of that batch, one per request in the same order, each
 * <pre>{"tag": "user/login", "ret_code": 200, "data": ...}  or  {"tag": "user/login", "ret_code": 401, "err": "..."}</pre>
 * Result i goes, as it is, to handleResponseInBackground(tag, result, time) and then to the hook of
 * request i.
 */
public abstract class IntegratedCommunicationClient {

    private final MemoryCommunicationCaches cache = new MemoryCommunicationCaches() {
        @Override
        protected void onChange(JSONArray requests) {
            persistCommunicationCache(requests);
        }
    };
    /**
     * Requests sent while a batch was on its way or before start, in the order they were sent.
     */
    private final List<Request> queue = new LinkedList<Request>();
    private Batch sending;
    private boolean started;

    /**
     * Starts sending; what is queued or cached goes out now if a connection is available.
     */
    public void start() {
        synchronized (this) {
            started = true;
        }
        if (isConnectionAvailable()) {
            sendNextBatch();
        }
    }

    /**
     * Stops sending. The TextRequests still queued are cancelled; a batch already on its way
     * still delivers its results.
     */
    public void stop() {
        List<TextRequest> waiting = new ArrayList<TextRequest>();
        synchronized (this) {
            started = false;
            for (Request request : queue) {
                if (!waiting.contains(request.owner)) {
                    waiting.add(request.owner);
                }
            }
            queue.clear();
        }
        for (TextRequest textRequest : waiting) {
            textRequest.cancel();
        }
    }

    /**
     * The guaranteed requests that wait for a result.
     */
    protected MemoryCommunicationCaches getCache() {
        return cache;
    }

    /**
     * Delivers the results of the batch on its way, result i to request i, and sends the next
     * batch if requests are waiting.
     */
    protected void processReceivedJson(JSONArray results) {
        Batch batch;
        synchronized (this) {
            batch = sending;
            sending = null;
        }
        try {
            long time = System.currentTimeMillis();
            for (int i = 0; i < results.length(); i++) {
                Request request = batch.requests.get(i);
                Object result = results.get(i);
                if (request.entry != null) {
                    cache.remove(request.entry);
                }
                handleResponseInBackground(request.tag, result, time);
                if (request.hook != null && !request.owner.canceled) {
                    request.hook.onResponse(result);
                }
            }
            onReceiveBatch(batch.content, null);
            for (Object target : batch.targets) {
                ((TextRequest) target).finish();
            }
        } finally {
            sendQueued();
        }
    }

    /**
     * Tells the listeners of targets, the TextRequests of a batch given to sendText, that the batch
     * got no usable reply. Its guaranteed requests stay cached for a later batch.
     */
    protected void onConnectionError(Set<Object> targets, Object error) {
        Batch batch = null;
        synchronized (this) {
            if (sending != null && sending.targets == targets) {
                batch = sending;
                sending = null;
            }
        }
        if (batch != null && error instanceof JSONObject) {
            onReceiveBatch(batch.content, (JSONObject) error);
        }
        for (Object target : targets) {
            ((TextRequest) target).fail(error);
        }
        sendQueued();
    }

    private void sendPack(TextRequest textRequest) {
        if (textRequest.guaranteed) {
            for (Request request : textRequest.requests) {
                request.entry = toJSONObject(request.tag, request.params);
                cache.add(request.entry);
            }
        }
        RequestLiveListener listener = textRequest.getRequestLiveListener();
        if (!isConnectionAvailable()) {
            if (listener != null) {
                listener.onNoConnection();
            }
            return;
        }
        if (listener != null) {
            listener.onStartRequest();
        }
        if (textRequest.requests.isEmpty()) {
            textRequest.finish();
            return;
        }
        synchronized (this) {
            queue.addAll(textRequest.requests);
        }
        sendNextBatch();
    }

    private void sendQueued() {
        boolean waiting;
        synchronized (this) {
            waiting = !queue.isEmpty();
        }
        if (waiting) {
            sendNextBatch();
        }
    }

    /**
     * Sends the cached requests that are not queued, then the queued ones, unless a batch is on
     * its way or the client is stopped.
     */
    private void sendNextBatch() {
        Batch batch;
        synchronized (this) {
            if (!started || sending != null) {
                return;
            }
            List<JSONObject> queuedEntries = new ArrayList<JSONObject>();
            for (Request request : queue) {
                if (request.entry != null) {
                    queuedEntries.add(request.entry);
                }
            }
            List<Request> requests = new ArrayList<Request>();
            for (JSONObject entry : cache.getRequestsToSend()) {
                if (!queuedEntries.contains(entry)) {
                    Object params = entry.opt("params");
                    Request request = new Request(null, entry.getString("tag"),
                            params == org.json.JSONObject.NULL ? null : params, null);
                    request.entry = entry;
                    requests.add(request);
                }
            }
            requests.addAll(queue);
            queue.clear();
            if (requests.isEmpty()) {
                return;
            }
            batch = new Batch(requests);
            sending = batch;
        }
        sendText(batch.content.toString(), batch.targets);
    }

    private static JSONObject toJSONObject(String tag, Object params) {
        return new JSONObject().put("tag", tag).put("params", params == null ? org.json.JSONObject.NULL : params);
    }

    /**
     * Sends a batch: content is its JSON text, targets the TextRequests whose requests it carries.
     * Each call must end in processReceivedJson with the results or in onConnectionError with the
     * same targets.
     */
    protected abstract void sendText(String content, Set<Object> targets);

    /**
     * Queues an upload; it ends in the listener's onFinish or onConnectionError.
     */
    protected abstract void sendFile(FileRequestListener requestListener);

    /**
     * Told of each reply to a batch: content is the batch that was sent, error the server's error
     * reply, or null once the results have been delivered.
     */
    protected abstract void onReceiveBatch(JSONObject content, JSONObject error);

    /**
     * Lets a request's params be replaced as it goes into a batch: a non-null return is sent in
     * place of requestData.
     */
    protected abstract Object onRequest(String type, Object requestData);

    /**
     * Receives every result before its hook; timeStamp is when the reply arrived, in ms.
     */
    protected abstract void handleResponseInBackground(String type, Object result, long timeStamp);

    /**
     * Stores the waiting guaranteed requests, called after each change of the set.
     */
    protected abstract void persistCommunicationCache(JSONArray requests);

    /**
     * The session of the user, empty when logged out.
     */
    public abstract String getSessionId();

    protected abstract boolean isConnectionAvailable();

    /**
     * Requests sent together in one batch, created by client.new TextRequest().
     */
    public class TextRequest extends RequestPack {

        private final List<Request> requests = new ArrayList<Request>();
        private boolean guaranteed;
        private volatile boolean canceled;

        /**
         * Keeps the requests of this pack, persisted, until a result for each has arrived: they go
         * out again with later batches, also after a restart (restored into the cache), where only
         * handleResponseInBackground receives their results.
         */
        public TextRequest guaranteed() {
            guaranteed = true;
            return this;
        }

        @Override
        protected void doAppend(String apiTag, Object param, RequestDataHook requestDataHook) {
            requests.add(new Request(this, apiTag, param, requestDataHook));
        }

        @Override
        protected void doSend() {
            sendPack(this);
        }

        /**
         * Takes the requests out of the queue if they have not gone out yet; guaranteed ones stay
         * cached.
         */
        @Override
        protected void doCancel() {
            canceled = true;
            synchronized (IntegratedCommunicationClient.this) {
                queue.removeAll(requests);
            }
        }

        private void finish() {
            if (!canceled && getRequestLiveListener() != null) {
                getRequestLiveListener().onFinish(getIdentifier());
            }
        }

        private void fail(Object error) {
            if (!canceled && getRequestLiveListener() != null) {
                getRequestLiveListener().onConnectionError(error);
            }
        }
    }

    /**
     * One file upload, queued through sendFile; the subclass settles it in onFinish.
     */
    public abstract class FileRequestListener implements RequestLiveListener {

        private volatile boolean canceled;
        private volatile boolean finished;

        /**
         * Queues the upload and tells onStartRequest. With checkConnection true and no connection
         * available, onNoConnection is told instead and nothing is queued.
         */
        public void upload(boolean checkConnection) {
            if (checkConnection && !isConnectionAvailable()) {
                onNoConnection();
                return;
            }
            onStartRequest();
            sendFile(this);
        }

        /**
         * Cancels an upload that has not ended, so that it is not sent if still queued, and tells
         * onCancel.
         */
        public void cancel() {
            if (!finished && !canceled) {
                canceled = true;
                onCancel();
            }
        }

        public boolean isCanceled() {
            return canceled;
        }

        /**
         * The server replied to the upload; result is its reply.
         */
        @Override
        public void onFinish(Object result) {
            finished = true;
        }

        @Override
        public void onConnectionError(Object errorValue) {
            finished = true;
        }
    }

    /**
     * One request: owner is null for a cached request restored without its pack, entry is its
     * cache entry when guaranteed.
     */
    private static class Request {

        private final TextRequest owner;
        private final String tag;
        private final Object params;
        private final RequestDataHook hook;
        private JSONObject entry;

        Request(TextRequest owner, String tag, Object params, RequestDataHook hook) {
            this.owner = owner;
            this.tag = tag;
            this.params = params;
            this.hook = hook;
        }
    }

    /**
     * The requests of a batch on its way, the JSON sent and the TextRequests it serves.
     */
    private class Batch {

        private final List<Request> requests;
        private final JSONObject content;
        private final Set<Object> targets = new LinkedHashSet<Object>();

        Batch(List<Request> requests) {
            this.requests = requests;
            JSONArray items = new JSONArray();
            for (Request request : requests) {
                Object params = onRequest(request.tag, request.params);
                items.put(toJSONObject(request.tag, params != null ? params : request.params));
                if (request.owner != null) {
                    targets.add(request.owner);
                }
            }
            content = new JSONObject().put("session_id", getSessionId()).put("requests", items);
        }
    }
}
