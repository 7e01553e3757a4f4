/*
 * Draws a thin horizontal progress bar with an optional percentage label at the end of its filled
 * part. The constructor reads all sizes and colours from XML attributes once, into three paints
 * and a few fields. setProgress clamps the value and invalidates, and onDraw recomputes every
 * position from the current width each time it runs. onMeasure makes the height the thicker of the
 * two bars or the text line, whichever is taller.
 */
package cn.galleno.football.ui.widget.NumberProgressbar;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import cn.galleno.football.R;

/**
 * Horizontal bar whose reached part runs from the left up to progress/max of the width, followed
 * by the percentage ("45%") and the unreached part. The text can be hidden with
 * progress_text_visibility="invisible", the bar then runs through. setProgress lets an
 * ObjectAnimator drive the "Progress" property.
 */
public class NumberProgressBar extends View {

    private int max;
    private int progress;
    private float reachedBarHeight;
    private float unreachedBarHeight;
    private float textOffset;
    private boolean textVisible;

    private final Paint reachedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint unreachedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public NumberProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.NumberProgressBar);
        progress = a.getInt(R.styleable.NumberProgressBar_progress_current, 0);
        max = a.getInt(R.styleable.NumberProgressBar_progress_max, 100);
        unreachedPaint.setColor(a.getColor(R.styleable.NumberProgressBar_progress_unreached_color, Color.rgb(204, 204, 204)));
        reachedPaint.setColor(a.getColor(R.styleable.NumberProgressBar_progress_reached_color, Color.rgb(66, 145, 241)));
        reachedBarHeight = a.getDimension(R.styleable.NumberProgressBar_progress_reached_bar_height, dp(1.5f));
        unreachedBarHeight = a.getDimension(R.styleable.NumberProgressBar_progress_unreached_bar_height, dp(1f));
        textPaint.setTextSize(a.getDimension(R.styleable.NumberProgressBar_progress_text_size,
                TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 10, getResources().getDisplayMetrics())));
        // Defaults to the reached bar's colour, so reachedPaint has to be coloured before this.
        textPaint.setColor(a.getColor(R.styleable.NumberProgressBar_progress_text_color, reachedPaint.getColor()));
        textOffset = a.getDimension(R.styleable.NumberProgressBar_progress_text_offset, dp(3));
        // 0 is "visible", 1 "invisible".
        textVisible = a.getInt(R.styleable.NumberProgressBar_progress_text_visibility, 0) == 0;
        a.recycle();
    }

    public int getProgress() {
        return progress;
    }

    /**
     * Sets the progress, kept within 0 and max, and redraws.
     */
    public void setProgress(int progress) {
        // Example: with max 100, a value of 150 becomes 100 and a value of -5 becomes 0.
        this.progress = Math.max(0, Math.min(max, progress));
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // descent - ascent is the height of one text line; when the text is hidden, only the
        // thicker bar counts.
        float content = Math.max(Math.max(reachedBarHeight, unreachedBarHeight),
                textVisible ? textPaint.descent() - textPaint.ascent() : 0);
        int height = (int) Math.ceil(content) + getPaddingTop() + getPaddingBottom();
        // The width takes the spec's size in every mode; only the height is resolved against the
        // content.
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float left = getPaddingLeft();
        float right = getWidth() - getPaddingRight();
        float centerY = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        // Example: with no padding, width 200 and progress 45 of 100, reachedEnd is 90. A max of 0
        // leaves the bar empty instead of dividing by zero.
        float reachedEnd = left + (right - left) * (max > 0 ? progress / (float) max : 0);
        float unreachedStart = reachedEnd;
        if (textVisible) {
            // Integer division truncates, so 2 of 3 shows 66%.
            String text = (max > 0 ? progress * 100 / max : 0) + "%";
            float textWidth = textPaint.measureText(text);
            // The text follows the reached part but never leaves the bar on the right.
            float textStart = Math.min(reachedEnd + (progress > 0 ? textOffset : 0), right - textWidth);
            // Continuing the example with textWidth 20 and textOffset 3: textStart is 93,
            // reachedEnd stays 90 and unreachedStart is 116. At 100 of 100 the text is pinned at
            // 180, reachedEnd pulls back to 177 and unreachedStart (203) lies past right, so no
            // unreached part is drawn. At 0 the text starts at left and nothing of the reached
            // part is drawn.
            reachedEnd = Math.max(left, textStart - (progress > 0 ? textOffset : 0));
            unreachedStart = textStart + textWidth + textOffset;
            // Moving the baseline by half of descent + ascent centres the text's height on
            // centerY.
            canvas.drawText(text, textStart, centerY - (textPaint.descent() + textPaint.ascent()) / 2, textPaint);
        }
        // The strict comparisons skip zero-width rectangles, as at progress 0 or when the text
        // reaches the right edge.
        if (reachedEnd > left) {
            canvas.drawRect(left, centerY - reachedBarHeight / 2, reachedEnd, centerY + reachedBarHeight / 2, reachedPaint);
        }
        if (unreachedStart < right) {
            canvas.drawRect(unreachedStart, centerY - unreachedBarHeight / 2, right, centerY + unreachedBarHeight / 2,
                    unreachedPaint);
        }
    }

    /**
     * Converts density-independent pixels to pixels for this display.
     */
    private float dp(float value) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }
}
