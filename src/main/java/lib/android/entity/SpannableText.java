package lib.android.entity;

import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.widget.TextView;

/**
 * Builds a text from pieces, some of them carrying a span (for example a clickable name), and
 * puts it into a TextView. A span covers exactly the piece it was appended with.
 */
public class SpannableText {

    private final SpannableStringBuilder builder = new SpannableStringBuilder();

    /**
     * Appends plain text.
     */
    public SpannableText append(String text) {
        builder.append(text);
        return this;
    }

    /**
     * Appends text covered by the span.
     */
    public SpannableText append(String text, Object span) {
        int start = builder.length();
        builder.append(text);
        builder.setSpan(span, start, builder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return this;
    }

    /**
     * Sets the text built so far on the view. Clickable spans receive taps only once the caller
     * gives the view a link movement method.
     */
    public void buildTo(TextView view) {
        view.setText(builder);
    }
}
