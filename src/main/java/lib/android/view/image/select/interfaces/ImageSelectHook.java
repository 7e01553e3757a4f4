package lib.android.view.image.select.interfaces;

import java.io.File;
import java.util.List;

import lib.android.view.image.select.ImageCrop;

/**
 * Receives the images a user picks.
 */
public interface ImageSelectHook {

    /**
     * The image picked, cropped if customizeImageCrop asked for it; single selection only.
     */
    void onSelectImage(File image);

    /**
     * The images picked, replacing any earlier selection; multiple selection only.
     */
    void onSelectImages(List<File> images);

    boolean isMultiSelect();

    /**
     * Sets up the crop of a single picked image and returns it, or returns null to take the image
     * uncropped.
     */
    ImageCrop customizeImageCrop(ImageCrop imageCrop);
}
