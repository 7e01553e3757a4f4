/* Stand-in for the chat SDK, which no registry serves: the body of a text message. */
package com.hyphenate.chat;

/**
 * The text of a message.
 */
public class EMTextMessageBody extends EMMessageBody {

    private final String message;

    EMTextMessageBody(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
