/*
 * Draws a black full-screen overlay over the base screen. When GameMidlet.exitAllowed is set, it
 * adds two captions at the bottom corners, stringTable[73] on the left and stringTable[50] on the
 * right. A tap on the left zone, or one key case, sets GameView.exitRequested. A tap on the right
 * zone, the other key case, or the timer running out clears game.active and GameView.running. draw
 * measures the caption widths that handleTap uses, so taps do nothing until the first draw,
 * because both widths start at -1.
 */
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

final class ExitOverlay extends BaseScreen {

    private Font font = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_MEDIUM);
    private int moreGamesWidth = -1;
    private int exitWidth = -1;

    public final void update(float dt) {
        Engine.profile.update();
        // timeLimit is static, so raising it to 5 affects every instance from then on.
        if (GameMidlet.exitAllowed) {
            timeLimit = 5f;
        }
    }

    /**
     * Any exception, such as game being null, is printed and swallowed.
     */
    private final void resetFlags() {
        try {
            game.active = false;
            GameView.running = false;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public final void draw(Graphics g, float dt) {
        g.setColor(0);
        g.fillRect(0, 0, 320, 240);
        super.draw(g, dt);
        if (GameMidlet.exitAllowed) {
            g.setFont(font);
            g.setColor(0xFFFFFF);
            moreGamesWidth = font.stringWidth(GameMidlet.stringTable[73]);
            // The top of the text sits one font height above the bottom edge, so the caption
            // touches the bottom of the 240-pixel screen.
            g.drawString(GameMidlet.stringTable[73], 2, 240 - font.getHeight(), Graphics.TOP | Graphics.LEFT);
            exitWidth = font.stringWidth(GameMidlet.stringTable[50]);
            g.drawString(GameMidlet.stringTable[50], 320 - exitWidth - 2, 240 - font.getHeight(), Graphics.TOP | Graphics.LEFT);
        }
        elapsed += dt;
        // elapsed only grows, so after the limit resetFlags runs again on every later frame.
        if (elapsed > timeLimit) {
            resetFlags();
        }
    }

    public final void onPointerOutside(PointerEvent evt) {
        try {
            PointF pt = new PointF(evt.x, evt.y);
            hitButton = null;
            // The normalised point is computed but not used below. The branch depends only on
            // FrameTimer.pressedKeys.
            pt.x /= game.getWidth();
            pt.y /= game.getHeight();
            activeButton = null;
            if (!GameMidlet.exitAllowed) {
                return;
            }
            // The key values are compared exactly; any other value does nothing.
            switch (FrameTimer.pressedKeys) {
                case 2097152:
                    GameView.exitRequested = true;
                    break;
                case 4194304:
                    resetFlags();
                    break;
                default:
                    break;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public final void onPointerDragged(PointerEvent evt) {
    }

    public final void onPointerPressed(PointerEvent evt) {
        super.onPointerPressed(evt);
        handleTap(evt);
    }

    public final void handleTap(PointerEvent evt) {
        // Each zone spans its caption's width, and its height is the font height plus 10 pixels
        // from the bottom. A 20-pixel font gives y of 210 or more.
        if (evt.x <= moreGamesWidth && evt.y >= 240 - font.getHeight() - 10) {
            GameView.exitRequested = true;
            return;
        }
        // The right zone spans the Exit caption's width.
        if (evt.x >= 320 - exitWidth && evt.y >= 240 - font.getHeight() - 10) {
            resetFlags();
        }
    }
    private float elapsed = 0;
    private static float timeLimit = 3.0f;
}
