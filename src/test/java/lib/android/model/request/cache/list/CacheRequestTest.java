/*
 * Tests AbstractCacheRequest with a sub-request, and ParamPagingHandler paging, against a loopback
 * HttpServer. The server decodes the batch body, records each request's tag and params in sent,
 * and answers all of them in one response. A BaseAppSuite with the Environment below points the
 * client at that server and at its own executor. Results reach events through the main looper, so
 * the tests alternate between taking entries from sent and calling await, which runs the looper
 * until the expected event appears. The first test traces cache-then-server delivery and which
 * loading listener fires; the second traces max_id paging and refresh.
 */
package lib.android.model.request.cache.list;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.galleno.lib.cache.AbstractCacheRequest;
import com.galleno.lib.core.AppEnvironment;
import com.galleno.lib.core.BaseAppSuite;
import com.galleno.lib.core.JsonResponseParser;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import lib.android.entity.enums.DataSource;
import lib.android.entity.enums.RequestState;
import lib.android.model.request.AndroidRequestLiveListener;
import lib.android.model.request.cache.SubCacheRequest;
import lib.common.model.communication.base.RequestLiveListener;
import lib.common.model.json.JSONArray;
import lib.common.model.json.JSONObject;
import lib.common.model.task.Tache;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Cached requests and paging against a loopback server speaking the batch wire format.
 */
@RunWith(RobolectricTestRunner.class)
public class CacheRequestTest {

    /** "tag params" of each request the server received. */
    private final BlockingQueue<String> sent = new LinkedBlockingQueue<>();
    /** What the requests under test reported, on the main thread. */
    private final List<String> events = new ArrayList<>();
    /**
     * Runs the client's work, handed out through Environment.getExecutor.
     */
    private final ExecutorService executor = Executors.newCachedThreadPool();
    private HttpServer server;
    private String base;
    private BaseAppSuite suite;

