/*
 * Makes sure the user belongs to the team's chat group, and if so opens the chat screen. check()
 * looks for the team's chat_group_id among the groups the chat client knows. Preparation step 1
 * runs run() on DefaultExecutor, which joins ChatManager's current group and then ends the step.
 * UI work in the result callbacks is posted to MainHandler, since these can follow a join made on
 * the executor thread.
 */
package cn.galleno.football.model.chat;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;

import cn.galleno.football.model.AppSession;
import cn.galleno.football.ui.activity.ChatActivity;

import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMGroup;
import com.hyphenate.exceptions.HyphenateException;

import lib.android.entity.DefaultExecutor;
import lib.android.entity.MainHandler;
import lib.common.entity.CheckedNullPointerException;
import lib.common.model.Singletons;
import lib.common.model.StateVerifier;

public class GroupJoinVerifier extends StateVerifier implements Runnable {

    private Activity activity;
    private Dialog dialog;

    public GroupJoinVerifier(Activity activity, Dialog dialog){
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    protected boolean check() {
        try {
            // The team info's chat_group_id must match a group id exactly; missing team info fails
            // the check after being reported.
            String chatGroupId = AppSession.getInstance().getClient()
                    .getTeamInfo().getString("chat_group_id");
            for(EMGroup group : EMClient.getInstance().groupManager().getAllGroups()){
                if(group.getGroupId().equals(chatGroupId)){
                    return true;
                }
            }
        } catch (CheckedNullPointerException e) {
            AppSession.getInstance().getInfoHandler().handleException(e);
        }
        return false;
    }

    @Override
    protected boolean prepare(int i) {
        switch (i){
            case 1:
                // The join blocks, so it runs on the executor instead of the calling thread.
                Singletons.get(DefaultExecutor.class).execute(this);
                break;
            default:
                return false;
        }

        return true;
    }

    @Override
    protected void onVerifySuccess() {
        // Closing the dialog and starting ChatActivity must happen on the main thread, hence the
        // post.
        Singletons.get(MainHandler.class).post(new Runnable() {
            @Override
            public void run() {
                dialog.dismiss();
                activity.startActivity(new Intent(activity, ChatActivity.class));
            }
        });
        // Runs on the calling thread right away, before the posted chat screen opens.
        Singletons.get(ChatManager.class).getConversation().markAllMessagesAsRead();
    }

    @Override
    protected void onVerifyFail() {
        Singletons.get(MainHandler.class).post(new Runnable() {
            @Override
            public void run() {
                AppSession.getInstance().getInfoHandler().showError("获取群聊会话失败");
                dialog.dismiss();
            }
        });
    }

    @Override
    protected boolean isAsync() {
        return true;
    }

    @Override
    public void run() {
        try {
            // Joins the group ChatManager holds as current, which GroupInfoVerifier required to be
            // non-null before starting this check.
            EMClient.getInstance().groupManager().joinGroup(Singletons.get(ChatManager.class).getCurrentGroupInfo().getGroupId());
        } catch (HyphenateException e) {
            AppSession.getInstance().getInfoHandler().handleException(e);
        }

        // Called even after a failed join, so the step always ends; check() then decides the
        // result.
        finishPrepared();
    }
}
