/*
 * Publishes local files and text to a server over signed multipart HTTP requests, and keeps a
 * persisted record of pending file publishes so they can resume after a restart. Publishes are
 * grouped under a "fileType/ownerId" key. Each file becomes a [path, state, index] entry in
 * pendingPublishes, and gets a PublishFileListener registered in activeListeners under the same
 * key. Uploads go through a single lazily started Tache, and the replies mark entries uploaded or
 * failed. restoreState loads the clock offset, cached requests and pending publishes, and the
 * server clock offset feeds both request signing and relative-time formatting.
 */
package cn.talrolor.net.publish.client;

import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executor;

import cn.talrolor.net.publish.constant.ApiConstants;
import lib.common.entity.InfoHandler;
import lib.common.model.communication.IntegratedCommunicationClient;
import lib.common.model.http.CustomRequest;
import lib.common.model.http.HttpResponse;
import lib.common.model.http.MultipartForm;
import lib.common.model.json.JSONArray;
import lib.common.model.json.JSONObject;
import lib.common.model.task.Tache;
import lib.common.util.StringUtil;

public abstract class FilePublishClient extends IntegratedCommunicationClient implements CustomRequest {

    /**
     * Negative local error codes, kept apart from server return codes. Codes -1 and -2 arise
     * before an entry is stored, so onPublishFailed skips saving for them; -3 marks a stored entry
     * failed and is saved.
     */
    private static final int ERROR_FILE_NOT_FOUND = -1;
    private static final int ERROR_NOT_LOGGED_IN = -2;
    private static final int ERROR_FILE_MISSING_RETRY = -3;
    /**
     * Storage keys start with this class's simple name, so every subclass reads and writes the
     * same keys.
     */
    private static final String CACHE_KEY = FilePublishClient.class.getSimpleName() + ".communication.cache";
    private static final String PUBLISH_KEY = FilePublishClient.class.getSimpleName() + ".publish";
    private static final String TIMESTAMP_OFFSET_KEY = FilePublishClient.class.getSimpleName() + ".timestamp.offset";

    /**
     * Milliseconds to add to the local clock to get server time; set by syncServerTime and
     * restored in restoreState.
     */
    private long timeOffset;
    /**
     * Created on the first sendFile and cleared by stopUploadTask.
     */
    private Tache<PublishFileListener> uploadTask;
    /**
     * Maps each publish key to its array of [path, state, index] entries. It stays null until
     * resumePendingPublishes loads it, which the public methods trigger first when needed.
     */
    private JSONObject pendingPublishes;
    /**
     * Listeners per publish key, so a failure can cancel every upload still open for that key;
     * guarded by the client lock.
     */
    private Map<String, Set<PublishFileListener>> activeListeners;

    {
        activeListeners = new HashMap<String, Set<PublishFileListener>>();
    }

    /**
     * Loads the clock offset from the non-user store, puts any cached text requests back into the
     * send queue, then reloads and resumes pending publishes.
     */
    public void restoreState() {
        String offsetStr = loadString(false, TIMESTAMP_OFFSET_KEY);
        if (offsetStr != null) {
            timeOffset = Long.parseLong(offsetStr);
        }

        String cache = loadString(true, CACHE_KEY);
        if (cache != null) {
            getCache().addRequestsToSend(new JSONArray(cache));
        }

        resumePendingPublishes();
    }

    /**
     * Exits the running upload task and drops it, so the next sendFile builds and starts a fresh
     * one; an interrupt while exiting is only logged.
     */
    public void stopUploadTask() {
        if (this.uploadTask != null) {
            try {
                this.uploadTask.exit(true);
            } catch (InterruptedException e) {
                getLogger().handleException(e);
            }
            this.uploadTask = null;
        }
    }

