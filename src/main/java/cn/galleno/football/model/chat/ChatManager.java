package cn.galleno.football.model.chat;

import android.app.Activity;
import android.util.SparseArray;

import cn.galleno.football.event.MessageEvent;
import cn.galleno.football.media.MatchHelper;
import cn.galleno.football.model.AppSession;
import cn.galleno.football.ui.dialog.LoadingView;

import com.galleno.lib.dialog.LoadingDialog;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMConversation;
import com.hyphenate.chat.EMGroup;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.exceptions.HyphenateException;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import lib.android.entity.DefaultExecutor;
import lib.android.entity.MainHandler;
import lib.common.model.Singletons;
import lib.common.model.cache.ResizableLruCache;
import lib.common.model.json.JSONArray;
import lib.common.model.json.JSONObject;
import lib.common.model.task.AsyncCallback;

/**
 * Tracks team-to-chat-group mapping, the current group's conversation and a cache of match cards.
 */
public class ChatManager {

    /**
     * How many older messages one load from the local store may add.
     */
    private static final int MESSAGE_PAGE_SIZE = 20;

    // team id -> chat group
    private SparseArray<GroupInfo> groupInfos = new SparseArray<>();
    private Map<String, JSONObject> jsonCache = new HashMap<>();
    /**
     * Holds up to 20 MatchItems. get on a missing id builds a new item, and its constructor sends
     * a request.
     */
    private ResizableLruCache<String, MatchItem> matchCache = new ResizableLruCache(20) {

        @Override
        protected Object create(Object key) {
            return createMatchItem((String) key);
        }

        protected MatchItem createMatchItem(String matchId) {
            return new MatchItem(matchId);
        }
    };

    /**
     * Runs on the background executor. It rebuilds the team table from groups and skips entries
     * with an empty chat_group_id. A later entry with the same team id replaces the earlier one.
     * Without forceLogin only the table is rebuilt and the listener is never called.
     */
    public void syncGroups(final JSONArray groups, final boolean forceLogin,
            final Runnable listener) {
        Singletons.get(DefaultExecutor.class)
                .execute(new Runnable() {

                    @Override
                    public void run() {
                        // Reverse lookup, group id to team id, used to match the chat server's
                        // groups.
                        final Map<String, Integer> map = new HashMap<>(
                                groups.length());
                        synchronized (groupInfos) {
                            groupInfos.clear();
                            for (int i = 0; i < groups.length(); i++) {
                                JSONObject team = groups.getJSONObject(i);
                                String groupId = team.getString("chat_group_id");
                                if (groupId.length() > 0) {
                                    int teamId = team.optInt("t_id");
                                    map.put(groupId, teamId);
                                    groupInfos.put(teamId, new GroupInfo(groupId));
                                }
                            }
                        }
                        if (forceLogin) {
                            new LoginVerifier() {

                                @Override
                                protected void onVerifySuccess() {
                                    // Marks groups the account already belongs to on the chat
                                    // server, so they are not joined again.
                                    List<EMGroup> emGroups = EMClient.getInstance().groupManager().getAllGroups();
                                    if (emGroups != null) {
                                        for (EMGroup group : emGroups) {
                                            String groupId = group.getGroupId();
                                            if (map.containsKey(groupId)) {
                                                int teamId = map.get(groupId);
                                                if (map.containsKey(groupId)) {
                                                    groupInfos.get(teamId).setJoined(true);
                                                } else {
                                                    try {
                                                        EMClient.getInstance().groupManager().leaveGroup(groupId);
                                                    } catch (HyphenateException e) {
                                                        AppSession.getInstance().getInfoHandler().error(
                                                                getClass(),
                                                                String.format(
                                                                        "join group error: team id %s, group id %s",
                                                                        teamId,
                                                                        groupId));
                                                        AppSession.getInstance().getInfoHandler().handleException(e);
                                                    }
                                                }
                                            }
                                        }
                                    }

                                    // Joins each remaining group. A failure is logged, that group
                                    // stays unjoined, and the loop carries on.
                                    synchronized (groupInfos) {
                                        for (int i = 0; i < groupInfos.size(); i++) {
                                            int key = groupInfos.keyAt(i);
                                            GroupInfo group = groupInfos.get(key);
                                            if (!group.isJoined()) {
                                                try {
                                                    EMClient.getInstance().groupManager().joinGroup(
                                                            group.getGroupId());
                                                    group.setJoined(true);
                                                } catch (HyphenateException e) {
                                                    AppSession.getInstance().getInfoHandler().error(
                                                            getClass(),
                                                            String.format(
                                                                    "join group error: team id %s, group id %s",
                                                                    key,
                                                                    group.getGroupId()));
                                                    AppSession.getInstance().getInfoHandler().handleException(e);
                                                }
                                            }
                                        }
                                    }
                                    // Posted to the main thread, and only after a successful
                                    // login.
                                    if (listener != null) {
                                        Singletons.get(MainHandler.class)
                                                .post(listener);
                                    }
                                }

                                @Override
                                protected void onVerifyFail() {
                                    AppSession.getInstance().getInfoHandler()
                                            .showError("聊天模块登录失败");
                                }
                            }.startVerify();
                        }
                    }
                });
    }

