import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

final class InfoScreen extends BaseScreen {

    private Font font;

    public InfoScreen() {
        super();
    }

    public final void load(String backgroundFileName, Layout viewport,
                            Constants constants, String fontName) {
        super.load(backgroundFileName, viewport, constants, fontName);
        
        font = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_LARGE);

    }

    public final void exit() {
    	Assets.release();
    }

    public final void enter() {
    	super.enter();
    }

    public final void paint(Graphics canvas, float deltaTime) {
        super.paint(canvas, deltaTime);
        canvas.setFont(font);
        canvas.setColor(0xff, 0xff, 0x1a);
        int yOffset = 240 - (font.getHeight() * 3);
        yOffset = yOffset >> 1;
        canvas.drawString(GameMidlet.stringTable[38], 160, yOffset, Graphics.TOP|Graphics.HCENTER);
        yOffset += font.getHeight();
        canvas.drawString(GameMidlet.stringTable[39], 160, yOffset, Graphics.TOP|Graphics.HCENTER);
        yOffset += font.getHeight();
        if(GameMidlet.stringTable[40] != null && GameMidlet.stringTable[40].length() > 0)
        	canvas.drawString(GameMidlet.stringTable[40], 160, yOffset, Graphics.TOP|Graphics.HCENTER);
        
        canvas.drawImage(display.overlayImage, display.overlayPos.x,
        		display.overlayPos.y, Graphics.VCENTER|Graphics.HCENTER);

       
    }

    public final void onKey(PointerEvent pointer) {
        try {
            PointF point = new PointF(pointer.x, pointer.y);
            touchedPoint = null;

                point.x /= display.getWidth();
                point.y /= display.getHeight();

           if (FrameTimer.keyState == 1048576
                    || FrameTimer.keyState == 4194304) {
                touchedButton = null;
                LevelSelectScreen screen = (LevelSelectScreen)screenManager.getScreen(Constants.LEVEL_SELECT);
                screen.enter();
            } 
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }

}
