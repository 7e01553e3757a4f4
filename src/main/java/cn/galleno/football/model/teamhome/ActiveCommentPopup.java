/*
 * Drives the like and comment area under each activity item in a team-home list. One instance is
 * cached on each row's ViewHolder, and bind points it at that row's JSON before re-rendering.
 * refreshComments draws the counts and comment lines from that JSON. The row's action icon opens a
 * small popup whose like button sends "like/create" or "like/cancel", while its comment, reply and
 * delete actions run through the inherited CommentController hooks. Every success handler edits
 * the same JSON in place and then calls refreshComments, so bind must run before any click,
 * because each handler reads the active field.
 */
package cn.galleno.football.model.teamhome;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import cn.galleno.football.R;
import cn.galleno.football.constant.IntentKeys;
import cn.galleno.football.model.LoginNavigator;
import cn.galleno.football.model.AppSession;
import cn.galleno.football.ui.activity.MemberCardActivity;
import cn.galleno.football.ui.dialog.CommentDialog;
import cn.galleno.football.ui.dialog.LoadingView;
import com.galleno.lib.core.AsyncResponseHandler;
import com.galleno.lib.dialog.LoadingDialog;
import com.teldetec.api.lib.comment.Comment;
import com.teldetec.api.lib.comment.CommentController;
import com.teldetec.api.lib.login.LoginHelper;

import lib.android.entity.SpannableText;
import lib.android.entity.enums.Alignment;
import lib.android.entity.enums.Orientation;
import lib.android.model.adapter.ViewHolder;
import lib.android.util.CommonUtils;
import lib.android.view.ConvenientPopupWindow;
import lib.android.widget.TextViewFixTouchConsume;
import lib.common.entity.CheckedNullPointerException;
import lib.common.model.Singletons;
import lib.common.model.communication.base.RequestPack;
import lib.common.model.json.JSONArray;
import lib.common.model.json.JSONObject;

public class ActiveCommentPopup extends CommentController implements View.OnClickListener, CommentDialog.OnSubmitListener{

    /**
     * The popup's like button; its image is switched to match the liked state each time the popup
     * is shown.
     */
    private ImageView likeIcon;

    /**
     * The constructor stores the new instance as the holder's extra, so later binds of the same
     * recycled holder reuse it and its listeners. The holder's context is cast to Activity, so
     * rows must be inflated with an Activity context.
     */
    public static void bind(ViewHolder holder, JSONObject active){
        ActiveCommentPopup extra = (ActiveCommentPopup) holder.getExtra();
        if(extra == null){
            extra = new ActiveCommentPopup((Activity) holder.getConvertView().getContext(), holder);
        }
        // Handlers read this field when they fire, so after recycling, clicks act on the newly
        // bound item rather than the one bound at construction.
        extra.active = active;
        extra.refreshComments();
    }

    private ViewHolder holder;
    private JSONObject active;

    private ActiveCommentPopup(Activity context, ViewHolder holder) {
        super(context, AppSession.getInstance().getClient());
        this.holder = holder;
        // Registering here is what lets bind find and reuse this instance.
        holder.setExtra(this);

        commentInput = new CommentDialog(context);

        holder.getView(R.id.iv_active).setOnClickListener(this);

        View view = View.inflate(context, R.layout.window_team_home_active, null);
        // The popup is a fixed 90 by 36 dp strip holding the like and comment buttons.
        popup = new ConvenientPopupWindow(view, CommonUtils.dip2px(90.0F), CommonUtils.dip2px(36.0F));
        popup.setAnimationStyle(R.style.CommentActiveAnim);
        likeIcon = (ImageView) view.findViewById(R.id.iv_zan);
        likeIcon.setOnClickListener(this);
        view.findViewById(R.id.iv_comment).setOnClickListener(this);
    }

    private CommentDialog commentInput;
    private ConvenientPopupWindow popup;

