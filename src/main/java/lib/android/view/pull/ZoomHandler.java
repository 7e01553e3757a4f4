package lib.android.view.pull;

import android.view.View;

import lib.android.view.pull.shrink.DecelerateShrinkController;

/**
 * Zooms a view, such as a header image, while its source is pulled: the view grows by ratio times
 * the pull distance in height, keeping its centre, and shrinks back when the pull is released.
 * Its parent clips the grown view.
 */
public class ZoomHandler implements PullDownSource.Hook {

    private final View zoomView;
    private final float ratio;
    private final DecelerateShrinkController shrinkController = new DecelerateShrinkController();
    private int growth;

    /**
     * @param zoomView the view to zoom
     * @param ratio    the part of the pull distance the view grows by, e.g. 0.15f
     */
    public ZoomHandler(View zoomView, float ratio) {
        this.zoomView = zoomView;
        this.ratio = ratio;
    }

    @Override
    public void onPull(int distance) {
        shrinkController.stop();
        setGrowth((int) (distance * ratio));
    }

    @Override
    public void onRelease() {
        shrinkController.shrink(growth, 0, new DecelerateShrinkController.OnShrinkListener() {
            @Override
            public void onShrink(int offset) {
                setGrowth(offset);
            }
        });
    }

    private void setGrowth(int growth) {
        this.growth = growth;
        int height = zoomView.getHeight();
        float scale = height > 0 ? 1f + (float) growth / height : 1f;
        zoomView.setScaleX(scale);
        zoomView.setScaleY(scale);
    }
}
