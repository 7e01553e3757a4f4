/*
 * Lets the user draw freehand lines over the board while enabled. Touch events build a smoothed
 * Path; each finished path is painted into an offscreen bitmap and kept in a history list, and
 * onDraw shows the bitmap plus the path still being drawn. The bitmap and paint exist only after
 * the first pre-draw has measured the view, and reset() discards all drawing by rebuilding them.
 * For the arrow line types, a finished stroke also gets an arrowhead computed from the recorded
 * points.
 */
package cn.galleno.football.ui.widget.tacticalboardview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;

import java.util.ArrayList;
import java.util.List;

public class LineContainer extends View implements ViewTreeObserver.OnPreDrawListener {

    public enum LineType {
        LINE(0),//直线，没有箭头
        DOTLINE(1),//点线没有箭头，
        ARROWLINE(2),//直线带有箭头
        DOTARROWLINE(3);//点线有箭头，

        private final int value;

        LineType(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    /**
     * Every stroke holds the same strokePaint object, so replaying the history draws with that
     * paint's settings at replay time.
     */
    private class Stroke {
        public Path path;
        public Paint paint;
    }

    /**
     * A move is recorded only if it travels at least this many pixels along x or along y.
     */
    private static final float TOLERANCE = 4;

    /**
     * Draws into bitmap; finished strokes are painted here, not on the view's canvas.
     */
    private Canvas canvas;
    private Bitmap bitmap;

    private Paint basePaint, strokePaint;

    /**
     * Created on touch down; onDraw paints it live whenever it is non-null.
     */
    private Path currentPath;
    private float lastX, lastY;

    private int viewWidth, viewHeight;

    /**
     * Per instance, and replaced whenever this view re-initialises its canvas.
     */
    private List<Stroke> history;
    private Stroke currentStroke;

    private boolean enabled = false;
    private LineType lineType = LineType.LINE;

    /**
     * Every accepted point of the current stroke, cleared on touch down; replaceWithCurve reads it
     * after the stroke ends.
     */
    private List<Point> points = new ArrayList<Point>();

    public static class Point
    {
        private float x;
        private float y;

        public Point(float x, float y){
            this.x = x;
            this.y = y;
        }

        public float getX(){
            return x;
        }

        public void setX(float x){
            this.x = x;
        }

        public float getY(){
            return y;
        }

        public void setY(float y){
            this.y = y;
        }
    }

    public LineContainer(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        getViewPortSize();
    }

    public LineContainer(Context context) {
        this(context, null);
    }

    public LineContainer(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    private void getViewPortSize() {
        this.getViewTreeObserver().addOnPreDrawListener(this);
    }

    /**
     * One-shot: the listener removes itself, takes the measured size and builds the bitmap at that
     * size. Returning false cancels this one drawing pass.
     */
    @Override
    public boolean onPreDraw() {
        getViewTreeObserver().removeOnPreDrawListener(this);
        viewWidth = this.getMeasuredWidth();
        viewHeight = this.getMeasuredHeight();
        initCanvas();
        return false;
    }

    /**
     * Starts from a blank bitmap and a new history, so earlier drawing is lost. setLineType is
     * re-applied because strokePaint is a new object.
     */
    private void initCanvas(){
        bitmap = Bitmap.createBitmap(viewWidth, viewHeight, Bitmap.Config.ARGB_8888);
        canvas = new Canvas(bitmap);

        basePaint = new Paint(Paint.DITHER_FLAG);

        strokePaint = new Paint();
        strokePaint.setAntiAlias(true);
        strokePaint.setColor(Color.WHITE);
        strokePaint.setStyle(Paint.Style.STROKE);
        strokePaint.setStrokeJoin(Paint.Join.ROUND);
        strokePaint.setStrokeCap(Paint.Cap.SQUARE);
        strokePaint.setStrokeWidth(3);

        history = new ArrayList<Stroke>();
        setLineType(lineType);
    }

    /**
     * Before initCanvas has run, only the type is stored and initCanvas applies it later. Dotted
     * types use dashes of 8 px on and 8 px off.
     */
    public void setLineType(LineType type){
        lineType = type;
        if(strokePaint != null) {
            if (type == LineType.LINE || type == LineType.ARROWLINE) {
                strokePaint.setPathEffect(null);
            } else {
                strokePaint.setPathEffect(new DashPathEffect(new float[]{8, 8}, 1));
            }
        }
    }

    /**
     * The bitmap holds all finished strokes, and the in-progress path is drawn over it with the
     * current paint.
     */
    @Override
    public void onDraw(Canvas canvas) {
        canvas.drawBitmap(bitmap, 0, 0, basePaint);

        if(currentPath != null) {
            canvas.drawPath(currentPath, strokePaint);
        }
    }

    private void startStroke(float x, float y){
        currentPath.moveTo(x, y);
        lastX = x;
        lastY = y;
        points.add(new Point(x, y));
    }

    /**
     * Each segment is a quadratic curve with the previous point as control and the midpoint as
     * end, which smooths the line. Example: from last (0,0), a new (10,4) gives quadTo(0,0,5,2); a
     * move to (3,3) is ignored because neither axis reaches 4.
     */
    private void extendStroke(float x, float y){
        float distanceX = Math.abs(x - lastX);
        float distanceY = Math.abs(lastY - y);

        if(distanceX >= TOLERANCE || distanceY >= TOLERANCE) {
            currentPath.quadTo(lastX, lastY, (lastX + x)/2, (lastY + y)/2);
            lastX = x;
            lastY = y;
            points.add(new Point(x, y));
        }
    }

    /**
     * The path ends at the last midpoint, so lineTo closes the remaining half segment before the
     * path is painted into the bitmap and recorded.
     */
    private void finishStroke(){
        currentPath.lineTo(lastX, lastY);
        canvas.drawPath(currentPath, strokePaint);
        history.add(currentStroke);
        currentPath = null;

        if(lineType == LineType.ARROWLINE || lineType == LineType.DOTARROWLINE) {
            replaceWithCurve();
        }
    }

    /**
     * Repaints from scratch: a new blank bitmap is attached to the same canvas, the newest history
     * entry is dropped and the rest are replayed.
     */
    private void undo(){
        bitmap = Bitmap.createBitmap(viewWidth, viewHeight, Bitmap.Config.ARGB_8888);
        canvas.setBitmap(bitmap);
        if(history != null && history.size() > 0) {
            history.remove(history.size() - 1);

            for (Stroke item : history) {
                canvas.drawPath(item.path, item.paint);
            }

            invalidate();
        }
    }

    /**
     * While disabled, touches go to the normal View handling and nothing is drawn.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean result;
        if (enabled) {
            float x = event.getX();
            float y = event.getY();
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    points.clear();
                    currentPath = new Path();
                    currentStroke = new Stroke();
                    currentStroke.path = currentPath;
                    currentStroke.paint = strokePaint;
                    startStroke(x, y);
                    invalidate();
                    break;
                case MotionEvent.ACTION_MOVE:
                    extendStroke(x, y);
                    invalidate();
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_OUTSIDE:
                    finishStroke();
                    invalidate();
                    break;
            }
            result = true;
        } else {
            result = super.onTouchEvent(event);
        }
        return result;
    }

    public void setEnable(boolean enable){
        this.enabled = enable;
    }

    public void reset(){
        initCanvas();
        invalidate();
    }

    private float distance(Point p1, Point p2){
        return (float)Math.sqrt(Math.pow((p1.getX() - p2.getX()), 2) + Math.pow((p1.getY() - p2.getY()),2));
    }

    /**
     * Needs at least two points. If there are three or more and the final segment is shorter than
     * 3 px, it walks back from the second-to-last point to the first segment longer than 3 px, or
     * to point 1. It then rebuilds the path through points 0..index, undoes the stroke just
     * recorded, and paints the rebuilt path with an arrowhead on the segment between points
     * index-1 and index. Otherwise the arrowhead goes on the final segment, with its tip at the
     * last point.
     */
    private void replaceWithCurve(){
        int lastIndex = points.size() - 1;
        int index;

        if(lastIndex > 1 && distance(points.get(lastIndex - 1), points.get(lastIndex)) < 3) {
            index = points.size() - 2;

            while(index > 0) {
                if(distance(points.get(index), points.get(index - 1)) > 3 || index == 1) {
                    currentPath = new Path();
                    currentPath.moveTo(points.get(0).getX(), points.get(0).getY());
                    float lastX = points.get(0).getX();
                    float lastY = points.get(0).getY();

                    for(int i = 1; i <= index; i++){
                        currentPath.quadTo(lastX,
                                lastY,
                                (lastX + points.get(i).getX())/2,
                                (lastY + points.get(i).getY())/2
                        );

                        lastX = points.get(i).getX();
                        lastY = points.get(i).getY();
                    }

                    undo();

                    canvas.drawPath(currentPath, strokePaint);

                    drawArrowHead(
                        points.get(index).getX(),
                        points.get(index).getY(),
                        points.get(index - 1).getX(),
                        points.get(index - 1).getY()
                    );

                    break;
                }

                index--;
            }
        } else if(points.size() >= 2) {
            float x1 = points.get(lastIndex - 1).getX();
            float y1 = points.get(lastIndex - 1).getY();
            float x2 = points.get(lastIndex).getX();
            float y2 = points.get(lastIndex).getY();

            drawArrowHead(x1, y1, x2, y2);
        }
    }

    /**
     * Works in y-up coordinates by negating y, finds two wing ends 20 px from the tip at the angle
     * below on either side of the shaft, then negates back. Along the shaft the wing offset is ax,
     * about 16.4 px, and sideways it is ay, about 11.5 px. Example: a horizontal shaft from
     * (0,100) to (50,100) gives wings at about (33.6,88.5) and (33.6,111.5).
     */
    private void drawArrowHead(float startx, float starty, float endx, float endy){
        float _x1 = startx, _y1 = -starty, _x2 = endx, _y2 = -endy;

        // angle between the shaft and each wing, roughly 35 degrees
        float angle = 0.6105556f;
        float leg = 20;
        float ax = (float)(leg * Math.cos(angle));
        float ay = (float)(leg * Math.sin(angle));

        float ax1 = 0, ay1 = 0, ax2 = 0, ay2 = 0;

        // Vertical and horizontal shafts are handled separately, because the general case divides
        // by the x difference and by the slope.
        if(_x2 == _x1) {
            ay1 = (_y2 > _y1) ? _y2 - ax : _y2 + ax;
            ay2 = ay1;
            ax1 = _x2 + ay;
            ax2 = _x2 - ay;
        } else if(_y2 == _y1) {
            ax1 = (_x2 > _x1) ? _x2 - ax : _x2 + ax;
            ax2 = ax1;
            ay1 = _y2 + ay;
            ay2 = _y2 - ay;
        } else {
            // offset and delta are the x components of moving ax along the shaft and ay along its
            // perpendicular; the y components follow from the slopes k and kPer.
            float k = (_y2 - _y1)/(_x2 - _x1);
            float kPer = -1.0f/k;
            float offset = (float)(ax / Math.sqrt(k * k + 1));
            float baseX, baseY;
            if(_x2 > _x1) {
                baseX = _x2 - offset;
                baseY = k * (-offset) + _y2;
            } else {
                baseX = _x2 + offset;
                baseY = k * offset + _y2;
            }

            float delta = (float)(ay / Math.sqrt(kPer * kPer + 1));
            ax1 = baseX + delta;
            ay1 = kPer * delta + baseY;
            ax2 = baseX - delta;
            ay2 = -delta * kPer + baseY;
        }

        _y1 = -_y1;
        _y2 = -_y2;
        ay1 = -ay1;
        ay2 = -ay2;

        // Wings are always drawn solid, and the dash is put back afterwards for dotted types.
        strokePaint.setPathEffect(null);

        canvas.drawLine(ax2, ay2, endx, endy, strokePaint);
        canvas.drawLine(ax1, ay1, endx, endy, strokePaint);

        if(lineType == LineType.DOTLINE || lineType == LineType.DOTARROWLINE) {
            strokePaint.setPathEffect(new DashPathEffect(new float[]{8, 8}, 1));
        }
    }
}
