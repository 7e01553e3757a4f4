/*
 * Sets up an ImagePreviewHandler on a HackyViewPager in a FragmentActivity with three images: two
 * PNG files and a path to a file that does not exist. It checks that the pager opens at the data's
 * initial position and that page fragments load their images through the handler's BitmapLoader.
 * It also checks that the missing file is reported once through onLoadImageError and that
 * getCurrentPosition follows the pager.
 */
package lib.android.view.image.preview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.function.BooleanSupplier;

import lib.android.model.bitmap.BitmapLoader;
import lib.common.model.Singletons;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import uk.co.senab.photoview.PhotoView;

@RunWith(RobolectricTestRunner.class)
public class ImagePreviewHandlerTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * The test sets loader before setData; errors counts the calls to onLoadImageError.
     */
    public static class TestHandler extends ImagePreviewHandler {
        BitmapLoader loader;
        int errors;

        @Override
        protected int getDefaultImageResId() {
            return android.R.drawable.ic_delete;
        }

        @Override
        protected void onLoadImageError() {
            errors++;
        }

        @Override
        protected BitmapLoader getBitmapLoader() {
            return loader;
        }
    }

    @Test
    public void pagesShowEachImageFromTheInitialPositionAndTheCurrentPageIsFollowed() throws Exception {
        final String[] images = {png(40, 20), png(30, 60), new File(folder.getRoot(), "missing.png").getPath()};
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        HackyViewPager pager = new HackyViewPager(activity);
        // The fragment manager places pages into the pager by its id, so the pager needs one.
        pager.setId(View.generateViewId());
        activity.setContentView(pager);
        final TestHandler handler = Singletons.get(TestHandler.class);
        handler.loader = new BitmapLoader(activity, folder.newFolder("l2"));
        handler.setData(new PreviewImageData() {
            public int getCount() {
                return images.length;
            }

            public int getInitialPosition() {
                return 1;
            }

            public String getThumb(int position) {
                return null;
            }

            public String getImage(int position) {
                return images[position];
            }

            public void delete(int position) {
            }

            public void initPhotoView(PhotoView photoView, int position, Activity activity) {
            }
        });
        handler.setView(pager, activity.getSupportFragmentManager());
        // setView moves the pager to getInitialPosition, which is 1, straight away.
        assertEquals(1, pager.getCurrentItem());
        assertEquals(1, handler.getCurrentPosition());

        final View[] pages = new View[images.length];
        // Each page fragment carries its position in its arguments, and each pass maps it to its
        // view; with the pager on 1, pages 0 and 2 are created too. The loop ends when page 0
        // shows a bitmap 40 wide, page 1 one 30 wide, and the missing file has caused exactly one
        // error.
        idleUntil(() -> {
            for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
                pages[fragment.getArguments().getInt("position")] = fragment.getView();
            }
            return width(pages[0]) == 40 && width(pages[1]) == 30 && handler.errors == 1;
        });
        // Once page 1 shows its image, its progress bar is hidden.
        assertEquals(View.GONE, pages[1].findViewById(com.lib.android.R.id.image_preview_pb).getVisibility());
        pager.setCurrentItem(2);
        // getCurrentPosition follows a page change at once, without idling the looper.
        assertEquals(2, handler.getCurrentPosition());
    }

    /**
     * Writes a blank PNG of the given size to the temporary folder and returns its path; the width
     * later tells which image a page shows.
     */
    private String png(int width, int height) throws Exception {
        File file = folder.newFile(width + "x" + height + ".png");
        try (OutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file.getPath();
    }

    /**
     * Gives the width of the bitmap in a page's PhotoView, or 0 for a page not yet created or one
     * not showing a bitmap.
     */
    private static int width(View page) {
        if (page == null) {
            return 0;
        }
        PhotoView view = (PhotoView) page.findViewById(com.lib.android.R.id.image_preview_pv);
        return view.getDrawable() instanceof BitmapDrawable ? ((BitmapDrawable) view.getDrawable()).getBitmap().getWidth() : 0;
    }

    /**
     * Each pass sleeps 10 ms and then runs what loads have posted to the main looper, failing
     * after five seconds.
     */
    private static void idleUntil(BooleanSupplier condition) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 5000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < deadline);
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
