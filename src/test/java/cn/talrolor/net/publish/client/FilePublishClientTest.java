package cn.talrolor.net.publish.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Deque;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedDeque;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import lib.common.entity.InfoHandler;
import lib.common.model.communication.base.RequestLiveListener;
import lib.common.model.json.JSONArray;
import lib.common.model.json.JSONObject;
import lib.common.model.task.Tache;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Text batches and uploads through FilePublishClient against a loopback server speaking the wire
 * format of IntegratedCommunicationClient.
 */
public class FilePublishClientTest {

    private static final String CACHE_KEY = "FilePublishClient.communication.cache";

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private final BlockingQueue<String> events = new LinkedBlockingQueue<>();
    private final BlockingQueue<String> received = new LinkedBlockingQueue<>();
    /** Envelope codes for the next text posts; 200 when empty. */
    private final Deque<Integer> envelopes = new ConcurrentLinkedDeque<>();
    private final Map<String, String> store = new ConcurrentHashMap<>();
    private final CountDownLatch uploadGate = new CountDownLatch(1);
    private final ExecutorService executor = Executors.newCachedThreadPool();
    private HttpServer server;
    private String base;

    @Before
    public void startServer() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            String query = exchange.getRequestURI().getQuery();
            String timestamp = exchange.getRequestHeaders().getFirst("LC-Timestamp");
            String answer;
            if (query != null) {
                received.add("upload " + query + " " + body.contains("filename=\"a.jpg\"")
                        + " " + body.contains("\u0001\u0002\u0003"));
                try {
                    uploadGate.await(5, TimeUnit.SECONDS);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
                answer = "{\"ret_code\":200,\"data\":{}}";
            } else {
                int start = body.indexOf("name=\"text\"\r\n\r\n") + 15;
                String text = body.substring(start, body.indexOf("\r\n--", start));
                received.add(text + " ts=" + timestamp);
                Integer code = envelopes.poll();
                answer = code == null ? "{\"ret_code\":200,\"data\":" + results(new JSONObject(text)) + "}"
                        : code == 300 ? "{\"ret_code\":300,\"data\":{\"timestamp\":2000000000}}"
                        : "{\"ret_code\":" + code + ",\"err\":\"session expired\"}";
            }
            byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        });
        server.setExecutor(executor);
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort() + "/api";
    }

    /** Echoes each request's params as its data; tags under fail/ get error 401. */
    private static JSONArray results(JSONObject batch) {
        JSONArray requests = batch.getJSONArray("requests");
        JSONArray results = new JSONArray();
        for (int i = 0; i < requests.length(); i++) {
            JSONObject request = requests.getJSONObject(i);
            String tag = request.getString("tag");
            JSONObject params = request.optJSONObject("params");
            results.put(tag.startsWith("fail/")
                    ? new JSONObject().put("tag", tag).put("ret_code", 401).put("err", "bad")
                    : new JSONObject().put("tag", tag).put("ret_code", 200)
                            .put("data", params == null ? new JSONObject() : params));
        }
        return results;
    }

    @After
    public void stop() {
        executor.shutdownNow();
        server.stop(0);
    }

    @Test
    public void batchGoesOutOnceAndEachResultReachesItsHook() throws Exception {
        TestClient client = new TestClient();
        client.start();
        DataResponseHook failing = hook("second");
        failing.setErrorListener((code, message) -> events.add("onError " + code + " " + message));
        client.new TextRequest()
                .append("user/information", new JSONObject().put("user_number", "u1"), hook("first"))
                .append("fail/show", null, failing)
                .send(listener());

        assertEquals("{\"session_id\":\"sid\",\"requests\":[{\"tag\":\"user/information\",\"params\":{\"user_number\":\"u1\"}},"
                + "{\"tag\":\"fail/show\",\"params\":null}]}", nextReceived().split(" ")[0]);
        assertEquals("start", next());
        assertEquals("data user/information {\"user_number\":\"u1\"}", next());
        assertEquals("first {\"user_number\":\"u1\"}", next());
        assertEquals("onError 401 bad", next());
        assertEquals("finish", next());

        client.connected = false;
        client.new TextRequest().append("user/profile", null, hook("third")).send(listener());
        assertEquals("noConnection", next());
        assertNull(received.poll(200, TimeUnit.MILLISECONDS));
    }

    @Test
    public void signatureRetryAdoptsServerClockAndSessionExpiryReportsError() throws Exception {
        TestClient client = new TestClient();
        client.start();
        envelopes.add(300);
        client.new TextRequest().append("team/show", null, hook("first")).send(listener());

        long firstStamp = Long.parseLong(nextReceived().split(" ts=")[1]);
        long resentStamp = Long.parseLong(nextReceived().split(" ts=")[1]);
        assertTrue(Math.abs(firstStamp - System.currentTimeMillis() / 1000) < 5);
        assertTrue(Math.abs(resentStamp - 2000000000L) < 5);
        assertEquals("start", next());
        assertEquals("data team/show {}", next());
        assertEquals("first {}", next());
        assertEquals("finish", next());

        envelopes.add(303);
        client.new TextRequest().append("team/show", null, hook("second")).send(listener());
        assertEquals("start", next());
        assertEquals("error {\"ret_code\":303,\"err\":\"session expired\"}", next());
        assertEquals("expired", next());
    }

    @Test
    public void guaranteedRequestLeftUnsentGoesOutAfterRestore() throws Exception {
        TestClient offline = new TestClient();
        offline.connected = false;
        offline.start();
        offline.new TextRequest().guaranteed().append("user/profile", null, null).send(listener());
        assertEquals("noConnection", next());
        assertEquals("[{\"tag\":\"user/profile\",\"params\":null}]", store.get(CACHE_KEY).replace("\\/", "/"));

        TestClient restarted = new TestClient();
        restarted.restoreState();
        restarted.start();
        assertTrue(nextReceived().startsWith("{\"session_id\":\"sid\",\"requests\":[{\"tag\":\"user/profile\",\"params\":null}]}"));
        assertEquals("data user/profile {}", next());
        assertEquals("[]", store.get(CACHE_KEY));
    }

    @Test
    public void publishFilesUploadsTheFileAndReportsThePublish() throws Exception {
        File file = folder.newFile("a.jpg");
        Files.write(file.toPath(), new byte[]{1, 2, 3});
        TestClient client = new TestClient();

        assertTrue(client.publishFiles(5, 42, file));
        JSONArray pending = new JSONObject(store.get("FilePublishClient.publish")).getJSONArray("5/42").getJSONArray(0);
        assertEquals(file.getAbsolutePath() + " 0", pending.getString(0) + " " + pending.getInt(1));
        uploadGate.countDown();
        assertEquals("upload service=upload&session_id=sid&type=5&indice=1&owner_id=42 true true", nextReceived());
        assertEquals("published 5/42", next());
    }

    @Test
    public void publishLeftUnfinishedResumesAfterRestoreWithItsIndex() throws Exception {
        File file = folder.newFile("a.jpg");
        Files.write(file.toPath(), new byte[]{1, 2, 3});
        assertTrue(new TestClient().publishFilesFrom(5, 42, 3, file));
        assertEquals("upload service=upload&session_id=sid&type=5&indice=3&owner_id=42 true true", nextReceived());

        new TestClient().restoreState();
        assertEquals("upload service=upload&session_id=sid&type=5&indice=3&owner_id=42 true true", nextReceived());
        uploadGate.countDown();
    }

    private String next() throws InterruptedException {
        return events.poll(5, TimeUnit.SECONDS);
    }

    private String nextReceived() throws InterruptedException {
        String request = received.poll(5, TimeUnit.SECONDS);
        return request == null ? null : request.replace("\\/", "/");
    }

    private DataResponseHook hook(final String name) {
        return new DataResponseHook() {
            @Override
            protected void onBusinessData(Object data) {
                events.add(name + " " + data);
            }
        };
    }

    private RequestLiveListener listener() {
        return new RequestLiveListener() {
            @Override public void onNoConnection() { events.add("noConnection"); }
            @Override public void onStartRequest() { events.add("start"); }
            @Override public void onConnectionError(Object errorValue) { events.add("error " + errorValue); }
            @Override public void onFinish(Object successValue) { events.add("finish"); }
            @Override public void onCancel() { events.add("cancel"); }
        };
    }

    private class TestClient extends FilePublishClient {

        private volatile boolean connected = true;
        private final InfoHandler logger = new InfoHandler();

        TestClient() {
            logger.setLevel(InfoHandler.ERROR + 1);
        }

        @Override protected String loadString(boolean user, String key) { return store.get(key); }
        @Override protected void saveString(boolean user, String key, String content) { store.put(key, content); }
        @Override protected Tache<PublishFileListener> createUploadTask(PublishFileListener dummyListener) { return null; }
        @Override protected void onUploadError(int fileType, int ownerId, String fileName, int error, String errorStr) {
            events.add("uploadError " + error);
        }
        @Override protected void onResponseData(String type, Object data) { events.add("data " + type + " " + data); }
        @Override public byte[] readFileBytes(int fileType, int postition, File input) { return null; }
        @Override protected void onFilePublished(int fileType, int ownerId) { events.add("published " + fileType + "/" + ownerId); }
        @Override protected String getClientVersion() { return "1"; }
        @Override protected String getClientOsVersion() { return "35"; }
        @Override protected String getClientBrand() { return "0"; }
        @Override protected ExecutorService getExecutor() { return executor; }
        @Override protected String getBaseUrl() { return base; }
        @Override protected String getAppKey() { return "key"; }
        @Override protected String getAppSecret() { return "secret"; }
        @Override protected void onSessionExpired() { events.add("expired"); }
        @Override public InfoHandler getLogger() { return logger; }
        @Override protected boolean isLoggedIn() { return true; }
        @Override public String getSessionId() { return "sid"; }
        @Override protected boolean isConnectionAvailable() { return connected; }
    }
}
