/*
 * Wraps one chat message from the Hyphenate SDK as a list item and draws it as a chat bubble. The
 * constructor registers the item as the message's status callback, fixes its view kind and works
 * out once whether a time label shows above the bubble. bindView then fills in the avatar and
 * nickname, the time label, the send-state indicators and the text body. Received messages take
 * the peer's profile from the cache entry that ChatModel.loadUserInfo saves, and sent messages
 * take the signed-in user's profile. Tapping the avatar opens a member card, and tapping the error
 * mark resends the message through ChatModel.
 */
package cn.galleno.football.model.chat;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import cn.galleno.football.R;
import cn.galleno.football.constant.IntentKeys;
import cn.galleno.football.media.MatchHelper;
import cn.galleno.football.model.AppSession;
import cn.galleno.football.model.ImageLoader;
import cn.galleno.football.ui.activity.MemberCardActivity;

import com.galleno.lib.util.NetworkErrorMessages;
import com.hyphenate.EMCallBack;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMTextMessageBody;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;

import lib.android.model.adapter.ComplexItem;
import lib.android.model.adapter.ViewHolder;
import lib.android.widget.CircleImageView;
import lib.common.entity.CheckedNullPointerException;
import lib.common.model.Singletons;
import lib.common.model.cache.CacheDataHook;
import lib.common.model.json.JSONObject;

public class ChatMessageItem2 extends ComplexItem implements View.OnClickListener, EMCallBack {
    /**
     * timeLabel stays null when no label should show, and peerId stays null until a profile has
     * been bound, so avatar taps do nothing before then.
     */
    private String timeLabel, peerId;
    private int messageKind;

    @Override
    protected void display(ViewHolder holder, Object data, boolean reused) {
        bindView(holder, (EMMessage) data, reused);
    }

    public ChatMessageItem2(EMMessage message) {
        super(message);
        // Registering here means onSuccess and onError below fire for this item when a send
        // finishes, which keeps the status indicators current.
        message.setMessageStatusCallback(this);
        messageKind = MatchHelper.getMessageViewType(message);
        // The label is computed only once, against the message list as it stands at construction,
        // so the message should already be in the current conversation.
        updateTimeLabel();
    }

    // Shows a time label only when more than three minutes passed since the previous message
    private void updateTimeLabel() {
        List<EMMessage> list = Singletons.get(ChatModel.class).getMessages();
        // Index 0 (the first message) and -1 (not found) both skip the label entirely.
        int index = list.indexOf(getData());
        if (index > 0) {
            EMMessage last = list.get(index - 1);
            long prevTime = last.getMsgTime(), curTime = ((EMMessage) getData()).getMsgTime();
            // The calendar is reset to midnight today and then moved back step by step, so each
            // check picks the narrowest range that still contains the message time.
            Calendar calendar = GregorianCalendar.getInstance();
            calendar.set(Calendar.HOUR_OF_DAY, 0);
            calendar.set(Calendar.MINUTE, 0);
            calendar.set(Calendar.SECOND, 0);
            calendar.set(Calendar.MILLISECOND, 0);
            // The gap is 180000 ms. Previous 10:00:00 and current 10:02:30 gives 150000, so there
            // is no label; current 10:03:01 gives 181000, so a label is set.
            if (curTime - prevTime > 3 * 60 * 1000) {
                if (curTime > calendar.getTimeInMillis()) {
                    timeLabel = String.format("%tR", curTime);
                } else {
                    calendar.add(Calendar.DATE, -1);
                    if (curTime > calendar.getTimeInMillis()) {
                        timeLabel = String.format("昨天 %tR", curTime);
                    } else {
                        // This moves the calendar back to today's midnight before jumping to
                        // January 1, so the boundary is the start of the current year.
                        calendar.add(Calendar.DATE, 1);
                        calendar.set(Calendar.MONTH, 0);
                        calendar.set(Calendar.DAY_OF_MONTH, 1);
                        if (curTime > calendar.getTimeInMillis()) {
                            timeLabel = String.format("%tm月%<td日 %<tR", curTime);
                        } else {
                            timeLabel = String.format("%tY年%<tm月%<td日 %<tR", curTime);
                        }
                    }
                }
            }
        }
    }

