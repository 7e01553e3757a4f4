/* Stand-in for the chat SDK, which no registry serves: the common type of message bodies. */
package com.hyphenate.chat;

/**
 * The content of a message.
 */
public abstract class EMMessageBody {

    EMMessageBody() {
    }
}
