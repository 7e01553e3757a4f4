package replacement;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Replacement of the app's server, which can't be had: a plain JDK HTTP server on loopback with its state in
 * memory. It answers the main API in the wire format of the README (batches in the multipart part "text",
 * signed with the LC-* headers, {ret_code, data, err}), file uploads (?service=upload), the files it stores
 * (/files/NAME), the cup event API (GET /cup/api/PATH, {errno, data, err}) and the event's web pages (/web/PATH).
 * Data users can't create in the app comes from the seed file.
 * <p>
 * Run: {@code ApiServer [port] [seed file]}, by default 8360 and stubs/server/seed.json.
 */
public class ApiServer {

    /** The app key and secret the app signs its requests with. */
    public static final String APP_KEY = "football-android";
    public static final String APP_SECRET = "football-replacement-secret";
    /** How far the client's clock may be off before it is told the server time (ret_code 300). */
    private static final long CLOCK_SLACK_SECONDS = 300;

    /** Stores what an upload of one type means, e.g. a user's avatar or a moment's picture. */
    public interface Upload {
        void stored(Call call, String ownerId, int index, String url) throws ApiError;
    }

    final Store store;
    private final Map<String, Api> routes = new LinkedHashMap<String, Api>();
    private final Map<String, Api> cupRoutes = new LinkedHashMap<String, Api>();
    private final Map<String, Api> pages = new LinkedHashMap<String, Api>();
    private final Map<Integer, Upload> uploads = new LinkedHashMap<Integer, Upload>();
    private final File uploadDir;
    private final File mediaDir;
    private HttpServer http;
    private ExecutorService executor;

    public ApiServer(File seedFile) throws IOException {
        store = new Store(Json.object(new String(Files.readAllBytes(seedFile.toPath()), StandardCharsets.UTF_8)));
        mediaDir = new File(seedFile.getParentFile(), "media");
        uploadDir = Files.createTempDirectory("replacement-uploads").toFile();
        UserApi.register(this);
        TeamApi.register(this);
        MatchApi.register(this);
        MomentApi.register(this);
        CommonApi.register(this);
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8360;
        File seed = new File(args.length > 1 ? args[1] : "stubs/server/seed.json");
        ApiServer server = new ApiServer(seed);
        server.start(port);
        System.out.println("replacement server at " + server.getBaseUrl());
    }

    /** Listens on 127.0.0.1 at the port; 0 takes a free one. */
    public void start(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/", this::handle);
        executor = Executors.newFixedThreadPool(4);
        http.setExecutor(executor);
        http.start();
    }

    public void stop() {
        http.stop(0);
        executor.shutdownNow();
    }

    public int getPort() {
        return http.getAddress().getPort();
    }

    /** The value of the app's server setting for this server: http://127.0.0.1:PORT/ */
    public String getBaseUrl() {
        return "http://127.0.0.1:" + getPort() + "/";
    }

    /** The URL of a stored or seed file. */
    public String fileUrl(String name) {
        return getBaseUrl() + "files/" + name;
    }

    public void route(String tag, Api api) {
        routes.put(tag, api);
    }

    public void cupRoute(String tag, Api api) {
        cupRoutes.put(tag, api);
    }

    /** A web page at /web/PATH; the api returns its HTML, params from the query string. */
    public void page(String path, Api api) {
        pages.put(path, api);
    }

    public void onUpload(int type, Upload upload) {
        uploads.put(type, upload);
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            Map<String, String> query = query(exchange.getRequestURI().getRawQuery());
            if (path.equals("/api") && "upload".equals(query.get("service"))) {
                reply(exchange, 200, "application/json", upload(exchange, query));
            } else if (path.equals("/api")) {
                reply(exchange, 200, "application/json", batch(exchange));
            } else if (path.startsWith("/cup/api/")) {
                reply(exchange, 200, "application/json", cup(path.substring("/cup/api/".length()), query));
            } else if (path.startsWith("/web/") && pages.containsKey(path.substring(5))) {
                reply(exchange, 200, "text/html; charset=utf-8", page(path.substring(5), query));
            } else if (path.startsWith("/files/")) {
                file(exchange, path.substring(7));
            } else {
                reply(exchange, 404, "text/plain", "not found");
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            reply(exchange, 500, "text/plain", String.valueOf(e));
        }
    }

