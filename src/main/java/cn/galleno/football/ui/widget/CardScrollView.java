/*
 * Scroll view that moves six bound views according to the vertical scroll offset t. While t is
 * under imageScrollHeight, the image placeholder shows and a fade level is tracked. Past it, the
 * pinned and fade views take over. Whenever the anchor view's top is on screen, the listener is
 * called, and past footerHeight the footer slides up in place of the content. bindViews must
 * supply all six views, because the checks guard only on pinnedView, anchorView and footerView.
 */
package cn.galleno.football.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.ScrollView;

public class CardScrollView extends ScrollView {

    private View pinnedView, contentView, anchorView, footerView, fadeView, imageView;
    /**
     * One row is 50dp in pixels; the default image area, the pinned view's start offset and the
     * fade range are all built from it.
     */
    private float rowHeight = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50, getResources().getDisplayMetrics());
    private float footerOffset = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 34, getResources().getDisplayMetrics());
    private int screenHeight = getResources().getDisplayMetrics().heightPixels;
    private float imageScrollHeight = rowHeight * 3;
    private float footerHeight = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 256, getResources().getDisplayMetrics());
    private ScrollListener scrollListener;
    private int currentPosition;
    /**
     * Updated only while the image area is visible, so the fade view keeps the last value computed
     * before the scroll left that area.
     */
    private float fadeProgress;

    public void bindViews(View contentScroll, View pinnedScroll, View anchorScroll, View footerScroll, View fadeScroll, View imageScroll) {
        pinnedView = pinnedScroll;
        contentView = contentScroll;
        anchorView = anchorScroll;
        footerView = footerScroll;
        fadeView = fadeScroll;
        imageView = imageScroll;

        imageView.setAlpha(0.3f);
        // The pinned view starts three rows above its place, and the footer starts one row minus
        // footerOffset below.
        pinnedView.setTranslationY(-3 * rowHeight);
        footerView.setTranslationY(rowHeight - footerOffset);

    }

    public CardScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {


        if (pinnedView != null) {
            if (imageScrollHeight - t <= 0) {
                //移动出图片占位区域
                pinnedView.setVisibility(View.VISIBLE);
                fadeView.setVisibility(View.VISIBLE);
                fadeView.setAlpha(fadeProgress);
                imageView.setVisibility(View.INVISIBLE);
            } else {
                //显示占位图
                fadeProgress = t / (7f * rowHeight);
                pinnedView.setVisibility(View.INVISIBLE);
                imageView.setVisibility(View.VISIBLE);
                fadeView.setVisibility(View.INVISIBLE);
                imageView.setAlpha(0.3f);
            }
        }

        if (anchorView != null && scrollListener != null) {
            int[] anchorLocation = new int[2];
            anchorView.getLocationOnScreen(anchorLocation);
            // Fires on every scroll change while the anchor's top is at or above the screen's
            // bottom edge, not just once.
            if (anchorLocation[1] - screenHeight <= 0) {
                scrollListener.onAnchorReached();
            }
        }

        if (footerView != null) {
            // Example at density 1 (row 50, offset 34, height 256): the footer appears once t ≥
            // 251.75, sits at 16 when t = 256 and reaches 0 at t = 272.
            if (footerHeight - t <= footerOffset / 8) {
                footerView.setVisibility(View.VISIBLE);
                contentView.setVisibility(View.INVISIBLE);
                footerView.setTranslationY(rowHeight - footerOffset + footerHeight - t);
                // Clamped so the footer never moves above its resting place.
                if (footerView.getTranslationY() <= 0) {
                    footerView.setTranslationY(0);
                }
            } else {
                footerView.setVisibility(View.INVISIBLE);
                contentView.setVisibility(View.VISIBLE);
                footerView.setTranslationY(rowHeight - footerOffset);
            }
        }

        super.onScrollChanged(l, t, oldl, oldt);
    }

    @Override
    public void computeScroll() {
        super.computeScroll();
    }

    public void setIvInScrollHeight(float ivScrollHeight) {
        //控制图片部分滾動的高度
        imageScrollHeight = ivScrollHeight;
    }

    public interface ScrollListener {
        void onAnchorReached();
    }

    /**
     * Takes a value in dp and stores it as pixels, replacing the 256dp default.
     */
    public void setHeight(float height){
        footerHeight =  TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, height, getResources().getDisplayMetrics());
    }

    public void setListener(ScrollListener listener){
        scrollListener = listener;
    }
}
