/* Stand-in for the Bugtags bug-report SDK, which no registry serves: the lifecycle and touch hooks
   are accepted and dropped; nothing is recorded or sent. */
package com.bugtags.library;

import android.app.Activity;
import android.view.MotionEvent;

/**
 * Receives the activities' lifecycle and touch hooks and discards them.
 */
public class Bugtags {

    /** An activity comes to the front; ignored. */
    public static void onResume(Activity activity) {
    }

    /** An activity leaves the front; ignored. */
    public static void onPause(Activity activity) {
    }

    /** A touch reaches an activity; ignored, the activity still dispatches it. */
    public static void onDispatchTouchEvent(Activity activity, MotionEvent event) {
    }
}
