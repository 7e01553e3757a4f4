/* Stand-in for the Xiaomi push SDK's client class d (the app imports it under this name), which no
   registry serves: i clears the app's notifications, j gives a registration id kept in the app's
   preferences (stable for the install). Nothing connects to a push server. */
package com.xiaomi.mipush.sdk;

import android.app.NotificationManager;
import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

/**
 * Push client calls the app makes.
 */
public class d {

    private static final String PREFS = "mipush";
    private static final String KEY_ID = "reg_id";

    /** Removes the notifications this app has shown. */
    public static void i(Context context) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (manager != null) {
            manager.cancelAll();
        }
    }

    /** Returns this install's registration id, created on the first call and kept afterwards. */
    public static synchronized String j(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String id = prefs.getString(KEY_ID, null);
        if (id == null) {
            id = UUID.randomUUID().toString().replace("-", "");
            prefs.edit().putString(KEY_ID, id).commit();
        }
        return id;
    }
}
