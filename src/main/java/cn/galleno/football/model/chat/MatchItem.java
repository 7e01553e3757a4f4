/*
 * Loads one match's details through a cached request to match/show and draws them into every chat
 * row that shows that match. Rows register through bindHolder, which also draws the current state.
 * onData stores the details and onRequestError marks the match cancelled; both then ask every
 * registered row to redraw. Clicks open the match detail screen or send a sign-up request, after
 * which rows are told to redraw and a ScoreEvent is posted.
 */
package cn.galleno.football.model.chat;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.View;

import cn.galleno.football.R;
import cn.galleno.football.constant.IntentKeys;
import cn.galleno.football.event.score.ScoreEvent;
import cn.galleno.football.model.AppSession;
import cn.galleno.football.ui.activity.MatchDetailActivity;
import cn.galleno.football.ui.dialog.LoadingView;

import com.galleno.lib.core.AsyncResponseHandler;
import com.galleno.lib.core.BaseAppSuite;
import com.galleno.lib.cache.AbstractCacheRequest;

import java.util.LinkedList;
import java.util.List;

import lib.android.entity.enums.DataSource;
import lib.android.model.adapter.ViewHolder;
import lib.common.model.EventBus;
import lib.common.model.Singletons;
import lib.common.model.communication.base.RequestLiveListener;
import lib.common.model.communication.base.RequestPack;
import lib.common.model.json.JSONObject;

