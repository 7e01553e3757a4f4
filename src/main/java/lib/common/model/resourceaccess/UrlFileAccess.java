package lib.common.model.resourceaccess;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Local file cache of URLs: each URL maps to a file through the mapper, and is downloaded over HTTP
 * into that file.
 */
public class UrlFileAccess {

    /**
     * Hears how far a download has got.
     */
    public interface ProgressListener {

        /**
         * totalBytes is -1 when the server does not tell the length.
         */
        void onProgress(long readBytes, long totalBytes);
    }

    private final FileHashMapper mapper;

    public UrlFileAccess(FileHashMapper mapper) {
        this.mapper = mapper;
    }

    public FileHashMapper getMapper() {
        return mapper;
    }

    /**
     * Runs on the calling thread, which must not be the main thread. The hook gets the mapped file in
     * onStartCache and then in onStartGenerate; when the latter returns true the URL is downloaded
     * into the file and the hook gets onGenerateException, with null on success. The file appears
     * only once complete. listener may be null.
     */
    public void get(String url, ProgressListener listener, AccessHook hook) {
        File file = mapper.getFile(url);
        if (hook.onStartCache(file) || !hook.onStartGenerate(file)) {
            return;
        }
        try {
            download(url, file, listener);
        } catch (IOException e) {
            hook.onGenerateException(e);
            return;
        }
        hook.onGenerateException(null);
    }

    private void download(String url, File file, ProgressListener listener) throws IOException {
        File dir = mapper.getRootDir();
        File part = File.createTempFile(file.getName(), ".part", dir);
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            int code = connection.getResponseCode();
            if (code != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + code + " for " + url);
            }
            long total = connection.getContentLengthLong();
            long read = 0;
            byte[] buffer = new byte[8192];
            try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(part)) {
                int n;
                while ((n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                    read += n;
                    if (listener != null) {
                        listener.onProgress(read, total);
                    }
                }
            }
            if (!part.renameTo(file)) {
                throw new IOException("cannot move download to " + file);
            }
        } finally {
            connection.disconnect();
            part.delete();
        }
    }
}
