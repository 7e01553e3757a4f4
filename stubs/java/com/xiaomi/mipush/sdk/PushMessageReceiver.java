/* Stand-in for the Xiaomi push SDK's receiver base, which no registry serves: a BroadcastReceiver
   that takes the MiPushMessage from the delivered Intent's extra "key_message" and calls
   onNotificationMessageArrived or onNotificationMessageClicked. Nothing connects to a push server. */
package com.xiaomi.mipush.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Base of the app's push receiver; subclasses override the callbacks they handle.
 */
public abstract class PushMessageReceiver extends BroadcastReceiver {

    /** Intent extra holding the MiPushMessage. */
    public static final String EXTRA_MESSAGE = "key_message";

    @Override
    public void onReceive(Context context, Intent intent) {
        Object message = intent.getSerializableExtra(EXTRA_MESSAGE);
        if (!(message instanceof MiPushMessage)) {
            return;
        }
        if (((MiPushMessage) message).isArrivedMessage()) {
            onNotificationMessageArrived(context, (MiPushMessage) message);
        } else {
            onNotificationMessageClicked(context, (MiPushMessage) message);
        }
    }

    /** The user tapped a notification. */
    public void onNotificationMessageClicked(Context context, MiPushMessage message) {
    }

    /** A notification has arrived. */
    public void onNotificationMessageArrived(Context context, MiPushMessage message) {
    }
}
