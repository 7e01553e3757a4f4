/*
 * An EditText that initialises EmojiManager when constructed and, after every text change,
 * rebuilds the emoji image spans over its whole content, sized to the current text size.
 */
package com.galleno.android.lib.emoji.emojipanel;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

public class EmojiEditText extends EditText {

    private Context context;

    public EmojiEditText(Context context, AttributeSet attrs, int definedStyle) {
        super(context, attrs, definedStyle);
        this.context = context;
        init();
    }

    public EmojiEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        init();
    }

    public EmojiEditText(Context context) {
        super(context);
        this.context = context;
        init();
    }

    void init() {
        EmojiManager.init(context);
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        // Spans go onto the live editable text, not a copy. applyEmojiSpans first strips earlier
        // EmojiSpans, so repeated edits do not stack images.
        EmojiManager.applyEmojiSpans(context, getText(), (int) getTextSize(), (int) getTextSize(), 0, -1);
    }

}
