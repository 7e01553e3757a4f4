package lib.android.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.lib.android.R;

/**
 * An image view that shows its image, centre-cropped, in the largest circle that fits, over
 * civ_fill_color and inside a civ_border_width ring of civ_border_color. With civ_border_overlay
 * the image reaches under the ring.
 */
public class CircleImageView extends ShapedImageView {

    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int borderWidth;
    private boolean borderOverlay;

    public CircleImageView(Context context) {
        this(context, null);
    }

    public CircleImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CircleImageView);
        borderWidth = a.getDimensionPixelSize(R.styleable.CircleImageView_civ_border_width, 0);
        borderOverlay = a.getBoolean(R.styleable.CircleImageView_civ_border_overlay, false);
        borderPaint.setColor(a.getColor(R.styleable.CircleImageView_civ_border_color, Color.BLACK));
        fillPaint.setColor(a.getColor(R.styleable.CircleImageView_civ_fill_color, Color.TRANSPARENT));
        a.recycle();
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(borderWidth);
        updateImage();
    }

    /**
     * Sets the width of the ring, in pixels; 0 draws none.
     */
    public void setBorderWidth(int borderWidth) {
        this.borderWidth = borderWidth;
        borderPaint.setStrokeWidth(borderWidth);
        updateImage();
    }

    /**
     * Sets the colour of the ring; a transparent colour hides it.
     */
    public void setBorderColor(int color) {
        borderPaint.setColor(color);
        invalidate();
    }

    @Override
    protected RectF getImageBounds() {
        float inset = borderOverlay ? 0 : borderWidth;
        return square(inset);
    }

    @Override
    protected void drawShape(Canvas canvas, Paint imagePaint) {
        RectF image = getImageBounds();
        float radius = image.width() / 2;
        if (fillPaint.getColor() != Color.TRANSPARENT) {
            canvas.drawCircle(image.centerX(), image.centerY(), radius, fillPaint);
        }
        if (imagePaint != null) {
            canvas.drawCircle(image.centerX(), image.centerY(), radius, imagePaint);
        }
        if (borderWidth > 0) {
            RectF ring = square(borderWidth / 2f);
            canvas.drawCircle(ring.centerX(), ring.centerY(), ring.width() / 2, borderPaint);
        }
    }

    /**
     * The largest square centred in the padded view, shrunk by inset on each side.
     */
    private RectF square(float inset) {
        float width = getWidth() - getPaddingLeft() - getPaddingRight();
        float height = getHeight() - getPaddingTop() - getPaddingBottom();
        float half = Math.max(0, Math.min(width, height) / 2 - inset);
        float cx = getPaddingLeft() + width / 2;
        float cy = getPaddingTop() + height / 2;
        return new RectF(cx - half, cy - half, cx + half, cy + half);
    }
}
