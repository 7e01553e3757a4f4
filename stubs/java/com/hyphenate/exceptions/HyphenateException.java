/* Stand-in for the chat SDK, which no registry serves: the error a group operation throws. */
package com.hyphenate.exceptions;

/**
 * A chat operation failed, e.g. a group call while no user is logged in.
 */
public class HyphenateException extends Exception {

    public HyphenateException(String message) {
        super(message);
    }
}
