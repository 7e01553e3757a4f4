/*
 * Loads a local PNG file, and the same bytes served over a loopback HttpServer, through a
 * BitmapLoader into ImageViews. It checks that each view shows its placeholder at once and then a
 * bitmap sized by the request's fit rules. It also checks that a downloaded image lands in the
 * level-2 file cache. A request replaced on the same view must not overwrite the newer result when
 * it completes late; the server holds /slow.png until slowGate opens, so that stale request
 * finishes last.
 */
package lib.android.model.bitmap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.widget.ImageView;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Robolectric's default (legacy) graphics decode a PNG through ImageIO to its real size divided by
 * inSampleSize, so sizes can be checked; loads run on the loader's threads, hence the polling.
 */
@RunWith(RobolectricTestRunner.class)
public class BitmapLoaderTest {

    /**
     * A platform drawable used as the placeholder; bitmap() treats a drawable created from this id
     * as no image yet.
     */
    private static final int PLACEHOLDER = android.R.drawable.ic_delete;

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    /**
     * Keeps the /slow.png handler waiting until the test opens it after the other loads are
     * checked; stopServer opens it as well.
     */
    private final CountDownLatch slowGate = new CountDownLatch(1);
    private final ExecutorService serverThreads = Executors.newCachedThreadPool();
    private HttpServer server;

    @After
    public void stopServer() {
        // Opening the gate first lets a handler still waiting on it return, instead of sitting out
        // its five-second timeout.
        slowGate.countDown();
        server.stop(0);
        serverThreads.shutdown();
    }

    @Test
    public void fileAndUrlLoadSizedAfterThePlaceholderAndAStaleResultIsDropped() throws Exception {
        File png = folder.newFile("a.png");
        try (OutputStream out = new FileOutputStream(png)) {
            // A blank 400 by 200 PNG; its bytes are also the body of every HTTP response, so both
            // loads decode the same image.
            Bitmap.createBitmap(400, 200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        final byte[] body = Files.readAllBytes(png.toPath());
        // Port 0 lets the system choose a free port, which is read back below to build base.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            if (exchange.getRequestURI().getPath().equals("/slow.png")) {
                try {
                    // Waits at most five seconds, then responds anyway.
                    slowGate.await(5, TimeUnit.SECONDS);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
            }
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.setExecutor(serverThreads);
        server.start();
        String base = "http://127.0.0.1:" + server.getAddress().getPort();
        final BitmapLoader loader = new BitmapLoader(RuntimeEnvironment.getApplication(), new File(folder.getRoot(), "l2"));

        // fileView is recycled: its first request (held by the server) goes stale.
        final ImageView fileView = new ImageView(RuntimeEnvironment.getApplication());
        final ImageView urlView = new ImageView(RuntimeEnvironment.getApplication());
        // This first request on fileView goes to the held URL; the next line gives fileView a new
        // request, which makes this one stale.
        loader.getRequest(base + "/slow.png").into(fileView).commit();
        // Fitting 400 by 200 into 150 by 60 gives 200 by 100 below, that is 400 and 200 each
        // divided by a sample size of 2.
        loader.getRequest(png).into(fileView).placeholder(PLACEHOLDER).fitSize(150f, 60f).commit();
        ThumbDimension far = new ThumbDimension(150).setType(FitType.RoundFar);
        // RoundFar at 150 on both sides gives 100 by 50 below, a sample size of 4 on 400 by 200.
        loader.getRequest(base + "/pic.png").into(urlView).placeholder(PLACEHOLDER).width(far).height(far).commit();
        // The placeholder is already shown straight after commit, before the looper has run or any
        // loader thread has finished.
        assertEquals(PLACEHOLDER, shadowOf(fileView.getDrawable()).getCreatedFromResId());
        assertEquals(PLACEHOLDER, shadowOf(urlView.getDrawable()).getCreatedFromResId());

        idleUntil(() -> bitmap(fileView) != null && bitmap(urlView) != null);
        Bitmap fromFile = bitmap(fileView);
        assertEquals(200, fromFile.getWidth());
        assertEquals(100, fromFile.getHeight());
        assertEquals(100, bitmap(urlView).getWidth());
        assertEquals(50, bitmap(urlView).getHeight());
        // The URL load leaves a file for that URL in the level-2 cache, located through its
        // mapper.
        assertTrue(loader.getLevel2FileAccess().getMapper().getFile(base + "/pic.png").isFile());

        slowGate.countDown();
        long deadline = System.currentTimeMillis() + 5000;
        // The late result is posted to the main looper from a loader thread, so this waits until
        // something is queued there and fails after five seconds.
        while (shadowOf(Looper.getMainLooper()).isIdle()) {
            assertTrue("stale result never posted", System.currentTimeMillis() < deadline);
            Thread.sleep(10);
        }
        shadowOf(Looper.getMainLooper()).idle();
        // After that posted work has run, fileView still shows the file bitmap, so the late
        // slow.png result was dropped.
        assertSame(fromFile, bitmap(fileView));
    }

    /**
     * Returns the bitmap a view shows, or null while it shows nothing or only the placeholder.
     */
    private static Bitmap bitmap(ImageView view) {
        return view.getDrawable() instanceof BitmapDrawable && shadowOf(view.getDrawable()).getCreatedFromResId() != PLACEHOLDER
                ? ((BitmapDrawable) view.getDrawable()).getBitmap() : null;
    }

    /**
     * Loads finish on other threads and post to the paused main looper, so each pass sleeps 10 ms
     * and then runs what was posted, failing after five seconds.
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
