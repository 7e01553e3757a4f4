/*
 * Checks that BaiduLocator, given a position through the stubs.location system property, treats
 * 0,0 as not valid and tells the listener nothing, then passes a real fix to the listener once and
 * keeps it as the last location.
 */
package com.galleno.android.lib.baidusdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The locator passes on only a valid fix.
 */
@RunWith(RobolectricTestRunner.class)
public class BaiduLocatorTest {

    @After
    public void tearDown() {
        // System properties last for the whole JVM, so clearing this keeps a later test from
        // starting with the fix set here.
        System.clearProperty("stubs.location");
    }

    @Test
    public void onlyAValidFixReachesTheListener() {
        final List<String> fixes = new ArrayList<>();
        BaiduLocator locator = BaiduLocator.getInstance();
        locator.init(RuntimeEnvironment.getApplication());
        locator.setListener(new BaiduLocator.LocationCallback() {
            @Override
            public void onLocation(double latitude, double longitude) {
                fixes.add(latitude + "," + longitude);
            }
        });

        // A 0,0 position must be rejected: isValidLocation stays false and the callback gets no
        // call.
        System.setProperty("stubs.location", "0,0");
        locator.start();
        // Runs whatever start() left queued on the main looper, so the asserts see its outcome.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(locator.isValidLocation());
        assertTrue(fixes.isEmpty());

        System.setProperty("stubs.location", "31.2304,121.4737");
        locator.start();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(locator.isValidLocation());
        // The list holds exactly one entry, so the 0,0 start added nothing and the valid fix came
        // through once.
        assertEquals(Arrays.asList("31.2304,121.4737"), fixes);
        assertEquals(121.4737, locator.getLastLocation().getLongitude(), 0);
    }
}
