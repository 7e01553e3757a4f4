import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.imageio.ImageIO;

/**
 * Makes the placeholder art of the buttons that show no text of their own: one solid shape each, in the colour that
 * tells the button and its states apart, with a short word on it in white or near-black, whichever reads better.
 * Each picture is drawn at three times its size in dp into res/drawable-xxhdpi, and any older placeholder of the same
 * name in res/drawable is removed. The words are English: the machine has no font for the screens' Chinese.
 * Run from the project root: java scripts/ButtonArt.java
 */
public class ButtonArt {

    private static final String FONT = "/usr/share/fonts/truetype/dejavu/DejaVuSansCondensed-Bold.ttf";
    private static final int SCALE = 3;

    /** Name, word, shape (o oval, r rectangle), width and height in dp, colour as (AA)RRGGBB. */
    private static final String[][] ART = {
            {"icon_chat", "Chat", "o", "48", "48", "43A047"},
            {"ico_share", "Share", "o", "24", "24", "0089E0"},
            {"ico_more_s1", "More", "o", "24", "24", "FFFFFF"},
            {"icon_emoji", "Emoji", "o", "32", "32", "FBC02D"},
            {"icon_emoji_h", "Emoji", "o", "32", "32", "F57F17"},
            {"icon_add", "Add", "o", "32", "32", "43A047"},
            {"icon_add_h", "Add", "o", "32", "32", "1B5E20"},
            {"ico_add", "Add", "o", "45", "45", "2E7D32"},
            {"ico_weixin", "WeChat", "o", "40", "40", "43A047"},
            {"ico_qq", "QQ", "o", "40", "40", "1E88E5"},
            {"ico_weibo", "Weibo", "o", "40", "40", "E53935"},
            {"ico_wxmoment", "Moments", "o", "40", "40", "8BC34A"},
            {"ico_camera", "Photo", "o", "28", "28", "99000000"},
            {"chat_error", "Retry", "o", "20", "20", "E53935"},
            {"btn_on", "ON", "r", "48", "24", "43A047"},
            {"btn_off", "OFF", "r", "48", "24", "BDBDBD"},
            {"btn_full", "Full", "r", "24", "24", "1E88E5"},
            {"exit_screen", "Exit", "r", "24", "24", "8E24AA"},
            {"biz_video_play", "Play", "r", "48", "48", "43A047"},
            {"biz_video_pause", "Pause", "r", "24", "24", "FB8C00"},
            {"btn_play", "Play", "r", "48", "48", "43A047"},
            {"btn_stop", "Stop", "r", "48", "48", "E53935"},
            {"ico_isstar", "Star", "r", "24", "24", "FFB300"},
            {"ico_star", "Star", "r", "24", "24", "BDBDBD"},
            {"ico_praise_s1", "Like", "r", "24", "24", "9E9E9E"},
            {"ico_praise_s2", "Like", "r", "24", "24", "E53935"},
            {"ico_liked_s2", "Like", "r", "24", "24", "9E9E9E"},
            {"ico_liked", "Like", "r", "24", "24", "E53935"},
            {"icon_good_0", "Good", "r", "40", "40", "C8E6C9"},
            {"icon_good_1", "Good", "r", "40", "40", "43A047"},
            {"icon_happy_0", "Happy", "r", "40", "40", "FFF3C4"},
            {"icon_happy_1", "Happy", "r", "40", "40", "F5B800"},
            {"icon_sad_0", "Sad", "r", "40", "40", "BBDEFB"},
            {"icon_sad_1", "Sad", "r", "40", "40", "1E88E5"},
            {"icon_bad_0", "Bad", "r", "40", "40", "FFCDD2"},
            {"icon_bad_1", "Bad", "r", "40", "40", "E53935"},
            {"face_more", "More", "r", "40", "40", "BDBDBD"},
            {"ico_phone", "Call", "r", "24", "24", "43A047"},
    };

    public static void main(String[] args) throws Exception {
        Font base = Font.createFont(Font.TRUETYPE_FONT, new File(FONT));
        Path out = Path.of("src/main/res/drawable-xxhdpi");
        Files.createDirectories(out);
        for (String[] art : ART) {
            int width = Integer.parseInt(art[3]) * SCALE;
            int height = Integer.parseInt(art[4]) * SCALE;
            long argb = Long.parseLong(art[5].length() == 6 ? "FF" + art[5] : art[5], 16);
            Color fill = new Color((int) argb, true);
            BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
            Graphics2D g = image.createGraphics();
            g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
            g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
            g.setColor(fill);
            boolean oval = art[2].equals("o");
            if (oval) {
                g.fillOval(0, 0, width, height);
            } else {
                g.fillRect(0, 0, width, height);
            }
            // The word fills most of the shape's width (less inside an oval) and at most half its height.
            float room = width * (oval ? 0.72f : 0.86f);
            float size = height * 0.5f;
            FontMetrics metrics = g.getFontMetrics(base.deriveFont(size));
            while (metrics.stringWidth(art[1]) > room) {
                size -= 0.5f;
                metrics = g.getFontMetrics(base.deriveFont(size));
            }
            g.setFont(base.deriveFont(size));
            g.setColor(textColour(fill));
            g.drawString(art[1], (width - metrics.stringWidth(art[1])) / 2f,
                    (height - metrics.getAscent() - metrics.getDescent()) / 2f + metrics.getAscent());
            g.dispose();
            ImageIO.write(image, "png", out.resolve(art[0] + ".png").toFile());
            Files.deleteIfExists(Path.of("src/main/res/drawable", art[0] + ".png"));
            Files.deleteIfExists(Path.of("src/main/res/drawable", art[0] + ".xml"));
        }
    }

    /** White, or near-black where the fill is light; a see-through fill lies over pictures and takes white. */
    private static Color textColour(Color fill) {
        Color dark = new Color(0x212121);
        if (fill.getAlpha() < 255) {
            return Color.WHITE;
        }
        double light = luminance(fill);
        return (1.05) / (light + 0.05) >= (light + 0.05) / (luminance(dark) + 0.05) ? Color.WHITE : dark;
    }

    private static double luminance(Color c) {
        double[] rgb = {c.getRed() / 255.0, c.getGreen() / 255.0, c.getBlue() / 255.0};
        for (int i = 0; i < 3; i++) {
            rgb[i] = rgb[i] <= 0.03928 ? rgb[i] / 12.92 : Math.pow((rgb[i] + 0.055) / 1.055, 2.4);
        }
        return 0.2126 * rgb[0] + 0.7152 * rgb[1] + 0.0722 * rgb[2];
    }
}
