package cn.galleno.football.event;

import java.io.Serializable;

/**
 * Receives the news that a new version's APK is downloaded and can be installed.
 */
public interface EventSubscriberI {

    /**
     * A downloaded update: the tip type (2 "later" or 3 "ignore" as second button, other types
     * install only), the tip text, the APK file's path and the key its tip is dismissed by. It is
     * Serializable so that it can go to TipDialogActivity as an Intent extra.
     */
    public static class ApkDownloadEvent implements Serializable {

        private static final long serialVersionUID = 1L;

        private final int type;
        private final String content;
        private final String apkPath;
        private final String downloadKey;

        public ApkDownloadEvent(int type, String content, String apkPath, String downloadKey) {
            this.type = type;
            this.content = content;
            this.apkPath = apkPath;
            this.downloadKey = downloadKey;
        }

        public int getType() {
            return type;
        }

        public String getContent() {
            return content;
        }

        public String getApkPath() {
            return apkPath;
        }

        public String getDownloadKey() {
            return downloadKey;
        }
    }

    public void onApkDownload(ApkDownloadEvent event);
}
