package lib.android.view.image.preview;

import android.app.Activity;

import uk.co.senab.photoview.PhotoView;

/**
 * The images of one preview, by position.
 */
public interface PreviewImageData {

    int getCount();

    /**
     * The position the preview opens at.
     */
    int getInitialPosition();

    /**
     * A small version of the image at position, shown while the image loads; null or "" for none.
     */
    String getThumb(int position);

    /**
     * The image at position: a URL or a local path.
     */
    String getImage(int position);

    void delete(int position);

    /**
     * Called for each page's photo view once it is created, e.g. to add listeners.
     */
    void initPhotoView(PhotoView photoView, int position, Activity activity);
}
