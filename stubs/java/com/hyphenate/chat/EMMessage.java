/*
 * Stand-in for the chat SDK, which no registry serves: a chat message kept in memory. It is sent
 * from the user logged in when it was created; its direction is seen from the logged-in user, so
 * one stored message reads as sent to its sender and as received to everyone else.
 */
package com.hyphenate.chat;

import com.hyphenate.EMCallBack;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

/**
 * A text or image message to a user or a group.
 */
public class EMMessage {

    /**
     * What the body holds.
     */
    public enum Type {
        TXT, IMAGE
    }

    /**
     * Whether the message goes to a user or to a group.
     */
    public enum ChatType {
        Chat, GroupChat
    }

    /**
     * Sent by the logged-in user, or received from another one.
     */
    public enum Direct {
        SEND, RECEIVE
    }

    /**
     * Where sending stands: CREATE until sent, then INPROGRESS and SUCCESS or FAIL.
     */
    public enum Status {
        SUCCESS, FAIL, INPROGRESS, CREATE
    }

    private static final AtomicLong LAST_ID = new AtomicLong();

    private final String msgId = String.valueOf(LAST_ID.incrementAndGet());
    private final long msgTime = System.currentTimeMillis();
    private final Type type;
    private final EMMessageBody body;
    private final Map<String, Object> attributes = new HashMap<>();
    final String from;
    final String to;
    volatile ChatType chatType = ChatType.Chat;
    volatile Status status = Status.CREATE;
    volatile EMCallBack callback;

    private EMMessage(Type type, EMMessageBody body, String to) {
        this.type = type;
        this.body = body;
        this.from = EMClient.getInstance().getCurrentUser();
        this.to = to;
    }

    /**
     * A text message to a user name or group id.
     */
    public static EMMessage createTxtSendMessage(String content, String to) {
        return new EMMessage(Type.TXT, new EMTextMessageBody(content), to);
    }

    /**
     * An image message to a user name or group id; the image stays in its local file.
     */
    public static EMMessage createImageSendMessage(String filePath, boolean sendOriginalImage,
            String to) {
        return new EMMessage(Type.IMAGE, new EMImageMessageBody(new File(filePath)), to);
    }

    /**
     * A decimal number, unique in this process.
     */
    public String getMsgId() {
        return msgId;
    }

    /**
     * Creation time in milliseconds since the epoch.
     */
    public long getMsgTime() {
        return msgTime;
    }

    public Type getType() {
        return type;
    }

    public EMMessageBody getBody() {
        return body;
    }

    public void setChatType(ChatType chatType) {
        this.chatType = chatType;
    }

    public Direct direct() {
        return from != null && !from.equals(EMClient.getInstance().getCurrentUser())
                ? Direct.RECEIVE : Direct.SEND;
    }

    /**
     * The other side: the sender of a received message, the user or group a sent one went to.
     */
    public String getUserName() {
        return direct() == Direct.RECEIVE ? from : to;
    }

    public Status status() {
        return status;
    }

    /**
     * Receives the outcome of sending this message.
     */
    public void setMessageStatusCallback(EMCallBack callback) {
        this.callback = callback;
    }

    public synchronized void setAttribute(String key, int value) {
        attributes.put(key, value);
    }

    /**
     * The int attribute, or defaultValue when it is absent or not an int.
     */
    public synchronized int getIntAttribute(String key, int defaultValue) {
        Object value = attributes.get(key);
        return value instanceof Integer ? (Integer) value : defaultValue;
    }
}
