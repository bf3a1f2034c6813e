/*
 * Draws up to three centred lines from the string table over the base screen, plus an image at the
 * right soft key position. It switches to the screen registered as the scores screen when one of
 * two exact key masks is pressed.
 */
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

final class InfoScreen extends BaseScreen {

    private Font font;

    public InfoScreen() {
        super();
    }

    public final void init(String backgroundFileName, Layout viewport,
                            Constants constants, String fontName) {
        super.init(backgroundFileName, viewport, constants, fontName);
        
        font = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_LARGE);

    }

    /**
     * Delegates to the static Assets.release and does not call the base class release.
     */
    public final void release() {
    	Assets.release();
    }

    public final void onActivated() {
    	super.onActivated();
    }

    public final void draw(Graphics canvas, float deltaTime) {
        super.draw(canvas, deltaTime);
        canvas.setFont(font);
        canvas.setColor(0xff, 0xff, 0x1a);
        // Centres a three-line block vertically in a 240-pixel height: with a 20-pixel font, (240
        // - 60) >> 1 puts the first line at y 90.
        int yOffset = 240 - (font.getHeight() * 3);
        yOffset = yOffset >> 1;
        canvas.drawString(GameMidlet.stringTable[38], 160, yOffset, Graphics.TOP|Graphics.HCENTER);
        yOffset += font.getHeight();
        canvas.drawString(GameMidlet.stringTable[39], 160, yOffset, Graphics.TOP|Graphics.HCENTER);
        yOffset += font.getHeight();
        // The third line is optional; a null or empty entry leaves its slot blank, but the block
        // is still placed as if three lines were shown.
        if(GameMidlet.stringTable[40] != null && GameMidlet.stringTable[40].length() > 0)
        	canvas.drawString(GameMidlet.stringTable[40], 160, yOffset, Graphics.TOP|Graphics.HCENTER);
        
        canvas.drawImage(game.overlayImage, game.rightSoftKey.x,
        		game.rightSoftKey.y, Graphics.VCENTER|Graphics.HCENTER);

       
    }

    public final void onPointerOutside(PointerEvent pointer) {
        try {
            PointF point = new PointF(pointer.x, pointer.y);
            hitButton = null;

                point.x /= game.getWidth();
                point.y /= game.getHeight();

           // Only these two exact pressed-key masks trigger the switch; a mask that combines them
           // with other keys compares unequal.
           if (FrameTimer.pressedKeys == 1048576
                    || FrameTimer.pressedKeys == 4194304) {
                activeButton = null;
                // The cast expects the screen under scoresScreenId to be a LevelSelectScreen; any
                // other type throws ClassCastException, which is caught and printed below.
                LevelSelectScreen screen = (LevelSelectScreen)manager.switchScreen(Constants.scoresScreenId);
                screen.onActivated();
            } 
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

}
