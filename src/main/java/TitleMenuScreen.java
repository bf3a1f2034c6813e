import javax.microedition.lcdui.Graphics;

/**
 * New or resume, opened by the title's Play: Resume (shown only while a level is kept) returns to
 * that level; New Game asks confirm new game when a level is kept, else opens the map selection.
 * Up/down or left/right move the selection, fire or the right soft key chooses, the left soft key
 * or clear goes back to the title.
 */
final class TitleMenuScreen extends BaseScreen
{
    private Button resumeButton;
    private Button newGameButton;
    // 0 Resume, 1 New Game.
    private int selected = 1;

    public final void init(String fileName, Layout parent, Constants m_manager, String screenName)
    {
        super.init(fileName, parent, m_manager, screenName);
        for (int i = 0; i < buttons.size(); i++)
        {
            Button button = (Button) buttons.elementAt(i);
            if (button.name.compareTo("Resume") == 0)
                resumeButton = button;
            else if (button.name.compareTo("NewGame") == 0)
                newGameButton = button;
        }
    }

    public final void onActivated()
    {
        resumeButton.hidden = game.assets == null;
        selected = resumeButton.hidden ? 1 : 0;
    }

    private void choose(int item)
    {
        if (item == 0)
            game.showLevel();
        else if (game.assets != null)
            manager.switchScreen(Constants.confirmNewGameScreenId);
        else
            manager.switchScreen(Constants.mapSelectionScreenId);
    }

    public final void onButtonTap(Button button, PointerEvent e)
    {
        if (button != null)
            choose(button == resumeButton ? 0 : 1);
    }

    public final void onPointerOutside(PointerEvent e)
    {
        int keys = FrameTimer.pressedKeys;
        if (keys == 1048576 || keys == 4194304)
            choose(selected);
        else if (keys == 2097152 || keys == 32768)
            manager.switchScreen(Constants.titleScreenId);
        else if ((keys == 65536 || keys == 131072 || keys == 262144 || keys == 524288) && !resumeButton.hidden)
            selected = 1 - selected;
    }

    // After a touch press: the pressed button becomes the selection.
    public final void onDeactivated()
    {
        if (resumeButton.toggled)
            selected = 0;
        if (newGameButton.toggled)
            selected = 1;
    }

    public final void update(float dt)
    {
        super.update(dt);
        resumeButton.toggled = selected == 0;
        newGameButton.toggled = selected == 1;
    }

    public final void draw(Graphics g, float dt)
    {
        super.draw(g, dt);
        g.drawImage(game.backgroundImage, game.leftSoftKey.x, game.leftSoftKey.y, Graphics.HCENTER | Graphics.VCENTER);
        g.drawImage(game.overlayImage, game.rightSoftKey.x, game.rightSoftKey.y, Graphics.HCENTER | Graphics.VCENTER);
    }
}
