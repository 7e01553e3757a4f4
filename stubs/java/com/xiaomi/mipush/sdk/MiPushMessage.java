/* Stand-in for the Xiaomi push SDK's message, which no registry serves: the extra fields of a
   notification and whether it has just arrived (rather than been tapped). */
package com.xiaomi.mipush.sdk;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * A push notification as handed to PushMessageReceiver.
 */
public class MiPushMessage implements Serializable {

    private final HashMap<String, String> extra;
    private final boolean arrivedMessage;

    /** Creates a message with the given extra fields (may be null). */
    public MiPushMessage(Map<String, String> extra, boolean arrivedMessage) {
        this.extra = extra == null ? null : new HashMap<String, String>(extra);
        this.arrivedMessage = arrivedMessage;
    }

    /** The notification's extra fields, or null if it has none. */
    public Map<String, String> getExtra() {
        return extra;
    }

    /** True when the notification has just arrived, false when the user tapped it. */
    public boolean isArrivedMessage() {
        return arrivedMessage;
    }
}
