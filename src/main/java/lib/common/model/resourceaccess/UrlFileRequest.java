package lib.common.model.resourceaccess;

import java.io.File;

/**
 * One background fetch of a URL through a UrlFileAccess. A file already in the cache is used as
 * it is; otherwise it is downloaded, reporting progress at most once per update interval.
 */
public abstract class UrlFileRequest {

    private long lastUpdate;

    /**
     * Called on the request's thread with the local file once it holds the resource.
     */
    protected abstract void onFileAvailable(File file);

    /**
     * Called during the download with the bytes read so far; totalBytes is -1 when unknown.
     */
    protected abstract void onUpdate(long readBytes, long totalBytes);

    /**
     * Least milliseconds between two onUpdate calls; Integer.MAX_VALUE turns them off.
     */
    public abstract int getUpdateInterval();

    /**
     * Called when the download ends, with null on success or the failure.
     */
    public abstract void onGenerateException(Exception e);

    /**
     * Fetches the URL on a new background thread.
     */
    public void start(final UrlFileAccess access, final String url) {
        new Thread(new Runnable() {

            @Override
            public void run() {
                lastUpdate = System.currentTimeMillis();
                access.get(url, new UrlFileAccess.ProgressListener() {

                    @Override
                    public void onProgress(long readBytes, long totalBytes) {
                        long now = System.currentTimeMillis();
                        if (now - lastUpdate >= getUpdateInterval()) {
                            lastUpdate = now;
                            onUpdate(readBytes, totalBytes);
                        }
                    }
                }, new AccessHook() {

                    @Override
                    public boolean onStartCache(Object param) {
                        File file = (File) param;
                        if (file.isFile()) {
                            onFileAvailable(file);
                            return true;
                        }
                        return false;
                    }

                    @Override
                    public boolean onStartGenerate(Object param) {
                        return true;
                    }

                    @Override
                    public void onGenerateException(Exception e) {
                        UrlFileRequest.this.onGenerateException(e);
                        if (e == null) {
                            onFileAvailable(access.getMapper().getFile(url));
                        }
                    }
                });
            }
        }, "UrlFileRequest").start();
    }
}
