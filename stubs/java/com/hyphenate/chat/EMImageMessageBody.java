/*
 * Stand-in for the chat SDK, which no registry serves: the body of an image message. The image
 * file serves as its own thumbnail, locally and as the thumbnail URL.
 */
package com.hyphenate.chat;

import android.graphics.BitmapFactory;

import java.io.File;

/**
 * An image, with its size read from the file.
 */
public class EMImageMessageBody extends EMFileMessageBody {

    private final int width;
    private final int height;

    EMImageMessageBody(File file) {
        super(file);
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(file.getAbsolutePath(), options);
        width = Math.max(0, options.outWidth);
        height = Math.max(0, options.outHeight);
    }

    /**
     * Width in pixels, 0 if the file is no readable image.
     */
    public int getWidth() {
        return width;
    }

    /**
     * Height in pixels, 0 if the file is no readable image.
     */
    public int getHeight() {
        return height;
    }

    /**
     * The image file's path.
     */
    public String getThumbnailUrl() {
        return getLocalUrl();
    }

    /**
     * The image file's path.
     */
    public String thumbnailLocalPath() {
        return getLocalUrl();
    }

    public EMDownloadStatus thumbnailDownloadStatus() {
        return EMDownloadStatus.SUCCESSED;
    }
}
