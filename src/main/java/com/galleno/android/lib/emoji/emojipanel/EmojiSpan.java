/*
 * An image span that draws one emoji drawable in place of its characters, sized to emojiSize and
 * centred vertically within the line. The drawable is loaded lazily on first use and kept, and
 * draw reaches it through a weak-reference cache.
 */
package com.galleno.android.lib.emoji.emojipanel;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.text.style.DynamicDrawableSpan;

import java.lang.ref.WeakReference;

public class EmojiSpan extends DynamicDrawableSpan {

    private final Context context;

    private final int resId;

    private final int emojiSize;

    private final int lineHeight;

    private WeakReference<Drawable> drawableRef;

    private int height;

    private int width;

    private int verticalOffset;

    private Drawable drawable;

    public EmojiSpan(Context context, int resId, int emojiSize,
                     int lineHeight) {
        // The alignment is always ALIGN_BASELINE.
        super(DynamicDrawableSpan.ALIGN_BASELINE);
        this.context = context;
        this.resId = resId;
        this.emojiSize = emojiSize;
        this.height = emojiSize;
        this.width = emojiSize;
        this.lineHeight = lineHeight;
    }

    @Override
    @SuppressWarnings("deprecation")
    public Drawable getDrawable() {
        if (drawable == null) {
            // If loading throws, the exception is swallowed and drawable stays null, so this
            // returns null and a later call tries again.
            try {
                drawable = context.getResources().getDrawable(resId);
                height = emojiSize;
                // Width keeps the drawable's aspect ratio at the requested height: emojiSize 48
                // with a 64 x 32 image gives width 96.
                width = height * drawable.getIntrinsicWidth()
                        / drawable.getIntrinsicHeight();
                // The bounds start at half the spare line height: lineHeight 40 and height 30 give
                // an offset of 5.
                verticalOffset = (this.lineHeight - height) / 2;
                drawable.setBounds(0, verticalOffset, width, verticalOffset
                        + height);
            } catch (Exception e) {
            }
        }

        return drawable;
    }

    @Override
    public void draw(Canvas canvas, CharSequence text, int start, int end,
                     float x, int top, int y, int bottom, Paint paint) {
        Drawable b = getCachedDrawable();
        canvas.save();

        int transY = bottom - b.getBounds().bottom;
        // The constructor always sets ALIGN_BASELINE, so this branch applies. It centres the
        // bounds' height between top and bottom, then subtracts verticalOffset because the bounds
        // already begin there. With top 0, bottom 60, height 48 and offset 0, transY is 30 - 24 =
        // 6.
        if (mVerticalAlignment == ALIGN_BASELINE) {
            transY = (bottom - top) / 2
                    + top
                    - (b.getBounds().bottom - b.getBounds().top) / 2
                    - this.verticalOffset;
        }
        canvas.translate(x, transY);
        b.draw(canvas);
        canvas.restore();

    }

    private Drawable getCachedDrawable() {
        if (this.drawableRef == null || this.drawableRef.get() == null) {
            this.drawableRef = new WeakReference<Drawable>(getDrawable());
        }

        return this.drawableRef.get();
    }

}
