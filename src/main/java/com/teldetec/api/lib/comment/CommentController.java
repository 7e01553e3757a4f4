/*
 * Decides what a tap on a comment does, and sends the requests that create and delete comments.
 * After the login check passes, tapping your own comment opens a delete dialog, tapping someone
 * else's comment on a post you own opens a reply-or-delete dialog, and any other tap starts a
 * reply. The tapped comment is kept in selectedComment, which the dialog buttons and submitComment
 * read later, so a reply or delete acts on the last selected comment until clearSelection resets
 * it. Subclasses supply the post id, comment type, button styling, progress dialog and response
 * handling.
 */
package com.teldetec.api.lib.comment;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.widget.Button;
import android.widget.EditText;

import com.galleno.lib.core.AsyncResponseHandler;
import com.galleno.lib.dialog.LoadingDialog;
import com.galleno.lib.dialog.OneButtonDialog;
import com.galleno.lib.dialog.TwoButtonDialog;
import com.teldetec.api.lib.core.CacheManager;
import com.teldetec.api.lib.login.LoginHelper;

import lib.common.entity.CheckedNullPointerException;
import lib.common.model.communication.base.RequestPack;
import lib.common.model.json.JSONObject;

/**
 * 评论的控制器<br/>
 * 1、控制评论的创建；<br/>
 * 2、控制评论的回复；<br/>
 * 3、控制评论的删除。<br/>
 */
public abstract class CommentController {

    /**
     * client supplies the request factory and the saved data that getCurrentUserId() reads "u_id" from.
     */
    private CacheManager client;
    /**
     * 当前操作的评论
     */
    private Comment selectedComment;
    private Activity activity;
    private TwoButtonDialog optionsDialog;
    private OneButtonDialog deleteDialog;

    /**
     * @param activity 需要登录验证的Activity
     */
    public CommentController(Activity activity, CacheManager client){
        this.activity = activity;
        this.client = client;
    }

    /**
     * Forgets the selected comment and calls startReplyTo(null), so the next submitComment sends
     * no t_u_id and replies to no one.
     */
    public void clearSelection() {
        selectedComment = null;
        startReplyTo(null);
    }

    /**
     * 点击评论，登录检查通过后，出现选择回复、删除的dialog
     */
    public void onCommentClicked(Comment comment) throws CheckedNullPointerException {
        /**检查登录*/
        if (getLoginHelper().requireLogin(activity)) {
            // Set only once logged in, so a tap that only opened the login turns no later comment
            // into a reply.
            selectedComment = comment;
            /**是否是自己的评论*/
            if (comment.getUserId().equals(getCurrentUserId())) {
                /**弹框提示删除*/
                if (deleteDialog == null) {
                    // Built once and then reused; the confirm button reads selectedComment at the
                    // moment it is pressed, so it deletes the comment selected by the latest tap.
                    deleteDialog = new OneButtonDialog(activity) {

                        @Override
                        protected void onConfirm() {
                            deleteComment(selectedComment);
                        }

                        @Override
                        protected boolean isCancelVisible() {
                            return true;
                        }

                        @Override
                        protected void bindButtons(Button button1, Button button2) {
                            styleDeleteButton(button1);
                            styleCancelButton(button2);
                        }
                    };
                }
                deleteDialog.show();
            } else if (getCurrentUserId().equals(comment.getPostOwnerId())) {/**可以删除其他的评论*/
                if (optionsDialog == null) {
                    optionsDialog = new TwoButtonDialog(activity) {
                        @Override
                        protected void onFirst() {
                            startReplyTo(selectedComment);
                        }

                        @Override
                        protected void onSecond() {
                            deleteComment(selectedComment);
                        }

                        @Override
                        protected boolean isCancelVisible() {
                            return true;
                        }

                        @Override
                        protected void bindButtons(Button button1, Button button2, Button button3) {
                            styleReplyButton(button1);
                            styleDeleteButton(button2);
                            styleCancelButton(button3);
                        }
                    };
                }
                optionsDialog.show();
            } else/**回复*/ {
                // Neither the author nor the post owner: the tap goes straight to reply mode, and
                // selectedComment already holds this comment.
                startReplyTo(comment);
            }
        }
    }

    /**
     * Sends comment/delete with the comment id and type. The result goes to the comment's own
     * listener, not to createResponseListener, and the comment receives the request before it is
     * sent.
     */
    private void deleteComment(Comment comment) {
        JSONObject params = new JSONObject().put("c_id", comment.getCommentId()).put("type", getCommentType());
        RequestPack request = client.new TextRequest().append("comment/delete", params, comment.getRequestListener());
        comment.bindRequest(request);
        request.send(createProgressDialog(activity,"正在删除中……"));
    }

    /**
     * 提交评论
     */
    public void submitComment(EditText commentEdit) {
        String content = commentEdit.getText().toString();
        // Empty or null text stops here, before onSubmitStart runs or any request is built.
        if (TextUtils.isEmpty(content)) {
            showEmptyError();
            return;
        }
        onSubmitStart();
        // father_id ties the new comment to the item from getFatherId; type is added only when the
        // subclass returns one.
        JSONObject params = new JSONObject().put("father_id", getFatherId()).put("contents", content);
        if(getCommentType()!=null){
            params.put("type",getCommentType());
        }
        // With a selected comment, the new comment replies to that comment's author; with none, it
        // is a top-level comment.
        if (selectedComment != null) {
            params.put("t_u_id", selectedComment.getUserId());
        }
        // The listener is built for the selected comment, which is null for a plain comment.
        RequestPack request = client.new TextRequest().append("comment/create", params, createResponseListener(selectedComment));
        attachRequest(request);
        request.send(createProgressDialog(activity,"正在发表中……"));
    }

    protected abstract String getFatherId();

    protected abstract String getCommentType();

    protected abstract void showEmptyError();

    protected abstract void onSubmitStart();

    protected abstract AsyncResponseHandler createResponseListener(Comment comment);

    protected abstract void attachRequest(RequestPack request);

    protected abstract void startReplyTo(Comment comment);

    protected abstract LoginHelper getLoginHelper();

    protected abstract LoadingDialog createProgressDialog(Context context,String message);

    protected abstract void styleCancelButton(Button cancelButton);

    protected abstract void styleReplyButton(Button replyButton);

    protected abstract void styleDeleteButton(Button deleteButton);

    /**
     * 当前登录用户的u_id
     */
    private String getCurrentUserId() throws CheckedNullPointerException {
        // onCommentClicked passes the declared CheckedNullPointerException on to its own caller.
        return client.getInfo().getString("u_id");
    }


}
