package lib.android.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.lib.android.R;

/**
 * Lays the cells of a ContentHook out in rows of equal columns. The number of columns is
 * columnNumber, unless a cell width is given: itemWidth (cells keep that width), suggestItemWidth
 * (the nearest number of columns, cells stretched to fill the row) or minItemWidth (as many
 * columns as fit, cells stretched). paddingHorizontal and paddingVertical are the gaps between
 * columns and between rows. The cells are built from the hook when the grid is measured with a
 * new hook, new content or a new cell width.
 */
public class GridAutoLayout extends ViewGroup {

    /**
     * Gives the cells of a grid.
     */
    public interface ContentHook {

        int getItemCount();

        /**
         * The height of a cell itemWidth wide.
         */
        int getItemHeight(int itemWidth);

        /**
         * The view of the cell at position, laid out itemWidth wide.
         */
        View getView(ViewGroup parent, int itemWidth, int position);

        /**
         * Told while the grid is measured: type 1 with the number of columns (before the cells
         * are built), 2 with the cell width, 3 with the grid's height.
         */
        void onMeasured(int type, int value);
    }

    private int columnNumber;
    private int suggestItemWidth;
    private int itemWidth;
    private int minItemWidth;
    private int horizontalGap;
    private int verticalGap;

    private ContentHook contentHook;
    private boolean contentChanged;
    private int columns;
    private int cellWidth;
    private int cellHeight;

    public GridAutoLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.GridAutoLayout);
        columnNumber = a.getInt(R.styleable.GridAutoLayout_columnNumber, 1);
        suggestItemWidth = a.getDimensionPixelSize(R.styleable.GridAutoLayout_suggestItemWidth, 0);
        itemWidth = a.getDimensionPixelSize(R.styleable.GridAutoLayout_itemWidth, 0);
        minItemWidth = a.getDimensionPixelSize(R.styleable.GridAutoLayout_minItemWidth, 0);
        horizontalGap = a.getDimensionPixelSize(R.styleable.GridAutoLayout_paddingHorizontal, 0);
        verticalGap = a.getDimensionPixelSize(R.styleable.GridAutoLayout_paddingVertical, 0);
        a.recycle();
        columns = Math.max(1, columnNumber);
    }

    /**
     * The number of columns: columnNumber until the grid is measured, then the measured one.
     */
    public int getColumnNumber() {
        return columns;
    }

    /**
     * Sets a fixed number of columns, in place of any cell width of the layout.
     */
    public void setColumnNumer(int columnNumber) {
        this.columnNumber = columnNumber;
        columns = Math.max(1, columnNumber);
        suggestItemWidth = 0;
        itemWidth = 0;
        minItemWidth = 0;
        requestLayout();
    }

    /**
     * Sets the hook that gives the cells; they are built again.
     */
    public void setContentHook(ContentHook contentHook) {
        this.contentHook = contentHook;
        notifyContentChange();
    }

    /**
     * Builds the cells again from the hook.
     */
    public void notifyContentChange() {
        contentChanged = true;
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight();
        int newColumns = countColumns(width);
        int newCellWidth = itemWidth > 0 ? itemWidth
                : Math.max(0, (width - (newColumns - 1) * horizontalGap) / newColumns);
        if (contentHook != null) {
            contentHook.onMeasured(1, newColumns);
            if (contentChanged || newColumns != columns || newCellWidth != cellWidth) {
                removeAllViewsInLayout();
                int count = contentHook.getItemCount();
                for (int i = 0; i < count; i++) {
                    View cell = contentHook.getView(this, newCellWidth, i);
                    LayoutParams params = cell.getLayoutParams();
                    addViewInLayout(cell, -1, params != null ? params : generateDefaultLayoutParams(), true);
                }
                contentChanged = false;
            }
            cellHeight = contentHook.getItemHeight(newCellWidth);
        }
        columns = newColumns;
        cellWidth = newCellWidth;

        int count = getChildCount();
        for (int i = 0; i < count; i++) {
            getChildAt(i).measure(MeasureSpec.makeMeasureSpec(cellWidth, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(cellHeight, MeasureSpec.EXACTLY));
        }
        int rows = (count + columns - 1) / columns;
        int usedColumns = Math.min(count, columns);
        int contentWidth = usedColumns * cellWidth + Math.max(0, usedColumns - 1) * horizontalGap;
        int contentHeight = rows * cellHeight + Math.max(0, rows - 1) * verticalGap;
        setMeasuredDimension(
                resolveSize(contentWidth + getPaddingLeft() + getPaddingRight(), widthMeasureSpec),
                resolveSize(contentHeight + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
        if (contentHook != null) {
            contentHook.onMeasured(2, cellWidth);
            contentHook.onMeasured(3, getMeasuredHeight());
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        for (int i = 0; i < getChildCount(); i++) {
            int left = getPaddingLeft() + (i % columns) * (cellWidth + horizontalGap);
            int top = getPaddingTop() + (i / columns) * (cellHeight + verticalGap);
            getChildAt(i).layout(left, top, left + cellWidth, top + cellHeight);
        }
    }

    @Override
    protected LayoutParams generateDefaultLayoutParams() {
        return new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    }

    private int countColumns(int width) {
        int cell = itemWidth > 0 ? itemWidth : suggestItemWidth > 0 ? suggestItemWidth : minItemWidth;
        if (cell <= 0) {
            return Math.max(1, columnNumber);
        }
        float fit = (width + horizontalGap) / (float) (cell + horizontalGap);
        return Math.max(1, itemWidth <= 0 && suggestItemWidth > 0 ? Math.round(fit) : (int) fit);
    }
}
