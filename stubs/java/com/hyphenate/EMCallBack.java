/*
 * Stand-in for the chat SDK, which no registry serves: the callback of a login or of sending one
 * message.
 */
package com.hyphenate;

/**
 * Receives the outcome of a login or of sending a message.
 */
public interface EMCallBack {

    /**
     * The operation succeeded.
     */
    void onSuccess();

    /**
     * The operation failed with the given code and description.
     */
    void onError(int code, String error);

    /**
     * Progress of the operation, in percent, with a description.
     */
    void onProgress(int progress, String status);
}
