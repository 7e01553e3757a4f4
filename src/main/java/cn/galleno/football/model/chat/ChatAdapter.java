/*
 * Supplies chat messages to a list view as ComplexItem rows, each a ChatMessageItem2 built from
 * one EMMessage. The adapter keeps its own snapshot of the ChatModel message list, and only
 * notifyDataSetChanged refreshes it. Positions, item ids and view types all read that snapshot.
 * MatchHelper's view type for a message picks the left or right row layout.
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

public class ChatAdapter extends ComplexItemAdapter{

    public static final int TYPE_LEFT = 0;
    public static final int TYPE_RIGHT = 1;
    /**
     * Filled once at construction; later changes in ChatModel stay invisible until
     * notifyDataSetChanged copies them again.
     */
    private List<EMMessage> cachedMessages = new ArrayList<>(Singletons.get(ChatModel.class).getMessages());

    @Override
    protected ComplexItem createComplexItem(Object data) {
        return createMessageItem((EMMessage) data);
    }

    /**
     * Returns null when the snapshot is empty, so callers must handle a conversation with no
     * messages.
     */
    public EMMessage getFirstMessage(){
        return getData().size() > 0 ? getData().get(0) : null;
    }

    @Override
    public void notifyDataSetChanged(){
        // Refilling the snapshot before calling super makes the base class redraw against the new
        // count and positions rather than stale ones.
        cachedMessages.clear();
        cachedMessages.addAll(Singletons.get(ChatModel.class).getMessages());
        super.notifyDataSetChanged();
    }

    @Override
    public int getViewTypeCount(){
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        // The type comes from the message itself, not from the position, so the left and right
        // layouts follow each message's own view type.
        return MatchHelper.getMessageViewType(getData().get(position));
    }
    @Override
    public int getItemViewId(int loadedItemViewType) {
        switch (loadedItemViewType){
            case TYPE_LEFT:
                return R.layout.item_chat_msg_left;
            case TYPE_RIGHT:
                return R.layout.item_chat_msg_right;
        }
        // Any type other than TYPE_LEFT or TYPE_RIGHT maps to 0, which names no layout resource.
        return 0;
    }

    @Override
    public View getItemView(int loadedItemViewType) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        // Stable ids need every message id to be a decimal string; Long.valueOf throws
        // NumberFormatException for any other text.
        return Long.valueOf(getData().get(position).getMsgId());
    }
    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    protected List<EMMessage> getData(){
        return cachedMessages;
    }

    protected ComplexItem<EMMessage> createMessageItem(EMMessage data){
        return new ChatMessageItem2(data);
    }
}
