/*
 * A vertical panel for picking emojis, with a paging area on top and a page indicator beneath it.
 * Construction initialises EmojiManager and lays out both children. loadEmojis must then be
 * called: it builds one EmojiPageView per page of EmojiManager, hands them to the ViewPager
 * through EmojiPagerAdapter and links the indicator to that pager.
 */
package com.galleno.android.lib.emoji.emojipanel;

import android.app.Activity;
import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;

import com.galleno.android.lib.emoji.emojipanel.viewindiator.PageIndicatorLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * This class is a emoji panel view.
 * The bottom with a row of indicator. The top is a pageView.
 * <p/>
 */
public class EmojiPanel extends LinearLayout {
    /**
     * The page view
     */
    private ViewPager viewPager;

    private PageIndicatorLayout pageIndicator;

    public EmojiPanel(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    public EmojiPanel(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public EmojiPanel(Context context) {
        super(context);
        init();
    }

    private void init() {
        EmojiManager.init(getContext());
        setOrientation(LinearLayout.VERTICAL);
        //Init pagerView
        viewPager = new ViewPager(getContext());
        // The pager starts at 200 dp tall with layout weight 2; setPanelSize later overrides this
        // height in raw pixels.
        LayoutParams vpLayoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 200, getContext().getResources().getDisplayMetrics()), 2);
        viewPager.setLayoutParams(vpLayoutParams);
        addView(viewPager);

        //Init indicator
        pageIndicator = new PageIndicatorLayout(getContext());
        LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        layoutParams.topMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, this.getResources().getDisplayMetrics());
        layoutParams.bottomMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, this.getResources().getDisplayMetrics());
        pageIndicator.setLayoutParams(layoutParams);
        addView(pageIndicator);
    }

    /**
     * Load emoji to the panel.
     *
     * @param listener:when user click emoji will send message to caller
     * @see com.galleno.android.lib.emoji.emojipanel.EmojiPageView.OnEmojiClickListener
     */
    public void loadEmojis(EmojiPageView.OnEmojiClickListener listener) {
        List<View> viewList = new ArrayList<View>();
        // Each page gets its slice from EmojiManager.getPage, and every page shares the caller's
        // listener.
        for (int i = 0; i < EmojiManager.pageCount; i++) {
            EmojiPageView emojiPageView = new EmojiPageView(getContext());
            emojiPageView.setEmojis(EmojiManager.getPage(i), listener);
            viewList.add(emojiPageView);
        }
        // A context that is not a FragmentActivity stops loading with a RuntimeException before
        // any adapter is set, leaving the pager empty.
        if (!(getContext() instanceof FragmentActivity)) {
            throw new RuntimeException("Your Activity must extends FragmentActivity!");
        }
        EmojiPagerAdapter adapter = new EmojiPagerAdapter(viewList);
        viewPager.setAdapter(adapter);
        pageIndicator.setViewPager(viewPager);
    }

    /**
     * Set emoji panel view size.
     *
     * @param top:panel view top position
     */
    public void setPanelSize(int height, int top) {
        // height and top are pixels. The pager takes height minus 20 px, leaving that much for the
        // indicator.
        setViewpagerHeight(height);
        // layout() places the panel directly at the given top with the full screen width. A later
        // layout pass by the parent can move it again.
        layout(0, top, getResources().getDisplayMetrics().widthPixels, top + height);
    }

    private void setViewpagerHeight(int height) {
        LayoutParams layoutParams = (LayoutParams) viewPager.getLayoutParams();
        layoutParams.height = height - 20;
        viewPager.setLayoutParams(layoutParams);
    }
}
