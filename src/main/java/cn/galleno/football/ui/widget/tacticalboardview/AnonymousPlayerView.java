/*
 * Builds a board item whose label text is drawn on top of its image. Both children sit centred in
 * one RelativeLayout, which is the only child of this vertical LinearLayout. The adapter then
 * swaps the image and its scale type through the two setters and sets the label through the
 * inherited methods.
 */
package cn.galleno.football.ui.widget.tacticalboardview;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.galleno.football.R;

public class AnonymousPlayerView extends TacticalItemView {
    public AnonymousPlayerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public AnonymousPlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AnonymousPlayerView(Context context) {
        super(context);
    }

    @Override
    public void initLayout() {
        // Fills the parent's width, and the height follows the icon and label.
        this.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        this.setOrientation(VERTICAL);

        RelativeLayout rl = new RelativeLayout(getContext());
        rl.setLayoutParams(new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        this.addView(rl);

        //player image view
        iconView = new ImageView(getContext());
        // Square icon of iconSize px; the base class has computed this before initLayout runs.
        RelativeLayout.LayoutParams imageLayoutParams = new RelativeLayout.LayoutParams(iconSize, iconSize);
        imageLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        iconView.setLayoutParams(imageLayoutParams);
        iconView.setImageResource(R.drawable.ic_launcher);

        //player label
        labelView = new TextView(getContext());
        // The label box is twice the 14 dp label size tall and is centred on the same point as the
        // icon, so the text overlays the image.
        RelativeLayout.LayoutParams nameLayoutParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, (int)(labelSize*2)
        );
        nameLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        labelView.setLayoutParams(nameLayoutParams);
        labelView.setGravity(Gravity.CENTER);
        // 19.8 dp is converted to pixels and then set as a pixel size, so the system applies no
        // second scaling.
        labelView.setTextSize(TypedValue.COMPLEX_UNIT_PX, TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 19.8f, getResources().getDisplayMetrics()));
        labelView.setTextColor(Color.parseColor("#4E4E4E"));

        rl.addView(iconView);
        rl.addView(labelView);
    }

    /**
     * Both setters do nothing if initLayout has not yet created the icon.
     */
    public void setImageSrc(int resid){
        if(iconView != null) {
            iconView.setImageResource(resid);
        }
    }

    public void setScaleType(ImageView.ScaleType scaleType){
        if(iconView != null) {
            iconView.setScaleType(scaleType);
        }
    }
}
