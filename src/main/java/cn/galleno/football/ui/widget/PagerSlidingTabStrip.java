/*
 * Draws a scrollable row of text tabs linked to a ViewPager, with a moving indicator under them.
 * setViewPager builds one TextView per adapter page inside an inner horizontal LinearLayout and
 * registers a page listener. That listener records the scroll position, which onDraw uses to slide
 * the indicator, and the selected page, which updateTabColors uses to colour the text. Styling is
 * read once in the constructor, and addTab takes its padding, weights, background and caps from
 * those fields.
 */
package cn.galleno.football.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.galleno.football.R;

/**
 * Row of tabs, one per page of a ViewPager titled by the adapter's getPageTitle. A tab click shows
 * its page; the indicator under the tabs follows the pager's scrolling and the strip scrolls to keep
 * the current tab in view, pstsScrollOffset from the left. The selected tab's text takes
 * selectedTabTextColor. A line of pstsUnderlineColor runs under the whole strip and dividers of
 * pstsDividerColor separate the tabs. With pstsShouldExpand the tabs share the width equally.
 */
public class PagerSlidingTabStrip extends HorizontalScrollView {

    /**
     * Text colour of every tab except the selected one.
     */
    private static final int TEXT_COLOR = Color.rgb(102, 102, 102);

    private final LinearLayout tabsContainer;
    private final Paint rectPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint dividerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private int selectedTextColor;
    private int indicatorColor;
    private int underlineColor;
    private int indicatorHeight;
    private int underlineHeight;
    private int dividerPadding;
    private int tabPadding;
    private int scrollOffset;
    private int tabBackground;
    private boolean shouldExpand;
    private boolean textAllCaps;

    private ViewPager pager;
    /**
     * currentPosition and currentPositionOffset follow the pager while it scrolls and drive the
     * indicator. selectedPosition changes only in onPageSelected and drives the text colours, so
     * the two can differ in the middle of a swipe.
     */
    private int currentPosition;
    private float currentPositionOffset;
    private int selectedPosition;
    /**
     * Last value passed to scrollTo, so repeated callbacks with the same target do not scroll
     * again.
     */
    private int lastScrollX;

    public PagerSlidingTabStrip(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Filling the viewport keeps the tabs container at least as wide as the strip, which lets
        // weighted tabs split the full width when shouldExpand is set.
        setFillViewport(true);
        // A ViewGroup skips onDraw by default; without this call the underline, indicator and
        // dividers would not be drawn.
        setWillNotDraw(false);
        setHorizontalScrollBarEnabled(false);
        tabsContainer = new LinearLayout(context);
        tabsContainer.setOrientation(LinearLayout.HORIZONTAL);
        addView(tabsContainer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.PagerSlidingTabStrip);
        indicatorColor = a.getColor(R.styleable.PagerSlidingTabStrip_pstsIndicatorColor, Color.rgb(0, 137, 224));
        // Defaults to the indicator colour, so indicatorColor has to be read first.
        selectedTextColor = a.getColor(R.styleable.PagerSlidingTabStrip_selectedTabTextColor, indicatorColor);
        underlineColor = a.getColor(R.styleable.PagerSlidingTabStrip_pstsUnderlineColor, Color.rgb(221, 221, 221));
        dividerPaint.setColor(a.getColor(R.styleable.PagerSlidingTabStrip_pstsDividerColor, Color.TRANSPARENT));
        indicatorHeight = a.getDimensionPixelSize(R.styleable.PagerSlidingTabStrip_pstsIndicatorHeight, dp(3));
        underlineHeight = a.getDimensionPixelSize(R.styleable.PagerSlidingTabStrip_pstsUnderlineHeight, dp(1));
        dividerPadding = a.getDimensionPixelSize(R.styleable.PagerSlidingTabStrip_pstsDividerPadding, dp(12));
        tabPadding = a.getDimensionPixelSize(R.styleable.PagerSlidingTabStrip_pstsTabPaddingLeftRight, dp(16));
        scrollOffset = a.getDimensionPixelSize(R.styleable.PagerSlidingTabStrip_pstsScrollOffset, dp(52));
        tabBackground = a.getResourceId(R.styleable.PagerSlidingTabStrip_pstsTabBackground, 0);
        shouldExpand = a.getBoolean(R.styleable.PagerSlidingTabStrip_pstsShouldExpand, false);
        textAllCaps = a.getBoolean(R.styleable.PagerSlidingTabStrip_pstsTextAllCaps, false);
        a.recycle();
        dividerPaint.setStrokeWidth(dp(1));
    }

