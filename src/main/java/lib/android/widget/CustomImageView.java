/*
 * Shows the image, centre-cropped by ShapedImageView, in a circle or a round-cornered rectangle;
 * the shape read in the constructor steers both getImageBounds, which the image is fitted into,
 * and drawShape.
 */
package lib.android.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import com.lib.android.R;

/**
 * An image view that shows its image, centre-cropped, in a circle (civ_type circle, the default)
 * or in a rectangle with corners of civ_borderRadius (civ_type round). civ_src is the image.
 */
public class CustomImageView extends ShapedImageView {

    private static final int TYPE_CIRCLE = 0;

    private int type;
    private float cornerRadius;

    public CustomImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CustomImageView);
        // Any value other than TYPE_CIRCLE gives the round rectangle.
        type = a.getInt(R.styleable.CustomImageView_civ_type, TYPE_CIRCLE);
        // Defaults to 10 dp, scaled by display density: 10 pixels at density 1, 30 at 3.
        cornerRadius = a.getDimension(R.styleable.CustomImageView_civ_borderRadius,
                10 * context.getResources().getDisplayMetrics().density);
        Drawable src = a.getDrawable(R.styleable.CustomImageView_civ_src);
        a.recycle();
        // setImageDrawable refits the image itself; otherwise updateImage runs here, since the
        // super constructor fitted it while type was still zero.
        if (src != null) {
            setImageDrawable(src);
        } else {
            updateImage();
        }
    }

    @Override
    protected RectF getImageBounds() {
        RectF bounds = new RectF(getPaddingLeft(), getPaddingTop(), getWidth() - getPaddingRight(),
                getHeight() - getPaddingBottom());
        if (type == TYPE_CIRCLE) {
            // A 200 by 100 area gives half 50, a centred 100 by 100 square; padding wider than the
            // view gives an empty one.
            float half = Math.max(0, Math.min(bounds.width(), bounds.height()) / 2);
            bounds.set(bounds.centerX() - half, bounds.centerY() - half, bounds.centerX() + half,
                    bounds.centerY() + half);
        }
        return bounds;
    }

    @Override
    protected void drawShape(Canvas canvas, Paint imagePaint) {
        // Without an image nothing is drawn at all.
        if (imagePaint == null) {
            return;
        }
        RectF bounds = getImageBounds();
        if (type == TYPE_CIRCLE) {
            canvas.drawOval(bounds, imagePaint);
        } else {
            canvas.drawRoundRect(bounds, cornerRadius, cornerRadius, imagePaint);
        }
    }
}
