/*
 * Renders one chat message row and reacts to taps on it; the row's body is chosen by the view type
 * that MatchHelper gives the message. The constructor registers the item as the message's status
 * callback, so onSuccess and onError redraw the row when a send ends. bindMessage fills the avatar
 * and name from ChatManager's member JSON cache, the optional time label, and the send status
 * views. It then draws a text, match, field or picture body. Tapping a picture gathers all image
 * messages into the messages list, and the PreviewImageData methods then serve that list to the
 * preview screen.
 */
package cn.galleno.football.model.chat;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.galleno.football.R;
import cn.galleno.football.constant.IntentKeys;
import cn.galleno.football.ad.Location;
import cn.galleno.football.media.MatchHelper;
import cn.galleno.football.model.AppSession;
import cn.galleno.football.model.FbImagePreviewHandler;
import cn.galleno.football.model.ImageLoader;
import cn.galleno.football.ui.activity.ImagePreviewActivity;
import cn.galleno.football.ui.activity.MapActivity;
import cn.galleno.football.ui.activity.MemberCardActivity;

import com.hyphenate.EMCallBack;
import com.hyphenate.chat.EMFileMessageBody;
import com.hyphenate.chat.EMImageMessageBody;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.chat.EMTextMessageBody;

import java.io.File;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.LinkedList;
import java.util.List;

import lib.android.model.adapter.ComplexItem;
import lib.android.model.adapter.ViewHolder;
import lib.android.view.image.preview.PreviewImageData;
import lib.common.entity.CheckedNullPointerException;
import lib.common.model.Singletons;
import lib.common.model.json.JSONObject;

import uk.co.senab.photoview.PhotoView;

public class ChatMessageItem extends ComplexItem implements View.OnClickListener, EMCallBack, PreviewImageData {
    /**
     * Computed once in the constructor and fixed for the item's life; bindMessage switches on it
     * to pick the body layout.
     */
    private int messageType;
    private String timeLabel;
    /**
     * Image messages for the preview screen, rebuilt on each picture tap; the local list in
     * updateTimeLabel is a different variable.
     */
    private List<EMMessage> messages;
    /**
     * Set only while binding, when the member cache has an entry for the sender; the avatar click
     * handler reads it.
     */
    private String peerId;


    public ChatMessageItem(EMMessage message) {
        super(message);

        // Makes this item receive onSuccess, onError and onProgress for the message's send.
        message.setMessageStatusCallback(this);
        messages = new LinkedList<>();
        messageType = MatchHelper.getMessageViewType(message);
        updateTimeLabel();
    }

    // Shows a time label only when more than three minutes passed since the previous message
    public void updateTimeLabel(){
        List<EMMessage> messages = Singletons.get(ChatManager.class).getMessages();
        // An index of -1 (not in the list) or 0 (first message) leaves timeLabel null, so the
        // first message never gets a label.
        int index = messages.indexOf(getData());
        timeLabel = null;
        if(index <= 0){
            return;
        }
        // The gap is measured against the message just before this one in ChatManager's list, not
        // against the last message that showed a label.
        long prevTime = messages.get(index - 1).getMsgTime();
        long curTime = ((EMMessage) getData()).getMsgTime();
        // Holds local midnight of today once the four fields below are zeroed; the branches
        // compare against it to choose the label format.
        Calendar today = GregorianCalendar.getInstance();
        today.set(Calendar.HOUR_OF_DAY, 0);
        today.set(Calendar.MINUTE, 0);
        today.set(Calendar.SECOND, 0);
        today.set(Calendar.MILLISECOND, 0);
        // Three minutes is 180000 ms, so a gap of exactly 180000 ms gets no label. A gap of 180001
        // ms gets one.
        if(curTime - prevTime > 1000 * 60 * 3){
            if(curTime > today.getTimeInMillis()){
                timeLabel = String.format("%tR", curTime);
            }else {
                // Moves the boundary back to yesterday's midnight. A message at 23:30 yesterday
                // then gets "昨天 23:30", while %tR gives 24-hour HH:mm.
                today.add(Calendar.DATE, -1);
                if(curTime > today.getTimeInMillis()){
                    timeLabel = String.format("昨天 %tR", curTime);
                }else {
                    // Undoes the day shift, then setting month 0 and day 1 gives January 1 of this
                    // year at midnight. Earlier messages this year show month, day and time.
                    today.add(Calendar.DATE, 1);
                    today.set(Calendar.MONTH, 0);
                    today.set(Calendar.DATE, 1);
                    if(curTime > today.getTimeInMillis()){
                        timeLabel = String.format("%tm月%<td日 %<tR", curTime);
                    }else {
                        // Messages from before this year also get the four-digit year.
                        timeLabel = String.format("%tY年%<tm月%<td日 %<tR", curTime);
                    }
                }
            }
        }
    }

