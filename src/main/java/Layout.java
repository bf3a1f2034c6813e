import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The game: GameView creates it on the first splash frame, calls update() for the loading steps
 * and then draws it every frame. It owns the screen manager (display), the running level
 * (assets) and the images and soft-key positions that the screens share, and turns GameView's
 * input into PointerEvents for the screen manager. The screens draw their own soft-key icons.
 */
public final class Layout implements Screen
{
    private static final int WIDTH = 320;
    private static final int HEIGHT = 240;

    // Set by a language change that needs no return to another screen; GameView clears it.
    public static boolean loadSkipped = false;

    GameView view;
    // The screen manager.
    Constants display = null;
    // The level being played, or kept for Resume; null when there is none.
    Assets assets = null;
    // Name of the level that the loading screen loads next, such as "grasslands_extended".
    String nextLevel = null;
    // Layout data that a screen keeps while it is on; Constants drops it before some screens.
    Object customLayout = null;
    // Cleared by the exit screen when it ends.
    boolean active = true;

    Image defaultBackground, selectionTextImage;
    // Loading dialog and its two bar frames.
    Image splash, flashFrameA, flashFrameB;
    // Scroll arrows of ScrollableText.
    Image arrowUp, arrowDown;
    // Soft-key icons: backgroundImage for the left key (back), overlayImage for the right key
    // (choose); softKeyIcon gives the size of the touch area around the positions.
    Image backgroundImage, overlayImage, softKeyIcon;
    /**
     * Centres of the soft-key icons, which are drawn centred; 320 - 14 = 306 mirrors the left key.
     */
    PointerEvent leftSoftKey = new PointerEvent(14, 226);
    PointerEvent rightSoftKey = new PointerEvent(306, 226);

    /**
     * Grows on every call; calls after the second load nothing.
     */
    private int loadStep = 0;

    public Layout(GameView view)
    {
        this.view = view;
    }

    public final int getWidth()
    {
        return WIDTH;
    }

    public final int getHeight()
    {
        return HEIGHT;
    }

    /**
     * The loading steps, one a call while the splash logos show: the shared images, then the
     * level data, the settings and the screen manager. The splash ends after the last one.
     */
    public final void update()
    {
        loadStep++;
        if (loadStep == 1)
        {
            defaultBackground = loadImage("/UserInterface/Default.png");
            selectionTextImage = loadImage("/UserInterface/button_selection_text.png");
            splash = loadImage("/UserInterface/loading_dialog.png");
            flashFrameA = loadImage("/UserInterface/loading_bar.png");
            flashFrameB = loadImage("/UserInterface/loading_bar2.png");
            arrowUp = loadImage("/UserInterface/arrow_up.png");
            arrowDown = loadImage("/UserInterface/arrow_down.png");
            backgroundImage = loadImage("/UserInterface/softkey_back.png");
            overlayImage = loadImage("/UserInterface/softkey_ok.png");
            // The same image as the right icon, kept only for its size.
            softKeyIcon = overlayImage;
        }
        else if (loadStep == 2)
        {
            Assets.getTowerTypes();
            // 0 (unset) counts as sound off.
            Engine.soundEnabled = SaveStore.getSoundMode() == 1;
            GameStats.ready = true;
            display = new Constants(this);
            // Set last, so the splash ends only once the screen manager exists.
            SplashScreen.finished = true;
        }
    }

    /**
     * Shows the failure and returns null, so anything drawing these images must cope with null.
     */
    private static Image loadImage(String path)
    {
        try
        {
            return Image.createImage(path);
        }
        catch (Exception e)
        {
            GameMidlet.showMessage(path + ": " + e);
            return null;
        }
    }

    /**
     * One frame: the screen manager's update and render, with the frame time in seconds.
     */
    public final void draw(Graphics g, long ms)
    {
        if (display == null)
            return;
        // For example 50 ms gives 0.05.
        float dt = ms / 1000.0f;
        display.update(dt);
        // Resets the clip to the whole screen before the screens draw.
        g.setClip(0, 0, WIDTH, HEIGHT);
        display.render(g, dt);
    }

    /**
     * Puts the HUD of the mode being played over the running level and makes it the current
     * screen: after loading, and to resume a level.
     */
    final void showLevel()
    {
        display.showHud(display.mode.compareTo(Constants.MODE_CLASSIC) == 0 ? Constants.gameHudScreenId : Constants.gameHudExtendedScreenId);
        // The HUD is read from the overlay before promoteOverlay makes it the current screen.
        assets.view = (GameHudForm) display.getOverlay();
        display.promoteOverlay();
    }

    public final void onPointerPressed(int x, int y)
    {
        // Input before the second loading step, when the screen manager does not exist yet, is
        // dropped.
        if (display != null)
            display.onPointerPressed(new PointerEvent(x, y));
    }

    public final void onPointerReleased(int x, int y)
    {
        if (display != null)
            display.onPointerReleased(new PointerEvent(x, y));
    }

    public final void onPointerDragged(int x, int y)
    {
        if (display != null)
            display.onPointerDragged(new PointerEvent(x, y));
    }
}
