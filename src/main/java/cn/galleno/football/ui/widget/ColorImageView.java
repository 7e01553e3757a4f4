/*
 * Image view that toggles a selected state when clicked and shows it with a rounded background.
 * Each change is reported to a listener along with the view's bind resource id, and the listener
 * can refuse a selection but not a deselection.
 */
package cn.galleno.football.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import cn.galleno.football.R;

public class ColorImageView extends ImageView implements View.OnClickListener{
    private SelectStateListener selectListener;
    private boolean selected;
    private int bindId;

    public ColorImageView(Context context) {
        this(context, null);
    }

    public ColorImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ColorImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOnClickListener(this);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ColorImageView, defStyleAttr, 0);
        // Reads the bind attribute as a resource id, defaulting to 0.
        bindId = a.getResourceId(R.styleable.ColorImageView_bind, 0);
        a.recycle();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == getId()) {
            if (selectListener != null) {
                // When the listener returns false, selected is set back to false and the
                // background is left as it was. Without a listener, clicks change nothing.
                if(!selected){
                    selected = true;
                    if(selectListener.onSelectStateChanged(v, selected, bindId)){
                        setBackgroundResource(R.drawable.bg_rounded_rectangle);
                    }else {
                        selected = false;
                    }
                }else {
                    selected = false;
                    selectListener.onSelectStateChanged(v, selected, bindId);
                    // Deselection clears the background to transparent (color 0).
                    setBackgroundColor(0);
                }
            }
        }
    }

    /**
     * Selects without a veto: the listener's return value is ignored, and a listener must be set
     * before this is called.
     */
    public void select(){
        selected = true;
        selectListener.onSelectStateChanged(this, selected, bindId);
        setBackgroundResource(R.drawable.bg_rounded_rectangle);
    }

    public int getBindId() {
        return bindId;
    }

    public void setOnSelectStateChangeListener(SelectStateListener l) {
        selectListener = l;
    }
    public interface SelectStateListener{
        boolean onSelectStateChanged(View v, boolean selected, int clickId);
    }
}
