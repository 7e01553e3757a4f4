/*
 * A TextView that initialises EmojiManager when constructed and turns every text it is given into
 * a copy carrying emoji image spans sized to the text size.
 */
package com.galleno.android.lib.emoji.emojipanel;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.util.AttributeSet;
import android.widget.TextView;

public class EmojiTextView extends TextView {

    private Context context;

    public EmojiTextView(Context context, AttributeSet attrs, int definedStyle) {
        super(context, attrs, definedStyle);
        this.context = context;
        init();
    }

    public EmojiTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        init();
    }

    public EmojiTextView(Context context) {
        super(context);
        this.context = context;
        init();
    }

    void init() {
        EmojiManager.init(context);
    }

    @Override
    public void setText(CharSequence text, BufferType type) {
        // Null text becomes an empty string, and the spans go onto a fresh builder, so the
        // caller's CharSequence is not modified.
        SpannableStringBuilder builder = new SpannableStringBuilder(text == null ? "" : text);
        EmojiManager.applyEmojiSpans(context, builder, (int) getTextSize(), (int) getTextSize(), 0, -1);
        super.setText(builder, type);
    }

}
