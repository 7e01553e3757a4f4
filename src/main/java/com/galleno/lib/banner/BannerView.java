/*
 * Shows a banner that switches between two children of a ViewSwitcher: child 0 when the data array
 * is empty, child 1 (the AdRotator) when it has items. On construction it inflates the layout,
 * finds the switcher, the rotator and the indicator container, and sets the placeholder image from
 * getDefaultResId(). setData then builds one ImageView frame for each item and loads its image
 * through the subclass's BitmapLoader. Auto-flipping starts only when there are several items and
 * a positive interval.
 */
package com.galleno.lib.banner;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ViewSwitcher;

import com.galleno.lib.R;

import lib.android.model.bitmap.BitmapLoader;
import lib.android.widget.AdRotator;
import lib.common.model.json.JSONArray;

public abstract class BannerView extends FrameLayout {
    private ViewSwitcher switcher;
    private AdRotator adRotator;
    private ViewGroup indicatorContainer;

    public BannerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.widget_banner, this);
        switcher = (ViewSwitcher) findViewById(R.id.banner_vs);
        adRotator = (AdRotator) findViewById(R.id.banner_ad);
        indicatorContainer = (ViewGroup) findViewById(R.id.banner_indicator);
        ((ImageView) findViewById(R.id.banner_place_holder)).setImageResource(getDefaultResId());
    }

    public void setData(JSONArray data) {
        if (data.length() == 0) {
            // The check on the shown child keeps repeated empty calls from toggling the switcher
            // back and forth, because showPrevious only moves between the two children.
            if (switcher.getDisplayedChild() == 1) {
                switcher.showPrevious();
            }
        } else {
            // The same guard applies here, so a second non-empty call leaves child 1 in place.
            if (switcher.getDisplayedChild() == 0) {
                switcher.showNext();
            }

            // init flipper
            if (data.length() == 1) {
                // A single item gets no indicator container and no indicator drawables, so no page
                // dots are drawn.
                adRotator.init(null, 0, 0);
            } else {
                // Several items get the indicator container plus the normal and focused indicator
                // drawables, one for each page state.
                adRotator.init(indicatorContainer, R.drawable.ic_page_indicator, R.drawable.ic_page_indicator_focused);
            }

            // fill image
            for (int i = 0; i < data.length(); i++) {
                final ImageView imageView = new ImageView(getContext());
                LayoutParams params = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT);
                imageView.setLayoutParams(params);
                imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                adRotator.addFrame(imageView);

                // Each URL comes from the subclass's mapping of data.get(i), and the default
                // resource stays in the frame while the bitmap loads.
                getBitmapLoader().getRequest(getImageUrl(data.get(i))).into(imageView)
                        .placeholder(getDefaultResId()).fitSize(1.0f, 0.0f).commit();
            }

            // auto-flipper
            if (data.length() > 1) {
                // With several frames the rotator gets a flip distance of 10.
                adRotator.setFlipDistance(10);
                int millis = getFlipIntervalMillis();
                // A zero or negative interval leaves the frames in place but never starts
                // automatic flipping.
                if (millis > 0) {
                    adRotator.setFlipInterval(millis);
                    adRotator.startFlipping();
                }
            } else {
                // One frame gets the largest int as its flip distance.
                adRotator.setFlipDistance(Integer.MAX_VALUE);
            }
        }
    }

    public AdRotator getAdRotator() {
        return adRotator;
    }

    protected abstract String getImageUrl(Object item);
    protected abstract BitmapLoader getBitmapLoader();
    protected abstract int getDefaultResId();
    protected abstract int getFlipIntervalMillis();
}
