/*
 * Pull-to-refresh header that inflates a hint label and a loading image into itself and updates
 * them as its RefreshViewHandler changes state. Both constructors run the same setup, and
 * getRefreshHandler exposes the handler so other code can drive it.
 */
package cn.galleno.lib.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import cn.galleno.lib.ui.R;

import lib.android.util.ViewUtil;
import lib.android.view.pull.refresh.RefreshHandler;
import lib.android.view.pull.refresh.RefreshState;
import lib.android.view.pull.refresh.RefreshViewHandler;
import lib.android.view.pull.shrink.DecelerateShrinkController;

/**
 * 点刷新.
 */

public class DotRefreshView extends FrameLayout {
    private TextView hintView;
    private ImageView loadingView;
    private RefreshViewHandler refreshHandler;

    public DotRefreshView(Context context) {
        super(context);

        initViews(context);

    }

    public DotRefreshView(Context context, AttributeSet attrs) {
        super(context, attrs);

        initViews(context);

    }

    private void initViews(Context context) {
        // Attaching to this view (true) puts the layout's children directly under this
        // FrameLayout, so findViewById below can locate them.
        LayoutInflater.from(context).inflate(R.layout.widget_dot_refresh, this, true);

        hintView = (TextView) findViewById(R.id.tv_hint);
        loadingView = (ImageView) findViewById(R.id.iv_loading);

        refreshHandler = new RefreshViewHandler(new DecelerateShrinkController(), 0.3f, this) {
            // Offset changes are ignored; only discrete state changes update the view.
            @Override
            protected void onOffsetChange(int top, RefreshState currentState, int offset) {
            }

            @Override
            protected void onStateChange(RefreshState currentState) {
                // The switch reads getCurrentState() rather than the currentState parameter. Any
                // state not listed below leaves the view untouched.
                RefreshState state = getCurrentState();
                switch (state) {
                    case PullToRefresh://下拉刷新
                        hintView.setText("下拉刷新");
                        break;
                    case Refreshing://正在刷新
                        hintView.setText("正在努力加载");
                        // The animation is started only on Refreshing and stopped only on Reset;
                        // PullToRefresh and ReleaseToRefresh change the hint text alone.
                        ViewUtil.switchAnimation(loadingView, true);
                        break;
                    case ReleaseToRefresh: //松手刷新
                        hintView.setText("松手刷新");
                        break;
                    case Reset: //恢复刷新
                        hintView.setText("88");

                        ViewUtil.switchAnimation(loadingView, false);
                        break;
                }
            }
        };
    }

    public RefreshHandler getRefreshHandler() {
        return refreshHandler;
    }
}
