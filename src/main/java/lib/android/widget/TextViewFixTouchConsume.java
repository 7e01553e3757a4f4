package lib.android.widget;

import android.content.Context;
import android.text.Layout;
import android.text.Selection;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.text.method.Touch;
import android.text.style.ClickableSpan;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.TextView;

/**
 * A text view for list rows: with LocalLinkMovementMethod its clickable spans get their taps, while
 * a tap elsewhere goes on to the row. A plain TextView with a link movement method keeps every
 * touch, and as it becomes focusable the list no longer clicks the row.
 */
public class TextViewFixTouchConsume extends TextView {

    public TextViewFixTouchConsume(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Stays unfocusable with LocalLinkMovementMethod, which setMovementMethod makes it ask for.
     */
    @Override
    public void setFocusable(int focusable) {
        super.setFocusable(getMovementMethod() instanceof LocalLinkMovementMethod ? NOT_FOCUSABLE : focusable);
    }

    /**
     * With LocalLinkMovementMethod only the links take touches.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (getMovementMethod() instanceof LocalLinkMovementMethod && getText() instanceof Spannable
                && getLayout() != null) {
            return getMovementMethod().onTouchEvent(this, (Spannable) getText(), event);
        }
        return super.onTouchEvent(event);
    }

    /**
     * A link movement method that takes a touch only when it goes down or up on a clickable span.
     */
    public static class LocalLinkMovementMethod extends LinkMovementMethod {

        private static LocalLinkMovementMethod instance;

        /**
         * The shared instance.
         */
        public static LocalLinkMovementMethod getInstance() {
            if (instance == null) {
                instance = new LocalLinkMovementMethod();
            }
            return instance;
        }

        @Override
        public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event) {
            int action = event.getActionMasked();
            if (action != MotionEvent.ACTION_UP && action != MotionEvent.ACTION_DOWN) {
                return Touch.onTouchEvent(widget, buffer, event);
            }
            int x = (int) event.getX() - widget.getTotalPaddingLeft() + widget.getScrollX();
            int y = (int) event.getY() - widget.getTotalPaddingTop() + widget.getScrollY();
            Layout layout = widget.getLayout();
            int line = layout.getLineForVertical(y);
            int offset = layout.getOffsetForHorizontal(line, x);
            ClickableSpan[] links = buffer.getSpans(offset, offset, ClickableSpan.class);
            if (links.length == 0 || x < layout.getLineLeft(line) || x > layout.getLineRight(line)) {
                Selection.removeSelection(buffer);
                return false;
            }
            if (action == MotionEvent.ACTION_UP) {
                links[0].onClick(widget);
            } else {
                Selection.setSelection(buffer, buffer.getSpanStart(links[0]), buffer.getSpanEnd(links[0]));
            }
            return true;
        }
    }
}
