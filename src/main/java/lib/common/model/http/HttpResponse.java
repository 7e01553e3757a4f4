package lib.common.model.http;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;

/**
 * The answer to a request that has been sent: the status is already read, the body is read on
 * demand.
 */
public class HttpResponse {

    private final HttpURLConnection connection;
    private final int responseCode;
    private final long elapsedTimeMillis;

    /**
     * Waits for the status line of the request on connection; startTimeMillis is when the request
     * began to go out.
     */
    HttpResponse(HttpURLConnection connection, long startTimeMillis) throws IOException {
        this.connection = connection;
        this.responseCode = connection.getResponseCode();
        this.elapsedTimeMillis = System.currentTimeMillis() - startTimeMillis;
    }

    /**
     * True for an HTTP 2xx status.
     */
    public boolean isSuccess() {
        return responseCode >= 200 && responseCode < 300;
    }

    /**
     * Reads the whole body of a successful response, decoded with charset, and closes it.
     */
    public String getString(String charset) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        try (InputStream in = connection.getInputStream()) {
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
        }
        return out.toString(charset);
    }

    /**
     * The connection the request went over, e.g. to report a failed status.
     */
    public HttpURLConnection getConnection() {
        return connection;
    }

    /**
     * Milliseconds from the start of the request to the status line.
     */
    public long getElapsedTimeMillis() {
        return elapsedTimeMillis;
    }
}
