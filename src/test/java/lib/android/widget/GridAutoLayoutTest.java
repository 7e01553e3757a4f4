/*
 * Builds a GridAutoLayout from an attribute set with a 100 px minimum item width, 20 px horizontal
 * and 10 px vertical padding. Items come from a ContentHook whose item height is half the item
 * width. The grid is measured at exactly 340 px wide with unbounded height, then laid out. The
 * test checks column count, the values passed to onMeasured and one child's bounds, then shrinks
 * the content and checks the new height.
 */
package lib.android.widget;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.view.View.MeasureSpec;
import android.view.ViewGroup;

import com.lib.android.R;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class GridAutoLayoutTest {

    private final List<String> measured = new ArrayList<>();
    /**
     * Read by the hook on each pass, so changing it and calling notifyContentChange changes the
     * number of cells.
     */
    private int count = 7;

    @Test
    public void laysCellsOutInTheColumnsThatFit() {
        GridAutoLayout grid = new GridAutoLayout(RuntimeEnvironment.getApplication(),
                Robolectric.buildAttributeSet()
                        .addAttribute(R.attr.minItemWidth, "100px")
                        .addAttribute(R.attr.paddingHorizontal, "20px")
                        .addAttribute(R.attr.paddingVertical, "10px")
                        .build());
        grid.setContentHook(new GridAutoLayout.ContentHook() {
            @Override
            public int getItemCount() {
                return count;
            }

            @Override
            public int getItemHeight(int itemWidth) {
                return itemWidth / 2;
            }

            @Override
            public View getView(ViewGroup parent, int itemWidth, int position) {
                return new View(parent.getContext());
            }

            @Override
            public void onMeasured(int type, int value) {
                measured.add(type + ":" + value);
            }
        });

        // 340 px hold three columns of at least 100 px with 20 px gaps: cells are 100 x 50.
        layout(grid);
        assertEquals(7, grid.getChildCount());
        assertEquals(3, grid.getColumnNumber());
        // The reported values match column count, item width and total height: 7 items in 3
        // columns make 3 rows, and 3 * 50 + 2 * 10 = 170.
        assertEquals("[1:3, 2:100, 3:170]", measured.toString());
        // Child index 4 sits in row 1, column 1: left 100 + 20 = 120, top 50 + 10 = 60, right 120
        // + 100 = 220, bottom 60 + 50 = 110.
        View fifth = grid.getChildAt(4);
        assertEquals("120,60,220,110", fifth.getLeft() + "," + fifth.getTop() + "," + fifth.getRight() + ","
                + fifth.getBottom());

        count = 2;
        grid.notifyContentChange();
        layout(grid);
        assertEquals(2, grid.getChildCount());
        // Two items fill one row, so the height is one cell of 50 with no vertical gap.
        assertEquals(50, grid.getMeasuredHeight());
    }

    private static void layout(GridAutoLayout grid) {
        // The unspecified height lets the grid report its own content height.
        grid.measure(MeasureSpec.makeMeasureSpec(340, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        grid.layout(0, 0, grid.getMeasuredWidth(), grid.getMeasuredHeight());
    }
}