    private String batch(HttpExchange exchange) throws IOException {
        Map<String, Part> parts = multipart(exchange);
        String sign = signatureError(exchange);
        if (sign != null) {
            return sign;
        }
        Part text = parts.get("text");
        if (text == null) {
            return envelope(400, null, "missing text part");
        }
        Map<String, Object> batch = Json.object(new String(text.data, StandardCharsets.UTF_8));
        String sessionId = Store.text(batch.get("session_id"));
        synchronized (store) {
            Map<String, Object> user = null;
            if (!sessionId.isEmpty()) {
                Map<String, Object> session = store.get("sessions", sessionId);
                if (session == null) {
                    return envelope(ApiError.SESSION_INVALID, null, "session expired");
                }
                user = store.get("users", session.get("u_id"));
            }
            List<Object> results = new ArrayList<Object>();
            @SuppressWarnings("unchecked")
            List<Map<String, Object>> requests = (List<Map<String, Object>>) batch.get("requests");
            for (Map<String, Object> request : requests) {
                String tag = Store.text(request.get("tag"));
                @SuppressWarnings("unchecked")
                Map<String, Object> params = (Map<String, Object>) request.get("params");
                Map<String, Object> result = Store.row("tag", tag);
                Api api = routes.get(tag);
                try {
                    if (api == null) {
                        throw new ApiError(404, "unknown api " + tag);
                    }
                    Object data = api.call(new Call(this, tag, params, sessionId, user));
                    result.put("ret_code", 200);
                    result.put("data", strings(data == null ? new LinkedHashMap<String, Object>() : data));
                } catch (ApiError e) {
                    if (e.code == ApiError.SESSION_INVALID) {
                        return envelope(ApiError.SESSION_INVALID, null, e.getMessage());
                    }
                    result.put("ret_code", e.code);
                    result.put("err", e.getMessage());
                }
                results.add(result);
            }
            return envelope(200, results, null);
        }
    }

    private String upload(HttpExchange exchange, Map<String, String> query) throws IOException {
        Map<String, Part> parts = multipart(exchange);
        String sign = signatureError(exchange);
        if (sign != null) {
            return sign;
        }
        Part file = parts.get("file");
        if (file == null) {
            return envelope(400, null, "missing file part");
        }
        synchronized (store) {
            Map<String, Object> session = store.get("sessions", query.get("session_id"));
            if (session == null) {
                return envelope(ApiError.SESSION_INVALID, null, "session expired");
            }
            String name = System.nanoTime() + "-" + new File(file.fileName == null ? "file" : file.fileName).getName();
            Files.write(new File(uploadDir, name).toPath(), file.data);
            int type = Integer.parseInt(query.get("type"));
            Upload upload = uploads.get(type);
            try {
                if (upload == null) {
                    throw new ApiError(400, "unknown upload type " + type);
                }
                Call call = new Call(this, "upload", null, "", store.get("users", session.get("u_id")));
                upload.stored(call, query.get("owner_id"), Integer.parseInt(query.get("indice")), fileUrl(name));
            } catch (ApiError e) {
                return envelope(e.code, null, e.getMessage());
            }
            return envelope(200, Store.row("url", fileUrl(name)), null);
        }
    }

    private String cup(String tag, Map<String, String> query) {
        Api api = cupRoutes.get(tag);
        Map<String, Object> reply = new LinkedHashMap<String, Object>();
        synchronized (store) {
            try {
                if (api == null) {
                    throw new ApiError(404, "unknown api " + tag);
                }
                Object data = api.call(new Call(this, tag, new LinkedHashMap<String, Object>(query), "", null));
                reply.put("errno", 0);
                reply.put("data", strings(data == null ? new LinkedHashMap<String, Object>() : data));
            } catch (ApiError e) {
                reply.put("errno", e.code);
                reply.put("err", e.getMessage());
            }
        }
        return Json.write(reply);
    }

    private String page(String path, Map<String, String> query) {
        synchronized (store) {
            try {
                return (String) pages.get(path).call(new Call(this, path, new LinkedHashMap<String, Object>(query), "", null));
            } catch (ApiError e) {
                return "<html><body>" + e.getMessage() + "</body></html>";
            }
        }
    }

