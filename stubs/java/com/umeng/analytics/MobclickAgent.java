/* Stand-in for the Umeng analytics SDK, which no registry serves: page and event reports are
   accepted and dropped; nothing is recorded or sent. */
package com.umeng.analytics;

import android.content.Context;

/**
 * Receives the app's page and event reports and discards them.
 */
public class MobclickAgent {

    /** A page comes to the front; ignored. */
    public static void onResume(Context context) {
    }

    /** A page leaves the front; ignored. */
    public static void onPause(Context context) {
    }

    /** A named event happened; ignored. */
    public static void onEvent(Context context, String eventId) {
    }
}