    /**
     * Takes a time in seconds and describes its age against server time. For example, a time 150 s
     * old gives an offset of 150000 ms, which is at least 60000 and under 3600000, so the result
     * is "2分钟前".
     */
    public String formatRelativeTime(long time) {
        time *= 1000;

        long offset = System.currentTimeMillis() + timeOffset - time;

        // Anything under a minute, including a future time with a negative offset, is "刚刚".
        // Exactly 24 hours still counts in hours, and more than one day but less than three counts
        // in days. Anything older prints the date as year-month-day via %tF.
        return offset < 60000
                ? "刚刚"
                : offset < 3600000
                ? (offset / 60000) + "分钟前"
                : offset <= 24 * 3600000
                ? (offset / 3600000) + "小时前"
                : offset > 24 * 3600000 && offset < 3 * 24 * 3600000
                ? (offset / 86400000) + "天前"
                : String.format("%tF", time);
    }

    public long getServerTime() {
        return System.currentTimeMillis() + this.timeOffset;
    }

    /**
     * Looks up the entries stored for this type and owner, loading the saved publishes first if
     * they were never read.
     */
    public JSONArray getPendingFiles(int fileType, int ownerId) {
        String key = buildPublishKey(fileType, ownerId);
        if (pendingPublishes == null) {
            resumePendingPublishes();
        }
        return pendingPublishes.optJSONArray(key);
    }

    /**
     * Indexes the files from 1.
     */
    public boolean publishFiles(int fileType, int ownerId, File... files) {
        return publishFilesFrom(fileType, ownerId, 1, files);
    }

    /**
     * Requires a login. It stores the new entries under the key, replacing any earlier list for
     * that key, saves them, then starts one upload per file. Returns false when not logged in or
     * when any file is missing.
     */
    public boolean publishFilesFrom(int fileType, int ownerId, int startIndex, File... files) {
        String key = buildPublishKey(fileType, ownerId);
        if (isLoggedIn()) {
            JSONArray readyToSave = new JSONArray();
            List<PublishFileListener> listeners = new ArrayList<PublishFileListener>();
            for (int i = 0; i < files.length; i++) {
                File file = files[i];
                // Entry layout is [path, state, index], and state starts at 0.
                JSONArray fileEntry = new JSONArray().put(file.getAbsolutePath()).put(0).put(i + startIndex);
                // A missing file stops the whole call before anything is stored. onPublishFailed
                // cancels every listener registered under the key, including those built for
                // earlier files in this loop, and skips saving for this code.
                if (!file.exists()) {
                    onPublishFailed(key, fileType, ownerId, fileEntry, ERROR_FILE_NOT_FOUND, "file not exists!");
                    return false;
                }
                readyToSave.put(fileEntry);

                // Constructing the listener registers it in activeListeners right away.
                PublishFileListener listener = new PublishFileListener(key, fileType, ownerId, fileEntry, i + startIndex);
                listeners.add(listener);
            }

            // The saved map is loaded before writing, so earlier keys are kept when it is saved
            // again.
            if (pendingPublishes == null) {
                resumePendingPublishes();
            }
            // The put and the save happen under the client lock, which onFinish and
            // onPublishFailed also hold while they change and save entries.
            synchronized (this) {
                pendingPublishes.put(key, readyToSave);
                savePendingPublishes();
            }
            // Uploads start only after the entries are saved, so a restart in between resumes them
            // from storage.
            for (PublishFileListener listener : listeners) {
                listener.upload(true);
            }

            return true;
        }

        onPublishFailed(key, fileType, ownerId, null, ERROR_NOT_LOGGED_IN, "must login first");
        return false;
    }