    @Override
    protected void display(ViewHolder holder, Object data, boolean recycled) {
        this.bindMessage(holder, (EMMessage) data, recycled );
    }
    protected void bindMessage(final ViewHolder holder, EMMessage message, boolean recycled){
        // RECEIVE messages are drawn on the left with the sender's identity; anything else counts
        // as sent by the current user.
        boolean isLeft = message.direct() == EMMessage.Direct.RECEIVE;

        try {
            String userNumber;
            if(isLeft){
                userNumber = message.getUserName();
            }else {
                // Sent messages use the logged-in user's own number, so their avatar and name come
                // from the same cache lookup.
                userNumber = AppSession.getInstance().getClient().getUserInfo().getString("user_number");
            }
            // The cache is keyed by user number and filled from the team/members response in
            // GroupInfoVerifier. Before that data arrives, the else branch shows the default face
            // and the raw number.
            final JSONObject obj = Singletons.get(ChatManager.class).getJsonCache().get(userNumber);
            if(obj != null){
                peerId = obj.getString("u_id");
                holder.getImageView(R.id.civ_cover).setOnClickListener(this);

                Singletons.get(ImageLoader.class).getRequest(obj.getString("face_s"))
                        .into( holder.getImageView(R.id.civ_cover))
                        .fitSize(40f,40f)
                        .placeholder(R.drawable.face_default)
                        .commit();
                holder.getTextView(R.id.tv_name).setText(obj.getString("nick"));
            }else {
                holder.getImageView(R.id.civ_cover).setImageResource(R.drawable.face_default);
                // Clearing the listener stops a recycled row from opening a member card for a
                // stale peerId.
                holder.getImageView(R.id.civ_cover).setOnClickListener(null);
                holder.getTextView(R.id.tv_name).setText(userNumber);
            }
        } catch (CheckedNullPointerException e) {
            AppSession.getInstance().getInfoHandler().handleException(e);
        }

        //time label
        if(timeLabel == null){
            holder.getView(R.id.tv_time).setVisibility(View.GONE);
        }else {
            holder.getView(R.id.tv_time).setVisibility(View.VISIBLE);
            holder.getTextView(R.id.tv_time).setText(timeLabel);
        }

        //loading & error
        if(!isLeft){
            View loading = holder.getView(R.id.chat_loading);
            View error = holder.getView(R.id.chat_error);
            // Tapping the error view resends through sendMessage in onClick.
            error.setOnClickListener(this);
            // Only sent messages show a spinner, and only while the send is still in progress.
            loading.setVisibility(message.status() == EMMessage.Status.INPROGRESS ? View.VISIBLE : View.GONE);
            // CREATE counts as failed too, so a message never handed to the send path can also be
            // resent by tapping.
            error.setVisibility(message.status() == EMMessage.Status.FAIL
                    || message.status() == EMMessage.Status.CREATE ? View.VISIBLE : View.GONE);
        }else if(message.status() == EMMessage.Status.INPROGRESS){

        }

        //body parts
        switch (messageType){
            case ChatAdapter.TYPE_LEFT:
            case ChatAdapter.TYPE_RIGHT: {
                EMTextMessageBody txtBody = (EMTextMessageBody) message.getBody();
                holder.getTextView(R.id.tv_content).setText(txtBody.getMessage());
            }
            break;
            case ChatMessageAdapter.VIEW_TYPE_APPLY_LEFT:
            case ChatMessageAdapter.VIEW_TYPE_APPLY_RIGHT: {
                // For match messages, the text body carries a match id. The cached match object
                // for that id binds its own views into the holder.
                String matchId = ((EMTextMessageBody) message.getBody()).getMessage();
                Singletons.get(ChatManager.class).getMatchCache().get(matchId).bindHolder(this, holder);
            }
            break;
            case ChatMessageAdapter.VIEW_TYPE_FIELD_LEFT:
            case ChatMessageAdapter.VIEW_TYPE_FIELD_RIGHT:{
                EMTextMessageBody txtBody = (EMTextMessageBody) message.getBody();
                // Field messages carry a JSON object in their text body with cover, court_name,
                // category, address, phone and optional lat and lng.
                final JSONObject ret = new JSONObject(txtBody.getMessage());
                Singletons.get(ImageLoader.class)
                        .getRequest(ret.getString("cover"))
                        .into(holder.getImageView(R.id.iv_field))
                        .fitSize(60f, 60f)
                        .placeholder(R.drawable.bg_field)
                        .commit();
                holder.getTextView(R.id.tv_ground).setText(ret.getString("court_name"));

                ViewGroup container = (ViewGroup) holder.getView(R.id.ll_peo_num);
                // Clearing first stops a recycled row from keeping the tags of the field it showed
                // before.
                container.removeAllViews();
                // The category holds player counts joined by underscores. "5_7" yields two tags,
                // "5人制" and "7人制".
                String[] tvTags = ret.getString("category").split("_");
                for (int i = 0; i < tvTags.length; i++) {
                    TextView tv = (TextView) LayoutInflater.from(holder.getConvertView().getContext()).inflate(R.layout.view_tv_court_people_num, container, false);
                    tv.setText(tvTags[i] + "人制");
                    container.addView(tv);
                }
                holder.getTextView(R.id.tv_address).setText(ret.getString("address"));
                holder.getView(R.id.rl_two).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // ACTION_CALL starts dialing the field's phone number directly instead of
                        // only opening the dialer.
                        Intent intent = new Intent(Intent.ACTION_CALL,Uri.parse("tel:" + ret.getString("phone")));
                        holder.getConvertView().getContext().startActivity(intent);
                    }
                });
                holder.getView(R.id.rl_three).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The coordinates and address use optString, while court_name uses
                        // getString, so only the name is read as required.
                        Location data = new Location(ret.optString("lat"), ret.optString("lng"), ret.getString("court_name"), ret.optString("address"));
                        Intent intent1 = new Intent(holder.getConvertView().getContext(), MapActivity.class);
                        intent1.putExtra(IntentKeys.LOCATION, data);
                        holder.getConvertView().getContext().startActivity(intent1);
                    }
                });

            }
            break;
            case ChatMessageAdapter.VIEW_TYPE_PIC_LEFT:
            case ChatMessageAdapter.VIEW_TYPE_PIC_RIGHT: {
                // Picture sizes and thumbnail paths go to the error log channel on every bind.
                EMImageMessageBody imgBody = (EMImageMessageBody) message.getBody();
                AppSession.getInstance().getInfoHandler().error(
                        getClass(), String.format("%s*%s %s %s",
                                imgBody.getWidth(),
                                imgBody.getHeight(),
                                imgBody.getThumbnailUrl(),
                                imgBody.thumbnailLocalPath()));
                //load image
                if(isLeft) {
                    // Received images show their thumbnail only after it has downloaded; until
                    // then the logo stands in and is replaced when the row is drawn again.
                    if(imgBody.thumbnailDownloadStatus() == EMFileMessageBody.EMDownloadStatus.SUCCESSED) {
                        Singletons.get(ImageLoader.class)
                                .getRequest(imgBody.thumbnailLocalPath())
                                .into(holder.getImageView(R.id.rciv_pic))
                                .fitSize(150f, 200f)
                                .placeholder(R.drawable.fb_logo)
                                .commit();
                    }else {
                        holder.getImageView(R.id.rciv_pic).setImageResource(R.drawable.fb_logo);
                    }
                }else {
                    // A sent image prefers its local file. A path to a file that no longer exists
                    // is dropped, and the thumbnail URL is used instead.
                    String path = imgBody.getLocalUrl();
                    if(path != null && !new File(path).exists()) {
                        path = null;
                    }
                    if(path == null){
                        path = imgBody.getThumbnailUrl();
                    }
                    Singletons.get(ImageLoader.class)
                            .getRequest(path)
                            .into(holder.getImageView(R.id.rciv_pic))
                            .fitSize(150f, 200f)
                            .commit();
                }
                // The picture tap is handled in onClick, which starts the full preview.
                holder.getView(R.id.rciv_pic).setOnClickListener(this);
            }
            break;
        }
    }

    @Override
    public void onError(int i, String s) {
        AppSession.getInstance().getInfoHandler().error(getClass(), String.format("message error %s: %s", i, s));
        // Redraws the row so the error view can appear for a failed send.
        notifyStateChange();
    }

    @Override
    public void onProgress(int i, String s) {

    }

    @Override
    public void onSuccess() {
        AppSession.getInstance().getInfoHandler().debug(getClass(), String.format("message success"));
        // Redraws the row so the spinner hides once the send completes.
        notifyStateChange();
    }

    @Override
    public void onClick(View v){
        // The cast assumes the clicked view belongs to an Activity context, which startActivity
        // below relies on.
        Activity activity = (Activity) v.getContext();
        switch (v.getId()){
            case R.id.civ_cover:
                // Only runs when the avatar listener was set, which also means peerId was filled
                // from the member cache; the value must parse as an int.
                if(!peerId.isEmpty()) {
                    activity.startActivity(new Intent(activity, MemberCardActivity.class).putExtra(IntentKeys.USER_ID, Integer.parseInt(peerId)));
                }
                break;
            case R.id.rciv_pic:
                // Rebuilt on each tap so the preview reflects all image messages now in
                // ChatManager, in chat order.
                messages.clear();
                for(EMMessage message : Singletons.get(ChatManager.class).getMessages()){
                    if(message.getType() == EMMessage.Type.IMAGE){
                        messages.add(message);
                    }
                }
                // Registers this item as the data source; the preview reads count, start position
                // and URLs through the methods below.
                Singletons.get(FbImagePreviewHandler.class).setData(this);
                activity.startActivity(new Intent(activity, ImagePreviewActivity.class));
                break;
            case R.id.chat_error:
                // Sends the same message object again; its status callback is still this item, so
                // the row updates when the new attempt ends.
                Singletons.get(ChatManager.class).sendMessage((EMMessage) getData());
                break;
        }
    }

    @Override
    public int getCount() {
        return messages.size();
    }

    @Override
    public int getInitialPosition() {
        // The preview opens at this message's place among the image messages gathered on the last
        // tap.
        return messages.indexOf(getData());
    }

    @Override
    public String getThumb(int position) {
        // Thumbnails are read by URL, while getImage returns the full remote image.
        return ((EMImageMessageBody)messages.get(position).getBody()).getThumbnailUrl();
    }

    @Override
    public String getImage(int position) {
        return ((EMImageMessageBody)messages.get(position).getBody()).getRemoteUrl();
    }

    @Override
    public void delete(int position) {

    }

    @Override
    public void initPhotoView(PhotoView photoView, int position, Activity activity) {

    }
}
