/*
 * Draws a horizontal progress line with numeric labels. A grey track spans the view, and a colored
 * segment covers progress out of max. The values 0 and max sit above the two ends, and an optional
 * value label sits near the end of the segment. Colors, line width, text size, offset and max come
 * from XML attributes with defaults and can be changed with setters. Only setProgress and setTxt
 * request a redraw; the other setters take effect at the next draw.
 */
package cn.galleno.football.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import cn.galleno.football.R;

public class ProgressBarWithText extends View {
	// 线条
	private float lineWidth;
	private int lineColor;
	private int lineProgressColor;
	
	private int textSize;
	private int textOffset; // 下标文字到线的距离
	private int textColor;
	
	/**
	 * Used as the divisor in onDraw, so it must not be zero.
	 */
	private int max; // 线的点个数
	
	private int progress; // 进度值
	/**
	 * Drawn only when strictly between 0 and max.
	 */
	private int txt; // 下角标显示数值
	
	private Paint paint;
	
	public ProgressBarWithText(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		initAttributes(context, attrs);
	}
	
	public ProgressBarWithText(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}
	
	public ProgressBarWithText(Context context) {
		this(context, null);
	}
	
	private void initAttributes(Context context, AttributeSet attrs){
		paint = new Paint();
		
		TypedArray typedArray = context.obtainStyledAttributes(attrs,
				R.styleable.ProgressBarWithText);
		lineColor = typedArray.getColor(R.styleable.ProgressBarWithText_lineColor, 0xffdedede);
		lineProgressColor = typedArray.getColor(R.styleable.ProgressBarWithText_lineProgressColor, 0xffff670b);
		// Size attributes fall back to 5, 10 and 12 dp converted to pixels, and max falls back to
		// 10.
		lineWidth = typedArray.getDimension(R.styleable.ProgressBarWithText_lineWidth, dpToPx(5));
		textColor = typedArray.getColor(R.styleable.ProgressBarWithText_withTextColor, 0xff333333);
		textOffset = typedArray.getDimensionPixelOffset(R.styleable.ProgressBarWithText_withTextOffset, dpToPx(10));
		textSize = typedArray.getDimensionPixelOffset(R.styleable.ProgressBarWithText_withTextSize, dpToPx(12));
		max = typedArray.getInteger(R.styleable.ProgressBarWithText_withTextMax, 10);
		typedArray.recycle();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		
		int max_width = getWidth(); // 线的最大点
		
		// The paint is shared by every section of the drawing, so each section resets the style,
		// color and width it needs.
		paint.setStyle(Paint.Style.STROKE);
		paint.setAntiAlias(true);  //ANTI_ALIAS_FLAG 抗锯齿的标志位
		paint.setDither(true); // 防抖动 
        paint.setStrokeJoin(Paint.Join.ROUND);    // 设置线段连接处的样式平滑   
        paint.setStrokeCap(Paint.Cap.ROUND); // 设置线的端点形状为圆角
        
        
        // The line sits below the labels at textSize plus textOffset plus
        // lineWidth.
        float line_py = textSize + textOffset + lineWidth;
        // With the default sizes at density 1, line_py is 12 + 10 + 5 = 27 px.
        paint.setColor(lineColor); // 设置画笔颜色
        paint.setStrokeWidth(lineWidth); //设置画笔宽度
        // 绘制一条无进度线
        canvas.drawLine(lineWidth / 2, line_py, max_width - lineWidth, line_py, paint);
        // Multiplies before dividing, in integer math: width 300, max 10 and progress 4 give 120
        // px, and the segment drawn below ends at 115.
        int progess_width = progress * max_width / max;
        paint.setColor(lineProgressColor); // 设置画笔颜色
        paint.setStrokeWidth(lineWidth); //设置画笔宽度
        // 绘制一条表示进度的线
        canvas.drawLine(lineWidth / 2, line_py, progess_width - lineWidth, line_py, paint);
        
        // 绘制进度的端点值
        paint.setStrokeWidth(0); //设置画笔宽度
        // The end labels are always black; textColor applies only to the value label.
        paint.setColor(Color.parseColor("#ff000000")); // 设置画笔颜色
        paint.setTextSize(textSize);
        
        // 绘制0
        canvas.drawText(0 + "", 0, lineWidth * 2, paint);
        
        // 绘制最大值
        canvas.drawText(max + "", max_width - lineWidth - paint.measureText(max + ""), lineWidth * 2, paint);
        
        // The value label is moved left by its own width and right by the width of a 0, so its
        // right edge sits one digit width past the end of the segment.
        if (txt > 0 && txt < max) {
        	 paint.setColor(textColor); // 设置画笔颜色
        	 canvas.drawText(txt + "", progess_width - lineWidth - paint.measureText(txt + "") + paint.measureText(0 + ""), 
        			 lineWidth * 2, paint);
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}
	
	/* 设置进度 */
	public void setProgress(int progress) {
		this.progress = progress;
		// postInvalidate lets the progress be set from a non-UI thread.
		postInvalidate();
	}
	
	public int getProgress() {
		return this.progress;
	}
	
	/* 设置下标值 */
	public void setTxt(int txt) {
		this.txt = txt;
		postInvalidate();
	}
	
	public int getTxt() {
		return this.txt;
	}
	
	/* 线的宽度 */
	public float getLineWidth() {
		return lineWidth;
	}
	public void setLineWidth(float lineWidth) {
		this.lineWidth = lineWidth;
	}

	/* 画笔颜色 */
	public int getLineColor() {
		return lineColor;
	}
	public void setLineColor(int lineColor) {
		this.lineColor = lineColor;
	}

	/* 进度画笔颜色 */
	public int getLineProgressColor() {
		return lineProgressColor;
	}
	public void setLineProgressColor(int lineProgressColor) {
		this.lineProgressColor = lineProgressColor;
	}
	
	/* 下标文字大小 */
	public int getTextSize() {
		return textSize;
	}
	public void setTextSize(int textSize) {
		this.textSize = textSize;
	}

	/* 下标文字距离线的距离 */
	public int getTextOffset() {
		return textOffset;
	}
	public void setTextOffset(int textOffset) {
		this.textOffset = textOffset;
	}
	
	/* 下标文字颜色*/
	public int getTextColor() {
		return textColor;
	}
	public void setTextColor(int textColor) {
		this.textColor = textColor;
	}
	
	/* 进度线最大点 */
	public int getMax() {
		return max;
	}
	public void setMax(int max) {
		this.max = max;
	}
	
	/**
	 * Truncates to int, so fractional pixels are dropped.
	 */
	private int dpToPx(int dp) {  
        return (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,  
        		dp, getResources().getDisplayMetrics());  
	}
}
