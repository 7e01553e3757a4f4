package lib.android.view.pull.refresh;

import android.view.View;

import lib.android.view.pull.shrink.DecelerateShrinkController;

/**
 * A refresh handler shown by a view laid out over the top of the pulled list: the view slides
 * down from above by ratio times the pull distance (the offset), and its height is the threshold
 * past which a release refreshes. While refreshing the view shows whole; when the refresh is done,
 * or a shorter pull is released, it goes back up and hides. Subclasses draw the offset and the
 * state.
 */
public abstract class RefreshViewHandler implements RefreshHandler {

    private final DecelerateShrinkController shrinkController;
    private final float ratio;
    private final View refreshView;
    private final DecelerateShrinkController.OnShrinkListener shrinkListener =
            new DecelerateShrinkController.OnShrinkListener() {
                @Override
                public void onShrink(int offset) {
                    setOffset(offset);
                }
            };
    private RefreshState currentState = RefreshState.Reset;
    private int offset;
    private boolean startedByPulling;
    private Runnable onRefreshListener;

    /**
     * @param ratio       the part of the pull distance the view follows, e.g. 0.3f
     * @param refreshView the view that shows the refresh
     */
    public RefreshViewHandler(float ratio, View refreshView) {
        this(new DecelerateShrinkController(), ratio, refreshView);
    }

    /**
     * @param shrinkController moves the view after a release and when refreshing starts or ends
     */
    public RefreshViewHandler(DecelerateShrinkController shrinkController, float ratio, View refreshView) {
        this.shrinkController = shrinkController;
        this.ratio = ratio;
        this.refreshView = refreshView;
        refreshView.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onPull(int distance) {
        // A refresh on its way stays shown as it is.
        if (currentState == RefreshState.Refreshing) {
            return;
        }
        shrinkController.stop();
        int pulled = (int) (distance * ratio);
        setState(pulled >= getThreshold() ? RefreshState.ReleaseToRefresh : RefreshState.PullToRefresh);
        setOffset(pulled);
    }

    @Override
    public void onRelease() {
        if (currentState == RefreshState.ReleaseToRefresh) {
            startedByPulling = true;
            setState(RefreshState.Refreshing);
            shrinkController.shrink(offset, getThreshold(), shrinkListener);
            if (onRefreshListener != null) {
                onRefreshListener.run();
            }
        } else if (currentState == RefreshState.PullToRefresh) {
            setState(RefreshState.Reset);
            shrinkController.shrink(offset, 0, shrinkListener);
        }
    }

    @Override
    public void setOnRefreshListener(Runnable onRefreshListener) {
        this.onRefreshListener = onRefreshListener;
    }

    @Override
    public void setRefreshing(boolean refreshing) {
        if (refreshing && currentState != RefreshState.Refreshing) {
            startedByPulling = false;
            setState(RefreshState.Refreshing);
            shrinkController.shrink(offset, getThreshold(), shrinkListener);
        } else if (!refreshing && currentState == RefreshState.Refreshing) {
            setState(RefreshState.Reset);
            shrinkController.shrink(offset, 0, shrinkListener);
        }
    }

    @Override
    public boolean isStartedByPulling() {
        return startedByPulling;
    }

    protected RefreshState getCurrentState() {
        return currentState;
    }

    private int getThreshold() {
        return refreshView.getHeight();
    }

    private void setState(RefreshState state) {
        if (state != currentState) {
            currentState = state;
            onStateChange(state);
        }
    }

    private void setOffset(int offset) {
        this.offset = offset;
        refreshView.setVisibility(offset > 0 ? View.VISIBLE : View.INVISIBLE);
        refreshView.setTranslationY(offset - getThreshold());
        onOffsetChange(offset, currentState, getThreshold());
    }

    /**
     * Called as the view moves.
     *
     * @param offset    how far the view has slid down, 0 when hidden
     * @param state     the current state
     * @param threshold the offset at which the view shows whole, its height
     */
    protected abstract void onOffsetChange(int offset, RefreshState state, int threshold);

    /**
     * Called when the state has changed to state.
     */
    protected abstract void onStateChange(RefreshState state);
}
