package cn.galleno.football.util;

import android.graphics.Typeface;
import android.widget.TextView;

/**
 * Provides utility method to work with icon fonts.
 *
 */
public class IconFontHelper {

    /**
     * A null view is ignored. The font is loaded from assets on every call, so
     * weather_font_icon.ttf must ship in the assets folder.
     */
    public static void applyIconFont(TextView txtIcon) {
        if (txtIcon == null) return;
        Typeface tf = Typeface.createFromAsset(txtIcon.getResources().getAssets(), "weather_font_icon.ttf");
        txtIcon.setTypeface(tf);
    }

    /**
     * @param hexString holds the hex string of icon. For example, if icon hex in font file is 0xe630, then hexString
     *                  must be passed as "e630".
     * @return icon character ready to be put on TextView to draw the icon
     */
    public static String hexToIconChar(String hexString) {
        String res = "";
        try {
            // Parses the string as base 16 and casts the result to char, so "e630" becomes U+E630.
            // An unparsable string is logged and yields "".
            Integer val = Integer.valueOf(hexString, 16);
            res = Character.toString((char) (val.intValue()));
        } catch (Throwable th) {
            th.printStackTrace();
        }
        return res;
    }

}
