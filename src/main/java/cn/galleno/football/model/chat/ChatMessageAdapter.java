/*
 * Lists chat messages from ChatManager in mixed row layouts. The adapter keeps its own copy of the
 * manager's messages, taken at construction and replaced on every notifyDataSetChanged, and wraps
 * each message in a ChatMessageItem. MatchHelper picks each row's view type, which getItemViewId
 * maps to one of eight layouts.
 */
package cn.galleno.football.model.chat;

import android.view.View;

import cn.galleno.football.R;
import cn.galleno.football.media.MatchHelper;

import com.hyphenate.chat.EMMessage;

import java.util.ArrayList;
import java.util.List;

import lib.android.model.adapter.ComplexItem;
import lib.android.model.adapter.ComplexItemAdapter;
import lib.common.model.Singletons;

public class ChatMessageAdapter extends ComplexItemAdapter {

    public static final int VIEW_TYPE_MSG_LEFT = 0;
    public static final int VIEW_TYPE_MSG_RIGHT = 1;
    public static final int VIEW_TYPE_APPLY_LEFT = 2;
    public static final int VIEW_TYPE_APPLY_RIGHT = 3;
    public static final int VIEW_TYPE_FIELD_LEFT = 4;
    public static final int VIEW_TYPE_FIELD_RIGHT = 5;
    public static final int VIEW_TYPE_PIC_LEFT = 6;
    public static final int VIEW_TYPE_PIC_RIGHT = 7;
    /**
     * A copy, so later changes to the manager's list reach the rows only when notifyDataSetChanged
     * refills it.
     */
    private List<EMMessage> messages = new ArrayList<>(
            Singletons.get(ChatManager.class).getMessages());

    protected ComplexItem<EMMessage> wrapMessage(EMMessage message) {
        return new ChatMessageItem(message);
    }

    @Override
    protected ComplexItem createComplexItem(Object element) {
        return wrapMessage((EMMessage) element);
    }

    public EMMessage getFirstMessage() {
        // Null when the list is empty.
        return getData().size() > 0 ? getData().get(0) : null;
    }

    @Override
    public void notifyDataSetChanged() {
        messages.clear();
        messages.addAll(
                Singletons.get(ChatManager.class).getMessages());
        super.notifyDataSetChanged();
    }

    @Override
    public int getViewTypeCount() {
        // Must cover the eight type constants 0 to 7, since Android requires getItemViewType to
        // return a value below this count.
        return 8;
    }

    @Override
    public int getItemViewType(int position) {
        return MatchHelper
                .getMessageViewType(getData().get(position));
    }

    @Override
    public int getItemViewId(int viewType) {
        switch (viewType) {
            case VIEW_TYPE_MSG_LEFT:
                return R.layout.item_chat_msg_left;
            case VIEW_TYPE_MSG_RIGHT:
                return R.layout.item_chat_msg_right;
            case VIEW_TYPE_APPLY_LEFT:
                return R.layout.item_chat_apply_left;
            case VIEW_TYPE_APPLY_RIGHT:
                return R.layout.item_chat_apply_right;
            case VIEW_TYPE_FIELD_LEFT:
                return R.layout.item_chat_field_left;
            case VIEW_TYPE_FIELD_RIGHT:
                return R.layout.item_chat_field_right;
            case VIEW_TYPE_PIC_LEFT:
                return R.layout.item_chat_pic_left;
            case VIEW_TYPE_PIC_RIGHT:
                return R.layout.item_chat_pic_right;
        }
        // Any type outside 0 to 7 gets layout id 0.
        return 0;
    }

    @Override
    public View getItemView(int viewType) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        // Parses the message id as a long; an id that is not a decimal number makes Long.valueOf
        // throw NumberFormatException. The stable-id answer below relies on these ids.
        return Long.valueOf(getData().get(position).getMsgId());
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    protected List<EMMessage> getData() {
        return messages;
    }
}
