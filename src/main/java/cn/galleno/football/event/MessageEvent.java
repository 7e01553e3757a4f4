package cn.galleno.football.event;

import com.hyphenate.chat.EMMessage;

/**
 * A chat message was sent: its type and its "type" attribute (0 plain, 1 match, 2 court, 3
 * tactics). MessageListener subscribers receive it.
 */
public class MessageEvent extends MessageListener.MessageEvent {

    public MessageEvent(EMMessage.Type type, int subtype) {
        super(type, subtype);
    }
}
