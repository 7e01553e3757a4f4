/*
 * Stand-in for the chat SDK, which no registry serves: a chat group kept in memory, with the user
 * names that joined it.
 */
package com.hyphenate.chat;

import java.util.LinkedHashSet;
import java.util.Set;

/**
 * A chat group, known by the id the app passes (the team's chat group id).
 */
public class EMGroup {

    private final String groupId;
    final Set<String> members = new LinkedHashSet<>();

    EMGroup(String groupId) {
        this.groupId = groupId;
    }

    public String getGroupId() {
        return groupId;
    }
}
