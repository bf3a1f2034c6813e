import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * A column of text buttons under a title and an optional question: the options menu, the
 * language screen, new or resume and the confirm screens. Up or left and down or right move the highlight, fire or the right soft key chooses the
 * highlighted button, a tap chooses the button tapped, the left soft key or clear goes back.
 * Fire, the soft keys and clear act on release, and only when this screen saw the press, so the
 * key that opened the screen does nothing here.
 */
class ListScreen extends BaseScreen
{
    String title = "";
    // The buttons shown, top to bottom, and the index of the highlighted one.
    Vector shown = new Vector();
    int selected = 0;
    private int pressedKey = 0;
    // The question of a confirm screen, wrapped into lines; null for none.
    private Vector question = null;
    private static Font questionFont = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_MEDIUM);

    void ask(String text)
    {
        // 280 pixels leaves a 20-pixel margin each side of the 320-pixel screen, where the lines
        // are centred at 160.
        question = GameMidlet.wrapText(text, questionFont, 280);
    }

    /**
     * Spreads the buttons that are not hidden evenly in a column below the title.
     */
    void arrange()
    {
        shown.removeAllElements();
        for (int i = 0; i < buttons.size(); i++)
        {
            Button b = (Button) buttons.elementAt(i);
            if (!b.hidden)
                shown.addElement(b);
        }
        // Max keeps an empty list from dividing by zero. Three buttons: step min(0.125, 0.233) =
        // 0.125.
        float step = Math.min(0.125f, 0.7f / Math.max(shown.size(), 1));
        // Centres the column on 0.56; three buttons sit at 0.435, 0.56 and 0.685.
        float top = 0.56f - step * (shown.size() - 1) / 2;
        for (int i = 0; i < shown.size(); i++)
        {
            Button b = (Button) shown.elementAt(i);
            b.y = b.centerY = top + step * i;
            if (b.label != null)
            {
                b.label.colorR = 255;
                b.label.colorG = 255;
                b.label.colorB = 26;
            }
        }
    }

    void choose(Button button)
    {
    }

    void back()
    {
    }

    public void onButtonTap(Button button, PointerEvent e)
    {
        if (button != null)
            choose(button);
    }

    public void onPointerOutside(PointerEvent e)
    {
        // Stored even when the list is empty, so the release test below still matches the press.
        pressedKey = FrameTimer.pressedKeys;
        if (shown.size() == 0)
            return;
        if (pressedKey == 65536 || pressedKey == 262144)
            selected = (selected + shown.size() - 1) % shown.size();
        else if (pressedKey == 131072 || pressedKey == 524288)
            selected = (selected + 1) % shown.size();
    }

    public void onPointerReleasedOutside(PointerEvent e)
    {
        int key = FrameTimer.releasedKeys;
        // A release whose press this screen did not see, such as the key that opened it, is
        // ignored.
        if (key != pressedKey)
            return;
        // Cleared so that a second release of the same key does nothing.
        pressedKey = 0;
        if ((key == 1048576 || key == 4194304) && shown.size() > 0)
            choose((Button) shown.elementAt(selected));
        else if (key == 2097152 || key == 32768)
            back();
    }

    /**
     * After a touch the button pressed becomes the highlighted one.
     */
    public void onDeactivated()
    {
        for (int i = 0; i < shown.size(); i++)
        {
            if (((Button) shown.elementAt(i)).toggled)
                selected = i;
        }
    }

    public void update(float dt)
    {
        super.update(dt);
        for (int i = 0; i < shown.size(); i++)
            ((Button) shown.elementAt(i)).toggled = (i == selected);
    }

    public void draw(Graphics g, float dt)
    {
        super.draw(g, dt);
        g.setColor(0xffffff);
        // Shifting right by 1 halves the free width, centring the title.
        Assets.textFont.drawText(g, title, (320 - Assets.textFont.textWidth(title)) >> 1, 20);
        if (question != null)
        {
            g.setFont(questionFont);
            g.setColor(255, 255, 26);
            for (int i = 0; i < question.size(); i++)
                g.drawString((String) question.elementAt(i), 160, 50 + i * questionFont.getHeight(), Graphics.TOP | Graphics.HCENTER);
        }
        g.drawImage(game.backgroundImage, game.leftSoftKey.x, game.leftSoftKey.y, Graphics.VCENTER | Graphics.HCENTER);
        g.drawImage(game.overlayImage, game.rightSoftKey.x, game.rightSoftKey.y, Graphics.VCENTER | Graphics.HCENTER);
    }
}