    /**
     * Rebuilds pendingPublishes from storage and restarts the entries still at state 0. Keys with
     * nothing left in progress are dropped, and the map is saved once if any key was dropped.
     */
    private void resumePendingPublishes() {
        String savedPublishesStr = loadString(true, PUBLISH_KEY);
        pendingPublishes = savedPublishesStr == null ? new JSONObject() : new JSONObject(savedPublishesStr);

        Iterator<String> keys = pendingPublishes.keys();

        boolean requiresSaving = false;

        while (keys.hasNext()) {
            String key = keys.next();
            JSONArray jsonArray = pendingPublishes.getJSONArray(key);
            boolean inProgress = false;
            // Entries are walked in order: uploaded ones are skipped, a pending one is restarted,
            // and the first failed entry ends the walk for this key. A key with only uploaded
            // entries, or whose first non-uploaded entry has failed, leaves inProgress false and
            // is removed.
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONArray fileEntry = jsonArray.getJSONArray(i);
                int state = fileEntry.getInt(1);
                if (state == 0) {

                    File file = new File(fileEntry.getString(0));

                    // Keys are built as "fileType/ownerId", so for example "3/42" splits into type
                    // 3 and owner 42.
                    String[] split = key.split("/");
                    int fileType = Integer.parseInt(split[0]);
                    int ownerId = Integer.parseInt(split[1]);
                    // A file that has gone since it was saved fails the key with code -3. That
                    // also cancels the listeners already resumed for this key, marks the entry
                    // failed and saves; the key is kept and its remaining entries are not visited.
                    if (!file.isFile()) {
                        onPublishFailed(key, fileType, ownerId, fileEntry, ERROR_FILE_MISSING_RETRY, "file not exists!");
                        inProgress = true;
                        break;
                    }

                    // Resumed entries keep their stored index; entries stored without one are
                    // indexed from 1, the same way publishFiles indexes them.
                    PublishFileListener listener = new PublishFileListener(key, fileType, ownerId, fileEntry,
                            fileEntry.length() > 2 ? fileEntry.getInt(2) : i + 1);
                    listener.upload(true);
                    inProgress = true;
                } else if (state == ApiConstants.STATE_FAILED) {
                    break;
                }
            }

            if (!inProgress) {
                keys.remove();
                requiresSaving = true;
            }
        }

