package cn.galleno.football.model;

import java.io.File;
import java.util.List;

import lib.android.view.image.select.ImageCrop;
import lib.android.view.image.select.interfaces.ImageSelectHook;

/**
 * Hands the images picked in BaseSelectImageActivity (or a screen's own picker) on to the screen
 * waiting in the background for them: the hook set last gets them and says how they are cropped.
 */
public class BackgroundImageSelectHandler implements ImageSelectHook {

    private ImageSelectHook hook;

    public void setImageSelectHook(ImageSelectHook hook) {
        this.hook = hook;
    }

    /**
     * Lets go of the hook if it is still the given one, so a closed screen is not kept.
     */
    public void removeImageSelectHook(ImageSelectHook hook) {
        if (this.hook == hook) {
            this.hook = null;
        }
    }

    @Override
    public void onSelectImage(File image) {
        hook.onSelectImage(image);
    }

    @Override
    public void onSelectImages(List<File> images) {
        hook.onSelectImages(images);
    }

    @Override
    public boolean isMultiSelect() {
        return hook.isMultiSelect();
    }

    @Override
    public ImageCrop customizeImageCrop(ImageCrop imageCrop) {
        return hook.customizeImageCrop(imageCrop);
    }
}
