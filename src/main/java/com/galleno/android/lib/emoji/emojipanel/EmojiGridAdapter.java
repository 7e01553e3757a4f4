/*
 * A list adapter that shows each EmojiInfo of one page as an image cell in a grid. getView reuses
 * a recycled cell when it carries a view holder as its tag. Otherwise the holder inflates a new
 * cell, and bind then shows the drawable for that position.
 */
package com.galleno.android.lib.emoji.emojipanel;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.galleno.android.lib.emoji.R;

import java.util.List;

/**
 * This class is a simple grid adapter.
 * <p/>
 */
public class EmojiGridAdapter extends BaseAdapter {

    private Context context;
    private List<EmojiInfo> emojis;

    public EmojiGridAdapter(Context context, List<EmojiInfo> emojiList) {
        this.context = context;
        this.emojis = emojiList;
    }

    @Override
    public int getCount() {
        return emojis == null ? 0 : emojis.size();
    }

    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        EmojiViewHolder emojiViewHolder;
        // Only views tagged by init are reused; any other convert view is ignored and a fresh cell
        // is inflated.
        if (convertView == null || convertView.getTag() == null) {
            emojiViewHolder = new EmojiViewHolder();
            emojiViewHolder.init();
        } else {
            emojiViewHolder = (EmojiViewHolder) convertView.getTag();
        }
        emojiViewHolder.bind(position);
        return emojiViewHolder.view;
    }

    class EmojiViewHolder {

        private View view;
        private ImageView imageView;

        public EmojiViewHolder() { }

        void init() {
            // The cell is inflated with no parent, so the image size is set explicitly below as a
            // centred square of EmojiManager.getEmojiSize() pixels. That call needs EmojiManager
            // to be initialised with a context.
            view = LayoutInflater.from(context).inflate(R.layout.emojilib_item_emoji, null);
            imageView = (ImageView) view.findViewById(R.id.emojilib_iv_emoji);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(EmojiManager.getEmojiSize(), EmojiManager.getEmojiSize());
            params.addRule(RelativeLayout.CENTER_IN_PARENT);
            imageView.setLayoutParams(params);
            view.setTag(this);
        }

        void bind(int position) {
            EmojiInfo info = emojis.get(position);
            // A null entry keeps whatever image the recycled cell last showed.
            if (info != null) {
                imageView.setImageResource(info.getResId());
            }
        }

    }

}
