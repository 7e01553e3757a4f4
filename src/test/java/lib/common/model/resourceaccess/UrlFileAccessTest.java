/*
 * Runs UrlFileAccess against a loopback HttpServer that serves a fixed 20000-byte body at
 * /file.apk, with a FileHashMapper caching under a temporary folder. Each test gets a fresh server
 * on a free port, and the server is stopped afterwards. One test follows a UrlFileRequest from
 * download to the mapped file, then to reuse while the server is down. The other drives access.get
 * with an AccessHook for a path the server doesn't serve and checks that nothing is left on disk.
 */
package lib.common.model.resourceaccess;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class UrlFileAccessTest {

    private static final byte[] BODY = new byte[20000];

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private HttpServer server;
    private String base;

    @Before
    public void startServer() throws Exception {
        // Port 0 lets the system pick a free port; base is built from the port actually bound.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/file.apk", exchange -> {
            exchange.sendResponseHeaders(200, BODY.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(BODY);
            }
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
        // One nonzero byte at offset 12345 lets the content check tell the served bytes apart from
        // a zeroed file of the same length.
        BODY[12345] = 7;
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    @Test
    public void requestDownloadsIntoTheMappedFileThenReusesIt() throws Exception {
        final UrlFileAccess access = new UrlFileAccess(new FileHashMapper(new File(folder.getRoot(), "cache")));
        // Collects callbacks in arrival order: the file from onFileAvailable, and from
        // onGenerateException either "done" when it is passed null or the exception itself.
        final BlockingQueue<Object> events = new ArrayBlockingQueue<>(10);
        UrlFileRequest request = new UrlFileRequest() {

            @Override
            protected void onFileAvailable(File file) {
                events.add(file);
            }

            @Override
            protected void onUpdate(long readBytes, long totalBytes) {
            }

            @Override
            public int getUpdateInterval() {
                return Integer.MAX_VALUE;
            }

            @Override
            public void onGenerateException(Exception e) {
                events.add(e == null ? "done" : e);
            }
        };
        String url = base + "/file.apk";
        request.start(access, url);
        // The success call to onGenerateException, with null, must come before onFileAvailable; a
        // poll that times out after 10 seconds yields null and fails the assert.
        assertEquals("done", events.poll(10, TimeUnit.SECONDS));
        File file = (File) events.poll(10, TimeUnit.SECONDS);
        assertEquals(access.getMapper().getFile(url), file);
        assertArrayEquals(BODY, Files.readAllBytes(file.toPath()));
        // The cache root holds exactly one entry after one download, so no temporary or partial
        // file stays beside the mapped one.
        assertEquals(1, access.getMapper().getRootDir().list().length);

        // With the server stopped, the second start can only succeed from the cached file, so its
        // first event is that same file.
        server.stop(0);
        request.start(access, url);
        assertEquals(file, events.poll(10, TimeUnit.SECONDS));
    }

    @Test
    public void failedDownloadLeavesNoFileAndTellsTheHook() {
        UrlFileAccess access = new UrlFileAccess(new FileHashMapper(folder.getRoot()));
        final Exception[] result = new Exception[1];
        String url = base + "/missing";
        access.get(url, null, new AccessHook() {

            @Override
            public boolean onStartCache(Object param) {
                return false;
            }

            @Override
            public boolean onStartGenerate(Object param) {
                // The param is the mapped File; generation is allowed only while it isn't yet a
                // regular file.
                return !((File) param).isFile();
            }

            @Override
            public void onGenerateException(Exception e) {
                result[0] = e;
            }
        });
        assertNotNull(result[0]);
        assertFalse(access.getMapper().getFile(url).exists());
        // Here the temporary root is itself the cache directory, so an empty listing shows the
        // failed download left no partial file.
        assertEquals(0, folder.getRoot().list().length);
    }
}