    /**
     * Rebuilds the row from the active JSON. The whole pane is hidden only when both counts are
     * zero or below. For example, with comment_count 0 and like_count 3 the pane shows "3次赞",
     * while the divider, comment container and comment count stay hidden.
     */
    private void refreshComments(){
        int commentCount = active.optInt("comment_count");
        int likeCount = active.optInt("like_count");
        if(commentCount <= 0 && likeCount <= 0 ){
            holder.getView(R.id.comment_pane).setVisibility(View.GONE);
        }
        else{
            holder.getView(R.id.comment_pane).setVisibility(View.VISIBLE);

            TextView likeTextView = holder.getTextView(R.id.tv_zan_num);
            if(likeCount > 0){
                likeTextView.setVisibility(View.VISIBLE);
                likeTextView.setText(likeCount + "次赞");
            }
            else{
                likeTextView.setVisibility(View.GONE);
            }

            TextView commentCountTextView = holder.getTextView(R.id.tv_comment_num);
            ViewGroup container = (ViewGroup) holder.getView(R.id.comment_container);

            if(commentCount > 0){
                holder.getView(R.id.view_line).setVisibility(View.VISIBLE);
                container.setVisibility(View.VISIBLE);
                commentCountTextView.setVisibility(View.VISIBLE);
                commentCountTextView.setText(commentCount + "个评论");
            }
            else{
                holder.getView(R.id.view_line).setVisibility(View.GONE);
                container.setVisibility(View.GONE);
                commentCountTextView.setVisibility(View.GONE);
            }

            View holderView;
            JSONArray comments = active.getJSONArray("comments");
            int i = 0;

            // Reuse existing item views, inflating new ones only when needed
            for(; i < comments.length(); i++) {
                // Children are matched to comments by index. With five existing children and three
                // comments, children 0 to 2 are refilled and made visible, and the second loop
                // hides children 3 and 4.
                holderView = container.getChildAt(i);
                if(holderView == null){
                    holderView = LayoutInflater.from(container.getContext()).inflate(R.layout.view_team_home_comment_item, container, false);
                    container.addView(holderView);
                }
                else{
                    holderView.setVisibility(View.VISIBLE);
                }

                TextView commentTextView = (TextView) holderView.findViewById(R.id.tv_comment);

                JSONObject comment = comments.getJSONObject(i);
                SpannableText poster = new SpannableText();

                // A non-empty nick becomes a link that opens the member card for the comment's
                // u_id. The span captures this iteration's comment object.
                if(comment.getString("nick").length() > 0){
                    poster.append(comment.getString("nick"), new ColoredClickableSpan() {
                        @Override
                        public void onClick(View widget) {
                            Activity activity = (Activity) widget.getContext();
                            activity.startActivity(new Intent(activity, MemberCardActivity.class).putExtra(IntentKeys.USER_ID, comment.getInt("u_id")));
                        }
                    });
                }

                // "回复" is inserted only when t_u_id is positive, but the target nick below is
                // appended whenever it is non-empty.
                if(comment.optInt("t_u_id") > 0){
                    poster.append("回复");
                }

                if(comment.getString("t_u_nick").length() > 0){
                    poster.append(comment.getString("t_u_nick"), new ColoredClickableSpan() {
                        @Override
                        public void onClick(View widget) {
                            Activity activity = (Activity) widget.getContext();
                            activity.startActivity(new Intent(activity, MemberCardActivity.class).putExtra(IntentKeys.USER_ID, comment.getInt("t_u_id")));
                        }
                    });
                }

                // The body text carries a CommentSpan holding index i, so tapping it hands this
                // comment's position to the controller.
                poster.append("：").append(comment.getString("contents"), new CommentSpan(i)).buildTo(commentTextView);
                // Without this movement method the ClickableSpans in the text would not receive
                // taps.
                commentTextView.setMovementMethod(TextViewFixTouchConsume.LocalLinkMovementMethod.getInstance());
            }

            // Hide item views left over from a longer list
            for(; i < container.getChildCount(); i++) {
                holderView = container.getChildAt(i);
                holderView.setVisibility(View.GONE);
            }
        }
    }

    @Override
    protected void startReplyTo(Comment comment) {
        commentInput.getInput().getText().clear();
        commentInput.show();
        commentInput.getInput().setHint(comment == null ? "评论" : "回复" + comment.getContent());
        commentInput.setListener(this);
    }

    @Override
    protected void onSubmitStart() {
        commentInput.dismiss();
    }

    @Override
    protected void styleCancelButton(Button btn) {

    }

    @Override
    protected void styleDeleteButton(Button btn) {
        btn.setText("删除");
    }

    @Override
    protected void styleReplyButton(Button btn) {
        btn.setText("回复");
    }

    /**
     * Reads its comment by index from the current comments array on every call instead of holding
     * a copy, so it always reflects whatever sits at that position now.
     */
    private class CommentSpan extends ClickableSpan implements Comment {

        private int position;
        public CommentSpan(int position) {
            this.position = position;
        }

        private JSONObject getComment(){
            return active.getJSONArray("comments").getJSONObject(position);
        }


        @Override
        public void onClick(View widget) {
            try {
                onCommentClicked(this);
            } catch (CheckedNullPointerException e) {
                AppSession.getInstance().getInfoHandler().handleException(e);
            }
        }

        /**
         * Left empty so the comment body is drawn without link colouring or underline.
         */
        @Override
        public void updateDrawState(TextPaint ds) {
        }

        @Override
        public String getCommentId() {
            return getComment().getString("c_id");
        }

        @Override
        public String getPostOwnerId() {
            return active.optString("u_id");
        }

        @Override
        public String getUserId() {
            return getComment().getString("u_id");
        }

        @Override
        public String getContent() {
            // Yields the commenter's nick. startReplyTo puts it in the hint, and the reply handler
            // stores it as t_u_nick.
            return getComment().getString("nick");
        }

        @Override
        public AsyncResponseHandler getRequestListener() {
            // On success the comment at this span's position is removed, comment_count drops by
            // one, and the row is redrawn, which re-indexes the remaining spans.
            return new AsyncResponseHandler() {
                @Override
                protected void handleBusinessData(Object response) {
                    active.getJSONArray("comments").remove(position);
                    active.put("comment_count", active.optInt("comment_count") - 1);
                    refreshComments();
                }
            };
        }

