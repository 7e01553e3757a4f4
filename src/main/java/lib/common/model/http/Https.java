package lib.common.model.http;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

/**
 * Plain HTTP requests.
 */
public class Https {

    private Https() {
    }

    /**
     * Sends a GET to url with params appended as a UTF-8 URL-encoded query string (values through
     * String.valueOf) and waits for the status line.
     */
    public static HttpResponse get(String url, Map<String, ?> params) throws IOException {
        StringBuilder query = new StringBuilder(url);
        char separator = url.indexOf('?') < 0 ? '?' : '&';
        for (Map.Entry<String, ?> param : params.entrySet()) {
            query.append(separator)
                    .append(URLEncoder.encode(param.getKey(), "UTF-8"))
                    .append('=')
                    .append(URLEncoder.encode(String.valueOf(param.getValue()), "UTF-8"));
            separator = '&';
        }
        long start = System.currentTimeMillis();
        HttpURLConnection connection = (HttpURLConnection) new URL(query.toString()).openConnection();
        connection.setRequestMethod("GET");
        return new HttpResponse(connection, start);
    }
}
