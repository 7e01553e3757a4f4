package cn.galleno.football.ui.widget.recyclerviewpager;

import android.content.Context;
import android.support.v7.widget.PagerSnapHelper;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

/**
 * RecyclerView that turns page by page like a ViewPager: a fling or a drag moves at most one item
 * and settles with that item centred. Meant for a linear layout manager whose items are about as
 * wide (or tall) as the view, such as the rows of TacticalRowAdapter.
 */
public class RecyclerViewPager extends RecyclerView {

    public RecyclerViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        new PagerSnapHelper().attachToRecyclerView(this);
    }
}
