/*
 * Stand-in for the chat SDK, which no registry serves: groups kept in memory. Joining an unknown
 * id creates the group, since the app's server hands out the ids; membership is per user name.
 */
package com.hyphenate.chat;

import com.hyphenate.exceptions.HyphenateException;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Joins and leaves groups for the logged-in user.
 */
public class EMGroupManager {

    private final Map<String, EMGroup> groups = new LinkedHashMap<>();

    EMGroupManager() {
    }

    /**
     * Nothing to load: groups are kept in memory.
     */
    public void loadAllGroups() {
    }

    /**
     * The groups the logged-in user belongs to; empty when nobody is logged in.
     */
    public synchronized List<EMGroup> getAllGroups() {
        List<EMGroup> result = new ArrayList<>();
        String user = EMClient.getInstance().getCurrentUser();
        for (EMGroup group : groups.values()) {
            if (group.members.contains(user)) {
                result.add(group);
            }
        }
        return result;
    }

    /**
     * Adds the logged-in user to the group, creating the group on first use.
     */
    public synchronized void joinGroup(String groupId) throws HyphenateException {
        EMGroup group = groups.get(groupId);
        if (group == null) {
            group = new EMGroup(groupId);
            groups.put(groupId, group);
        }
        group.members.add(loggedInUser());
    }

    /**
     * Removes the logged-in user from the group.
     */
    public synchronized void leaveGroup(String groupId) throws HyphenateException {
        EMGroup group = groups.get(groupId);
        if (group == null) {
            throw new HyphenateException("no such group: " + groupId);
        }
        group.members.remove(loggedInUser());
    }

    /**
     * The members of the group, or none if it does not exist.
     */
    synchronized List<String> getMembers(String groupId) {
        EMGroup group = groups.get(groupId);
        return group == null ? new ArrayList<String>() : new ArrayList<>(group.members);
    }

    private String loggedInUser() throws HyphenateException {
        String user = EMClient.getInstance().getCurrentUser();
        if (user == null) {
            throw new HyphenateException("not logged in");
        }
        return user;
    }
}
