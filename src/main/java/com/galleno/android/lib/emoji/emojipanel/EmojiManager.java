/*
 * Loads the emoji table from an XML resource into static state shared by every view in the
 * package, and turns emoji characters in text into image spans. init must run before the other
 * calls. It keeps the application context and, while the list is still null, fills the list, the
 * code-to-drawable map and the page count. The panel classes read the list page by page, while the
 * text views call applyEmojiSpans, which looks code points up in the map and attaches an EmojiSpan
 * for each match.
 */
package com.galleno.android.lib.emoji.emojipanel;

import android.content.Context;
import android.content.res.XmlResourceParser;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.SparseIntArray;
import android.util.TypedValue;
import android.widget.EditText;
import android.widget.TextView;

import com.galleno.android.lib.emoji.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParserException;

/**
 * A manager of emoji
 * <p/>
 */
public class EmojiManager {

    private static List<EmojiInfo> emojis;
    private static final int PAGE_SIZE = 32;
    /**
     * Maps a parsed code point to its drawable id. A missing key reads as 0, which applyEmojiSpans
     * treats as no emoji.
     */
    private static SparseIntArray resIds = new SparseIntArray(230);
    private static int emojiCount = 0;
    public static int pageCount = 0;
    public static Context appContext = null;

    /**
     * Init EmojiManager
     */
    public static void init(Context context) {
        if (appContext == null) {
            appContext = context.getApplicationContext();
        }

        if (emojis == null) {
            emojis = new ArrayList<EmojiInfo>();
            loadEmojiXml(context);
        }
    }

    private static void loadEmojiXml(Context context) {
        XmlResourceParser xrp = context.getResources().getXml(R.xml.emoji);
        try {
            while (xrp.getEventType() != XmlResourceParser.END_DOCUMENT) {
                if (xrp.getEventType() == XmlResourceParser.START_TAG) {
                    // Only exp tags make entries. Attribute 0 is taken as the name, which also
                    // names the drawable looked up by getIdentifier (0 if none), and attribute 4
                    // as the hex code.
                    if (TextUtils.equals(xrp.getName(), "exp")) {
                        String name = xrp.getAttributeValue(0);
                        EmojiInfo info = new EmojiInfo(name, xrp.getAttributeValue(4), context.getResources().getIdentifier(name, "drawable", context.getPackageName()));
                        // The code is parsed base 16, so "1F600" becomes key 0x1F600, the same
                        // value Character.codePointAt yields in applyEmojiSpans.
                        resIds.put(Integer.valueOf(info.getCode(), 16), info.getResId());
                        emojis.add(info);
                    }
                }
                xrp.next();
            }
        } catch (XmlPullParserException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            xrp.close();
        }
        if (emojis != null) {
            emojiCount = emojis.size();
            // Rounds up: 70 emojis give 70 / 32 = 2 full pages plus a partial one, so pageCount is
            // 3.
            if (emojiCount % PAGE_SIZE == 0) {
                pageCount = emojiCount / PAGE_SIZE;
            } else {
                pageCount = emojiCount / PAGE_SIZE + 1;
            }
        }
    }

    /**
     * Get the page emojis
     *
     * @param page: index of the page
     * @return: emojis of the page
     */
    public static List<EmojiInfo> getPage(int page) {
        // The last page is clipped to emojiCount, so with 70 emojis page 2 spans indices 64 to 70.
        // page must be from 0 to pageCount - 1, or subList throws.
        int toIndex = (page + 1) * PAGE_SIZE;
        toIndex = toIndex > emojiCount ? emojiCount : toIndex;
        return emojis.subList(page * PAGE_SIZE, toIndex);
    }

    /**
     * Get the total count of emojis
     *
     * @return emoji's total count
     */
    public static int getEmojiCount() {
        return emojiCount;
    }

    /**
     * Get the Map between emoji code and resource id
     *
     * @return the Map between emoji code and resource id
     */
    public static SparseIntArray getResIdMap() {
        return resIds;
    }

