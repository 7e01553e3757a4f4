package com.galleno.android.lib.emoji.emojipanel.viewindiator;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

/**
 * A centred row of dots, one per page, with the current page's dot darker.
 */
public class PageIndicatorView extends View {

    private static final int DOT_COLOR = 0xFFCCCCCC;
    private static final int CURRENT_DOT_COLOR = 0xFF808080;
    private static final long MOVE_MILLIS = 200;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float density;
    private int totalPage;
    private int currentPage;
    /**
     * Where the current page's dot is drawn, in dots from the first; between two dots while it
     * moves.
     */
    private float currentPosition;
    private ValueAnimator animator;

    public PageIndicatorView(Context context) {
        super(context);
        density = context.getResources().getDisplayMetrics().density;
    }

    /**
     * The height the row of dots needs, in pixels.
     */
    public int getIndicatorHeight() {
        return (int) (16 * density);
    }

    /**
     * Sets the number of dots; the current page stays, or becomes the last one.
     */
    public void setTotalPage(int totalPage) {
        this.totalPage = totalPage;
        updatePage(false, Math.min(currentPage, Math.max(0, totalPage - 1)));
    }

    /**
     * Sets the number of dots and the current page at once.
     */
    public void updateIndicator(int index, int totalPage) {
        this.totalPage = totalPage;
        updatePage(false, index);
    }

    /**
     * Makes page the current one; with animate its dot moves there, otherwise it jumps.
     */
    public void updatePage(boolean animate, int page) {
        currentPage = page;
        if (animator != null) {
            animator.cancel();
            animator = null;
        }
        if (animate && currentPosition != page) {
            animator = ValueAnimator.ofFloat(currentPosition, page);
            animator.setDuration(MOVE_MILLIS);
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    currentPosition = (Float) animation.getAnimatedValue();
                    invalidate();
                }
            });
            animator.start();
        } else {
            currentPosition = page;
            invalidate();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (totalPage <= 0) {
            return;
        }
        float radius = 3 * density;
        float spacing = 12 * density;
        float left = (getWidth() - (totalPage - 1) * spacing) / 2;
        float y = getHeight() / 2f;
        paint.setColor(DOT_COLOR);
        for (int i = 0; i < totalPage; i++) {
            canvas.drawCircle(left + i * spacing, y, radius, paint);
        }
        paint.setColor(CURRENT_DOT_COLOR);
        canvas.drawCircle(left + currentPosition * spacing, y, radius, paint);
    }
}
