/*
 * Shirt-color picker holding twenty ColorImageView swatches. The panel is the select-state
 * listener of every swatch and accepts each selection. A selected swatch's bind id is turned into
 * a 1-based cloth index through ClothColorHelper and passed to the color listener. Selecting one
 * swatch does not clear the others.
 */
package cn.galleno.football.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import cn.galleno.football.R;
import cn.galleno.football.model.ClothColorHelper;

/**
 * Description : 球衣颜色选择器
 */

public class ColorPanelView extends RelativeLayout implements ColorImageView.SelectStateListener{
    private OnSelectColorListener colorListener;
    private ColorImageView[] colorViews = new ColorImageView[20];
    /**
     * Written only by setInitState; nothing else here reads it.
     */
    private int selectedIndex;

    public ColorPanelView(Context context) {
        this(context, null);
    }

    public ColorPanelView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ColorPanelView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        LayoutInflater.from(context).inflate(R.layout.widget_select_clothes, this, true);
        colorViews[0] = (ColorImageView) findViewById(R.id.cv_1);
        colorViews[1] = (ColorImageView) findViewById(R.id.cv_2);
        colorViews[2] = (ColorImageView) findViewById(R.id.cv_3);
        colorViews[3] = (ColorImageView) findViewById(R.id.cv_4);
        colorViews[4] = (ColorImageView) findViewById(R.id.cv_5);
        colorViews[5] = (ColorImageView) findViewById(R.id.cv_6);
        colorViews[6] = (ColorImageView) findViewById(R.id.cv_7);
        colorViews[7] = (ColorImageView) findViewById(R.id.cv_8);
        colorViews[8] = (ColorImageView) findViewById(R.id.cv_9);
        colorViews[9] = (ColorImageView) findViewById(R.id.cv_10);
        colorViews[10] = (ColorImageView) findViewById(R.id.cv_11);
        colorViews[11] = (ColorImageView) findViewById(R.id.cv_12);
        colorViews[12] = (ColorImageView) findViewById(R.id.cv_13);
        colorViews[13] = (ColorImageView) findViewById(R.id.cv_14);
        colorViews[14] = (ColorImageView) findViewById(R.id.cv_15);
        colorViews[15] = (ColorImageView) findViewById(R.id.cv_16);
        colorViews[16] = (ColorImageView) findViewById(R.id.cv_17);
        colorViews[17] = (ColorImageView) findViewById(R.id.cv_18);
        colorViews[18] = (ColorImageView) findViewById(R.id.cv_19);
        colorViews[19] = (ColorImageView) findViewById(R.id.cv_20);
        // All twenty ids must be in the layout, or setting the listener fails on a null entry.
        for (ColorImageView c :
                colorViews) {
            c.setOnSelectStateChangeListener(this);
        }

    }

    @Override
    public boolean onSelectStateChanged(View view, boolean selected, int bindId) {
        // Only selections are reported; deselections and a missing color listener produce no
        // callback.
        if (colorListener != null)
            if (selected)
                colorListener.onColorSelected(ClothColorHelper.getInstance().getClothIndex(bindId) + 1);
        // Always true, so no swatch selection is ever refused.
        return true;
    }

    public interface OnSelectColorListener{
        void onColorSelected(int color);
    }

    public void setOnSelectColorListener(OnSelectColorListener l){
        colorListener = l;
    }

    /**
     * State is 1-based, e.g. state 3 selects colorViews[2]; values outside 1 to 20 throw. A color
     * listener set beforehand is also told about this initial color.
     */
    public void setInitState(int state){
        selectedIndex = state - 1;
        colorViews[selectedIndex].select();
    }
}