    /**
     * Set the text to the textView
     * Replace emoji characters with emoji images
     *
     * @param text:     text that may contain emoji
     * @param textView: textView
     */
    public static void setEmojiText(String text, TextView textView) {
        // Initialises lazily from the view's context, so text can be set before any emoji view or
        // panel has done so.
        if (appContext == null) {
            init(textView.getContext());
        }
        SpannableStringBuilder builder = new SpannableStringBuilder(text);
        EmojiManager.applyEmojiSpans(appContext, builder, (int) textView.getTextSize(), (int) textView.getTextSize(), 0, -1);
        textView.setText(builder);
    }

    public static void setEmojiTextWithSize(String text, TextView textView, int emojiSize) {
        if (appContext == null) {
            init(textView.getContext());
        }
        SpannableStringBuilder builder = new SpannableStringBuilder(text);
        // Only the image size differs from setEmojiText; vertical centring still uses the view's
        // text size as the line height.
        EmojiManager.applyEmojiSpans(appContext, builder, emojiSize, (int) textView.getTextSize(), 0, -1);
        textView.setText(builder);
    }

    public static void setEmojiEditText(String text, EditText editText) {
        if (appContext == null) {
            init(editText.getContext());
        }
        SpannableStringBuilder builder = new SpannableStringBuilder(text);
        EmojiManager.applyEmojiSpans(appContext, builder, (int) editText.getTextSize(), (int) editText.getTextSize(), 0, -1);
        editText.setText(builder);
    }

    /**
     * Replace emoji in the Spannable
     */
    public static void applyEmojiSpans(Context context, Spannable spannable, int emojiSize, int lineHeight, int startOffset, int len) {
        final int textLength = spannable.length();
        final int endIndex;
        // A negative len, or one reaching past the text, means scanning to the end of the text.
        if (len >= 0 && len < textLength - startOffset) {
            endIndex = startOffset + len;
        } else {
            endIndex = textLength;
        }

        // clear all emoji spans
        EmojiSpan[] oldSpans = spannable.getSpans(0, textLength, EmojiSpan.class);
        for (int i = 0; i < oldSpans.length; i += 1) {
            spannable.removeSpan(oldSpans[i]);
        }

        // Replace emojis for the whole text
        int byteIndex = startOffset;
        // byteIndex counts UTF-16 chars and steps one whole code point at a time. In "a" followed
        // by U+1F600, index 0 reads 97 and advances 1, then index 1 reads 0x1F600 and advances 2,
        // so a match gets the span [1, 3).
        while (byteIndex < endIndex) {
            int codePoint = Character.codePointAt(spannable, byteIndex);
            int codePointSize = Character.charCount(codePoint);
            int resId;
            // Code points up to 255 are never looked up, so plain Latin-1 text skips the map.
            if (codePoint > 255) {
                resId = getResId(codePoint);
            } else {
                resId = 0;
            }

            // Peek at the next code point; the span length stays unchanged.
            if (resId == 0 && byteIndex + codePointSize < endIndex) {
                int nextCodePoint = Character.codePointAt(spannable, byteIndex + codePointSize);
                if (nextCodePoint == 0x20E3) {
                    Character.charCount(nextCodePoint);
                    codePointSize += 0;
                } else {
                    Character.charCount(nextCodePoint);
                    codePointSize += 0;
                }
            }


            if (resId > 0) {
                // SPAN_POINT_MARK is exclusive at both ends, so text typed next to an emoji is not
                // covered by its image.
                spannable.setSpan(new EmojiSpan(context, resId, emojiSize, lineHeight), byteIndex, byteIndex + codePointSize, Spannable.SPAN_POINT_MARK);
            }
            byteIndex += codePointSize;
        }
    }

    private static int getResId(int codePoint) {
        return resIds.get(codePoint);
    }

    /**
     * Get emoji size
     */
    public static int getEmojiSize() {
        // Reads appContext, so init must already have run. Below xhdpi the size is 28 dp,
        // otherwise 33 dp.
        if (appContext.getResources().getDisplayMetrics().densityDpi < DisplayMetrics.DENSITY_XHIGH) {
            return dpToPx(28);
        } else {
            return dpToPx(33);
        }
    }

    private static int dpToPx(int dp) {
        DisplayMetrics displayMetrics = appContext.getResources().getDisplayMetrics();
        // Scaled by display density and truncated: at density 1.5, 28 dp gives 42 px; at 2.0, 33
        // dp gives 66 px.
        int px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, displayMetrics);
        return px;
    }
}
