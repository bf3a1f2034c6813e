import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Draws at map positions: each is moved by the HUD's view offset (GameHudForm.viewOffset).
 * width and height are the size of the screen area.
 */
public final class OffsetGraphics {
    int width, height;
    private Graphics g;
    private GameHudForm hud;

    OffsetGraphics(Graphics g, GameHudForm h) {
        this.g = g;
        this.hud = h;
    }

    private int screenX(float x) {
        // The cast truncates towards zero, so -0.5 becomes 0, not -1.
        return (int) (x + hud.viewOffset.x);
    }

    private int screenY(float y) {
        return (int) (y + hud.viewOffset.y);
    }

    // The map position at a screen position.
    int mapX(int x) {
        // The inverse of screenX, apart from truncation.
        return (int) (x - hud.viewOffset.x);
    }

    int mapY(int y) {
        return (int) (y - hud.viewOffset.y);
    }

    void setColor(int rgb) {
        g.setColor(rgb);
    }

    /**
     * The image centred on (x, y), or with its top left corner there.
     */
    void drawImage(Image img, float x, float y, boolean centred) {
        if (img != null) {
            g.drawImage(img, screenX(x), screenY(y), centred ? Graphics.HCENTER | Graphics.VCENTER : Graphics.TOP | Graphics.LEFT);
        }
    }

    void fillRect(float x, float y, int w, int h) {
        // Only the position is moved; width and height are in screen pixels.
        g.fillRect(screenX(x), screenY(y), w, h);
    }

    void drawRect(float x, float y, int w, int h) {
        g.drawRect(screenX(x), screenY(y), w, h);
    }

    void drawLine(float x1, float y1, float x2, float y2) {
        g.drawLine(screenX(x1), screenY(y1), screenX(x2), screenY(y2));
    }

    void drawCircle(float x, float y, int radius) {
        // drawArc takes the bounding box, so the box is 2 * radius wide around the centre.
        g.drawArc(screenX(x) - radius, screenY(y) - radius, radius * 2, radius * 2, 0, 360);
    }
}