public class MatchItem extends AbstractCacheRequest
        implements View.OnClickListener {

    private String matchId;
    /**
     * Rows bound to this match, each listed at most once; guarded by this object's lock in
     * bindHolder and notifyHolders.
     */
    private List<ChatMessageItem> holders;
    /**
     * Null until onData runs; while it is null and the match is not cancelled, bindHolder leaves
     * the row's views untouched.
     */
    private JSONObject matchInfo;
    /**
     * Set only by onRequestError; once true, send issues no request and bindHolder shows the
     * cancelled layout.
     */
    private boolean cancelled;

    public MatchItem(String matchId) {
        this.matchId = matchId;
        this.holders = new LinkedList<>();
        // The request fires on construction, after matchId and holders are set, since buildParams
        // and the callbacks read them.
        send();
    }

    @Override
    protected BaseAppSuite getComponent() {
        return getSession();
    }

    @Override
    protected Object getRequestParam() {
        return buildParams();
    }

    public boolean isCancelled() {
        return cancelled;
    }

    public JSONObject getMatchInfo() {
        return matchInfo;
    }

    public void bindHolder(ChatMessageItem holder, ViewHolder protoHolder) {
        // The contains check keeps a row that is bound again from being listed twice, so
        // notifyHolders reaches it once.
        synchronized (this) {
            if (!holders.contains(holder)) {
                holders.add(holder);
            }
        }
        // Cancelled wins over loaded data: time, info and both buttons are hidden, and the sad
        // icon and a state text without an icon are shown.
        if (cancelled) {
            protoHolder.getView(R.id.layout_time)
                    .setVisibility(View.GONE);
            protoHolder.getView(R.id.layout_info)
                    .setVisibility(View.GONE);
            protoHolder.getView(R.id.iv_sad)
                    .setVisibility(View.VISIBLE);
            protoHolder.getView(R.id.btn_apply)
                    .setVisibility(View.GONE);
            protoHolder.getView(R.id.btn_absent)
                    .setVisibility(View.GONE);
            protoHolder.getView(R.id.tv_apply_state)
                    .setVisibility(View.VISIBLE);
            // Clears any icon an earlier bind set on this text view.
            protoHolder.getTextView(R.id.tv_apply_state)
                    .setCompoundDrawables(null, null, null, null);
            protoHolder.getTextView(
                    R.id.tv_apply_state).setText("球赛已取消");
        } else if (matchInfo != null) {
            protoHolder.getView(R.id.layout_time)
                    .setVisibility(View.VISIBLE);
            protoHolder.getView(R.id.layout_info)
                    .setVisibility(View.VISIBLE);
            protoHolder.getView(R.id.iv_sad)
                    .setVisibility(View.GONE);
            // match_time is in seconds; multiplying by 1000 gives the milliseconds that %ta (short
            // weekday name) and %tR (24-hour hour:minute) format in the default locale, so 90
            // becomes 90000.
            long matchTime = matchInfo.optLong("match_time") * 1000L;
            protoHolder.getTextView(R.id.tv_week).setText(
                    String.format("%ta", matchTime));
            protoHolder.getTextView(R.id.tv_clock).setText(
                    String.format("%tR", matchTime));
            // Type id 3 hides the versus icon and shows a fixed label in place of
            // battle_full_name.
            if (matchInfo.optInt("match_type_id") == 3) {
                protoHolder.getView(R.id.iv_vs)
                        .setVisibility(View.GONE);
                protoHolder.getTextView(R.id.tv_rival_name).setText(
                        "队内训练赛");
            } else {
                protoHolder.getView(R.id.iv_vs)
                        .setVisibility(View.VISIBLE);
                protoHolder.getTextView(R.id.tv_rival_name).setText(
                        matchInfo.getString("battle_full_name"));
            }
            protoHolder.getTextView(R.id.tv_address).setText(
                    matchInfo.getString("court_name"));
            int matchState = matchInfo.optInt("state");
            // Only state 1 can show the sign-up buttons, and only when sign_up_state is 3 or 4;
            // any other sign state shows a text, with the apply icon for 1 and no icon otherwise.
            if (matchState == 1) {
                int signState = matchInfo.optInt("sign_up_state");
                if (signState == 3 || signState == 4) {
                    protoHolder.getView(R.id.btn_apply)
                            .setVisibility(View.VISIBLE);
                    protoHolder.getView(R.id.btn_absent)
                            .setVisibility(View.VISIBLE);
                    protoHolder.getView(R.id.tv_apply_state)
                            .setVisibility(View.GONE);
                    protoHolder.getView(R.id.btn_apply)
                            .setOnClickListener(this);
                    protoHolder.getView(R.id.btn_absent)
                            .setOnClickListener(this);
                } else {
                    protoHolder.getView(R.id.btn_apply)
                            .setVisibility(View.GONE);
                    protoHolder.getView(R.id.btn_absent)
                            .setVisibility(View.GONE);
                    protoHolder.getView(R.id.tv_apply_state)
                            .setVisibility(View.VISIBLE);
                    if (signState == 1) {
                        Drawable apply = protoHolder
                                .getConvertView()
                                .getContext()
                                .getResources()
                                .getDrawable(R.drawable.ico_apply);
                        // setCompoundDrawables draws with the drawable's own bounds, so they are
                        // set to its minimum size first; with the default empty bounds the icon
                        // would draw at zero size.
                        apply.setBounds(
                                0,
                                0,
                                apply.getMinimumWidth(),
                                apply.getMinimumHeight());
                        protoHolder.getTextView(R.id.tv_apply_state)
                                .setCompoundDrawables(apply, null, null, null);
                        protoHolder.getTextView(R.id.tv_apply_state)
                                .setCompoundDrawablePadding(20);
                        protoHolder.getTextView(
                                R.id.tv_apply_state).setText("我已报名");
                    } else {
                        protoHolder.getTextView(R.id.tv_apply_state)
                                .setCompoundDrawables(null, null, null, null);
                        protoHolder.getTextView(R.id.tv_apply_state).setText(
                                "缺席");
                    }
                }
            } else {
                // Any state other than 1 hides both buttons; 2 shows one label and every other
                // value shows the other.
                protoHolder.getView(R.id.btn_apply)
                        .setVisibility(View.GONE);
                protoHolder.getView(R.id.btn_absent)
                        .setVisibility(View.GONE);
                protoHolder.getView(R.id.tv_apply_state)
                        .setVisibility(View.VISIBLE);
                protoHolder.getTextView(R.id.tv_apply_state)
                        .setCompoundDrawables(null, null, null, null);
                if (matchState == 2) {
                    protoHolder.getTextView(
                            R.id.tv_apply_state).setText("球赛进行中");
                } else {
                    protoHolder.getTextView(
                            R.id.tv_apply_state).setText("球赛已结束");
                }
            }
            // The row click that opens match details is wired only once details are loaded.
            protoHolder.getView(R.id.layout_match)
                    .setOnClickListener(this);
        }
    }

    /**
     * Synchronized on the same lock as the add in bindHolder, so the list is not changed while it
     * is walked.
     */
    private synchronized void notifyHolders() {
        for (ChatMessageItem holder : holders) {
            holder.notifyStateChange();
        }
    }

    @Override
    public void send() {
        if (!cancelled) {
            super.send();
        }
    }

    @Override
    public void onRequestError(int code, String msg) {
        // Any request error, whatever the code, marks the match cancelled and redraws the bound
        // rows.
        cancelled = true;
        notifyHolders();
    }

    @Override
    public Object deserializeData(String content) {
        return new JSONObject(content);
    }

    @Override
    protected boolean onData(Object result,
            DataSource source) {
        // The cast assumes the JSONObject built in deserializeData.
        matchInfo = (JSONObject) result;
        notifyHolders();
        return true;
    }

    @Override
    protected boolean ifRemoveCacheOnLogout() {
        return true;
    }

    protected JSONObject buildParams() {
        return new JSONObject().put("match_id", matchId);
    }

    @Override
    protected String getApiTag() {
        return "match/show";
    }

    @Override
    protected RequestLiveListener getSmallLoading() {
        return null;
    }

    @Override
    protected RequestLiveListener getPageLoading() {
        return null;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.layout_match:
                Activity context = (Activity) v.getContext();
                // Looks the match up in ChatManager's cache by id rather than using this object,
                // and opens the detail screen only if that cached instance is not cancelled.
                MatchItem match = Singletons.get(ChatManager.class)
                        .getMatchCache().get(matchId);
                if (!match.isCancelled()) {
                    context.startActivity(new Intent(context,
                            MatchDetailActivity.class).putExtra(
                            IntentKeys.MATCH_ID, matchId));
                }
                break;
            case R.id.btn_apply:
                // The apply button sends type 1 and the absent button type 2 to match/sign_up.
                signUp(matchId, 1, v.getContext());
                break;
            case R.id.btn_absent:
                signUp(matchId, 2, v.getContext());
                break;
        }
    }

    private void signUp(String matchId, int state, Context context) {
        RequestPack request = AppSession.getInstance().getClient()
                .new TextRequest()
                .append("match/sign_up", new JSONObject()
                        .put("match_id", matchId)
                        .put("type", state),
                        new AsyncResponseHandler() {

                            @Override
                            protected void handleBusinessData(Object result) {
                                // On success the bound rows are asked to redraw and a ScoreEvent
                                // of TYPE_THIRD is posted; a failure to post goes to the session's
                                // info handler.
                                notifyHolders();
                                try {
                                    Singletons.get(EventBus.class)
                                            .post(new ScoreEvent(ScoreEvent.TYPE_THIRD));
                                } catch (Exception e) {
                                    AppSession.getInstance().getInfoHandler()
                                            .handleException(e);
                                }
                            }
                        });
        batchAppendTo(request);
        // A LoadingView built on the clicked view's context is the request's listener.
        request.send(new LoadingView(context)
                .setMessage("正在请求"));
    }

    /**
     * Overridable hook; getComponent returns this session.
     */
    protected AppSession getSession() {
        return AppSession.getInstance();
    }
}
