/*
 * Wraps a string to a fixed width and draws one page of lines at a time, with up and down arrows
 * when more lines lie above or below. The scroll methods move firstLine by a page minus one line,
 * so one line stays visible across pages. The scroll methods and paint are synchronized on the
 * instance.
 */
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class ScrollableText {

    private int textX = 20 + 36, textY = 20 + 32;

    private int panelWidth, panelHeight;

    private Font font = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN,
                                     Font.SIZE_SMALL);

    private Color color;

    private BaseScreen owner;

    private Vector lines;

    private int firstLine, lineCount, lineHeight, linesPerPage;

    public ScrollableText(String text, int x, int y, int width, int height,
                          int radius, int stroke, BaseScreen owner) {

        textX = 20 + 36;
        textY = 20 + 32;
        panelWidth = width;
        panelHeight = 136;
        this.owner = owner;
        color = new Color(0xf2, 0xce, 0x30, 0xff);
        lines = GameMidlet.wrapText(text, font, panelWidth);

        lineCount = lines.size();

        lineHeight = font.getHeight();
        // With a 15-pixel line height, 136 / 15 gives 9 lines per page; a remainder shorter than a
        // line stays blank.
        linesPerPage = panelHeight / lineHeight;
        firstLine = 0;
    }

    public final synchronized void paint(Graphics canvas) {
        try {

            int oldColor = canvas.getColor();
            canvas.setFont(font);

            if (color != null) {
                canvas.setColor(color.getRed(), color.getGreen(), color
                        .getBlue());
            } else {
                canvas.setColor(0xff, 0xff, 0x39);
            }

            int yLine = textY;
            String line;

            // Stops at the end of the page or at the last line, whichever comes first.
            for (int i = firstLine; i < lineCount
                    && i < (firstLine + linesPerPage); ++i) {
                line = (String) lines.elementAt(i);
                canvas.drawString(line, textX, yLine, Graphics.LEFT
                        | Graphics.TOP);
                yLine += lineHeight;
            }

            if (firstLine > 0) {
                // The up arrow is placed above the down arrow's slot using the down arrow's
                // height, so both arrows can show at once.
                canvas.drawImage(owner.game.arrowUp, textX
                        + (panelWidth >> 1), 238
                        - owner.game.arrowDown.getHeight() - 2, Graphics.BOTTOM
                        | Graphics.HCENTER);
            }

            if (firstLine + linesPerPage < lineCount) {
                canvas.drawImage(owner.game.arrowDown, textX
                        + (panelWidth >> 1), 238,
                                 Graphics.BOTTOM | Graphics.HCENTER);
            }

            // Restores the caller's colour; the font set above is left in place.
            canvas.setColor(oldColor);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public final synchronized void scrollUp() {
        if (firstLine > 0) {
            // Steps back by linesPerPage - 1 and clamps at 0: with 9 lines per page and firstLine
            // 5, firstLine becomes 0.
            if (firstLine >= (linesPerPage - 1)) {
                firstLine -= (linesPerPage - 1);
            } else {
                firstLine = 0;
            }
        }

    }

    public final synchronized void scrollDown() {
        if ((firstLine + linesPerPage) < lineCount) {
            if ((firstLine + linesPerPage + (linesPerPage - 1)) < lineCount) {
                firstLine += (linesPerPage - 1);
            } else {
                firstLine = (lineCount - linesPerPage);
            }
        }
    }
}
