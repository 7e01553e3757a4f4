/*
 * Loads the current team's chat group and member list, then hands off to GroupJoinVerifier.
 * check() passes once ChatManager knows a current group. Preparation step 1 fetches the team list
 * and passes it to ChatManager.syncGroups, with this object as the Runnable whose run() ends the
 * step. On success, membersRequest refreshes the member JSON cache that chat rows read for names
 * and avatars, and the join check starts without waiting for it. On failure the user sees an error
 * and the dialog closes.
 */
package cn.galleno.football.model.chat;

import android.app.Activity;
import android.app.Dialog;

import cn.galleno.football.event.ActionListener;
import cn.galleno.football.media.MatchHelper;
import cn.galleno.football.model.AppSession;

import com.galleno.lib.cache.AbstractCacheRequest;
import com.galleno.lib.core.AsyncResponseHandler;
import com.galleno.lib.core.BaseAppSuite;

import java.util.Map;

import lib.android.entity.enums.DataSource;
import lib.common.model.Singletons;
import lib.common.model.StateVerifier;
import lib.common.model.communication.base.RequestLiveListener;
import lib.common.model.json.JSONArray;
import lib.common.model.json.JSONObject;

public class GroupInfoVerifier extends StateVerifier implements Runnable {

    private Activity activity;
    private Dialog dialog;
    /**
     * Fetches members for the team that MatchHelper.getTeamId returns; each response replaces the
     * whole member cache in onData.
     */
    private AbstractCacheRequest membersRequest;

    public GroupInfoVerifier(Activity activity, Dialog dialog){
        this.activity = activity;
        this.dialog = dialog;
        this.membersRequest = new AbstractCacheRequest() {
            @Override
            protected BaseAppSuite getComponent() {
                return AppSession.getInstance();
            }

            @Override
            protected Object getRequestParam() {
                return this.buildParams();
            }

            @Override
            public void onRequestError(int errorCode, String errorMsg) {
                AppSession.getInstance().getInfoHandler().showError(errorMsg);
            }

            @Override
            public Object deserializeData(String dataStr) {
                return new JSONArray(dataStr);
            }

            @Override
            protected boolean onData(Object data, DataSource dataSource) {
                // The cache is cleared before refilling, so members missing from the new response
                // stop appearing in chat rows.
                Map<String, JSONObject> cache = Singletons.get(ChatManager.class).getJsonCache();
                cache.clear();
                JSONArray array = (JSONArray) data;
                for (int i = 0; i < array.length(); i++) {
                    JSONObject obj = array.getJSONObject(i);
                    String userNumber = obj.optString("user_number");
                    // Members are keyed by user_number, the same key that bindMessage uses to look
                    // up senders. A null user number is skipped.
                    if (userNumber != null){
                        cache.put(userNumber, obj);
                    }
                }

                try {
                    // The event tells listeners that member data changed; any exception from
                    // posting is reported rather than thrown out of onData.
                    AppSession.getInstance().getEventBus().post(new ActionListener.ActionEvent());
                }catch (Exception e) {
                    AppSession.getInstance().getInfoHandler().handleException(e);
                }
                return true;
            }

            @Override
            protected boolean ifRemoveCacheOnLogout() {
                return false;
            }

            protected JSONObject buildParams(){
                // The request is built when it is sent, so it picks up the team id in effect at
                // that moment.
                return new JSONObject().put("t_id", MatchHelper.getTeamId());
            }

            @Override
            protected String getApiTag() {
                return "team/members";
            }

            @Override
            protected RequestLiveListener getPageLoading() {
                return null;
            }

            @Override
            protected RequestLiveListener getSmallLoading() {
                return null;
            }
        };
    }

    @Override
    protected boolean check() {
        // Passes once a current group is known; step 1 below is how that state is reached.
        return Singletons.get(ChatManager.class).getCurrentGroupInfo() != null;
    }

    @Override
    protected boolean prepare(int i) {
        switch (i) {
            case 1:
                // Requests the team list with type 1. Step 1 returns true right away, and
                // completion is signalled later from the response.
                AppSession.getInstance().getClient().new TextRequest()
                        .append("team/lists", new JSONObject().put("type",1), new AsyncResponseHandler() {
                            @Override
                            protected void handleBusinessData(Object data) {
                                // Passing this verifier lets syncGroups end the step through
                                // run(), which calls finishPrepared.
                                Singletons.get(ChatManager.class).syncGroups((JSONArray) data, true, GroupInfoVerifier.this);
                            }

                            @Override
                            public void onError(int errorCode, String errorMsg) {
                                // A failed request also ends the step; check() then decides
                                // between success and failure.
                                finishPrepared();
                            }
                        }).send(null);
                break;
            default:
                return false;
        }
        return true;
    }

    @Override
    protected void onVerifySuccess() {
        // Started without waiting, so the join check and chat screen may open before member names
        // and avatars arrive.
        membersRequest.send();

        AppSession.getInstance().getInfoHandler().debug(getClass(), "verifying group conversation");
        new GroupJoinVerifier(activity, dialog).startVerify();
    }

    @Override
    protected void onVerifyFail() {
        AppSession.getInstance().getInfoHandler().showError("获取群聊信息失败");
        // The dialog is closed only on failure here; on success GroupJoinVerifier takes over
        // closing it.
        dialog.dismiss();
    }

    @Override
    protected boolean isAsync() {
        return true;
    }

    @Override
    public void run(){
        // Lets ChatManager.syncGroups end preparation step 1 when group syncing is done.
        finishPrepared();
    }
}
