/*
 * Draws a ring-shaped counter as a ProgressBar subclass. It paints a grey full circle, then an arc
 * from the top covering matchNum out of roundMax, then the number in the middle with a win, draw
 * or loss word below it. Styling comes from XML attributes with defaults. setMatchNum and
 * setRoundmax request a redraw, while the other setters take effect at the next draw. getMatchNum,
 * setMatchNum and setRoundmax are synchronized.
 */
package cn.galleno.football.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.ProgressBar;

import cn.galleno.football.R;

import lib.android.util.CommonUtils;

public class RoundProgressBar extends ProgressBar {
	
	/**
	 * 圈的颜色
	 */
	private int roundColor;
	/**
	 * 圈的进度颜色
	 */
	private int roundProgressColor;
	/**
	 * 中间比赛场数文字的颜色
	 */
	private int matchTextColor;
	/**
	 * 中间比赛场数文字的大小
	 */
	private float matchTextSize;
	/**
	 * 圆环的宽度
	 */
	private float roundWidth;
	/**
	 * 最大进度
	 */
	private int roundMax;
	/**
	 * 是否显示中间的进度
	 */
	private boolean showMatchNum;
	/**
	 * 比赛结果字体颜色
	 */
	private int resultTextColor;
	
	/**
	 * 比赛结果类型
	 */
	private int resultType;
	/**
	 * 比赛结果字体大小
	 */
	private float resultTextSize;
	/**
	 * 画笔对象
	 */
	private Paint paint = null;
	/**
	 * 当前进度
	 */
	private int matchNum = 0;
	/**
	 * 当前结果
	 */
	private String resultText = "";
	/**
	 * 是否显示动画
	 */
	private boolean animated = true;
    /**
     * 比赛结果类型：胜
     */
    private static final int RESULT_WIN = 0;
    /**
     * 比赛结果类型：平
     */
    private static final int RESULT_DRAW = 1;
    /**
     * 比赛结果类型：负
     */
    private static final int RESULT_LOSE = 2;
	  
