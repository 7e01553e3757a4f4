/*
 * Comment bar that only inflates its layout into itself and adds no behaviour of its own.
 */
package cn.galleno.football.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import cn.galleno.football.R;

public class DetailCommentBar extends FrameLayout {
    public DetailCommentBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflate(context, R.layout.widget_comment_bar, this);
    }
}
