package lib.android.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An image view that draws its image, centre-cropped, into a shape: a subclass gives the rectangle
 * the image fills and draws the shape with the image paint.
 */
abstract class ShapedImageView extends ImageView {

    private Paint imagePaint;
    private Bitmap bitmap;

    ShapedImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        imagePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        updateImage();
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        updateImage();
    }

    @Override
    public void setImageResource(int resId) {
        super.setImageResource(resId);
        updateImage();
    }

    @Override
    public void setImageURI(Uri uri) {
        super.setImageURI(uri);
        updateImage();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        updateImage();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        drawShape(canvas, bitmap == null ? null : imagePaint);
    }

    /**
     * The rectangle of the view that the image fills.
     */
    protected abstract RectF getImageBounds();

    /**
     * Draws the shape; imagePaint paints the image, null when there is none.
     */
    protected abstract void drawShape(Canvas canvas, Paint imagePaint);

    /**
     * Takes the drawable's image again and fits it into the image bounds.
     */
    void updateImage() {
        // The ImageView constructor sets android:src before this class is set up.
        if (imagePaint == null) {
            return;
        }
        bitmap = toBitmap(getDrawable());
        updateShader();
    }

    private void updateShader() {
        RectF bounds = getImageBounds();
        if (bitmap == null || bounds.isEmpty()) {
            imagePaint.setShader(null);
        } else {
            float scale = Math.max(bounds.width() / bitmap.getWidth(), bounds.height() / bitmap.getHeight());
            Matrix matrix = new Matrix();
            matrix.setScale(scale, scale);
            matrix.postTranslate(bounds.centerX() - bitmap.getWidth() * scale / 2,
                    bounds.centerY() - bitmap.getHeight() * scale / 2);
            BitmapShader shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
            shader.setLocalMatrix(matrix);
            imagePaint.setShader(shader);
        }
        invalidate();
    }

    private Bitmap toBitmap(Drawable drawable) {
        if (drawable == null) {
            return null;
        }
        if (drawable instanceof BitmapDrawable) {
            return ((BitmapDrawable) drawable).getBitmap();
        }
        int width = drawable.getIntrinsicWidth() > 0 ? drawable.getIntrinsicWidth() : getWidth();
        int height = drawable.getIntrinsicHeight() > 0 ? drawable.getIntrinsicHeight() : getHeight();
        if (width <= 0 || height <= 0) {
            return null;
        }
        Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        drawable.setBounds(0, 0, width, height);
        drawable.draw(canvas);
        return result;
    }
}