    protected void bindView(ViewHolder holder, final EMMessage data, boolean reused) {
        boolean fromOthers = data.direct() == EMMessage.Direct.RECEIVE;
        // The listener is attached for both directions; a tap before peerId is known is ignored in
        // onClick.
        holder.getImageView(R.id.civ_cover).setOnClickListener(this);
        if (fromOthers) {
            // The profile is looked up by the model's current chat target rather than by any
            // sender field on the message, so every received bubble shows that one peer.
            final String targetId = Singletons.get(ChatModel.class).getChatTarget();
            AppSession.getInstance().getCacheManager().getData(
                    NetworkErrorMessages.formatPair("user/information", targetId), new CacheDataHook() {

                        @Override
                        public void onDataLoaded(boolean isNetworkData, Object data) {
                            if (data != null) {
                                JSONObject info = (JSONObject) data;
                                peerId = info.getString("u_id");
                                CircleImageView civ = (CircleImageView) holder.getImageView(R.id.civ_cover);
                                Singletons.get(ImageLoader.class).getRequest(info.getString("face_s")).into(civ)
                                        .fitSize(40f, 40f).placeholder(R.drawable.face_default).commit();
                                civ.setOnClickListener(ChatMessageItem2.this);
                                holder.getTextView(R.id.tv_name).setText(info.getString("nick"));
                            }
                        }

                        @Override
                        public void onNoData() {
                            // With no cached profile, an empty URL is requested so that only the
                            // placeholder face shows, and the raw target id stands in for the
                            // nickname.
                            Singletons.get(ImageLoader.class).getRequest("").into(holder.getImageView(R.id.civ_cover))
                                    .fitSize(40f, 40f).placeholder(R.drawable.face_default).commit();
                            holder.getTextView(R.id.tv_name).setText(targetId);
                        }

                        @Override
                        public Object deserializeData(String json) {
                            return new JSONObject(json);
                        }
                    });
        } else {
            // For the user's own messages, peerId becomes the user's own id, so tapping their
            // avatar opens their own card.
            try {
                JSONObject userInfo = AppSession.getInstance().getClient().getUserInfo();
                peerId = userInfo.getString("u_id");
                Singletons.get(ImageLoader.class).getRequest(userInfo.getString("face_s")).into(holder.getImageView(R.id.civ_cover))
                        .fitSize(40f, 40f).placeholder(R.drawable.face_default).commit();
                holder.getTextView(R.id.tv_name).setText(userInfo.getString("nick"));
            } catch (CheckedNullPointerException e) {
                // On failure the error goes to the info handler, and the avatar and name are left
                // unbound.
                AppSession.getInstance().getInfoHandler().handleException(e);
            }
        }
        if (timeLabel == null) {
            holder.getView(R.id.tv_time).setVisibility(View.GONE);
        } else {
            holder.getView(R.id.tv_time).setVisibility(View.VISIBLE);
            holder.getTextView(R.id.tv_time).setText(timeLabel);
        }
        // Only sent messages show indicators: the spinner while INPROGRESS, and the error mark for
        // FAIL or CREATE (not yet sent), which can be tapped to resend.
        if (!fromOthers) {
            View loading = holder.getView(R.id.chat_loading), error = holder.getView(R.id.chat_error);
            error.setOnClickListener(this);
            loading.setVisibility(data.status() == EMMessage.Status.INPROGRESS ? View.VISIBLE : View.GONE);
            error.setVisibility(data.status() == EMMessage.Status.FAIL || data.status() == EMMessage.Status.CREATE
                    ? View.VISIBLE : View.GONE);
        } else if (data.status() == EMMessage.Status.INPROGRESS) {
        }
        // Only the two text kinds get content set here, and for those kinds the body must be a
        // text body or the cast fails.
        switch (messageKind) {
            case ChatAdapter.TYPE_LEFT:
            case ChatAdapter.TYPE_RIGHT:
                EMTextMessageBody textBody = (EMTextMessageBody) data.getBody();
                holder.getTextView(R.id.tv_content).setText(textBody.getMessage());
                break;
        }
    }

    @Override
    public void onSuccess() {
        AppSession.getInstance().getInfoHandler().debug(getClass(), String.format("message success"));
        // Asks the adapter to redraw this item so that bindView shows the new status.
        notifyStateChange();
    }

    @Override
    public void onError(int i, String s) {
        AppSession.getInstance().getInfoHandler().error(getClass(), String.format("message error %s: %s", i, s));
        // Logs the SDK's error code and text, then redraws so that the error mark appears.
        notifyStateChange();
    }

    @Override
    public void onProgress(int i, String s) {
    }

    @Override
    public void onClick(View v) {
        Activity context = (Activity) v.getContext();
        switch (v.getId()) {
            case R.id.civ_cover:
                if (peerId != null) {
                    // peerId must be a numeric string, because it is parsed to an int for the
                    // member card.
                    context.startActivity(new Intent(context, MemberCardActivity.class)
                            .putExtra(IntentKeys.USER_ID, Integer.parseInt(peerId)));
                }
                break;
            case R.id.chat_error:
                // Sends the same message object again; ChatModel.sendMessage inserts it into the
                // conversation again before sending.
                Singletons.get(ChatModel.class).sendMessage((EMMessage) getData());
                break;
        }
    }
}
