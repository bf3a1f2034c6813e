/*
 * Shows a title and a scrollable about text built from the game title, the version and
 * string-table entries. Two keys page the text, and releasing either of two other keys switches to
 * the title screen. The panel is rebuilt on each activation, and draw skips it until the first
 * one.
 */
import javax.microedition.lcdui.Graphics;

final class TextScreen extends BaseScreen {

    private ScrollableText panel;

    private String title = GameMidlet.stringTable[3];
    
    public final void onActivated() {
        panel = new ScrollableText(Engine.gameTitle + "|" + GameMidlet.stringTable[5] + " " + Engine.versionName + GameMidlet.stringTable[4],
                                   20 + 36, 20 + 32,
                                   Engine.helpTextWidth, 136, 8, 193, this);
    }

    public final void draw(Graphics canvas, float deltaTime) {
        super.draw(canvas, deltaTime);

        
        if (panel != null) {
            panel.paint(canvas);
          
            
        }
        
        // The image is drawn at the left soft key position only once it has been loaded.
        if (game.backgroundImage != null) {
            canvas.drawImage(game.backgroundImage, game.leftSoftKey.x,
                             game.leftSoftKey.y,
                             Graphics.VCENTER | Graphics.HCENTER);
        }
        
        // Shift binds more loosely than minus, so the title is centred at (320 - width) >> 1.
        Assets.font.drawText(canvas, title, 320 - Assets.font.textWidth(title) >> 1, 20);
        


    }

    public final void onPointerOutside(PointerEvent pointer) {
        if (panel == null)
            return;

        // Only these exact key masks page the text; other keys are ignored.
        if (FrameTimer.pressedKeys == 65536) {
            panel.scrollUp();
            return;
        } else if (FrameTimer.pressedKeys == 131072) {
            panel.scrollDown();
        }
    }

    public final void onPress(PointerEvent pointer) {
        if (panel == null)
            return;
    }

    public final void onPointerReleasedOutside(PointerEvent pointer) {
        // Acts on key release rather than press; onActivated of the new screen is not called from
        // here.
        if (FrameTimer.releasedKeys == 2097152 || FrameTimer.releasedKeys == 32768) {
        	manager.switchScreen(Constants.titleScreenId);
        }
    }
}
