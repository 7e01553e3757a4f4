/*
 * Wraps the Hyphenate chat manager for one-to-one chats around a single current chat target.
 * setChatTarget or openPrivateChat must run first, because getChatConversation, getMessages,
 * countLoadedMessages and the send methods all resolve the conversation through chatTarget.
 * openPrivateChat shows a loading dialog, verifies the chat login and then opens the chat screen
 * on the main thread. loadUserInfo builds a profile request whose result is cached under the key
 * that ChatMessageItem2 reads.
 */
package cn.galleno.football.model.chat;

import android.app.Activity;
import android.content.Intent;

import cn.talrolor.net.publish.client.DataResponseHook;
import cn.galleno.football.constant.IntentKeys;
import cn.galleno.football.event.MessageListener;
import cn.galleno.football.model.AppSession;
import cn.galleno.football.ui.activity.PrivateChatActivity;
import cn.galleno.football.ui.dialog.LoadingView;

import com.galleno.lib.dialog.LoadingDialog;
import com.galleno.lib.util.NetworkErrorMessages;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMConversation;
import com.hyphenate.chat.EMMessage;

import java.util.ArrayList;
import java.util.List;

import lib.android.entity.DefaultExecutor;
import lib.android.entity.MainHandler;
import lib.common.model.Singletons;
import lib.common.model.communication.base.RequestPack;
import lib.common.model.json.JSONObject;
import lib.common.model.task.AsyncCallback;

public class ChatModel {
    /**
     * Shared by every conversation lookup; null until a target is set.
     */
    private String chatTarget;
    /**
     * The maximum number of older messages pulled from the database per page.
     */
    private static final int PAGE_SIZE = 20;

    private List<EMConversation> conversations = new ArrayList<>();


    /**
     * Rebuilds the list on each call, keeping only conversations that have a last message, so
     * empty ones never reach the caller.
     */
    public List<EMConversation> getConversations() {
        List<EMConversation> conversations = EMClient.getInstance().chatManager()
                .getConversationsByType(EMConversation.EMConversationType.Chat);
        this.conversations = new ArrayList<>();
        for (EMConversation conversation : conversations) {
            if (conversation.getLastMessage() != null) {
                this.conversations.add(conversation);
            }
        }
        return this.conversations;
    }

    /**
     * Sums unread counts over the filtered list, so conversations without a last message add
     * nothing.
     */
    public int getTotalUnreadCount() {
        int total = 0;
        for (EMConversation conversation : getConversations()) {
            total += conversation.getUnreadMsgCount();
        }
        return total;
    }

    /**
     * Only builds the request and returns it without sending it, so the caller must submit the
     * pack. The callback may be null.
     */
    public RequestPack loadUserInfo(final String userNumber, final AsyncCallback<JSONObject> callback) {
        RequestPack pack = AppSession.getInstance().getClient().new TextRequest();
        pack.append("user/information", new JSONObject().put("user_number", userNumber), new DataResponseHook() {
            @Override
            protected void onBusinessData(Object data) {
                // Saves under the "user/information" plus user-number key, so later bubble binds
                // read the profile from cache.
                AppSession.getInstance().getCacheManager().saveCache(
                        NetworkErrorMessages.formatPair("user/information", userNumber), data, true);
                if (callback != null) {
                    callback.onResult((JSONObject) data);
                }
            }
        });
        return pack;
    }

    public void setChatTarget(String number) {
        chatTarget = number;
    }

    public EMConversation getChatConversation() {
        // The final true asks the SDK to create the conversation when none exists yet for the
        // target.
        return EMClient.getInstance().chatManager()
                .getConversation(chatTarget, EMConversation.EMConversationType.Chat, true);
    }

    public void openPrivateChat(final Activity activity, final String targetId) {
        // The target is set before the verification starts, so the chat screen finds it already in
        // place.
        chatTarget = targetId;
        final LoadingDialog dialog = new LoadingView(activity).setMessage("正在初始化私聊信息");
        dialog.onStartRequest();
        AppSession.getInstance().getInfoHandler().debug(getClass(), "verifying login state");
        new LoginVerifier() {
            @Override
            protected void onVerifySuccess() {
                AppSession.getInstance().getInfoHandler().debug(getClass(), "verifying group infomation");
                // The dialog and activity work is posted to the main handler so that view calls
                // run on the main thread whichever thread the verifier reports on.
                Singletons.get(MainHandler.class).post(new Runnable() {
                    @Override
                    public void run() {
                        dialog.dismiss();
                        activity.startActivity(new Intent(activity, PrivateChatActivity.class)
                                .putExtra(IntentKeys.USER_ID, targetId));
                    }
                });
            }

            @Override
            protected void onVerifyFail() {
                Singletons.get(MainHandler.class).post(new Runnable() {
                    @Override
                    public void run() {
                        AppSession.getInstance().getInfoHandler().showError("聊天模块登录失败");
                        dialog.dismiss();
                    }
                });
            }
        }.startVerify();
    }

    public String getChatTarget() {
        return chatTarget;
    }

    public List<EMMessage> getMessages() {
        return getChatConversation().getAllMessages();
    }

    /**
     * Loads up to 20 messages older than startMsgId into the conversation and returns how many
     * arrived; 0 means no more history.
     */
    public int countLoadedMessages(String startMsgId) {
        return getChatConversation().loadMoreMsgFromDB(startMsgId, PAGE_SIZE).size();
    }

    public void fetchUnreadCount(final int conversationId, final AsyncCallback<Integer> callback) {
        // The callback runs on the executor's thread, not the main thread.
        Singletons.get(DefaultExecutor.class).execute(new Runnable() {
            @Override
            public void run() {
                callback.onResult(getConversationUnreadCount(conversationId));
            }
        });
    }

    private int getConversationUnreadCount(int conversationId) {
        // An id of 0 means there is no conversation and yields 0. Other ids become their decimal
        // text, so 42 looks up "42".
        if (conversationId != 0) {
            EMConversation conversation = EMClient.getInstance().chatManager()
                    .getConversation(conversationId + "", EMConversation.EMConversationType.Chat, true);
            if (conversation != null) {
                return conversation.getUnreadMsgCount();
            }
        }
        return 0;
    }

    /**
     * 发送文本消息。
     *
     * @param text    文本消息内容
     * @param subtype 消息子类型，即什么类型的文本消息
     */
    public void sendTextMessage(String text, int subtype) {
        EMMessage message = EMMessage.createTxtSendMessage(text, chatTarget);
        // A subtype of 0 or below is not stored, and sendMessage then reads the default 0 back.
        if (subtype > 0) {
            message.setAttribute("type", subtype);
        }
        sendMessage(message);
    }

    public void sendMessage(EMMessage message) {
        message.setChatType(EMMessage.ChatType.Chat);
        // The message is inserted into the current conversation before sending, so getMessages
        // already includes it while it is in progress.
        getChatConversation().insertMessage(message);
        EMClient.getInstance().chatManager().sendMessage(message);
        try {
            // Posts the message type and subtype to the event bus. Any exception here is handed to
            // the info handler, so the send itself is not undone.
            AppSession.getInstance().getEventBus()
                    .post(new MessageListener.MessageEvent(message.getType(), message.getIntAttribute("type", 0)));
        } catch (Exception e) {
            AppSession.getInstance().getInfoHandler().handleException(e);
        }
    }
}
