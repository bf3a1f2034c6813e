import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * Draws text in one bold MIDP font, in the colour set on the Graphics; size 0 small, 1 medium,
 * 2 large.
 */
public final class NumberRenderer {
    private Font font;

    NumberRenderer(int s) {
        // Any size other than 0 or 1 gives the large font.
        font = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD,
                s == 0 ? Font.SIZE_SMALL : s == 1 ? Font.SIZE_MEDIUM : Font.SIZE_LARGE);
    }

    /**
     * The text with its top left corner at (x, y).
     */
    void drawText(Graphics g, String s, int x, int y) {
        // Set on every call, because the Graphics is shared with other drawing.
        g.setFont(font);
        g.drawString(s, x, y, Graphics.TOP | Graphics.LEFT);
    }

    int textWidth(String s) {
        return font.stringWidth(s);
    }

    int getHeight() {
        return font.getHeight();
    }
}
