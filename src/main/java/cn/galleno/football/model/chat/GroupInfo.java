/*
 * Holds a chat group's id, set once at construction, and a joined flag that stays false until
 * setJoined changes it.
 */
package cn.galleno.football.model.chat;

public class GroupInfo {

    private String groupId;
    private boolean joined;

    public GroupInfo(String groupId) {
        this.groupId = groupId;
    }

    public void setJoined(boolean joined) {
        this.joined = joined;
    }

    public String getGroupId() {
        return groupId;
    }

    public boolean isJoined() {
        return joined;
    }
}