    /**
     * Makes a tab for each page of the pager's adapter, which must be set before, and follows the
     * pager from now on.
     */
    public void setViewPager(ViewPager pager) {
        this.pager = pager;
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                currentPosition = position;
                currentPositionOffset = positionOffset;
                // Guards against the pager having more pages than there are tabs, where getChildAt
                // would return null.
                if (position < tabsContainer.getChildCount()) {
                    // The pixel offset is the fraction of the current tab's width already passed;
                    // for example, an offset of 0.5 on a 100-pixel tab scrolls 50 pixels past that
                    // tab's left edge.
                    scrollToChild(position, (int) (positionOffset * tabsContainer.getChildAt(position).getWidth()));
                }
                invalidate();
            }

            @Override
            public void onPageSelected(int position) {
                selectedPosition = position;
                updateTabColors();
            }
        });
        tabsContainer.removeAllViews();
        PagerAdapter adapter = pager.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            addTab(i, adapter.getPageTitle(i));
        }
        // Starting from the pager's current page with no offset makes the indicator and colours
        // right before any scroll callback arrives.
        currentPosition = pager.getCurrentItem();
        selectedPosition = currentPosition;
        currentPositionOffset = 0;
        updateTabColors();
    }

    private void addTab(final int position, CharSequence title) {
        TextView tab = new TextView(getContext());
        tab.setText(title);
        tab.setGravity(Gravity.CENTER);
        tab.setSingleLine();
        tab.setAllCaps(textAllCaps);
        tab.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        // Expanded tabs get no side padding, because their width comes from the equal weights
        // below and not from their text.
        tab.setPadding(shouldExpand ? 0 : tabPadding, 0, shouldExpand ? 0 : tabPadding, 0);
        if (tabBackground != 0) {
            tab.setBackgroundResource(tabBackground);
        }
        // Each tab captures its own index. A click only moves the pager; the colours and the
        // indicator then update through the page listener.
        tab.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                pager.setCurrentItem(position);
            }
        });
        tabsContainer.addView(tab, shouldExpand
                ? new LinearLayout.LayoutParams(0, LayoutParams.MATCH_PARENT, 1f)
                : new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
    }

    private void updateTabColors() {
        for (int i = 0; i < tabsContainer.getChildCount(); i++) {
            ((TextView) tabsContainer.getChildAt(i)).setTextColor(i == selectedPosition ? selectedTextColor : TEXT_COLOR);
        }
    }

    /**
     * Scrolls so that the tab, moved on by offset pixels, sits scrollOffset from the left (the
     * first tab stays at the start).
     */
    private void scrollToChild(int position, int offset) {
        // Example: a tab at left 300 with offset 50 and scrollOffset 156 gives a target of 194.
        // The first tab with no offset scrolls to its own left edge, which is the start of the
        // strip.
        int newScrollX = tabsContainer.getChildAt(position).getLeft() + offset;
        if (position > 0 || offset > 0) {
            newScrollX -= scrollOffset;
        }
        // HorizontalScrollView clamps scrollTo to its scroll range, so a negative or oversized
        // target ends at the nearest edge.
        if (newScrollX != lastScrollX) {
            lastScrollX = newScrollX;
            scrollTo(newScrollX, 0);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int count = tabsContainer.getChildCount();
        if (isInEditMode() || count == 0) {
            return;
        }
        int height = getHeight();
        rectPaint.setColor(underlineColor);
        // The underline spans the whole tabs container, which can be wider than the strip when the
        // tabs scroll.
        canvas.drawRect(0, height - underlineHeight, tabsContainer.getWidth(), height, rectPaint);

        // Between two tabs while the pager scrolls, the indicator slides and stretches from one to
        // the other.
        View current = tabsContainer.getChildAt(Math.min(currentPosition, count - 1));
        float left = current.getLeft();
        float right = current.getRight();
        // Example: with the current tab spanning 0 to 100, the next spanning 100 to 180 and an
        // offset of 0.25, the indicator spans 25 to 120. The min() above keeps the index in range
        // if the pager reports a page past the last tab.
        if (currentPositionOffset > 0f && currentPosition < count - 1) {
            View next = tabsContainer.getChildAt(currentPosition + 1);
            left = currentPositionOffset * next.getLeft() + (1f - currentPositionOffset) * left;
            right = currentPositionOffset * next.getRight() + (1f - currentPositionOffset) * right;
        }
        rectPaint.setColor(indicatorColor);
        canvas.drawRect(left, height - indicatorHeight, right, height, rectPaint);

        // Draws one divider at the right edge of each tab except the last, inset by dividerPadding
        // at top and bottom. The default colour is transparent, so dividers show only when
        // pstsDividerColor is set.
        for (int i = 0; i < count - 1; i++) {
            float x = tabsContainer.getChildAt(i).getRight();
            canvas.drawLine(x, dividerPadding, x, height - dividerPadding, dividerPaint);
        }
    }

    /**
     * Converts density-independent pixels to whole pixels, truncating any fraction.
     */
    private int dp(int value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }
}
