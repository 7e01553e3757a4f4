package lib.common.model.http;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

/**
 * A multipart/form-data POST. Parts are collected by the add methods and the request goes out in
 * getResponse; names, file names and text values are encoded with the form's charset.
 */
public class MultipartForm {

    private static final String CRLF = "\r\n";

    private final HttpURLConnection connection;
    private final String charset;
    private final CustomRequest customRequest;
    private final String boundary;
    private final List<Part> parts = new ArrayList<Part>();

    /**
     * Opens (without connecting) the connection to url. customRequest may be null.
     */
    public MultipartForm(String url, String charset, CustomRequest customRequest) throws IOException {
        this.connection = (HttpURLConnection) new URL(url).openConnection();
        this.charset = charset;
        this.customRequest = customRequest;
        this.boundary = "----MultipartForm" + Long.toHexString(System.nanoTime());
    }

    /**
     * Called in getResponse before the body is written; hands the connection to the
     * CustomRequest given to the constructor, if any. Subclasses may override it.
     */
    public void customize(HttpURLConnection connection) {
        if (customRequest != null) {
            customRequest.customize(connection);
        }
    }

    public void addText(String name, String value) {
        parts.add(new Part(name, null, null, value.getBytes(Charset.forName(charset))));
    }

    /**
     * The file is read when the request is sent; its part carries the file's name.
     */
    public void addFile(String name, File file) {
        parts.add(new Part(name, file.getName(), file, null));
    }

    public void addBytes(String name, byte[] data, String fileName) {
        parts.add(new Part(name, fileName, null, data));
    }

    /**
     * Sends the form and waits for the status line. Each form is sent once.
     */
    public HttpResponse getResponse() throws IOException {
        long start = System.currentTimeMillis();
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
        customize(connection);
        try (OutputStream out = connection.getOutputStream()) {
            for (Part part : parts) {
                part.writeTo(out);
            }
            out.write(("--" + boundary + "--" + CRLF).getBytes(charset));
        }
        return new HttpResponse(connection, start);
    }

    /**
     * One part: text (fileName null), bytes, or a file read at send time.
     */
    private class Part {

        private final String name;
        private final String fileName;
        private final File file;
        private final byte[] data;

        Part(String name, String fileName, File file, byte[] data) {
            this.name = name;
            this.fileName = fileName;
            this.file = file;
            this.data = data;
        }

        void writeTo(OutputStream out) throws IOException {
            StringBuilder head = new StringBuilder("--").append(boundary).append(CRLF)
                    .append("Content-Disposition: form-data; name=\"").append(name).append('"');
            if (fileName != null) {
                String type = URLConnection.guessContentTypeFromName(fileName);
                head.append("; filename=\"").append(fileName).append('"').append(CRLF)
                        .append("Content-Type: ").append(type == null ? "application/octet-stream" : type);
            }
            head.append(CRLF).append(CRLF);
            out.write(head.toString().getBytes(charset));
            if (file != null) {
                try (InputStream in = new FileInputStream(file)) {
                    byte[] buffer = new byte[8192];
                    int n;
                    while ((n = in.read(buffer)) != -1) {
                        out.write(buffer, 0, n);
                    }
                }
            } else {
                out.write(data);
            }
            out.write(CRLF.getBytes(charset));
        }
    }
}
