/*
 * Runs a two-step choice of map and then mode. init finds the map and mode buttons by name, and
 * showStep shows one group while hiding the other. On the map step choose moves on to the modes;
 * on the mode step it sets manager.mode and game.nextLevel and opens the loading screen. Key
 * presses move map or mode with wraparound, update marks the matching button toggled each frame,
 * and onDeactivated copies a touched button's toggle back. choosingMode is the state that all of
 * these share.
 */
import javax.microedition.lcdui.Graphics;

/**
 * Map selection: first one of the three maps, then Classic or Extended. The choice sets the mode
 * and the level to load (Assets.mapId, with "_extended" for Extended) and opens the loading
 * screen. Up/down or left/right move the selection, fire or the right soft key chooses, a tap
 * chooses the button; the left soft key or clear goes back from the modes to the maps and from
 * the maps to new or resume.
 */
final class MapSelectionScreen extends BaseScreen
{
    private static String[] MAP_NAMES = {"Grasslands", "Crossroads", "Drylands"};
    private static String[] MODE_NAMES = {"Classic", "Extended"};

    private Button[] mapButtons = new Button[3];
    private Button[] modeButtons = new Button[2];
    private boolean choosingMode = false;
    private int map = 0;
    // 0 Classic, 1 Extended.
    private int mode = 0;

    public final void init(String fileName, Layout parent, Constants m_manager, String screenName)
    {
        super.init(fileName, parent, m_manager, screenName);
        // Every button is compared against both name lists. showStep, update and onDeactivated
        // index every slot, so the layout has to contain all five names.
        for (int i = 0; i < buttons.size(); i++)
        {
            Button button = (Button) buttons.elementAt(i);
            for (int j = 0; j < MAP_NAMES.length; j++)
            {
                if (button.name.compareTo(MAP_NAMES[j]) == 0)
                    mapButtons[j] = button;
            }
            for (int j = 0; j < MODE_NAMES.length; j++)
            {
                if (button.name.compareTo(MODE_NAMES[j]) == 0)
                    modeButtons[j] = button;
            }
        }
        // The screen always starts on the map step.
        showStep(false);
    }

    private void showStep(boolean modes)
    {
        choosingMode = modes;
        for (int i = 0; i < mapButtons.length; i++)
            mapButtons[i].hidden = modes;
        for (int i = 0; i < modeButtons.length; i++)
            modeButtons[i].hidden = !modes;
    }

    private void choose()
    {
        if (!choosingMode)
        {
            showStep(true);
            return;
        }
        manager.mode = mode == 0 ? Constants.MODE_CLASSIC : Constants.MODE_EXTENDED;
        // Extended adds "_extended" to the map id, while Classic uses the id alone. For example,
        // map 1 in Extended becomes Assets.mapId(1) + "_extended".
        game.nextLevel = Assets.mapId(map) + (mode == 0 ? "" : "_extended");
        manager.switchScreen(Constants.loadingScreenId);
    }

    public final void onButtonTap(Button button, PointerEvent e)
    {
        for (int i = 0; i < mapButtons.length; i++)
        {
            // A map tap sets the map and switches to the modes. The mode loop that follows cannot
            // match a map button, so one tap never moves through both steps.
            if (button == mapButtons[i])
            {
                map = i;
                choose();
            }
        }
        for (int i = 0; i < modeButtons.length; i++)
        {
            if (button == modeButtons[i])
            {
                mode = i;
                choose();
            }
        }
    }

    public final void onPointerOutside(PointerEvent e)
    {
        int keys = FrameTimer.pressedKeys;
        int step = 0;
        // Keys act on press here, unlike ListScreen, which waits for the release. Fire goes
        // forward a step and clear goes back a step.
        if (keys == 1048576 || keys == 4194304)
            choose();
        else if (keys == 2097152 || keys == 32768)
        {
            if (choosingMode)
                showStep(false);
            else
                manager.switchScreen(Constants.newOrResumeScreenId);
        }
        else if (keys == 65536 || keys == 262144)
            step = -1;
        else if (keys == 131072 || keys == 524288)
            step = 1;
        if (step != 0)
        {
            // Adding the length keeps the operand of % from going negative. For example, mode 0
            // with step -1 gives (0 - 1 + 2) % 2 = 1.
            if (choosingMode)
                mode = (mode + step + modeButtons.length) % modeButtons.length;
            else
                map = (map + step + mapButtons.length) % mapButtons.length;
        }
    }

    // After a touch press: the pressed button becomes the selection.
    public final void onDeactivated()
    {
        for (int i = 0; i < mapButtons.length; i++)
        {
            if (mapButtons[i].toggled)
                map = i;
        }
        for (int i = 0; i < modeButtons.length; i++)
        {
            if (modeButtons[i].toggled)
                mode = i;
        }
    }

    public final void update(float dt)
    {
        super.update(dt);
        for (int i = 0; i < mapButtons.length; i++)
            mapButtons[i].toggled = i == map;
        for (int i = 0; i < modeButtons.length; i++)
            modeButtons[i].toggled = i == mode;
    }

    public final void draw(Graphics g, float dt)
    {
        super.draw(g, dt);
        String title = GameMidlet.stringTable[choosingMode ? 7 : 6];
        g.setColor(255, 255, 26);
        // The shift binds looser than the minus, so this is (320 - width) >> 1, which centres the
        // title.
        Assets.titleFont.drawText(g, title, 320 - Assets.titleFont.textWidth(title) >> 1, 12);
        g.drawImage(game.backgroundImage, game.leftSoftKey.x, game.leftSoftKey.y, Graphics.HCENTER | Graphics.VCENTER);
        g.drawImage(game.overlayImage, game.rightSoftKey.x, game.rightSoftKey.y, Graphics.HCENTER | Graphics.VCENTER);
    }
}