	/**
	 * These initializers run after the ProgressBar constructor and before the constructor body, so
	 * the dp defaults exist when the attributes are read.
	 */
	private float defaultResultTextSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 14,
	        getResources().getDisplayMetrics());
	private float defaultMatchTextSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 24,
	        getResources().getDisplayMetrics());
	private float defaultRoundWidth = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4,
	        getResources().getDisplayMetrics());

	public RoundProgressBar(Context context) {
		this(context, null);
	}

	public RoundProgressBar(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public RoundProgressBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		
		paint = new Paint();
		
		// roundMax falls back to 12, the sizes to 4, 24 and 14 dp, and the result type to 0, which
		// draws the win word.
		TypedArray mTypedArray = context.obtainStyledAttributes(attrs,R.styleable.RoundProgressBar);

		//获取自定义属性和默认值
		roundColor = mTypedArray.getColor(R.styleable.RoundProgressBar_RoundColor, Color.argb(255, 0xe3, 0xe3, 0xe3));
		roundProgressColor = mTypedArray.getColor(R.styleable.RoundProgressBar_RoundProgressColor, Color.argb(255, 0xf4, 0x67, 0x21));
		roundWidth = mTypedArray.getDimension(R.styleable.RoundProgressBar_RoundWidth, defaultRoundWidth);
		roundMax  = mTypedArray.getInteger(R.styleable.RoundProgressBar_RoundMax, 12);
		matchTextColor =  mTypedArray.getColor(R.styleable.RoundProgressBar_MatchTextColor,  Color.argb(255, 0x00, 0x00, 0x00));
		matchTextSize =  mTypedArray.getDimension(R.styleable.RoundProgressBar_MatchTextSize, defaultMatchTextSize);
		resultTextColor = mTypedArray.getColor(R.styleable.RoundProgressBar_ResultTextColor,  Color.argb(255, 0x99, 0x99, 0x99));
		resultTextSize =mTypedArray.getDimension(R.styleable.RoundProgressBar_ResultTextSize, defaultResultTextSize);
		showMatchNum =  mTypedArray.getBoolean(R.styleable.RoundProgressBar_textIsDisplayable, true);
		animated =  mTypedArray.getBoolean(R.styleable.RoundProgressBar_indexDisplayable, true);
		resultType = mTypedArray.getInt(R.styleable.RoundProgressBar_ResultText, 0);
		
		mTypedArray.recycle();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		
		paint.setStyle(Paint.Style.STROKE);
		paint.setAntiAlias(true);  //ANTI_ALIAS_FLAG 抗锯齿的标志位
		paint.setDither(true); // 防抖动 
        paint.setStrokeJoin(Paint.Join.ROUND);    // 设置线段连接处的样式圆角   
        paint.setStrokeCap(Paint.Cap.ROUND); // 设置线的端点形状为圆角
        
		/**
		 * 圆心坐标
		 */
		int center = getWidth() / 2;
		/**
		 * 画出圆环
		 */
		int radius = (int) (center - roundWidth / 2); // c除开圆环的宽度外的固定半径
		// center is half the width and serves both axes, so the ring fits a square view; the
		// radius subtracts half the stroke so the stroke stays inside. Width 100 and stroke 4 give
		// center 50 and radius 48.
		paint.setColor(roundColor); // 设置画笔颜色
		paint.setStyle(Paint.Style.STROKE); // 画笔空心
		paint.setStrokeWidth(roundWidth); //设置画笔宽度
		canvas.drawCircle(center, center, radius, paint); //画出圆环
		
		/**
		 * 画出进度
		 */
		// 设置进度相关的颜色
        paint.setStrokeWidth(roundWidth);
        paint.setColor(roundProgressColor); // 设置画笔颜色
        
        // The arc uses the same circle as the ring, so it lies exactly on top of it.
        RectF oval = new RectF(center - radius, center - radius, center + radius, radius + center); // 用于画弧线的矩形
        paint.setStyle(Paint.Style.STROKE);
        // 进度弧线
        if (matchNum != 0) {
        	// Starts at -90 degrees, the top, and sweeps clockwise; the float division keeps
        	// fractions, so 3 of 12 sweeps 90 degrees.
        	canvas.drawArc(oval, -90, 360 * (matchNum * 1.0f / roundMax), false, paint);
        }
        
        /**
         * 画中间的进度
         */
        // 设置文字相关的颜色
        paint.setStrokeWidth(0); //设置画笔宽度
        paint.setColor(matchTextColor); // 设置画笔颜色
        paint.setTextSize(matchTextSize);
        // 画比赛场数
		if (matchNum >= 0 && showMatchNum){
			// Reached only when showMatchNum is on and the count is 0 or more; otherwise neither
			// the number nor the result word is drawn. The number is centered horizontally by
			// subtracting half its measured width from center.
			int px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5, getResources()
	        	        .getDisplayMetrics());
			// 比赛数字
	        canvas.drawText(matchNum + "", center - paint.measureText(matchNum + "") / 2, center - px + CommonUtils.dip2px(5), paint); 
	        
	        // 画结果文字
	        paint.setTextSize(resultTextSize);
	        paint.setColor(resultTextColor); // 设置画笔颜色
	        
	        // A resultType other than 0, 1 or 2 keeps the word from the previous draw, which
	        // starts out empty.
	        switch (resultType){
	        	case RESULT_WIN: // 胜
	        		resultText = "胜" ;
	        		break ;
	        	case RESULT_DRAW: // 平
	        		resultText = "平" ;
	        		break ;
	        	case RESULT_LOSE: // 负
	        		resultText = "负" ;
	        		break ;
	        		
	        };
	        // The word is centered like the number, and its offset below center uses its own
	        // measured width.
	        canvas.drawText(resultText, center  - paint.measureText(resultText) / 2, 
	        			center + paint.measureText(resultText) + CommonUtils.dip2px(5), paint);
		}
	}

	public synchronized int getMatchNum() {
		return matchNum;
	}

	/**
	 * postInvalidate lets the count change from a non-UI thread, and the ring is redrawn with the
	 * new arc.
	 */
	public synchronized void setMatchNum(int matchNum) {
		this.matchNum = matchNum;
		postInvalidate();
	}
	
	public int getRoundColor() {
		return roundColor;
	}

	/**
	 * Style setters like this one do not redraw; the change shows at the next draw.
	 */
	public void setRoundColor(int roundColor) {
		this.roundColor = roundColor;
	}

	public int getRoundprogresscolor() {
		return roundProgressColor;
	}

	public void setRoundprogresscolor(int roundProgressColor) {
		this.roundProgressColor = roundProgressColor;
	}

	public float getRoundWidth() {
		return roundWidth;
	}

	public void setRoundWidth(float roundWidth) {
		this.roundWidth = roundWidth;
	}

	public int getRoundmax() {
		return roundMax;
	}

	/**
	 * This value is the arc's divisor, so it must not be zero.
	 */
	public synchronized void setRoundmax(int roundMax) {
		this.roundMax = roundMax;
		postInvalidate();
	}

	public int getMatchTextColor() {
		return matchTextColor;
	}

	public void setMatchTextColor(int matchTextColor) {
		this.matchTextColor = matchTextColor;
	}

	public float getMatchTextSize() {
		return matchTextSize;
	}

	public void setMatchTextSize(float matchTextSize) {
		this.matchTextSize = matchTextSize;
	}

	public int getResultTextColor() {
		return resultTextColor;
	}

	public void setResultTextColor(int resultTextColor) {
		this.resultTextColor = resultTextColor;
	}

	public float getResultTextSize() {
		return resultTextSize;
	}

	public void setResultTextSize(float resultTextSize) {
		this.resultTextSize = resultTextSize;
	}

}
