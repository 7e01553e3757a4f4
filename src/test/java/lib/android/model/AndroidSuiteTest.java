/*
 * Checks how AndroidSuite keeps login state and preferences in storage that outlives an instance,
 * with each new Suite standing for a restarted process over the same application context. The
 * first test follows the account, session and uid through startUp, a restart and logout. The
 * second shows that user preferences follow the uid, while shared preferences stay for everyone.
 */
package lib.android.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AndroidSuiteTest {

    /** A new instance stands for the suite of a new process. */
    private static class Suite extends AndroidSuite {
        /**
         * Every sessionId passed to init, in call order; the tests compare this list to see when
         * the suite starts a session.
         */
        final List<String> sessions = new ArrayList<>();

        Suite() {
            super(RuntimeEnvironment.getApplication());
        }

        @Override
        protected void init(String sessionId) {
            sessions.add(sessionId);
        }

        @Override
        public File getCacheRoot() {
            return null;
        }
    }

    @Test
    public void loginSurvivesRestartUntilLogout() {
        Suite suite = new Suite();
        suite.startUp();
        assertFalse(suite.isLogined());
        suite.saveAccount("13812345678");
        // Only updateSession called init here; the earlier startUp ran while logged out and added
        // nothing, so the list holds s1 once.
        suite.updateSession("s1", "7");
        assertEquals(Arrays.asList("s1"), suite.sessions);

        Suite restarted = new Suite();
        // A fresh instance reads the stored session, so it already counts as logged in before its
        // own startUp.
        assertTrue(restarted.isLogined());
        restarted.startUp();
        // startUp on a logged-in instance calls init once, with the stored id s1.
        assertEquals(Arrays.asList("s1"), restarted.sessions);
        assertEquals("7", restarted.getUid());
        restarted.logout();
        assertNull(restarted.getSessionId());

        Suite afterLogout = new Suite();
        afterLogout.startUp();
        // After logout the stored session is gone for new instances, so startUp calls no init; the
        // saved account is still kept.
        assertFalse(afterLogout.isLogined());
        assertTrue(afterLogout.sessions.isEmpty());
        assertEquals("13812345678", afterLogout.getAccount());
    }

    @Test
    public void userPreferencesBelongToTheLoggedInUser() {
        Suite suite = new Suite();
        suite.updateSession("s1", "7");
        suite.getUserPreferences().edit().putInt("launch_count", 3).commit();
        suite.getSharedPreferences().edit().putBoolean("guide", false).commit();
        suite.logout();
        suite.updateSession("s2", "8");
        // Uid 8 gets its own user preferences, which are empty, so the default 0 comes back.
        assertEquals(0, suite.getUserPreferences().getInt("launch_count", 0));
        suite.logout();
        suite.updateSession("s3", "7");
        // Logging in again as uid 7 under a new session s3 brings back launch_count 3, so user
        // preferences are keyed by uid, not by session id.
        assertEquals(3, suite.getUserPreferences().getInt("launch_count", 0));
        // Shared preferences are not per user and keep the guide flag through both logouts.
        assertFalse(suite.getSharedPreferences().getBoolean("guide", true));
    }
}
