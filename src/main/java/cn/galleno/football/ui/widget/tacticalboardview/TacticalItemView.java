/*
 * Abstract base of the board items. Its constructor calls initLayout so each subclass builds its
 * own child views, and it converts the shared dp sizes to pixels. Field initialisers run before
 * the constructor body, so these sizes are ready inside initLayout.
 */
package cn.galleno.football.ui.widget.tacticalboardview;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import lib.android.widget.CircleImageView;

public abstract class TacticalItemView extends LinearLayout {
    public TacticalItemView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initLayout();
    }
    public TacticalItemView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }
    public TacticalItemView(Context context) {
        this(context, null);
    }
    public abstract void initLayout();

    protected static final int ICON_SIZE_DP = 32;
    protected static final int LABEL_SIZE_DP = 14;
    protected static final int SMALL_TEXT_SIZE_DP = 11;
    protected static final int BORDER_DP = 1;

    /**
     * The cast truncates: at density 2.625, 32 dp is 84 px, while 14 dp is 36.75 and becomes 36.
     */
    protected int iconSize = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, ICON_SIZE_DP, getResources().getDisplayMetrics());
    protected int labelSize = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, LABEL_SIZE_DP, getResources().getDisplayMetrics());
    protected int margin = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, BORDER_DP, getResources().getDisplayMetrics());

    protected ImageView iconView;
    protected CircleImageView avatarView;
    protected TextView labelView;
    /**
     * Identifier set together with the label; the adapter passes a player's user id or the
     * anonymous item's text.
     */
    protected String itemTag;

    public void setLabel(String item, String tag){
        this.itemTag = tag;
        labelView.setText(item);
    }

    /**
     * Keeps the item unlabelled while still tagging it.
     */
    public void setMemberInfo(String tag){
        this.itemTag = tag;
        labelView.setText("");
    }

    public String getItemTag(){
        return itemTag;
    }
}
