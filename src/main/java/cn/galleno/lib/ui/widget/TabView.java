/*
 * Horizontal row of equal-width tabs built from a string array. Each tab is inflated from
 * layoutResId, tagged with its index, and a click selects it, restyles the old and new tab, and
 * notifies the listener. setLayoutResId, setTabTextSize and setMaskWidth are read only while tabs
 * are created, so they must be called before setTabs. setBadgeCount updates a tab's count view or
 * sign view.
 */
package cn.galleno.lib.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.galleno.lib.ui.R;

public class TabView extends LinearLayout implements View.OnClickListener {
    String[] tabs;
    int tabCount;
    int currentItem = 0;
    int tabTextSize = 0;
    int maskWidth = 0;
    int layoutResId = 0;
    OnItemChangeListener onItemChangeListener;

    public interface OnItemChangeListener {
        public void onTabSelected(int position);
    }

    /**
     * LinearLayout is horizontal by default, so this constructor also lays tabs out in a row.
     */
    public TabView(Context context) {
        super(context);
        initDefaults();
    }

    public TabView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        initDefaults();
    }

    void initDefaults() {
        layoutResId = R.layout.tabview_item;
    }

    public void setLayoutResId(int resId) {
        this.layoutResId = resId;
    }

    /**
     * A null array throws NullPointerException. With an empty array no tab view exists, so the
     * setCurrentItem(0) call below finds nothing to style.
     */
    public void setTabs(String[] tabs) {
        this.tabs = tabs;
        this.tabCount = tabs.length;

        createTabViews();
        setCurrentItem(0);
    }

    /**
     * 设置文字大小：sp
     */
    public void setTabTextSize(int size) {
        // Converted once to pixels and applied later with COMPLEX_UNIT_PX; e.g. 14 sp with a
        // scaled density of 2.0 gives 28 px. The int cast truncates fractions.
        this.tabTextSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, size, getResources().getDisplayMetrics());
    }

    public void setMaskWidth(int maskWidth) {
        // dp to pixels, e.g. 40 dp at density 3.0 gives 120 px; zero or less keeps the layout's
        // own line width.
        this.maskWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, maskWidth, getResources().getDisplayMetrics());
    }

    private void createTabViews() {

        for (int i = 0; i < tabs.length; i++) {
            View tabView = LayoutInflater.from(getContext()).inflate(layoutResId, null);
            // Inflated without a parent, so the params are set here; all tabs have weight 1 and
            // share the row width equally.
            tabView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 1));

            String title = tabs[i];
            TextView titleView = (TextView) tabView.findViewById(R.id.tv_title);
            View lineView = tabView.findViewById(R.id.view_line);
            titleView.setText(title);
            if (tabTextSize > 0) {
                titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, tabTextSize);
            }
            if (maskWidth > 0) {
                // The item layout's line view must sit inside a RelativeLayout, or this cast
                // throws ClassCastException.
                RelativeLayout.LayoutParams lParams = (RelativeLayout.LayoutParams) lineView.getLayoutParams();
                lParams.width = maskWidth;
                lineView.setLayoutParams(lParams);
            }
            // The boxed index is the key used by findViewWithTag and read back in onClick.
            tabView.setTag(i);
            tabView.setOnClickListener(this);
            addView(tabView);
        }
    }

    /**
     * Deselects first, then selects, so reselecting the current tab leaves it selected. An index
     * with no tab clears the old style and is still stored in currentItem.
     */
    public void setCurrentItem(int position) {
        updateTabStyle(currentItem, false);
        updateTabStyle(position, true);

        currentItem = position;
    }

    private void updateTabStyle(int position, boolean isSelect) {
        View tabView = findViewWithTag(position);
        if (tabView != null) {
            TextView titleView = (TextView) tabView.findViewById(R.id.tv_title);
            View lineView = tabView.findViewById(R.id.view_line);
            if (lineView != null && titleView != null) {
                if (isSelect) {
                    // Selected tabs get black text and a visible line; others get grey text and
                    // the line GONE.
                    titleView.setTextColor(0xFF000000);
                    lineView.setVisibility(View.VISIBLE);
                } else {
                    titleView.setTextColor(0XFF999999);
                    lineView.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * 设置badge值
     *
     * @param count    消息数量，count=0不显示，count>99显示标记
     */
    public void setBadgeCount(int position, int count) {
        // Only the upper bound is checked; a negative position matches no tag and does nothing.
        // count 0 hides both views, count 120 shows only the sign, count 5 shows "5", and a
        // negative count is shown as text.
        if (position < tabCount) {
            View tabView = findViewWithTag(position);
            if (tabView != null) {
                TextView countView = (TextView) tabView.findViewById(R.id.tv_count);
                View signView = tabView.findViewById(R.id.view_sign);

                if (countView != null && signView != null) {
                    if (count == 0) {
                        countView.setVisibility(View.GONE);
                        signView.setVisibility(View.GONE);
                    }else if (count > 99) {
                        countView.setText("0");
                        countView.setVisibility(View.GONE);
                        signView.setVisibility(View.VISIBLE);
                    } else {
                        countView.setText("" + count);
                        countView.setVisibility(View.VISIBLE);
                        signView.setVisibility(View.GONE);
                    }
                }

            }
        }

    }

    @Override
    public void onClick(View v) {
        if (v.getTag() != null) {
            // Only tab views register this listener, and their tags are Integer indices. Clicking
            // the already selected tab still notifies the listener.
            int position = (Integer) v.getTag();
            setCurrentItem(position);
            if (onItemChangeListener != null) {
                onItemChangeListener.onTabSelected(position);
            }
        }
    }

    public void setOnItemChangeListener(OnItemChangeListener listener) {
        this.onItemChangeListener = listener;
    }


}
