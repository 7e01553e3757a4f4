/*
 * Makes sure the chat client is logged in as the app's current user, and is extended by concrete
 * verifiers. check() accepts an existing chat login only when its user matches the session's
 * user_number, and otherwise logs out. Preparation step 1 logs in asynchronously with this object
 * as the callback. onSuccess and onError both end the step through finishPrepared, so check()
 * judges the outcome.
 */
package cn.galleno.football.model.chat;

import android.text.TextUtils;

import cn.galleno.football.model.AppSession;

import com.hyphenate.EMCallBack;
import com.hyphenate.chat.EMClient;

import lib.common.entity.CheckedNullPointerException;
import lib.common.model.StateVerifier;

abstract public class LoginVerifier extends StateVerifier implements EMCallBack {
    @Override
    protected boolean check(){

        // A saved login for a different user, or missing session user info, falls through to the
        // logout below.
        if (EMClient.getInstance().isLoggedInBefore()) {
            String  userNumber= EMClient.getInstance().getCurrentUser();
            try {
                if(userNumber.equals(AppSession.getInstance().getClient().getUserInfo().optString("user_number"))){
                    return true;
                }
            } catch (CheckedNullPointerException e) {
                AppSession.getInstance().getInfoHandler().handleException(e);
            }
            // Logging out first means a stale account never stays active when the step logs in
            // again.
            EMClient.getInstance().logout(false);
        }
        return false;
    }

    @Override
    protected boolean prepare(int i){
        switch (i){
            case 1:
                try {
                    String userNumber = AppSession.getInstance().getClient().getUserInfo().optString("user_number");
                    if(!TextUtils.isEmpty(userNumber)){
                        // Logs in with the user number as name and a password made of a fixed
                        // prefix followed by the same number.
                        EMClient.getInstance().login(userNumber, "PASSWORD_PREFIX_PLACEHOLDER" + userNumber, this);
                    }else {
                        AppSession.getInstance().getInfoHandler().error(getClass(), "user_number is empty.");
                        // No login is attempted without a user number, and the step ends at once,
                        // so check() fails.
                        finishPrepared();
                    }
                } catch (CheckedNullPointerException e) {
                    AppSession.getInstance().getInfoHandler().handleException(e);
                    finishPrepared();
                }

                break;
            default:
                return false;
        }
        return true;
    }

    @Override
    protected boolean isAsync() {return true;}


    @Override
    public void onSuccess() {
        AppSession.getInstance().getInfoHandler().debug(getClass(), String.format("login success"));
        // Groups and conversations are loaded before the step ends, so the group checks that
        // follow can see them.
        EMClient.getInstance().groupManager().loadAllGroups();
        EMClient.getInstance().chatManager().loadAllConversations();
        finishPrepared();
    }

    @Override
    public void onError(int i, String s) {
        AppSession.getInstance().getInfoHandler().error(getClass(), String.format("login error %s %s", i, s));
        // A failed login still ends the step; the check that follows then fails.
        finishPrepared();
    }

    @Override
    public void onProgress(int i, String s) {

    }
}
