/*
 * Stand-in for the chat SDK, which no registry serves. Its server can't be had, so this is a small
 * working replacement kept in memory in this process: a user name logs in (any password, there
 * are no accounts) and out, and the managers keep groups and each user's conversations until the
 * process ends.
 */
package com.hyphenate.chat;

import com.hyphenate.EMCallBack;

/**
 * Entry point of the chat client: the logged-in user and the chat and group managers.
 */
public class EMClient {

    private static final EMClient INSTANCE = new EMClient();

    private final EMChatManager chatManager = new EMChatManager();
    private final EMGroupManager groupManager = new EMGroupManager();
    private volatile String currentUser;

    private EMClient() {
    }

    /**
     * The process-wide client.
     */
    public static EMClient getInstance() {
        return INSTANCE;
    }

    /**
     * Logs the user in at once and reports success to the callback on the calling thread.
     */
    public void login(String userName, String password, EMCallBack callback) {
        currentUser = userName;
        callback.onSuccess();
    }

    /**
     * Logs the current user out; their groups and conversations stay for the next login.
     */
    public void logout(boolean unbindToken) {
        currentUser = null;
    }

    /**
     * Whether a user is logged in.
     */
    public boolean isLoggedInBefore() {
        return currentUser != null;
    }

    /**
     * The logged-in user name, or null.
     */
    public String getCurrentUser() {
        return currentUser;
    }

    public EMChatManager chatManager() {
        return chatManager;
    }

    public EMGroupManager groupManager() {
        return groupManager;
    }
}
