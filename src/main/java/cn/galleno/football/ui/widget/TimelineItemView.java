/*
 * Lays out one timeline entry: a short grey line above a circular avatar, a black line below it,
 * and a content view added after these three built-in children. The height comes from the last
 * child, which is the content view once one has been added. During measuring, the lower line is
 * resized to that height, and layout then places each child by its index. The avatar and both
 * lines share a vertical axis derived from leftOffset and lineWidthPx.
 */
package cn.galleno.football.ui.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;

import cn.galleno.football.R;

import lib.android.widget.CircleImageView;

public class TimelineItemView extends ViewGroup {
	private CircleImageView avatar;
	private View topLine;
	private View bottomLine;

	/**
	 * Pixel sizes converted from dp at construction: top line height, line thickness, avatar side
	 * and the lines' left position.
	 */
	private int topSpacing = (int) TypedValue.applyDimension(
			TypedValue.COMPLEX_UNIT_DIP, 21, getResources()
					.getDisplayMetrics());
	private int lineWidthPx = (int) TypedValue.applyDimension(
			TypedValue.COMPLEX_UNIT_DIP, 2, getResources().getDisplayMetrics());
	private int avatarSize = (int) TypedValue.applyDimension(
			TypedValue.COMPLEX_UNIT_DIP, 40, getResources()
					.getDisplayMetrics());
	private int leftOffset = (int) TypedValue.applyDimension(
			TypedValue.COMPLEX_UNIT_DIP, 34, getResources()
					.getDisplayMetrics());

	public TimelineItemView(Context context) {
		super(context);

		initChildren(context);
	}

	public TimelineItemView(Context context, AttributeSet attrs) {
		super(context, attrs);

		initChildren(context);
	}

	public TimelineItemView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		initChildren(context);
	}

	private void initChildren(Context context) {
		MarginLayoutParams avatarLayoutParams;

		avatarLayoutParams = new MarginLayoutParams(avatarSize, avatarSize);
		// Centers the avatar on the lines: at density 1 the avatar spans 15 to 55 px and the 2 px
		// line starts at 34, so both are centered at 35.
		avatarLayoutParams.leftMargin = leftOffset / 2 - lineWidthPx;

		avatar = new CircleImageView(context);
		avatar.setLayoutParams(avatarLayoutParams);
		avatar.setImageResource(R.drawable.face_default); // 默认头像

		topLine = new View(context);
		MarginLayoutParams topLineLayoutParams;

		topLineLayoutParams = new MarginLayoutParams(lineWidthPx, topSpacing);
		topLineLayoutParams.leftMargin = leftOffset;
		topLine.setLayoutParams(topLineLayoutParams);
		topLine.setBackgroundColor(Color.parseColor("#ffe9e9e9"));
		
		bottomLine = new View(context);
		bottomLine.setBackgroundColor(Color.parseColor("#ff000000"));

		// Order matters because onLayout places children by index: 0 is the top line, 1 the
		// avatar, 2 the bottom line and 3 the content view.
		addView(topLine);
		addView(avatar);
		addView(bottomLine);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width;
		int height;
		int widthMode = MeasureSpec.getMode(widthMeasureSpec);
		int heightMode = MeasureSpec.getMode(heightMeasureSpec);
		int widthSize = MeasureSpec.getSize(widthMeasureSpec);
		int heightSize = MeasureSpec.getSize(heightMeasureSpec);

		measureChildren(widthMeasureSpec, heightMeasureSpec);

		// The last child sets this view's size, margins included; children declared inside this
		// tag in XML are added after the three built in the constructor, so the content view is
		// the one read here.
		View innerView = getChildAt(getChildCount() - 1);
		MarginLayoutParams params = (MarginLayoutParams) innerView
				.getLayoutParams();

		width = innerView.getMeasuredWidth() + params.leftMargin
				+ params.rightMargin;
		height = innerView.getMeasuredHeight() + params.topMargin
				+ params.bottomMargin;

		// The bottom line takes the content's height, so it is measured again with its new params.
		MarginLayoutParams bottomLineLayoutParams = new MarginLayoutParams(
				lineWidthPx, height);
		bottomLineLayoutParams.leftMargin = leftOffset;
		bottomLine.setLayoutParams(bottomLineLayoutParams);
		measureChild(bottomLine, widthMeasureSpec, heightMeasureSpec);
		System.out.println("---this is the height: " + height);

		// An exact width or height from the parent wins; otherwise the content size is used.
		setMeasuredDimension(widthMode == MeasureSpec.EXACTLY ? widthSize
				: width, heightMode == MeasureSpec.EXACTLY ? heightSize
				: height);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int count = getChildCount();

		for (int i = 0; i < count; ++i) {
			View child = getChildAt(i);
			int childWidth = child.getMeasuredWidth();
			int childHeight = child.getMeasuredHeight();
			MarginLayoutParams params = (MarginLayoutParams) child
					.getLayoutParams();

			int childLeft = params.leftMargin;
			int childRight;
			int childTop;
			int childBottom;

			switch (i) {
			case 0:
				childTop = params.topMargin;
				childBottom = childTop + childHeight;
				break;

			case 1:
				// The avatar starts topSpacing down, directly under the top line.
				childTop = params.topMargin + topSpacing;
				childBottom = childTop + childHeight;
				break;

			case 2:
				// The bottom line runs from under the avatar to the content height: with
				// topSpacing 21, avatarSize 40 and height 200 it spans 61 to 200, because the two
				// sums cancel.
				childTop = params.topMargin + topSpacing
						+ avatarSize;
				childBottom = childTop + childHeight - topSpacing
						- avatarSize;
				break;

			case 3:
				// The content view is placed by its own margins, starting from the top.
				childTop = params.topMargin;
				childBottom = childTop + childHeight;
				break;

			default:
				// Any further child gets zero height and so shows nothing.
				childTop = 0;
				childBottom = 0;
			}

			childRight = childLeft + childWidth;

			child.layout(childLeft, childTop, childRight, childBottom);
		}
	}

	@Override
	public android.view.ViewGroup.LayoutParams generateLayoutParams(
			AttributeSet attrs) {
		// Children declared in XML get margin params, which onMeasure and onLayout cast to.
		return new MarginLayoutParams(getContext(), attrs);
	}

	@Override
	protected android.view.ViewGroup.LayoutParams generateDefaultLayoutParams() {
		return new MarginLayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);
	}

	@Override
	protected android.view.ViewGroup.LayoutParams generateLayoutParams(
			android.view.ViewGroup.LayoutParams p) {
		return new MarginLayoutParams(p);
	}
}
