package cn.galleno.lib.ui.image.select;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import java.io.File;
import java.io.IOException;
import java.util.List;

import cn.galleno.lib.ui.R;
import lib.android.view.image.select.ImageCrop;
import lib.android.view.image.select.interfaces.ImageSelectHook;

/**
 * Picks images for an ImageSelectHook through the picker panel of the host activity's layout
 * (the views of imageselect_activity_default): category_btn opens the gallery, which is the
 * picker shown; ImageCrop crops a single image when the hook asks for it. A pick ends, with
 * onFinish, once the hook has the images or when it is cancelled or fails. The host passes every
 * activity result to handleActivityResult.
 */
public abstract class ImageSelectPresenter {

    private final Activity activity;
    private final ImageCrop imageCrop;
    private boolean pickerShown;

    public ImageSelectPresenter(Activity activity, final ImageSelectHook hook) {
        this.activity = activity;
        imageCrop = new ImageCrop(activity, new ImageSelectHook() {
            @Override
            public void onSelectImage(File image) {
                hook.onSelectImage(image);
                onFinish();
            }

            @Override
            public void onSelectImages(List<File> images) {
                hook.onSelectImages(images);
                onFinish();
            }

            @Override
            public boolean isMultiSelect() {
                return hook.isMultiSelect();
            }

            @Override
            public ImageCrop customizeImageCrop(ImageCrop imageCrop) {
                return hook.customizeImageCrop(imageCrop);
            }
        });
        activity.findViewById(R.id.category_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPicker();
            }
        });
        activity.findViewById(R.id.footer).addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom,
                    int oldLeft, int oldTop, int oldRight, int oldBottom) {
                if (bottom - top != oldBottom - oldTop) {
                    onPanelHeightChanged(bottom - top);
                }
            }
        });
    }

    /**
     * Opens the gallery.
     */
    public void showPicker() {
        imageCrop.pickFromGallery();
        pickerShown = true;
        onPickerShown();
    }

    /**
     * Closes the gallery if it is open; the pick goes on no further.
     */
    public void dismissPicker() {
        if (pickerShown) {
            pickerShown = false;
            activity.finishActivity(ImageCrop.REQUEST_GALLERY);
            onPickerDismissed();
        }
    }

    /**
     * Takes the results of the gallery and the crop; other results are left alone.
     */
    public void handleActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == ImageCrop.REQUEST_GALLERY && pickerShown) {
            pickerShown = false;
            onPickerDismissed();
        }
        try {
            if (imageCrop.handleActivityResult(requestCode, resultCode, data)
                    && resultCode != Activity.RESULT_OK) {
                onFinish();
            }
        } catch (IOException e) {
            onError(e);
            onFinish();
        }
    }

    /**
     * The picked image could not be read.
     */
    protected abstract void onError(IOException e);

    /**
     * The pick has ended.
     */
    protected void onFinish() {
    }

    /**
     * The picker panel (footer) was laid out with a new height, in pixels.
     */
    protected void onPanelHeightChanged(int height) {
    }

    protected void onPickerShown() {
    }

    /**
     * The gallery has closed, by a result or by dismissPicker.
     */
    protected void onPickerDismissed() {
    }
}
