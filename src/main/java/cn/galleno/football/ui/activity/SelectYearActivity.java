/*
 * Lists years from the current year down to 1980, newest first, marks the one passed in
 * SELECTED_YEAR with a check, and returns the tapped year under the same key with RESULT_OK. List
 * taps are shifted by the header count and bounds-checked before use. It also forwards resume,
 * pause and every touch event to Bugtags.
 */
package cn.galleno.football.ui.activity;

import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import cn.galleno.football.R;
import cn.galleno.football.constant.IntentKeys;
import cn.galleno.lib.ui.activity.BaseListActivity;

import com.bugtags.library.Bugtags;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;

import lib.android.model.adapter.ListAdapter;
import lib.android.model.adapter.ViewHolder;
import lib.android.util.ViewUtil;

/**
 * 选择年份
 */
public class SelectYearActivity extends BaseListActivity {

    @Override
    protected CharSequence getTitleText() {
        return "成立时间";
    }

    @Override
    protected void setupList(final ListView listView) {
        Calendar calendar = GregorianCalendar.getInstance();
        // Capacity is current year minus 1979; for a current year Y the loop adds Y, Y−1 and so on
        // down to 1980, which is exactly Y−1979 entries.
        final List<Integer> years = new ArrayList<>(calendar.get(Calendar.YEAR) - 1979);
        int currentYear = calendar.get(Calendar.YEAR);
        while (currentYear > 1979) {
            years.add(currentYear);
            currentYear--;
        }
        // The default 0 matches no listed year, so no row is checked.
        final int selectedYear = getIntent().getIntExtra(IntentKeys.SELECTED_YEAR, 0);
        listView.setAdapter(new ListAdapter() {
            @Override
            protected void display(ViewHolder holder, Object item, int position) {
                bindItem(holder, (Integer) item, position);
            }

            @Override
            public int getItemViewId(int viewType) {
                return R.layout.selectlist_item;
            }

            @Override
            public View getItemView(int viewType) {
                return null;
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public boolean hasStableIds() {
                // Ids are positions, and the years list never changes while the screen is open, so
                // they stay stable.
                return true;
            }

            @Override
            protected List<Integer> getData() {
                return years;
            }

            protected void bindItem(ViewHolder holder, Integer item, int position) {
                // years.get(position) is the same value as item, so text and check mark describe
                // the same year.
                holder.getTextView(R.id.tv_content)
                        .setText(years.get(position) + "年");
                //当前选中的年份显示勾选
                holder.getView(R.id.iv_check).setVisibility((selectedYear == item.intValue()) ?
                        View.VISIBLE : View.GONE);
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                //减去 HeaderView 数量，避免下标错位
                position -= listView.getHeaderViewsCount();
                // Rejects negative positions from header taps and positions at or past the list
                // end, such as footer taps.
                if (0 <= position && position < years.size()) {
                    //返回所选年份
                    setResult(RESULT_OK, new Intent().putExtra(IntentKeys.SELECTED_YEAR, years.get(position)));
                    finish();
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        Bugtags.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        Bugtags.onPause(this);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Every touch is reported to Bugtags first, and then normal dispatch decides the return
        // value.
        Bugtags.onDispatchTouchEvent(this, ev);
        return super.dispatchTouchEvent(ev);
    }

    /**
     * 收起键盘
     *
     * @param view
     */
    public void hideKeyboard(View view) {
        // Delegates to ViewUtil with the view whose window holds the keyboard.
        ViewUtil.hideKeyboard(view);
    }

    /**
     * Its single View parameter gives it the form of a click handler.
     */
    public void back(View view) {
        finish();
    }
}