        if (requiresSaving) {
            savePendingPublishes();
        }
    }

    private String buildPublishKey(int fileType, int ownerId) {
        return String.format("%s/%s", fileType, ownerId);
    }

    /**
     * Marks the entry failed when one is given, logs, cancels and forgets every listener under the
     * key, then reports to onUploadError before the conditional save.
     */
    private synchronized void onPublishFailed(String key, int fileType, int ownerId,
                                 JSONArray fileEntry, int error, String errorStr) {
        String fileName = null;
        if (fileEntry != null) {
            fileEntry.put(1, ApiConstants.STATE_FAILED);
            fileName = fileEntry.getString(0);
        }
        getLogger().error(
                getClass(),
                String.format("publish failed: %s%nfile: %s%ncode: %s%nmessage: %s",
                        key, fileName, error, errorStr));
        Set<PublishFileListener> listeners = activeListeners.remove(key);
        if (listeners != null) {
            for (PublishFileListener listener : listeners) {
                listener.cancel();
            }
        }

        onUploadError(fileType, ownerId, fileName, error, errorStr);

        if (error != ERROR_FILE_NOT_FOUND && error != ERROR_NOT_LOGGED_IN) {
            savePendingPublishes();
        }
    }

    /**
     * Removes the stored entries for the key, saving only when something was removed.
     */
    public void cancelPublish(int fileType, int ownerId) {
        String key = buildPublishKey(fileType, ownerId);
        if (pendingPublishes == null) {
            resumePendingPublishes();
        }
        Object removed = this.pendingPublishes.remove(key);
        if (removed != null) {
            savePendingPublishes();
        }
    }

    /**
     * Writes the whole map to the user store; does nothing before the map is loaded.
     */
    private void savePendingPublishes() {
        if (pendingPublishes != null) {
            saveString(true, PUBLISH_KEY, pendingPublishes.toString());
        }
    }

    // for sending text
    @Override
    protected void onReceiveBatch(JSONObject content, JSONObject error) {
        // do nothing
    }

    /**
     * Posts the text as a multipart form on the executor and routes the reply by its return code.
     * An HTTP failure or an exception reports a connection error for the targets.
     */
    @Override
    protected void sendText(final String content, final Set<Object> targets) {
        getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                try {
                    getLogger().debug(getClass(), "send text: " + content);
                    MultipartForm form = createMultipartForm(getBaseUrl());
                    form.addText(ApiConstants.TYPE_TEXT, content);

                    HttpResponse response = form.getResponse();

                    if (response.isSuccess()) {
                        String result = response.getString(ApiConstants.CHARSET_UTF8);
                        getLogger().debug(getClass(), "receive text: " + result);

                        JSONObject obj = new JSONObject(result);

                        int retCode = obj.getInt(ApiConstants.KEY_RET_CODE);

                        switch (retCode) {
                            // On an invalid session the targets get the error before the
                            // session-expired hook runs.
                            case ApiConstants.CODE_SESSION_INVALID:
                                onConnectionError(targets, obj);
                                onSessionExpired();
                                break;

                            // Re-signing needs the corrected offset, so the clock is synced before
                            // the same content is sent again as a new executor job.
                            case ApiConstants.CODE_SIGNATURE_RETRY:
                                syncServerTime(obj);
                                sendText(content, targets);
                                break;

                            case 200:
                                processReceivedJson(obj.getJSONArray(ApiConstants.KEY_DATA));
                                break;

                            // Any other code is logged with its error text and reported to the
                            // targets.
                            default:
                                getLogger().error(getClass(),
                                        String.format("return code: %s(%s)",
                                                retCode, obj.getString(ApiConstants.KEY_ERR)));
                                onConnectionError(targets, obj);
                                break;
                        }
                    } else {
                        onConnectionError(targets, response.getConnection());
                    }
                    getLogger().debug(getClass(), "elapsed time: " + response.getElapsedTimeMillis());
                } catch (Exception e) {
                    onConnectionError(targets, e);
                    getLogger().handleException(e);
                }
            }
        });
    }

    /**
     * Takes the server's timestamp in seconds from the reply data and stores its difference from
     * the local clock, then saves it to the non-user store. For example, 1000 s against a local
     * 999500 ms gives an offset of 500 ms.
     */
    private void syncServerTime(JSONObject responseObj) {
        getLogger().error(getClass(), "signature auth failed.");

        JSONObject data = responseObj.getJSONObject(ApiConstants.KEY_DATA);
        timeOffset = data.getLong("timestamp") * 1000 - System.currentTimeMillis();

        saveString(false, TIMESTAMP_OFFSET_KEY, String.valueOf(timeOffset));
    }

    /**
     * Routes the form's connection through this client's customize, so every form carries the
     * client headers and the signature.
     */
    private MultipartForm createMultipartForm(String url) throws IOException {
        return new MultipartForm(url, ApiConstants.CHARSET_UTF8, null) {

            @Override
            public void customize(HttpURLConnection connection) {
                FilePublishClient.this.customize(connection);
            }

        };
    }

    /**
     * Adds client, app key and timestamp headers, plus a signature made by passing app key,
     * timestamp and secret to StringUtil.encrypt with the algorithm name MD5. The timestamp is
     * server time in seconds, so it reflects what syncServerTime learned. Any failure is logged,
     * and the request goes out without the remaining headers.
     */
    @Override
    public void customize(HttpURLConnection connection) {
        try {
            connection.addRequestProperty(ApiConstants.HEADER_CLIENT_VERSION, getClientVersion());
            connection.addRequestProperty(ApiConstants.HEADER_CLIENT_OS_VERSION, getClientOsVersion());
            connection.addRequestProperty(ApiConstants.HEADER_CLIENT_BRAND, getClientBrand());
            connection.addRequestProperty(ApiConstants.HEADER_APP_KEY, getAppKey());

            long timeStamp = (System.currentTimeMillis() + timeOffset) / 1000;
            connection.addRequestProperty(ApiConstants.HEADER_TIMESTAMP, String.valueOf(timeStamp));

            connection.addRequestProperty(
                    ApiConstants.HEADER_SIGN,
                    StringUtil.encrypt(getAppKey() + timeStamp + getAppSecret(), ApiConstants.CHARSET_UTF8, "MD5"));

        } catch (Exception e) {
            getLogger().handleException(e);
        }
    }

    /**
     * Creates and starts the upload task once, re-checking inside the lock so concurrent callers
     * do not create two, then enters the listener into it. The listener must be a
     * PublishFileListener. A subclass may supply the task through createUploadTask; otherwise a
     * default task uploads each entered listener.
     */
    @Override
    protected void sendFile(final FileRequestListener requestListener) {
        if (uploadTask == null) {
            synchronized (this) {
                if (uploadTask == null) {
                    // The dummy is only the task's initial input; like every listener it registers
                    // in activeListeners, here under a null key.
                    final PublishFileListener dummy = new PublishFileListener(null, 0, 0, null, 0);
                    uploadTask = createUploadTask(dummy);
                    if (uploadTask == null) {
                        uploadTask = new Tache<PublishFileListener>(dummy, 0) {

                            @Override
                            protected void process(PublishFileListener input) {
                                uploadFile(input);
                            }

                            protected void uploadFile(PublishFileListener listener) {

                                // Canceled listeners, such as those cancelled by onPublishFailed,
                                // are skipped without any request.
                                if (!listener.isCanceled()) {
                                    // Session, type, index and owner travel as query parameters;
                                    // the index is the file's position in its publish.
                                    String url = String.format("%s?service=upload&session_id=%s&type=%s&indice=%s&owner_id=%s",
                                            getBaseUrl(), getSessionId(), listener.getFileType(), listener.getIndex(), listener.getOwnerId()
                                    );
                                    getLogger().debug(getClass(), "upload file: " + url);
                                    try {
                                        MultipartForm form = createMultipartForm(url);
                                        File input = listener.getFile();

                                        // Bytes from the subclass, when given, are sent under the
                                        // file's name; null means the file itself is attached.
                                        byte[] rawData = readFileBytes(listener.getFileType(), listener.getIndex(), input);
                                        if (rawData != null) {
                                            form.addBytes(ApiConstants.TYPE_FILE, rawData, input.getName());
                                        } else {
                                            form.addFile(ApiConstants.TYPE_FILE, input);
                                        }

                                        HttpResponse response = form.getResponse();

                                        if (response.isSuccess()) {
                                            String result = response.getString(ApiConstants.CHARSET_UTF8);
                                            getLogger().debug(getClass(), "upload file result: " + result);

                                            JSONObject obj = new JSONObject(result);

                                            int retCode = obj.getInt(ApiConstants.KEY_RET_CODE);

                                            if (retCode == ApiConstants.CODE_SIGNATURE_RETRY) {
                                                syncServerTime(obj);
                                                // Re-queues this listener after
                                                // adopting the server clock; a 300 reply does not
                                                // finish the listener.
                                                sendFile(listener);
                                            } else {
                                                // Any other code goes to onFinish, which marks the
                                                // entry uploaded on 200 and fails the key otherwise.
                                                listener.onFinish(obj);
                                            }
                                        } else {
                                            listener.onConnectionError(response.getConnection());
                                        }
                                        getLogger().debug(getClass(), "elapsed time: " + response.getElapsedTimeMillis());
                                    } catch (Exception e) {
                                        getLogger().handleException(e);
                                        listener.onConnectionError(e);
                                    }
                                }
                            }

                        };
                    }
                    getExecutor().execute(uploadTask);
                }
            }
        }
        try {

            // An interrupt while queuing is reported to the listener as a connection error.
            this.uploadTask.enter((PublishFileListener) requestListener);
        } catch (InterruptedException e) {
            getLogger().handleException(e);
            requestListener.onConnectionError(e);
        }
    }

    @Override
    protected Object onRequest(String type, Object requestData) {
        return null;
    }

    /**
     * Only 200 replies reach onResponseData; other codes are logged and dropped.
     */
    @Override
    protected void handleResponseInBackground(String type, Object result, long timeStamp) {
        JSONObject jsonObject = (JSONObject) result;
        int retCode = jsonObject.getInt(ApiConstants.KEY_RET_CODE);
        if (retCode == 200) {
            onResponseData(type, jsonObject.get(ApiConstants.KEY_DATA));
        } else {
            String msg = jsonObject.getString(ApiConstants.KEY_ERR);
            getLogger().error(getClass(), String.format("%s response error: %s(%s)", type, retCode, msg));
        }
    }

    /**
     * Saved under CACHE_KEY in the user store, which restoreState reads back.
     */
    @Override
    protected void persistCommunicationCache(JSONArray requests) {
        saveString(true, CACHE_KEY, requests.toString());
    }

    protected abstract String loadString(boolean user, String key);

    /**
     * May return null to use the built-in upload task.
     */
    protected abstract Tache<PublishFileListener> createUploadTask(PublishFileListener dummyListener);

    protected abstract void onUploadError(int fileType, int ownerId, String fileName, int error, String errorStr);

    protected abstract void onResponseData(String type, Object data);

    protected abstract void saveString(boolean user, String key, String content);

    public abstract byte[] readFileBytes(int fileType, int postition, File input) throws Exception;

    protected abstract void onFilePublished(int fileType, int ownerId);

    protected abstract String getClientVersion();

    protected abstract String getClientOsVersion();

    protected abstract String getClientBrand();

    protected abstract Executor getExecutor();

    protected abstract String getBaseUrl();

    protected abstract String getAppKey();

    protected abstract String getAppSecret();

    protected abstract void onSessionExpired();

    public abstract InfoHandler getLogger();

    protected abstract boolean isLoggedIn();

    /**
     * Upload request for one file of a publish. It holds its key and its stored entry, so replies
     * can update the entry and find the other files of the same publish.
     */
    public class PublishFileListener extends FileRequestListener {

        private String key;
        private int fileType;
        private int ownerId;
        private JSONArray fileEntry;
        private int index;

        private PublishFileListener(String key, int fileType, int ownerId, JSONArray fileEntry, int index) {
            this.key = key;
            this.fileType = fileType;
            this.ownerId = ownerId;
            this.fileEntry = fileEntry;
            this.index = index;
            // Registration happens under the client lock, which onPublishFailed and onFinish also
            // hold.
            synchronized (FilePublishClient.this) {
                Set<PublishFileListener> keyListeners = activeListeners.get(key);
                if (keyListeners == null) {
                    keyListeners = new HashSet<PublishFileListener>();
                    activeListeners.put(key, keyListeners);
                }
                keyListeners.add(this);
            }
        }

        public int getFileType() {
            return fileType;
        }

        public int getOwnerId() {
            return ownerId;
        }

        public int getIndex() {
            return index;
        }

        /**
         * Reads the path from the entry on each call.
         */
        public File getFile() {
            return new File(fileEntry.getString(0));
        }

        @Override
        public void onStartRequest() {
        }

        /**
         * Runs under the client lock. On 200 the entry is marked uploaded, and once every entry
         * under the key is uploaded the publish is reported, its listeners are forgotten and the
         * map is saved; any other code fails the whole key.
         */
        @Override
        public void onFinish(Object result) {
            super.onFinish(result);

            synchronized (FilePublishClient.this) {
                JSONObject jsonObject = (JSONObject) result;
                int retCode = jsonObject.getInt(ApiConstants.KEY_RET_CODE);
                if (retCode == 200) {
                    fileEntry.put(1, ApiConstants.STATE_UPLOADED);
                    JSONArray fileEntries = pendingPublishes.optJSONArray(key);
                    // The key may be gone, as after cancelPublish; then nothing is reported and
                    // only the save runs.
                    if (fileEntries != null) {
                        for (int i = 0; i < fileEntries.length(); i++) {
                            JSONArray jsonArray = fileEntries.getJSONArray(i);
                            // Returns early without saving while another file of the publish is
                            // not yet uploaded, so this entry's mark reaches storage only when a
                            // later save runs.
                            if (jsonArray.getInt(1) != ApiConstants.STATE_UPLOADED) {
                                return;
                            }
                        }
                        getLogger().debug(getClass(), "publish succeeded: " + key);
                        onFilePublished(fileType, ownerId);
                        activeListeners.remove(key);
                    }
                    savePendingPublishes();
                } else {
                    String msg = jsonObject.getString(ApiConstants.KEY_ERR);
                    onPublishFailed(key, fileType, ownerId, fileEntry, retCode, msg);
                }
            }
        }

        @Override
        public void onNoConnection() {
        }

        @Override
        public void onCancel() {
        }
    }

}
