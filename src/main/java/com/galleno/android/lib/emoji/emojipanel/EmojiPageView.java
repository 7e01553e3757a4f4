/*
 * Shows one page of emojis as an eight-column grid inside a vertical LinearLayout and reports
 * taps. The grid is built at construction but stays empty until setEmojis supplies the page list
 * and listener. onItemClick then maps a tapped position back into that same list.
 */
package com.galleno.android.lib.emoji.emojipanel;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;

import java.util.List;

/**
 * This view is used to display one page of emoji.
 * Every page shows its emojis in a grid with 8 columns.
 * <p/>
 */
public class EmojiPageView extends LinearLayout implements AdapterView.OnItemClickListener {

    private List<EmojiInfo> emojis;
    private OnEmojiClickListener listener;
    private EmojiGridAdapter adapter;
    private GridView gridView;

    public EmojiPageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public EmojiPageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public EmojiPageView(Context context) {
        super(context);
        init();
    }

    private void init() {
        this.setOrientation(LinearLayout.VERTICAL);

        gridView = new GridView(getContext());
        gridView.setNumColumns(8);
        LinearLayout.LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        // The 17 dp gap above the grid and between its rows is converted to pixels with the
        // current display density.
        layoutParams.topMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 17, this.getResources().getDisplayMetrics());
        gridView.setLayoutParams(layoutParams);
        gridView.setVerticalSpacing((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 17, this.getResources().getDisplayMetrics()));
        addView(gridView);
    }

    /**
     * Each call replaces the adapter, so the grid shows the latest list. The same list reference
     * is shared with the adapter and with onItemClick.
     */
    public void setEmojis(List<EmojiInfo> emojiList, OnEmojiClickListener listener) {
        this.emojis = emojiList;
        this.listener = listener;
        adapter = new EmojiGridAdapter(getContext(), this.emojis);
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // A null listener passed to setEmojis makes taps do nothing.
        if (listener != null) {
            listener.onEmojiClick(emojis.get(position));
        }
    }

    public interface OnEmojiClickListener {
        void onEmojiClick(EmojiInfo emojiInfo);
    }

}
