package lib.android.view.image.select;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import lib.android.view.image.select.interfaces.ImageSelectHook;

/**
 * Picks images for an ImageSelectHook, from the gallery or the camera through Intents. A single
 * image then goes through the system crop activity when the hook's customizeImageCrop returns a
 * crop (set up by the chained setters), or straight to the hook when it returns null. Results of
 * the activities started here must be passed to handleActivityResult. Images reach the hook as
 * files in the cache directory's "image_select" folder, which the camera and the crop activity
 * write through the FileProvider of authority "&lt;package&gt;.fileprovider".
 */
public class ImageCrop {

    public static final int REQUEST_GALLERY = 0x3a01;
    public static final int REQUEST_CAMERA = 0x3a02;
    public static final int REQUEST_CROP = 0x3a03;

    private static final String CROP_ACTION = "com.android.camera.action.CROP";
    private static final String PREFS = "image_select";

    private final Activity activity;
    private final ImageSelectHook hook;
    private boolean scale;
    private boolean faceDetection = true;
    private int aspectX, aspectY, outputX, outputY;
    private File cameraFile, cropFile;

    public ImageCrop(Activity activity, ImageSelectHook hook) {
        this.activity = activity;
        this.hook = hook;
    }

    /**
     * Scales the crop to the output size, up if needed.
     */
    public ImageCrop keepScale() {
        scale = true;
        return this;
    }

    public ImageCrop noFaceDetection() {
        faceDetection = false;
        return this;
    }

    /**
     * Fixes the ratio of the crop's width to its height.
     */
    public ImageCrop setAspect(int x, int y) {
        aspectX = x;
        aspectY = y;
        return this;
    }

    /**
     * The size in pixels of the cropped image.
     */
    public ImageCrop setOutput(int width, int height) {
        outputX = width;
        outputY = height;
        return this;
    }

    /**
     * Opens the gallery, for several images if the hook selects many.
     */
    public void pickFromGallery() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT).setType("image/*")
                .addCategory(Intent.CATEGORY_OPENABLE)
                .putExtra(Intent.EXTRA_ALLOW_MULTIPLE, hook.isMultiSelect());
        activity.startActivityForResult(intent, REQUEST_GALLERY);
    }

    /**
     * Opens the camera to take one photo.
     */
    public void takePhoto() throws IOException {
        cameraFile = newFile();
        saveFile("camera_file", cameraFile);
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE)
                .putExtra(MediaStore.EXTRA_OUTPUT, uriOf(cameraFile))
                .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        activity.startActivityForResult(intent, REQUEST_CAMERA);
    }

    /**
     * Takes the result of an activity started here and returns true; returns false for any other
     * request. A cancelled pick hands nothing to the hook.
     *
     * @throws IOException when a picked image cannot be copied
     */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) throws IOException {
        if (requestCode != REQUEST_GALLERY && requestCode != REQUEST_CAMERA && requestCode != REQUEST_CROP) {
            return false;
        }
        if (resultCode != Activity.RESULT_OK) {
            return true;
        }
        switch (requestCode) {
            case REQUEST_GALLERY:
                List<File> images = new ArrayList<File>();
                ClipData clip = data.getClipData();
                if (clip != null) {
                    for (int i = 0; i < clip.getItemCount(); i++) {
                        images.add(copy(clip.getItemAt(i).getUri()));
                    }
                } else {
                    images.add(copy(data.getData()));
                }
                select(images);
                break;
            case REQUEST_CAMERA:
                if (cameraFile == null) {
                    cameraFile = restoreFile("camera_file");
                }
                select(Collections.singletonList(cameraFile));
                break;
            case REQUEST_CROP:
                if (cropFile == null) {
                    cropFile = restoreFile("crop_file");
                }
                hook.onSelectImage(cropFile);
                break;
        }
        return true;
    }

    private void select(List<File> images) throws IOException {
        if (hook.isMultiSelect()) {
            hook.onSelectImages(images);
            return;
        }
        File image = images.get(0);
        ImageCrop crop = hook.customizeImageCrop(this);
        if (crop == null) {
            hook.onSelectImage(image);
            return;
        }
        cropFile = newFile();
        saveFile("crop_file", cropFile);
        Uri source = uriOf(image);
        Uri output = uriOf(cropFile);
        Intent intent = new Intent(CROP_ACTION).setDataAndType(source, "image/*")
                .putExtra("crop", "true")
                .putExtra("scale", crop.scale)
                .putExtra("scaleUpIfNeeded", crop.scale)
                .putExtra("noFaceDetection", !crop.faceDetection)
                .putExtra("return-data", false)
                .putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString())
                .putExtra(MediaStore.EXTRA_OUTPUT, output)
                .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        if (crop.aspectX > 0 && crop.aspectY > 0) {
            intent.putExtra("aspectX", crop.aspectX).putExtra("aspectY", crop.aspectY);
        }
        if (crop.outputX > 0 && crop.outputY > 0) {
            intent.putExtra("outputX", crop.outputX).putExtra("outputY", crop.outputY);
        }
        // The grant flags reach the output only through the clip data.
        ClipData clip = ClipData.newRawUri(null, source);
        clip.addItem(new ClipData.Item(output));
        intent.setClipData(clip);
        try {
            activity.startActivityForResult(intent, REQUEST_CROP);
        } catch (ActivityNotFoundException e) {
            // Without a crop activity the image is taken as it is.
            hook.onSelectImage(image);
        }
    }

    private File newFile() throws IOException {
        File dir = new File(activity.getCacheDir(), "image_select");
        dir.mkdirs();
        return File.createTempFile("image", ".jpg", dir);
    }

    private void saveFile(String key, File file) {
        activity.getSharedPreferences(PREFS, Activity.MODE_PRIVATE).edit().putString(key, file.getPath()).apply();
    }

    private File restoreFile(String key) {
        String path = activity.getSharedPreferences(PREFS, Activity.MODE_PRIVATE).getString(key, null);
        return path == null ? null : new File(path);
    }

    private Uri uriOf(File file) {
        return FileProvider.getUriForFile(activity, activity.getPackageName() + ".fileprovider", file);
    }

    /**
     * Copies the picked image at uri into a new file.
     */
    private File copy(Uri uri) throws IOException {
        File file = newFile();
        InputStream in = activity.getContentResolver().openInputStream(uri);
        if (in == null) {
            throw new IOException("cannot read " + uri);
        }
        OutputStream out = new FileOutputStream(file);
        try {
            byte[] buffer = new byte[8192];
            int count;
            while ((count = in.read(buffer)) > 0) {
                out.write(buffer, 0, count);
            }
        } finally {
            in.close();
            out.close();
        }
        return file;
    }
}
