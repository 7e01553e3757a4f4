/*
 * Test helper shared by the API tests. It starts an ApiServer from the seed file on a free port
 * and sends requests to it as multipart posts signed with the app key, a timestamp and the secret.
 * call wraps one tagged request in a batch with the session id and returns that request's result.
 * data also checks ret_code and returns only the data; upload posts raw bytes to the upload
 * service. Tests reach the server's store directly through the server field to set up rows.
 */
package replacement;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;

/**
 * Test helper: a replacement server on a free loopback port and signed batch calls to it, as the app sends them.
 */
class ServerCalls {

    final ApiServer server;

    ServerCalls() throws Exception {
        // The seed path is relative, so tests must run with the project directory as the working
        // directory.
        server = new ApiServer(new File("stubs/server/seed.json"));
        // Port 0 makes the server bind a free port; getBaseUrl then gives the address actually
        // used.
        server.start(0);
    }

    void stop() {
        server.stop();
    }

    /** Sends one request and returns its result ({tag, ret_code, data | err}). */
    Map<String, Object> call(String sessionId, String tag, Map<String, Object> params) throws Exception {
        Map<String, Object> batch = Store.row("session_id", sessionId, "requests",
                List.of(Store.row("tag", tag, "params", params)));
        // The batch travels as JSON text in a form part named "text", posted to the api path.
        Map<String, Object> reply = Json.object(post("api", "text", Json.write(batch).getBytes(StandardCharsets.UTF_8)));
        @SuppressWarnings("unchecked")
        List<Map<String, Object>> results = (List<Map<String, Object>>) reply.get("data");
        // Only one request is in the batch, so the first result is the whole answer.
        return results.get(0);
    }

    /** The data of a request that must succeed. */
    @SuppressWarnings("unchecked")
    <T> T data(String sessionId, String tag, Object... params) throws Exception {
        Map<String, Object> result = call(sessionId, tag, Store.row(params));
        // ret_code is compared as text through Store.text; anything but "200" fails with the tag
        // and the full result.
        if (!"200".equals(Store.text(result.get("ret_code")))) {
            throw new AssertionError(tag + ": " + result);
        }
        return (T) result.get("data");
    }

    /** Uploads a file as the app does (api?service=upload) and returns the reply ({ret_code, data | err}). */
    Map<String, Object> upload(String sessionId, int type, String ownerId, int indice, byte[] file) throws Exception {
        // The part name closes its own quote and adds a filename, so the Content-Disposition line
        // that post writes names a file upload.jpg.
        return Json.object(post("api?service=upload&session_id=" + sessionId + "&type=" + type + "&indice=" + indice
                + "&owner_id=" + ownerId, "file\"; filename=\"upload.jpg", file));
    }

    private String post(String path, String partName, byte[] content) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(server.getBaseUrl() + path).openConnection();
        // A boundary taken from the nano clock is unlikely to occur inside the posted content.
        String boundary = "----test" + System.nanoTime();
        long timestamp = System.currentTimeMillis() / 1000;
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
        connection.setRequestProperty("LC-Appkey", ApiServer.APP_KEY);
        connection.setRequestProperty("LC-Timestamp", String.valueOf(timestamp));
        // The sign is computed with ApiServer.md5 over key, timestamp in seconds and secret, in
        // that order, matching the two headers above.
        connection.setRequestProperty("LC-Sign", ApiServer.md5(ApiServer.APP_KEY + timestamp + ApiServer.APP_SECRET));
        try (OutputStream out = connection.getOutputStream()) {
            out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + partName + "\"\r\n\r\n")
                    .getBytes(StandardCharsets.UTF_8));
            out.write(content);
            out.write(("\r\n--" + boundary + "--\r\n").getBytes(StandardCharsets.UTF_8));
        }
        try (InputStream in = connection.getInputStream()) {
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            // Reads the whole reply as UTF-8; an error HTTP status makes getInputStream throw
            // instead.
            in.transferTo(body);
            return body.toString(StandardCharsets.UTF_8);
        }
    }
}
