package lib.common.model.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class HttpTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private HttpServer server;
    private String base;

    /** Answers 200 with a description of the request, or 404 under /missing. */
    @Before
    public void startServer() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            String contentType = exchange.getRequestHeaders().getFirst("Content-Type");
            String body = exchange.getRequestMethod() + " " + exchange.getRequestURI().getRawQuery() + "\n"
                    + exchange.getRequestHeaders().getFirst("LC-Sign") + "\n" + contentType + "\n"
                    + new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            byte[] answer = body.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(exchange.getRequestURI().getPath().equals("/missing") ? 404 : 200, answer.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(answer);
            }
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    @Test
    public void multipartFormPostsTextAndFilePartsWithCustomHeaders() throws Exception {
        File file = folder.newFile("a.jpg");
        Files.write(file.toPath(), new byte[]{1, 2, 3});
        MultipartForm form = new MultipartForm(base + "/api", "UTF-8", connection ->
                connection.addRequestProperty("LC-Sign", "abc"));
        form.addText("text", "{\"k\":\"é\"}");
        form.addFile("file", file);
        HttpResponse response = form.getResponse();

        assertTrue(response.isSuccess());
        String[] answer = response.getString("UTF-8").split("\n", 4);
        assertEquals("POST null", answer[0]);
        assertEquals("abc", answer[1]);
        String boundary = answer[2].substring(answer[2].indexOf("boundary=") + 9);
        assertEquals("multipart/form-data; boundary=" + boundary, answer[2]);
        assertEquals("--" + boundary + "\r\n"
                + "Content-Disposition: form-data; name=\"text\"\r\n\r\n"
                + "{\"k\":\"é\"}\r\n"
                + "--" + boundary + "\r\n"
                + "Content-Disposition: form-data; name=\"file\"; filename=\"a.jpg\"\r\n"
                + "Content-Type: image/jpeg\r\n\r\n"
                + "\u0001\u0002\u0003\r\n"
                + "--" + boundary + "--\r\n", answer[3]);
    }

    @Test
    public void getSendsParamsAsQueryStringAndOnlyTwoHundredsSucceed() throws Exception {
        Map<String, Object> params = new LinkedHashMap<>();
        params.put("id", 7);
        params.put("q", "a b&c");
        HttpResponse response = Https.get(base + "/api/event/get", params);
        assertTrue(response.isSuccess());
        assertTrue(response.getString("UTF-8").startsWith("GET id=7&q=a+b%26c\n"));

        assertFalse(Https.get(base + "/missing", params).isSuccess());
    }
}