    @Before
    public void setUp() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            // The body is multipart; the JSON batch sits in the part named text, between the blank
            // line after that part's header and the next boundary line.
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            // 15 is the length of the marker searched for, so start points just past it.
            int start = body.indexOf("name=\"text\"\r\n\r\n") + 15;
            JSONArray requests = new JSONObject(body.substring(start, body.indexOf("\r\n--", start))).getJSONArray("requests");
            JSONArray results = new JSONArray();
            // Each batched request gets its own result, in request order, carrying its tag and
            // code 200.
            for (int i = 0; i < requests.length(); i++) {
                JSONObject request = requests.getJSONObject(i);
                JSONObject params = request.optJSONObject("params");
                // A request without params is recorded as "null", which is what the sub-request
                // case expects.
                sent.add(request.getString("tag") + " " + params);
                results.put(new JSONObject().put("tag", request.getString("tag")).put("ret_code", 200)
                        .put("data", answer(request.getString("tag"), params)));
            }
            // The outer envelope also carries ret_code 200, with the per-request results as its
            // data.
            byte[] bytes = new JSONObject().put("ret_code", 200).put("data", results).toString().getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort() + "/api";
        // The suite builds its AppEnvironment through createEnvironment, so every request goes to
        // the loopback server.
        suite = new BaseAppSuite(RuntimeEnvironment.getApplication(), 1) {
            @Override
            protected AppEnvironment createEnvironment() {
                return new Environment(this);
            }
        };
    }

    /** moment/lists has items m_id 5..1, newest first, at most page_limit of them below max_id. */
    private static Object answer(String tag, JSONObject params) {
        // Any other tag answers with the part before its slash, so team/show gives {"from":"team"}
        // and user/profile gives {"from":"user"}.
        if (!tag.equals("moment/lists")) {
            return new JSONObject().put("from", tag.substring(0, tag.indexOf('/')));
        }
        // Without max_id every id is in range; max_id arrives as a string and excludes its own id.
        int maxId = params.has("max_id") ? Integer.parseInt(params.getString("max_id")) : Integer.MAX_VALUE;
        JSONArray items = new JSONArray();
        // With page_limit 2, no max_id gives 5 and 4, max_id 4 gives 3 and 2, and max_id 2 gives
        // only 1, a short page.
        for (int id = 5; id >= 1 && items.length() < params.getInt("page_limit"); id--) {
            if (id < maxId) {
                items.put(new JSONObject().put("m_id", String.valueOf(id)));
            }
        }
        return items;
    }

    @After
    public void tearDown() {
        // shutdownNow tries to interrupt any work still running so it does not outlive the test.
        executor.shutdownNow();
        server.stop(0);
    }

    @Test
    public void cacheAnswersFirstThenTheServerWhoseDataIsCached() throws Exception {
        AbstractCacheRequest request = new AbstractCacheRequest() {
            @Override protected BaseAppSuite getComponent() { return suite; }
            @Override protected String getApiTag() { return "team/show"; }
            @Override protected Object getRequestParam() { return new JSONObject().put("t_id", 1); }
            @Override protected boolean onData(Object data, DataSource source) {
                events.add(source + " " + data);
                return true;
            }
            @Override protected boolean ifRemoveCacheOnLogout() { return true; }
            @Override public Object deserializeData(String data) { return new JSONObject(data); }
            // Each listener logs its name with every state, so the events show whether the page or
            // the small loading was used.
            @Override protected RequestLiveListener getPageLoading() { return listener("page"); }
            @Override protected RequestLiveListener getSmallLoading() { return listener("small"); }
        };
        request.appendSubCacheRequest(new SubCacheRequest() {
            @Override protected String getApiTag() { return "user/profile"; }
            @Override protected Object getRequestParam() { return null; }
            @Override protected boolean onData(Object data, DataSource source) {
                events.add("sub " + source + " " + data);
                return true;
            }
            @Override protected boolean ifRemoveCacheOnLogout() { return false; }
            @Override public Object deserializeData(String data) { return new JSONObject(data); }
            @Override public Object getBusinessSuccessData(Object result) {
                return new JsonResponseParser().getBusinessSuccessData(result);
            }
        });

        request.send();
        // The main request is sent before its sub-request.
        assertEquals("team/show {\"t_id\":1}", nextSent());
        assertEquals("user/profile null", nextSent());
        awaitEvent("page Finish");
        // With no cache yet, the page loading frames the exchange and the server data reaches the
        // main callback, then the sub callback.
        assertEquals(Arrays.asList("page Start", "SERVER {\"from\":\"team\"}",
                "sub SERVER {\"from\":\"user\"}", "page Finish"), events);

        events.clear();
        request.send();
        awaitEvent("small Finish");
        // Now both cached answers come first; then the small loading frames a fresh server round
        // whose data is delivered again.
        assertEquals(Arrays.asList("CACHE {\"from\":\"team\"}", "sub CACHE {\"from\":\"user\"}",
                "small Start", "SERVER {\"from\":\"team\"}", "sub SERVER {\"from\":\"user\"}",
                "small Finish"), events);

        // cleanUserCache drops the main entry, which is removed on logout, while the sub entry,
        // which is kept on logout, stays.
        suite.getCacheManager().cleanUserCache();
        events.clear();
        request.send();
        awaitEvent("page Finish");
        // Only the sub cache answers now, and with no main cache the page loading is used again.
        assertEquals("sub CACHE {\"from\":\"user\"}", events.get(0));
        assertEquals("page Start", events.get(1));
    }

    @Test
    public void nextPageStartsAfterTheLastItemUntilAShortPage() throws Exception {
        // Setting params sends the first page at once, as the next line expects.
        ParamPagingHandlerUnderTest handler = new ParamPagingHandlerUnderTest();
        PagingDataHandler paging = handler;
        handler.setParams(new JSONObject().put("t_id", 1));
        assertEquals("moment/lists {\"t_id\":1,\"page_limit\":2}", nextSent());
        // Calls loadNextPage, running the looper between tries, until it returns true; it returns
        // false while it cannot start a page.
        await(paging::loadNextPage);
        // The first page held m_id 5 and 4, so the next page asks below the last id, with max_id
        // "4" as a string.
        assertEquals("moment/lists {\"t_id\":1,\"page_limit\":2,\"max_id\":\"4\"}", nextSent());
        await(paging::loadNextPage);
        assertEquals("moment/lists {\"t_id\":1,\"page_limit\":2,\"max_id\":\"2\"}", nextSent());
        await(() -> handler.getListData().length() == 5);
        shadowOf(Looper.getMainLooper()).idle();
        // The third page held only m_id 1, fewer than the page size 2, so there is no next page
        // and loadNextPage returns false.
        assertFalse(paging.loadNextPage());
        assertEquals("[{\"m_id\":\"5\"},{\"m_id\":\"4\"},{\"m_id\":\"3\"},{\"m_id\":\"2\"},{\"m_id\":\"1\"}]",
                handler.getListData().toString());

        // refresh asks again without max_id, and right after it the list holds only the two items
        // of the first page.
        handler.refresh();
        assertEquals("[{\"m_id\":\"5\"},{\"m_id\":\"4\"}]", handler.getListData().toString());
        assertEquals("moment/lists {\"t_id\":1,\"page_limit\":2}", nextSent());
    }

    /**
     * Pages moment/lists two at a time, using m_id as the id key, with no loading listeners, and
     * keeps its cache on logout.
     */
    private class ParamPagingHandlerUnderTest extends com.teldetec.api.lib.paging.ParamPagingHandler {
        @Override protected BaseAppSuite getApiClient() { return suite; }
        @Override protected String getIdKey() { return "m_id"; }
        @Override protected int getPageSize() { return 2; }
        @Override protected String getApiTag() { return "moment/lists"; }
        @Override protected JSONArray getListFromSuccessData(Object data) { return (JSONArray) data; }
        @Override protected void onDataPrepared() { }
        @Override protected boolean ifRemoveCacheOnLogout() { return false; }
        @Override public Object deserializeData(String data) { return new JSONArray(data); }
        @Override protected RequestLiveListener getPageLoading() { return null; }
        @Override protected RequestLiveListener getSmallLoading() { return null; }
    }

    private RequestLiveListener listener(final String name) {
        return new AndroidRequestLiveListener() {
            @Override
            protected void onStateChange(RequestState state, Object value) {
                events.add(name + " " + state);
            }
        };
    }

    private String nextSent() throws InterruptedException {
        String request = sent.poll(5, TimeUnit.SECONDS);
        // Undoes any escaped slash, written as \/, so recorded tags compare as plain text.
        return request == null ? null : request.replace("\\/", "/");
    }

    private void awaitEvent(String event) throws InterruptedException {
        await(() -> events.contains(event));
    }

    /** Runs the main looper until the condition holds. */
    private static void await(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 5000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /**
     * Supplies the loopback base URL, the test executor and an app key and secret; the other hooks
     * return null or do nothing.
     */
    private class Environment extends AppEnvironment {

        Environment(BaseAppSuite suite) {
            super(suite);
        }

        @Override protected Tache<PublishFileListener> createUploadTask(PublishFileListener listener) { return null; }
        @Override protected void onResponseData(String type, Object data) { }
        @Override public byte[] readFileBytes(int fileType, int position, File input) { return null; }
        @Override protected ExecutorService getExecutor() { return executor; }
        @Override protected String getBaseUrl() { return base; }
        @Override protected String getAppKey() { return "key"; }
        @Override protected String getAppSecret() { return "secret"; }
    }
}