        @Override
        public void bindRequest(RequestPack requestPack) {

        }
    }

    @Override
    public void onClick(View v) {
        // Handles three views: the row's action icon toggles the popup, and the popup's like and
        // comment buttons each dismiss it before acting.
        switch (v.getId()){
            case R.id.iv_active:
                if(popup.isShowing()){
                    popup.dismiss();
                }
                else{

                    // The like handlers store liked as the strings "1" and "0"; this choice picks
                    // the filled or outline icon from that value.
                    if(active.optInt("liked") == 1){
                        likeIcon.setImageResource(R.drawable.ico_praise_s2);
                    }
                    else{
                        likeIcon.setImageResource(R.drawable.ico_praise_s1);
                    }

                    // Shown to the left of the action icon, vertically centred, with a 4 dp gap.
                    popup.showOutside(v, Orientation.LEFT, Alignment.CENTER, CommonUtils.dip2px(4.0F));
                }
                break;
            case R.id.iv_zan:
                popup.dismiss();
                // The same body, the item's m_id as father_id with type 1, is sent for both
                // creating and cancelling a like.
                JSONObject requestPack = new JSONObject()
                        .put("father_id", active.get("m_id"))
                        .put("type", 1);

                // The liked value is compared as a string, which matches the "1" and "0" written
                // by the handlers below.
                if("1".equals(active.optString("liked"))){
                    AppSession.getInstance().getClient().new TextRequest()
                            .append("like/cancel", requestPack, new AsyncResponseHandler() {

                                @Override
                                protected void handleBusinessData(Object response) {
                                    // The count and flag are changed locally rather than reloaded.
                                    // With like_count 1 the cancel leaves 0, and the pane may then
                                    // hide if there are also no comments.
                                    active.put("like_count", active.optInt("like_count") - 1);
                                    active.put("liked", "0");
                                    refreshComments();
                                }
                            }).send(new LoadingView(v.getContext()).setMessage("正在取消点赞"));
                }
                else{
                    AppSession.getInstance().getClient().new TextRequest()
                            .append("like/create", requestPack, new AsyncResponseHandler() {

                                @Override
                                protected void handleBusinessData(Object response) {
                                    active.put("like_count", active.optInt("like_count") + 1);
                                    active.put("liked", "1");
                                    refreshComments();
                                }
                            }).send(new LoadingView(v.getContext()).setMessage("正在点赞"));

                }
                break;
            case R.id.iv_comment:
                popup.dismiss();
                // Hands off to the inherited clearSelection and passes no reply target.
                clearSelection();
                break;
        }
    }

    @Override
    protected String getCommentType() {
        // Comment type "1", the same type value the like requests send.
        return "1";
    }

    @Override
    protected String getFatherId() {
        // The item's m_id serves as father_id for comments, just as it does for likes.
        return active.getString("m_id");
    }

    @Override
    protected AsyncResponseHandler createResponseListener(final Comment targetComment) {
        return new AsyncResponseHandler() {
            @Override
            protected void handleBusinessData(Object result) {
                JSONObject response = (JSONObject) result;
                try {
                    JSONObject user = AppSession.getInstance().getClient().getUserInfo();
                    JSONObject comment = new JSONObject()
                            .put("c_id", response.get("c_id"))
                            .put("u_id", user.get("u_id"))
                            .put("nick", user.get("nick"))
                            .put("t_u_id", targetComment == null ? "0" : targetComment.getUserId())
                            .put("t_u_nick", targetComment == null ? "" : targetComment.getContent())
                            .put("contents", commentInput.getInput().getText().toString());

                    // The new comment goes first, followed by the existing ones
                    JSONArray comments = new JSONArray().put(comment);
                    JSONArray oldComments = active.getJSONArray("comments");
                    for(int i = 0; i < oldComments.length(); i++) {
                        comments.put(oldComments.get(i));
                    }
                    active.put("comments", comments);
                    active.put("comment_count", active.optInt("comment_count") + 1);
                } catch (CheckedNullPointerException e) {
                    AppSession.getInstance().getInfoHandler().handleException(e);
                }
                refreshComments();
            }
        };
    }

    @Override
    protected void attachRequest(RequestPack requestPack) {

    }

    @Override
    public void onSubmit() {
        // Hands the input field to the inherited submitComment, which leads to onSubmitStart and
        // then the listener from createResponseListener.
        submitComment(commentInput.getInput());
    }

    @Override
    protected LoginHelper getLoginHelper() {
        return Singletons.get(LoginNavigator.class);
    }

    @Override
    protected void showEmptyError() {
        // Reported when the inherited submit finds the input empty.
        AppSession.getInstance().getInfoHandler().showError("评论不能为空");
    }

    @Override
    protected LoadingDialog createProgressDialog(Context context, String message) {
        // Progress for comment requests uses the same LoadingView as the like requests.
        return new LoadingView(context).setMessage(message);
    }
}
