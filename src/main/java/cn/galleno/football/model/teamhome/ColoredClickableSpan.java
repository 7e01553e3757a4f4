/*
 * Clickable text span that always draws its text in one fixed color and, by not calling super,
 * skips ClickableSpan's default link underline; subclasses supply onClick.
 */
package cn.galleno.football.model.teamhome;

import android.text.TextPaint;
import android.text.style.ClickableSpan;

public abstract class ColoredClickableSpan extends ClickableSpan {
    @Override public void updateDrawState(TextPaint ds) {
        ds.setColor(0xFF0089E0);
    }
}
