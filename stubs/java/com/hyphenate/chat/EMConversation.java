/*
 * Stand-in for the chat SDK, which no registry serves: one user's conversation with a user or a
 * group, kept in memory. It holds every stored message; the loaded part, from the first loaded
 * message on, is what getAllMessages returns. A message from another user raises the unread count.
 */
package com.hyphenate.chat;

import java.util.ArrayList;
import java.util.List;

/**
 * The messages one user exchanged with another user or in a group.
 */
public class EMConversation {

    /**
     * Whether the conversation is with a user or with a group.
     */
    public enum EMConversationType {
        Chat, GroupChat
    }

    private final String owner;
    private final String id;
    final EMConversationType type;
    private final List<EMMessage> messages = new ArrayList<>();
    private int firstLoaded;
    private int unreadCount;

    EMConversation(String owner, String id, EMConversationType type) {
        this.owner = owner;
        this.id = id;
        this.type = type;
    }

    /**
     * The other user's name, or the group id.
     */
    public String getUserName() {
        return id;
    }

    /**
     * The loaded messages, oldest first.
     */
    public synchronized List<EMMessage> getAllMessages() {
        return new ArrayList<>(messages.subList(firstLoaded, messages.size()));
    }

    /**
     * The newest message, or null.
     */
    public synchronized EMMessage getLastMessage() {
        return messages.isEmpty() ? null : messages.get(messages.size() - 1);
    }

    public synchronized int getUnreadMsgCount() {
        return unreadCount;
    }

    public synchronized void markAllMessagesAsRead() {
        unreadCount = 0;
    }

    /**
     * Stores the message unless it is stored already; a message from another user counts as
     * unread. Returns whether it was added.
     */
    public synchronized boolean insertMessage(EMMessage message) {
        if (indexOf(message.getMsgId()) >= 0) {
            return false;
        }
        messages.add(message);
        if (!owner.equals(message.from)) {
            unreadCount++;
        }
        return true;
    }

    /**
     * Loads up to pageSize stored messages older than both the given one and the loaded part,
     * and returns them oldest first; none if the id is unknown.
     */
    public synchronized List<EMMessage> loadMoreMsgFromDB(String startMsgId, int pageSize) {
        int end = Math.min(indexOf(startMsgId), firstLoaded);
        if (end <= 0) {
            return new ArrayList<>();
        }
        int start = Math.max(0, end - pageSize);
        firstLoaded = start;
        return new ArrayList<>(messages.subList(start, end));
    }

    synchronized void keepLatestLoaded() {
        firstLoaded = Math.max(0, messages.size() - 1);
    }

    private int indexOf(String msgId) {
        for (int i = 0; i < messages.size(); i++) {
            if (messages.get(i).getMsgId().equals(msgId)) {
                return i;
            }
        }
        return -1;
    }
}
