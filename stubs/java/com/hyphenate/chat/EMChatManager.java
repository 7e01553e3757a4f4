/*
 * Stand-in for the chat SDK, which no registry serves. Its server can't be had, so this keeps
 * every user's conversations in memory in this process. sendMessage stores the message in the
 * sender's conversation and in each recipient's (the other user of a chat, the members of a
 * group), marks it SUCCESS, reports to its status callback and hands it to the registered
 * listeners as a delivery to this process. It fails when the sender is not the logged-in user or,
 * in a group, not a member.
 */
package com.hyphenate.chat;

import com.hyphenate.EMCallBack;
import com.hyphenate.EMMessageListener;
import com.hyphenate.chat.EMConversation.EMConversationType;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Conversations of the logged-in user, sending, and message listeners.
 */
public class EMChatManager {

    private static final int USER_NOT_LOGIN = 201;
    private static final int GROUP_NOT_JOINED = 602;

    // owner user name -> conversation id -> conversation
    private final Map<String, Map<String, EMConversation>> conversations = new HashMap<>();
    private final List<EMMessageListener> listeners = new CopyOnWriteArrayList<>();

    EMChatManager() {
    }

    public void addMessageListener(EMMessageListener listener) {
        listeners.add(listener);
    }

    public void removeMessageListener(EMMessageListener listener) {
        listeners.remove(listener);
    }

    /**
     * The logged-in user's conversation with a user or group, created when absent if asked. Null
     * when nobody is logged in.
     */
    public synchronized EMConversation getConversation(String id, EMConversationType type,
            boolean createIfNotExists) {
        String user = EMClient.getInstance().getCurrentUser();
        return user == null ? null : conversationOf(user, id, type, createIfNotExists);
    }

    /**
     * The logged-in user's conversations of one type, in the order they began.
     */
    public synchronized List<EMConversation> getConversationsByType(EMConversationType type) {
        List<EMConversation> result = new ArrayList<>();
        for (EMConversation conversation : ownConversations()) {
            if (conversation.type == type) {
                result.add(conversation);
            }
        }
        return result;
    }

    /**
     * Deletes the logged-in user's conversation and its messages; false if there was none.
     */
    public synchronized boolean deleteConversation(String id, boolean deleteMessages) {
        Map<String, EMConversation> own = conversations.get(
                EMClient.getInstance().getCurrentUser());
        return own != null && own.remove(id) != null;
    }

    /**
     * Loads the logged-in user's conversations as after a restart: each holds only its latest
     * message, and older ones come back through loadMoreMsgFromDB.
     */
    public synchronized void loadAllConversations() {
        for (EMConversation conversation : ownConversations()) {
            conversation.keepLatestLoaded();
        }
    }

    /**
     * Stores and delivers the message, then reports to its status callback and the listeners, all
     * on the calling thread.
     */
    public void sendMessage(EMMessage message) {
        message.status = EMMessage.Status.INPROGRESS;
        int error = deliver(message);
        EMCallBack callback = message.callback;
        if (error != 0) {
            message.status = EMMessage.Status.FAIL;
            if (callback != null) {
                callback.onError(error,
                        error == USER_NOT_LOGIN ? "sender not logged in" : "group not joined");
            }
            return;
        }
        message.status = EMMessage.Status.SUCCESS;
        if (callback != null) {
            callback.onSuccess();
        }
        for (EMMessageListener listener : listeners) {
            listener.onMessageReceived(Collections.singletonList(message));
        }
    }

    private synchronized int deliver(EMMessage message) {
        String from = message.from;
        if (from == null || !from.equals(EMClient.getInstance().getCurrentUser())) {
            return USER_NOT_LOGIN;
        }
        if (message.chatType == EMMessage.ChatType.GroupChat) {
            List<String> members = EMClient.getInstance().groupManager().getMembers(message.to);
            if (!members.contains(from)) {
                return GROUP_NOT_JOINED;
            }
            for (String member : members) {
                conversationOf(member, message.to, EMConversationType.GroupChat, true)
                        .insertMessage(message);
            }
        } else {
            conversationOf(from, message.to, EMConversationType.Chat, true).insertMessage(message);
            conversationOf(message.to, from, EMConversationType.Chat, true).insertMessage(message);
        }
        return 0;
    }

    private EMConversation conversationOf(String owner, String id, EMConversationType type,
            boolean create) {
        Map<String, EMConversation> own = conversations.get(owner);
        if (own == null) {
            own = new LinkedHashMap<>();
            conversations.put(owner, own);
        }
        EMConversation conversation = own.get(id);
        if (conversation == null && create) {
            conversation = new EMConversation(owner, id, type);
            own.put(id, conversation);
        }
        return conversation;
    }

    private List<EMConversation> ownConversations() {
        Map<String, EMConversation> own = conversations.get(
                EMClient.getInstance().getCurrentUser());
        return own == null ? new ArrayList<EMConversation>() : new ArrayList<>(own.values());
    }
}
