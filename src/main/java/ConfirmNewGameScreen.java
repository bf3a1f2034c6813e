import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * Confirm new game, asked by new or resume while a level is kept: Yes drops the kept level and
 * opens the map selection; No, the left soft key or clear returns to new or resume. Up/down or
 * left/right move between Yes and No, fire or the right soft key chooses.
 */
final class ConfirmNewGameScreen extends BaseScreen
{
    private Button yesButton;
    private Button noButton;
    // 0 Yes, 1 No.
    private int selected = 1;
    private Font font = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_MEDIUM);
    private Vector lines = null;

    public final void init(String fileName, Layout parent, Constants m_manager, String screenName)
    {
        super.init(fileName, parent, m_manager, screenName);
        for (int i = 0; i < buttons.size(); i++)
        {
            Button button = (Button) buttons.elementAt(i);
            if (button.name.compareTo("Yes") == 0)
                yesButton = button;
            else if (button.name.compareTo("No") == 0)
                noButton = button;
        }
        lines = GameMidlet.wrapText(GameMidlet.stringTable[8], font, 280);
    }

    private void choose(int item)
    {
        if (item == 0)
        {
            game.assets = null;
            manager.switchScreen(Constants.mapSelectionScreenId);
        }
        else
            manager.switchScreen(Constants.newOrResumeScreenId);
    }

    public final void onButtonTap(Button button, PointerEvent e)
    {
        if (button != null)
            choose(button == yesButton ? 0 : 1);
    }

    public final void onPointerOutside(PointerEvent e)
    {
        int keys = FrameTimer.pressedKeys;
        if (keys == 1048576 || keys == 4194304)
            choose(selected);
        else if (keys == 2097152 || keys == 32768)
            choose(1);
        else if (keys == 65536 || keys == 131072 || keys == 262144 || keys == 524288)
            selected = 1 - selected;
    }

    // After a touch press: the pressed button becomes the selection.
    public final void onDeactivated()
    {
        if (yesButton.toggled)
            selected = 0;
        if (noButton.toggled)
            selected = 1;
    }

    public final void update(float dt)
    {
        super.update(dt);
        yesButton.toggled = selected == 0;
        noButton.toggled = selected == 1;
    }

    public final void draw(Graphics g, float dt)
    {
        super.draw(g, dt);
        g.setFont(font);
        g.setColor(255, 255, 26);
        for (int i = 0; i < lines.size(); i++)
            g.drawString((String) lines.elementAt(i), 160, 50 + i * font.getHeight(), Graphics.TOP | Graphics.HCENTER);
        g.drawImage(game.backgroundImage, game.leftSoftKey.x, game.leftSoftKey.y, Graphics.HCENTER | Graphics.VCENTER);
        g.drawImage(game.overlayImage, game.rightSoftKey.x, game.rightSoftKey.y, Graphics.HCENTER | Graphics.VCENTER);
    }
}
