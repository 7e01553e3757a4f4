/* Stand-in for the Baidu map SDK, which no registry serves: there is no map renderer here, so
 * the map view is a plain, empty view. Reads no setting. */
package com.baidu.mapapi.map;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * A map view; draws nothing.
 */
public class MapView extends View {
    public MapView(Context context) {
        super(context);
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