    private void file(HttpExchange exchange, String name) throws IOException {
        File file = new File(uploadDir, name);
        if (!file.isFile()) {
            file = new File(mediaDir, name);
        }
        if (name.contains("/") || name.contains("..") || !file.isFile()) {
            reply(exchange, 404, "text/plain", "not found");
            return;
        }
        byte[] data = Files.readAllBytes(file.toPath());
        String type = Files.probeContentType(file.toPath());
        exchange.getResponseHeaders().set("Content-Type", type == null ? "application/octet-stream" : type);
        exchange.sendResponseHeaders(200, data.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(data);
        }
    }

    /** Checks LC-Sign = md5(key + timestamp + secret) and the clock; null when the request may go on. */
    private String signatureError(HttpExchange exchange) {
        String key = exchange.getRequestHeaders().getFirst("LC-Appkey");
        String timestamp = exchange.getRequestHeaders().getFirst("LC-Timestamp");
        String sign = exchange.getRequestHeaders().getFirst("LC-Sign");
        if (!APP_KEY.equals(key) || timestamp == null || !md5(key + timestamp + APP_SECRET).equals(sign)) {
            return envelope(401, null, "signature rejected");
        }
        long now = Store.now();
        if (Math.abs(now - Long.parseLong(timestamp)) > CLOCK_SLACK_SECONDS) {
            return envelope(300, Store.row("timestamp", now), "timestamp out of range");
        }
        return null;
    }

    private static String envelope(int code, Object data, String err) {
        Map<String, Object> reply = new LinkedHashMap<String, Object>();
        reply.put("ret_code", code);
        if (data != null) {
            reply.put("data", data);
        }
        if (err != null) {
            reply.put("err", err);
        }
        return Json.write(reply);
    }

    /** Scalars become text, as the app reads them; objects and arrays stay. */
    @SuppressWarnings("unchecked")
    static Object strings(Object value) {
        if (value instanceof Map) {
            Map<String, Object> copy = new LinkedHashMap<String, Object>();
            for (Map.Entry<String, Object> e : ((Map<String, Object>) value).entrySet()) {
                copy.put(e.getKey(), strings(e.getValue()));
            }
            return copy;
        }
        if (value instanceof List) {
            List<Object> copy = new ArrayList<Object>();
            for (Object item : (List<Object>) value) {
                copy.add(strings(item));
            }
            return copy;
        }
        return value == null ? null : Store.text(value);
    }

    static String md5(String text) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> query = new LinkedHashMap<String, String>();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    query.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                            URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
                }
            }
        }
        return query;
    }

    private static void reply(HttpExchange exchange, int status, String type, String body) throws IOException {
        byte[] data = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, data.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(data);
        }
    }

    /** One part of a multipart/form-data body. */
    private static class Part {
        String fileName;
        byte[] data;
    }

    private static Map<String, Part> multipart(HttpExchange exchange) throws IOException {
        Map<String, Part> parts = new LinkedHashMap<String, Part>();
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        byte[] body = readAll(exchange.getRequestBody());
        if (type == null || !type.contains("boundary=")) {
            return parts;
        }
        String boundary = type.substring(type.indexOf("boundary=") + 9).replace("\"", "").trim();
        byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int start = indexOf(body, delimiter, 0);
        while (start >= 0) {
            int headerStart = start + delimiter.length + 2;
            int headerEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), headerStart);
            int next = indexOf(body, delimiter, headerStart);
            if (headerEnd < 0 || next < 0) {
                break;
            }
            String headers = new String(body, headerStart, headerEnd - headerStart, StandardCharsets.UTF_8);
            Part part = new Part();
            int dataStart = headerEnd + 4;
            part.data = java.util.Arrays.copyOfRange(body, dataStart, Math.max(dataStart, next - 2));
            String name = attribute(headers, "name");
            part.fileName = attribute(headers, "filename");
            if (name != null) {
                parts.put(name, part);
            }
            start = next;
        }
        return parts;
    }

    private static String attribute(String headers, String key) {
        String marker = " " + key + "=\"";
        int at = headers.indexOf(marker);
        if (at < 0) {
            marker = ";" + key + "=\"";
            at = headers.indexOf(marker);
        }
        if (at < 0) {
            return null;
        }
        int from = at + marker.length();
        return headers.substring(from, headers.indexOf('"', from));
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = from; i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }
}