    /**
     * The current team must have a synced group, or this throws NullPointerException. true asks
     * the chat client to create the conversation if it is absent.
     */
    public EMConversation getConversation() {
        return EMClient.getInstance().chatManager().getConversation(
                groupInfos.get(MatchHelper.getTeamId()).getGroupId(),
                EMConversation.EMConversationType.GroupChat,
                true);
    }

    /**
     * Shows a loading dialog, logs in, then hands the dialog to GroupInfoVerifier. On login
     * failure the error and the dismiss run on the main thread.
     */
    public void loadGroupInfo(final Activity activity) {
        final LoadingDialog dialog = new LoadingView(activity)
                .setMessage("正在初始化群聊信息");
        dialog.onStartRequest();
        AppSession.getInstance().getInfoHandler().debug(getClass(),
                "verifying login state");
        new LoginVerifier() {

            @Override
            protected void onVerifySuccess() {
                AppSession.getInstance().getInfoHandler().debug(getClass(),
                        "verifying group infomation");
                new GroupInfoVerifier(activity, dialog).startVerify();
            }

            @Override
            protected void onVerifyFail() {
                Singletons.get(MainHandler.class).post(new Runnable() {

                    @Override
                    public void run() {
                        AppSession.getInstance().getInfoHandler()
                                .showError("聊天模块登录失败");
                        dialog.dismiss();
                    }
                });
            }
        }.startVerify();
    }

    public List<EMMessage> getMessages() {
        return getConversation().getAllMessages();
    }

    /**
     * Loads up to 20 messages older than the given id into the current conversation. It returns
     * how many were loaded, and 0 means none.
     */
    public int countOlderMessages(String olderestMessageId) {
        return getConversation().loadMoreMsgFromDB(olderestMessageId,
                MESSAGE_PAGE_SIZE).size();
    }

    public Map<String, JSONObject> getJsonCache() {
        return jsonCache;
    }

    public ResizableLruCache<String, MatchItem> getMatchCache() {
        return matchCache;
    }

    /**
     * Only refreshes items already cached. Calling get for an unknown id would create an item and
     * send a request.
     */
    public void refreshMatch(String matchId) {
        if (matchCache.getBackedMap().containsKey(matchId)) {
            matchCache.get(matchId).send();
        }
    }

    public GroupInfo getCurrentGroupInfo() {
        return groupInfos.get(MatchHelper.getTeamId());
    }

    /**
     * The callback runs on the executor thread, not the main thread.
     */
    public void fetchUnreadCount(final int teamId, final AsyncCallback<Integer> result) {
        Singletons.get(DefaultExecutor.class)
                .execute(new Runnable() {

                    @Override
                    public void run() {
                        result.onResult(countUnread(teamId));
                    }
                });
    }

    /**
     * Returns 0 when the team has no group or no conversation exists.
     */
    private int countUnread(int teamId) {
        GroupInfo info = groupInfos.get(teamId);
        if (info != null) {
            EMConversation conversation = EMClient.getInstance().chatManager()
                    .getConversation(
                            info.getGroupId(),
                            EMConversation.EMConversationType.GroupChat,
                            true);
            if (conversation != null) {
                return conversation.getUnreadMsgCount();
            }
        }
        return 0;
    }

    public void hasUnreadInOtherGroups(final AsyncCallback<Boolean> result) {
        Singletons.get(DefaultExecutor.class).execute(new Runnable() {

            @Override
            public void run() {
                // Holds the table lock while counting and stops at the first other team with
                // unread messages.
                synchronized (groupInfos) {
                    for (int i = 0; i < groupInfos.size(); i++) {
                        int key = groupInfos.keyAt(i);
                        if (key != MatchHelper.getTeamId()
                                && countUnread(key) > 0) {
                            result.onResult(true);
                            return;
                        }
                    }
                }
                result.onResult(false);
            }
        });
    }

    public void sendTextMessage(String content, int type) {
        EMMessage message = EMMessage.createTxtSendMessage(content,
                groupInfos.get(MatchHelper.getTeamId()).getGroupId());
        // The attribute is set only for positive types. sendMessage reads a missing one as 0.
        if (type > 0) {
            message.setAttribute("type", type);
        }
        sendMessage(message);
    }

    public void sendImageMessage(File image, boolean isContent) {
        String groupId = groupInfos.get(MatchHelper.getTeamId()).getGroupId();
        EMMessage message = EMMessage.createImageSendMessage(
                image.getAbsolutePath(), false, groupId);
        if (isContent) {
            // Content images carry type 3 and plain images carry none.
            message.setAttribute("type", 3);
        }
        sendMessage(message);
    }

    public void sendMessage(EMMessage message) {
        // The chat type is set before inserting. The message goes into the local conversation
        // before sending, so it is listed at once.
        message.setChatType(EMMessage.ChatType.GroupChat);
        getConversation().insertMessage(message);
        EMClient.getInstance().chatManager().sendMessage(message);
        try {
            AppSession.getInstance().getEventBus().post(
                    new MessageEvent(message.getType(),
                            message.getIntAttribute("type", 0)));
        } catch (Exception e) {
            AppSession.getInstance().getInfoHandler().handleException(e);
        }
    }
}
