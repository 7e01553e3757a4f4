/*
 * A FrameLayout holding one child panel that normally peeks up from the bottom of the screen. The
 * panel can be dragged up to full view or hidden fully below the screen. attachPanel must be
 * called once the children exist; it picks the panel and places it at openOffset. Touches feed a
 * GestureDetector with this layout as its listener: onScroll drags the panel, onDown hides it on a
 * press above the peek, and ACTION_UP snaps it open or back to the peek. isHidden and isOpen carry
 * the state between these callbacks.
 */
package cn.galleno.football.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

public class SlidePanelLayout extends FrameLayout implements GestureDetector.OnGestureListener {

	private static final int STATE_CLOSED = 0;

	private static final int STATE_OPEN = 1;

	private static final int STATE_DRAGGING = 2;

	private View contentView;

	private boolean isHidden;

	private boolean isOpen;

	private int openOffset;

	private int slideRange;

	private GestureDetector gestureDetector;

	public SlidePanelLayout(final Context context) {
		this(context, null, 0);
	}

	public SlidePanelLayout(final Context context, final AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public SlidePanelLayout(final Context context, final AttributeSet attrs, final int defStyle) {
		super(context, attrs, defStyle);

		gestureDetector = new GestureDetector(context, this);
		gestureDetector.setIsLongpressEnabled(false);
	}

	public void attachPanel(int contentIndex, int openOffset) {
		// openOffset is screen height minus the visible peek. With a 1920 px screen and a 300 px
		// peek it is 1620, so only the panel's top 300 px show.
		this.openOffset = getResources().getDisplayMetrics().heightPixels - openOffset;
		this.contentView = getChildAt(contentIndex);

		contentView.setTranslationY(this.openOffset);
	}

	public void hidePanel() {
		if (!isHidden) {
			// One full screen height down places the panel entirely off screen. Repeat calls do
			// nothing until showPanel clears isHidden.
			this.contentView.setTranslationY(getResources().getDisplayMetrics().heightPixels);
			isHidden = true;
			isOpen = false;
		}
	}

	public void showPanel() {
		if (!isOpen) {
			contentView.setTranslationY(0);
			isOpen = true;
			isHidden = false;
		}
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// While hidden, all three touch paths fall back to plain FrameLayout handling and skip the
		// gesture detector.
		if (isHidden) {
			isOpen = false;
			return super.onInterceptTouchEvent(ev);
		}

		return gestureDetector.onTouchEvent(ev);
	}

	@Override
	public boolean dispatchGenericMotionEvent(MotionEvent ev) {
		if (isHidden) {
			isOpen = false;
			return super.dispatchGenericMotionEvent(ev);
		}

		return gestureDetector.onTouchEvent(ev) || super.dispatchGenericMotionEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (isHidden) {
			isOpen = false;
			return super.onTouchEvent(ev);
		}

		boolean processed = gestureDetector.onTouchEvent(ev);

		if (ev.getAction() == MotionEvent.ACTION_UP) {
			// If the panel is not open and the finger lifts above openOffset, it snaps fully open;
			// any other release puts it back at the peek position.
			if (!isOpen && ev.getY() < openOffset) {
				contentView.setTranslationY(0);
				isOpen = true;
			} else {
				contentView.setTranslationY(openOffset);
			}
		} else if (ev.getAction() == MotionEvent.ACTION_DOWN && !isOpen) {
			// a press held longer than a long press consumes the event
			if (ev.getDownTime() > ViewConfiguration.getLongPressTimeout() + ViewConfiguration.getTapTimeout()) {
				return true;
			}
		}

		return processed;
	}

	@Override
	public boolean onDown(MotionEvent ev) {
		// A press above the peek edge while not open hides the panel. Returning false leaves the
		// down event unconsumed by the detector.
		if (!isOpen && ev.getY() < openOffset) {
			contentView.setTranslationY(getResources().getDisplayMetrics().heightPixels);
			isHidden = true;
		}

		return false;
	}

	@Override
	public void onShowPress(MotionEvent ev) {

	}

	@Override
	public boolean onSingleTapUp(MotionEvent ev) {
		return false;
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
		// Only drags that begin inside the peek move the panel, clamped at 0 so it never passes
		// the top. Subtracting dy follows the finger: translation 1620 with dy 40 becomes 1580.
		if (!isOpen && e1.getY() > openOffset) {
			contentView.setTranslationY(contentView.getTranslationY() - dy);
			if (contentView.getTranslationY() < 0) {
				contentView.setTranslationY(0);
			}
			return true;
		}

		return false;
	}

	@Override
	public void onLongPress(MotionEvent ev) {

	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		// A fling is consumed whenever the panel is not open, but it does not move the panel.
		return !isOpen;
	}
}
