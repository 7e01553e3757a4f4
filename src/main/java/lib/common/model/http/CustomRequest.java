package lib.common.model.http;

import java.net.HttpURLConnection;

/**
 * Adjusts a connection, e.g. adds headers, before its request is sent.
 */
public interface CustomRequest {

    /**
     * Called once per request, after the method and content type are set and before anything is
     * written.
     */
    void customize(HttpURLConnection connection);
}
