import javax.microedition.lcdui.Graphics;

final class TextScreen extends BaseScreen {

    private ScrollableText panel;

    private String title = GameMidlet.stringTable[3];
    
    public final void enter() {
        panel = new ScrollableText(Engine.gameTitle + "|" + GameMidlet.stringTable[5] + " " + Engine.gameVersion + GameMidlet.stringTable[4],
                                   20 + 36, 20 + 32,
                                   Engine.menuWidth, 136, 8, 193, this);
    }

    public final void paint(Graphics canvas, float deltaTime) {
        super.paint(canvas, deltaTime);

        
        if (panel != null) {
            panel.paint(canvas);
          
            
        }
        
        if (display.backgroundImage != null) {
            canvas.drawImage(display.backgroundImage, display.backgroundPos.x,
                             display.backgroundPos.y,
                             Graphics.VCENTER | Graphics.HCENTER);
        }
        
        Assets.font.drawText(canvas, title, 320 - Assets.font.textWidth(title) >> 1, 20);
        


    }

    public final void onKey(PointerEvent pointer) {
        if (panel == null)
            return;

        if (FrameTimer.keyState == 65536) {
            panel.scrollUp();
            return;
        } else if (FrameTimer.keyState == 131072) {
            panel.scrollDown();
        }
    }

    public final void onPress(PointerEvent pointer) {
        if (panel == null)
            return;
    }

    public final void onRelease(PointerEvent pointer) {
        if (FrameTimer.buttonState == 2097152 || FrameTimer.buttonState == 32768) {
        	screenManager.getScreen(Constants.MAIN_MENU);
        }
    }
}
