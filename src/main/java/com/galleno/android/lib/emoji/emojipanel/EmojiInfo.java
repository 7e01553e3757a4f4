/*
 * Holds one emoji's name, hex code string and drawable resource id, and derives the emoji's text
 * from the code at construction.
 */
package com.galleno.android.lib.emoji.emojipanel;

/**
 * This class point to a emoji info
 * <p/>
 */
public class EmojiInfo {

    private String name;
    private String code;
    private int resId;
    private String emoji;

    public EmojiInfo(String name, String code, int resId) {
        this.name = name;
        this.code = code;
        this.resId = resId;
        // The code's length picks the conversion. Five hex digits give a supplementary code point:
        // "1F600" is 0x1F600, stored as a two-char surrogate pair. Four digits give a single char.
        // Any other length, or a null code, leaves emoji null.
        if (code != null) {
            if (code.length() == 5) {
                setEmojiFromCodePoint(Integer.valueOf(code, 16));
            } else if (code.length() == 4) {
                setEmojiFromChar((char) Integer.valueOf(code, 16).intValue());
            }
        }
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public int getResId() {
        return resId;
    }

    public void setResId(int resId) {
        this.resId = resId;
    }

    public String getEmoji() {
        return emoji;
    }

    public void setEmojiFromCodePoint(int codePoint) {
        emoji = codePointToString(codePoint);
    }

    public String codePointToString(final int codePoint) {
        // charCount is 1 for code points below 0x10000, where a single char cast is exact.
        int codeCount = Character.charCount(codePoint);
        if (codeCount == 1) {
            return String.valueOf((char) codePoint);
        } else {
            return new String(Character.toChars(codePoint));
        }
    }

    public void setEmojiFromChar(char chChar) {
        emoji = Character.toString(chChar);
    }
}
