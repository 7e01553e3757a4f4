/*
 * Stand-in for the chat SDK, which no registry serves: a body backed by a file. There is no
 * server to upload to, so the file stays where it is and its path also stands for the remote URL.
 */
package com.hyphenate.chat;

import java.io.File;

/**
 * A message body whose content is a local file.
 */
public abstract class EMFileMessageBody extends EMMessageBody {

    /**
     * Download state of a file; files are always local here.
     */
    public enum EMDownloadStatus {
        SUCCESSED
    }

    private final String localUrl;

    EMFileMessageBody(File file) {
        this.localUrl = file.getAbsolutePath();
    }

    /**
     * The file's path.
     */
    public String getLocalUrl() {
        return localUrl;
    }

    /**
     * The file's path, as there is no server copy.
     */
    public String getRemoteUrl() {
        return localUrl;
    }
}
