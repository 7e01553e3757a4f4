/*
 * Stand-in for the chat SDK, which no registry serves: listeners registered with the chat manager
 * learn here of messages delivered to this process.
 */
package com.hyphenate;

import com.hyphenate.chat.EMMessage;

import java.util.List;

/**
 * Told about messages that reach this process. The stand-in calls only onMessageReceived; it has
 * no command messages, acknowledgements or message changes.
 */
public interface EMMessageListener {

    /**
     * Messages were delivered and stored in their conversations.
     */
    void onMessageReceived(List<EMMessage> messages);

    /**
     * Command messages were received.
     */
    void onCmdMessageReceived(List<EMMessage> messages);

    /**
     * Read acknowledgements arrived for these messages.
     */
    void onMessageReadAckReceived(List<EMMessage> messages);

    /**
     * Delivery acknowledgements arrived for these messages.
     */
    void onMessageDeliveryAckReceived(List<EMMessage> messages);

    /**
     * A message changed.
     */
    void onMessageChanged(EMMessage message, Object change);
}
