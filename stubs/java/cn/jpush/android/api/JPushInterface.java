/* Stand-in for the JPush client SDK, which no registry serves: it keeps the SDK's Intent action
   and extra names, which the app's MJPushReceiver matches on the Intents delivered to it, gives a
   registration id kept in the app's preferences (stable for the install) and clears the app's
   notifications. Nothing connects to a push server. */
package cn.jpush.android.api;

import android.app.NotificationManager;
import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

/**
 * Push entry points the app calls, and the names of the push Intents.
 */
public class JPushInterface {

    /** Action of the Intent sent when a notification has arrived. */
    public static final String ACTION_NOTIFICATION_RECEIVED = "cn.jpush.android.intent.NOTIFICATION_RECEIVED";
    /** Action of the Intent sent when the user opened a notification. */
    public static final String ACTION_NOTIFICATION_OPENED = "cn.jpush.android.intent.NOTIFICATION_OPENED";
    /** Action of the Intent sent for a custom (non-notification) message. */
    public static final String ACTION_MESSAGE_RECEIVED = "cn.jpush.android.intent.MESSAGE_RECEIVED";
    /** Extra holding the message's additional fields as a JSON string. */
    public static final String EXTRA_EXTRA = "cn.jpush.android.EXTRA";

    private static final String PREFS = "jpush";
    private static final String KEY_ID = "registration_id";

    /** Removes the notifications this app has shown. */
    public static void clearAllNotifications(Context context) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (manager != null) {
            manager.cancelAll();
        }
    }

    /** Returns this install's registration id, created on the first call and kept afterwards. */
    public static synchronized String getRegistrationID(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String id = prefs.getString(KEY_ID, null);
        if (id == null) {
            id = UUID.randomUUID().toString().replace("-", "");
            prefs.edit().putString(KEY_ID, id).commit();
        }
        return id;
    }

    /** An activity comes to the front; ignored. */
    public static void onResume(Context context) {
    }

    /** An activity leaves the front; ignored. */
    public static void onPause(Context context) {
    }
}
