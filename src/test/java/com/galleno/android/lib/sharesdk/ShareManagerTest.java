/*
 * Drives the ShareManager singleton over ShareSDK platforms and records which callback fires, in
 * order, into one shared list. Authorizing with no platform cancels on that callback, and a second
 * authorize on the same platform takes the place of the first, so only the latest hears the
 * account. A WeChat share with an empty title cancels, while one with a title completes once.
 */
package com.galleno.android.lib.sharesdk;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.tencent.qq.QQ;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Sign-in and share results reach the right ShareManager callback, once.
 */
@RunWith(RobolectricTestRunner.class)
public class ShareManagerTest {
    /**
     * JUnit makes a new instance for each test method, so each test starts with an empty list.
     */
    private final List<String> events = new ArrayList<>();

    @After
    public void tearDown() {
        // Clears the account so it cannot reach a later test in the same JVM.
        System.clearProperty("stubs.share.account");
    }

    @Test
    public void authorizeReportsTheAccountToTheLatestCallbackOnly() {
        // Comma-separated user id, name and token; the id u42 and token tok42 come back through
        // the platform's db.
        System.setProperty("stubs.share.account", "u42,Li,tok42");
        ShareManager manager = ShareManager.getInstance();
        manager.init(RuntimeEnvironment.getApplication());

        // With a null platform this callback is told to cancel.
        manager.authorize(null, auth("none"));
        manager.authorize(ShareSDK.getPlatform(QQ.NAME), auth("first"));
        manager.authorize(ShareSDK.getPlatform(QQ.NAME), auth("second"));
        // Delivers the queued results before the list is checked.
        shadowOf(Looper.getMainLooper()).idle();

        // "first" never appears: its callback was replaced by the second authorize before any
        // result arrived.
        assertEquals(Arrays.asList("none cancel", "second QQ u42 tok42"), events);
    }

    @Test
    public void shareCancelsWithoutTitleAndCompletesOnce() {
        ShareManager manager = ShareManager.getInstance();
        manager.init(RuntimeEnvironment.getApplication());

        // An empty title gives onShareCancel on this callback, not a completion.
        manager.shareToWechat("", "text", null, "http://share.example/m", null, share("empty"));
        manager.shareToWechat("title", "text", null, "http://share.example/m", null, share("ok"));
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(Arrays.asList("empty cancel", "ok complete"), events);
    }

    /**
     * Records tag, platform name, user id and token, so one string shows both where the result
     * went and what it carried.
     */
    private ShareManager.AuthCallback auth(final String tag) {
        return new ShareManager.AuthCallback() {
            @Override
            public void onAuthComplete(Platform platform, HashMap<String, Object> hashMap) {
                events.add(tag + " " + platform.getName() + " " + platform.getDb().getUserId() + " "
                        + platform.getDb().getToken());
            }

            @Override
            public void onAuthCancel() {
                events.add(tag + " cancel");
            }
        };
    }

    private ShareManager.ShareCallback share(final String tag) {
        return new ShareManager.ShareCallback() {
            @Override
            public void onShareComplete() {
                events.add(tag + " complete");
            }

            @Override
            public void onShareCancel() {
                events.add(tag + " cancel");
            }
        };
    }
}
