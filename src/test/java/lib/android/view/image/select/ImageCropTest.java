/*
 * Tests ImageCrop under Robolectric: it starts a gallery request through the activity, takes the
 * result back through handleActivityResult and passes files to an ImageSelectHook. setUp registers
 * fixed bytes for two content URIs, so each delivered file can be compared byte for byte with the
 * URI it came from. hook(multi, crop) builds a hook that appends every file it gets to the shared
 * selected list, and it decides whether multiple picks are allowed and whether a crop step
 * follows. pick() runs one round: request, check that it is a GET_CONTENT request, then answer it
 * with the given result.
 */
package lib.android.view.image.select;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.content.pm.ProviderInfo;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import lib.android.view.image.select.interfaces.ImageSelectHook;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class ImageCropTest {

    /**
     * Shared by every hook built in a test, so a test that makes a second ImageCrop clears it
     * first.
     */
    private final List<File> selected = new ArrayList<File>();
    /**
     * The two URIs get different contents ({1, 2} and {3}), so a file's bytes show which pick it
     * came from.
     */
    private final Uri first = Uri.parse("content://media/external/images/media/1");
    private final Uri second = Uri.parse("content://media/external/images/media/2");
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        // FileProvider keeps each authority's roots for the process; Robolectric gives each test other folders.
        java.lang.reflect.Field roots = FileProvider.class.getDeclaredField("sCache");
        // The cache is a private static field, so it is reached by reflection and cleared before
        // each test, ahead of any getUriForFile call.
        roots.setAccessible(true);
        ((java.util.Map<?, ?>) roots.get(null)).clear();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The supplier makes a new stream on each call, so the content can be opened more than
        // once.
        shadowOf(activity.getContentResolver()).registerInputStreamSupplier(first, () -> new ByteArrayInputStream(new byte[] {1, 2}));
        shadowOf(activity.getContentResolver()).registerInputStreamSupplier(second, () -> new ByteArrayInputStream(new byte[] {3}));
    }

    private ImageSelectHook hook(final boolean multi, final boolean crop) {
        return new ImageSelectHook() {
            @Override
            public void onSelectImage(File image) {
                selected.add(image);
            }

            @Override
            public void onSelectImages(List<File> images) {
                selected.addAll(images);
            }

            @Override
            public boolean isMultiSelect() {
                return multi;
            }

            @Override
            public ImageCrop customizeImageCrop(ImageCrop imageCrop) {
                // A null return means no crop, and the first test expects files to reach the hook
                // directly; otherwise the crop is square and 180 by 180, which the second test
                // reads back from the crop intent's extras.
                return crop ? imageCrop.keepScale().noFaceDetection().setAspect(1, 1).setOutput(180, 180) : null;
            }
        };
    }

    /**
     * Returns the started request so callers can check its extras; it also requires
     * handleActivityResult to claim its own request code by returning true.
     */
    private ShadowActivity.IntentForResult pick(ImageCrop imageCrop, Intent result) throws Exception {
        imageCrop.pickFromGallery();
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, started.intent.getAction());
        assertTrue(imageCrop.handleActivityResult(started.requestCode, Activity.RESULT_OK, result));
        return started;
    }

    @Test
    public void galleryPicksReachTheHookAsFiles() throws Exception {
        // A single pick answered through the intent's data must give one file holding bytes {1,
        // 2}.
        pick(new ImageCrop(activity, hook(false, false)), new Intent().setData(first));
        assertEquals(1, selected.size());
        assertArrayEquals(new byte[] {1, 2}, Files.readAllBytes(selected.get(0).toPath()));

        selected.clear();
        Intent result = new Intent();
        // newRawUri takes a null label here; items keep their order, so the second file must hold
        // bytes {3}.
        ClipData clip = ClipData.newRawUri(null, first);
        clip.addItem(new ClipData.Item(second));
        result.setClipData(clip);
        ShadowActivity.IntentForResult started = pick(new ImageCrop(activity, hook(true, false)), result);
        // With multi select on, the gallery request must ask for multiple items.
        assertTrue(started.intent.getBooleanExtra(Intent.EXTRA_ALLOW_MULTIPLE, false));
        assertEquals(2, selected.size());
        assertArrayEquals(new byte[] {3}, Files.readAllBytes(selected.get(1).toPath()));
    }

    @Test
    public void aSinglePickIsCroppedAsTheHookAsksAndTheCropReachesTheHook() throws Exception {
        // Registers a FileProvider under the package name plus ".fileprovider", with its paths
        // taken from the image_select_paths XML resource, because the crop output is compared
        // below with a URI built by FileProvider.
        String authority = activity.getPackageName() + ".fileprovider";
        ProviderInfo provider = new ProviderInfo();
        provider.authority = authority;
        provider.packageName = activity.getPackageName();
        provider.name = FileProvider.class.getName();
        provider.metaData = new Bundle();
        provider.metaData.putInt("android.support.FILE_PROVIDER_PATHS",
                activity.getResources().getIdentifier("image_select_paths", "xml", activity.getPackageName()));
        shadowOf(activity.getPackageManager()).addOrUpdateProvider(provider);

        ImageCrop imageCrop = new ImageCrop(activity, hook(false, true));
        pick(imageCrop, new Intent().setData(first));
        // With cropping on, the gallery result alone delivers nothing; the next started activity
        // must be the crop.
        assertTrue(selected.isEmpty());
        ShadowActivity.IntentForResult crop = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
        assertEquals(180, crop.intent.getIntExtra("outputX", 0));
        assertEquals(1, crop.intent.getIntExtra("aspectY", 0));

        // The crop result has no data, so the file must come from the output location set on the
        // crop intent, which is why EXTRA_OUTPUT is compared with the delivered file's URI.
        imageCrop.handleActivityResult(crop.requestCode, Activity.RESULT_OK, null);
        assertEquals(1, selected.size());
        assertEquals(crop.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT),
                FileProvider.getUriForFile(activity, authority, selected.get(0)));
    }
}
