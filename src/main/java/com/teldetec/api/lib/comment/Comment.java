/*
 * What CommentController reads from a comment: author, post owner and comment ids, text, and the
 * listener its delete request reports to.
 */
package com.teldetec.api.lib.comment;

import com.galleno.lib.core.AsyncResponseHandler;

import lib.common.model.communication.base.RequestPack;

public interface Comment {
    String getUserId();

    AsyncResponseHandler getRequestListener();

    void bindRequest(RequestPack request);

    String getPostOwnerId();

    String getContent();

    String getCommentId();

}
