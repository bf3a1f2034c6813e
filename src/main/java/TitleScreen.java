/*
 * Runs the title menu. The constructor marks the shared stats profile as started and asks it for
 * track 0 with a fade. layoutButtons loads each button's image for the current language and places
 * the buttons, then updateSelection moves overlay 0, the selection highlight, onto the button
 * whose name matches selectedButton. Key input arrives through onPointerOutside, which either
 * moves the selection or presses the button under the highlight, recording it in hitButton and
 * activeButton. onPointerReleasedOutside then reads that pair to fire onButtonTap, which picks the
 * next screen by the button's selector string.
 */
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class TitleScreen extends BaseScreen
{
    /**
     * Also the top value of selectedButton: it runs 0..3 inclusive, matching the four names in
     * updateSelection.
     */
    private static int menuSize = 3;
    private int selectedButton = 0;
    private static int maxSelection = menuSize;

    // Constructor
    public TitleScreen()
    {
        Engine.profile.started = true;
        Engine.profile.pendingFade = 1;
        // These fields only record the request on the shared profile; playback itself is started
        // elsewhere.
        Engine.profile.requestedTrack = 0;
    }

    // Loads the button images and spreads the buttons along the bottom of the screen
    public final void layoutButtons()
    {
        int totalWidth = 0;
        int height = 0;
        for (int i = 0; i < super.buttons.size(); ++i)
        {
            Button button = (Button) super.buttons.elementAt(i);
            try
            {
                button.image = Image.createImage("/UserInterface/title_screen_b0" + (i + 1) + "_l" + GameMidlet.languageIndex + ".png");
                int buttonWidth = button.image.getWidth();
                totalWidth += buttonWidth;
                if(button.image.getHeight() > height)
                    height = button.image.getHeight();
            }
            catch (Exception e)
            {
                System.out.println("Can't load button " + i + ". " + e);
            }
        }
        // All leftover width is split into five equal gaps. With four 60-pixel buttons, totalWidth
        // is 240, gap is 80 and gapSize is 16, so the last button ends at x 304 and leaves one
        // 16-pixel gap on the right.
        int gap = 320 - totalWidth;
        float gapSize = gap / 5.0f;
        float currentX = 0;
        for (int i = 0; i < super.buttons.size(); ++i)
        {
            Button button = (Button) super.buttons.elementAt(i);
            // A button whose image failed to load keeps its place from the layout.
            if (button.image == null)
                continue;
            // Moves to this button's centre, one gap plus half its width past the previous right
            // edge; in the four-button example the first centre is at 16 + 30 = 46.
            currentX += (gapSize + (button.image.getWidth() >> 1));
            // Positions are stored as fractions of a 320 by 240 screen, so 46 becomes about 0.144.
            button.x = button.centerX = currentX / 320.0f;
            // Buttons sit along the bottom edge, raised by 2 pixels
            button.y = button.centerY =  (240 - (height >> 1) - 2) / 240.0f;
            // Advances to this button's right edge so the next centre starts from there.
            currentX += (button.image.getWidth() >> 1);
        }
        updateSelection();
    }

    /**
     * Maps the numeric selection to a button name, moves overlay 0 onto the first button with that
     * name, and loads that button's highlight image. If no button has the name, the highlight
     * stays where it was.
     */
    private void updateSelection()
    {
        String selectionName;
        switch (selectedButton)
        {
            case(0):
                selectionName = "Play";
                break;
            case(1):
                selectionName = "Scores";
                break;
            case(2):
                selectionName = "Options";
                break;
            case(3):
                selectionName = "Exit";
                break;
            default:
                selectionName = "Play";
                break;
        }


        ImageWidget selectionImage = (ImageWidget) super.overlays.elementAt(0);
        for (int i = 0; i < super.buttons.size(); ++i)
        {
            Button button = (Button) super.buttons.elementAt(i);

            if (button.name.compareTo(selectionName) == 0)
            {
                selectionImage.centerX = button.centerX;
                selectionImage.centerY = button.centerY;
                try
                {
                    // The file number comes from the button's position in the list, not from
                    // selectedButton, so highlight images follow list order.
                    selectionImage.image = Image.createImage("/UserInterface/title_screen_b0" + (i + 1) + "_l" + GameMidlet.languageIndex + "_selection.png");
                }
                catch (Exception e)
                {
                    System.out.println("Can't load button selection" + i + ". " + e);
                }
                break;
            }
        }
    }

    private void openConfirmExit()
    {
        try
        {
            PageSelectScreen confirmExitScreen = (PageSelectScreen) manager.switchScreen(Constants.confirmExitScreenId);
            if (confirmExitScreen != null)
            {
                confirmExitScreen.onActivated();
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    private void openPlay()
    {
        try
        {
            TitleMenuScreen menu = (TitleMenuScreen) manager.switchScreen(Constants.newOrResumeScreenId);
            if (menu != null)
            {
                menu.onActivated();
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    private void openOptions()
    {
        try
        {
            manager.switchScreen(Constants.inGameOptionsScreenId);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    private void openScores()
    {
        try
        {
            // Clears the chosen slot and level to -1 before the scores screen opens.
            Engine.selectedSlot = -1;
            Engine.selectedLevel = -1;
            LevelSelectScreen selectScreen = (LevelSelectScreen) manager.switchScreen(Constants.scoresScreenId);
            selectScreen.onActivated();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    // BaseScreen methods
    public final void onActivated()
    {
        super.manager.activate();
    }

    /**
     * Each selector is tested separately, so a button whose selector matches one of these strings
     * opens exactly that screen; any other selector does nothing.
     */
    public final void onButtonTap(Button button,
                                  PointerEvent e)
    {
        if (button != null)
        {
            String selector = button.releaseSelector;
            if (selector.compareTo("onButtonReleasePlay:withTouches:withEvent:") == 0)
            {
                openPlay();
            }
            if (selector.compareTo("onButtonReleaseOptions:withTouches:withEvent:") == 0)
            {
                openOptions();
            }
            if (selector.compareTo("onButtonReleaseScores:withTouches:withEvent:") == 0)
            {
                openScores();
            }
            if (selector.compareTo("onButtonReleaseHelp:withTouches:withEvent:") == 0)
            {
                openConfirmExit();
            }
        }
    }

    /**
     * Same dispatch as onButtonTap, but it reads exitSelector; a Resume selector here opens the
     * options screen.
     */
    public final void onButtonUp(Button button, PointerEvent e)
    {
        if (button != null)
        {
            String selector = button.exitSelector;
            if (selector.compareTo("onButtonReleasePlay:withTouches:withEvent:") == 0)
            {
                openPlay();
            }
            if (selector.compareTo("onButtonReleaseResume:withTouches:withEvent:") == 0)
            {
                openOptions();
            }
            if (selector.compareTo("onButtonReleaseScores:withTouches:withEvent:") == 0)
            {
                openScores();
            }
            if (selector.compareTo("onButtonReleaseHelp:withTouches:withEvent:") == 0)
            {
                openConfirmExit();
            }
        }
    }

    /**
     * Handles the key pressed this frame. The hit test uses the centre of the selection overlay
     * rather than the pointer, so the button under the highlight is the one pressed.
     */
    public final void onPointerOutside(PointerEvent e)
    {
        if (super.overlays.isEmpty())
            return;

        try
        {
            PointF location = new PointF(e.x, e.y);

            // Remove the pressed property from the previously pressed button
            hitButton = null;

            // Scale location to fit standard scale
            location.x /= super.game.getWidth();
            location.y /= super.game.getHeight();

            activeButton = null;

            float touchX, touchY;
            ImageWidget overlay;
            overlay = (ImageWidget) super.overlays.elementAt(0);
            touchX = overlay.centerX;
            touchY = overlay.centerY;

            // This value presses the highlighted button. The next two values move the selection
            // forward and back.
            if (FrameTimer.pressedKeys == 1048576)
            {
                for (int i = 0; i < super.buttons.size(); ++i)
                {
                    // A hidden or already pressed button under the highlight ends the search, so
                    // no button behind it is pressed.
                    Button b = (Button) super.buttons.elementAt(i);
                    // Bail early on buttons that don't intersect the hit test
                    if (touchX < b.x - b.hitHalfWidth || touchX > b.x + b.hitHalfWidth
                            || touchY < b.y - b.hitHalfHeight || touchY > b.y + b.hitHalfHeight)
                        continue;

                    // Stop immediately if control is disabled or invisible
                    if (b.hidden || b.pressed)
                        break;

                    // Set this button as the one being interacted with
                    hitButton = b;
                    // Both are read by onPointerReleasedOutside: hitButton must match on release,
                    // and activeButton is the one passed to onButtonTap.
                    activeButton = b;

                    // Fire any instant selectors (keydown, panbegin+instant, etc.)
                    if (b.pressSelector != null)
                        onButtonDown(b, e);

                    // Set this button to the pressed state
                    b.state = ButtonState.PRESSED;
                    break;
                }
            }
            else if (FrameTimer.pressedKeys == 524288)
            {
                // Wraps past maxSelection: from 3 the selection goes to 0, and from 0 backwards it
                // goes to 3.
                ++selectedButton;
                if (selectedButton > maxSelection)
                    selectedButton = 0;
                updateSelection();
            }
            else if (FrameTimer.pressedKeys == 262144)
            {
                --selectedButton;
                if (selectedButton < 0)
                    selectedButton = maxSelection;
                updateSelection();
            }
        }
        catch (Exception exception)
        {
            exception.printStackTrace();
        }
    }

    /**
     * Remembers the first button left in the pressed state as the selection, so the highlight
     * returns to it.
     */
    public final void onDeactivated()
    {
        for (int i = 0; i < super.buttons.size(); i++)
        {
            Button button = (Button) super.buttons.elementAt(i);
            if (button.state == ButtonState.PRESSED)
            {
                selectedButton = i;
                break;
            }
        }
        updateSelection();
    }

    /**
     * Completes a press started in onPointerOutside. The same highlight-centre hit test finds the
     * button, and a tap fires only if it is hitButton and has a release selector. Other
     * overlapping buttons are reset to normal, and activeButton is always cleared.
     */
    public final void onPointerReleasedOutside(PointerEvent e)
    {
        if (super.overlays.isEmpty())
            return;

        try
        {

            // Pass this event to what we think is the active button, and release all buttons
            ImageWidget overlay;
            overlay = (ImageWidget) super.overlays.elementAt(0);
            float touchX = overlay.centerX;
            float touchY = overlay.centerY;

            if (FrameTimer.releasedKeys == 1048576)
            {
                for (int i = 0; i < super.buttons.size(); ++i)
                {
                    Button b = (Button) super.buttons.elementAt(i);
                    // Bail early on buttons that don't intersect the hit test
                    if (touchX < b.x - b.hitHalfWidth || touchX > b.x + b.hitHalfWidth
                            || touchY < b.y - b.hitHalfHeight || touchY > b.y + b.hitHalfHeight)
                        continue;

                    // Skip controls that are disabled or invisible
                    if (b.hidden || b.pressed)
                        continue;

                    if (b.releaseSelector != null && b == hitButton)
                    {
                        // onButtonTap gets activeButton, which onPointerOutside set together with
                        // hitButton.
                        onButtonTap(activeButton, e);
                        b.state = ButtonState.NORMAL;
                        break;
                    }

                    b.state = ButtonState.NORMAL;
                }
            }
            activeButton = null;

        }
        catch (Exception e2)
        {
            e2.printStackTrace();
        }
    }

    public final void draw(Graphics g, float alpha)
    {
        if (super.screenType != ScreenMode.OVERLAY &&
                super.background != null)
        {
            // Fill the bottom of the screen with background colour
            g.setGrayScale(255);
            // Fills the area below a short background in a flat colour, starting one pixel above
            // its lower edge. A 200-pixel background gives fillRect(0, 199, 320, 42).
            if(background.getHeight() < 240)
            {
                g.setColor(0x495445);
                g.fillRect(0, background.getHeight() - 1, 320, 240 - background.getHeight() + 2);
            }

            // Drawn after the fill so the image covers the overlap row.
            g.drawImage(super.background, 0, 0, 0);
        }

        super.drawButtons(g, alpha);
        super.drawOverlays(g);

        if (GameMidlet.demoMode)
        {
            g.setFont(Font.getFont(Font.FACE_PROPORTIONAL,
                    Font.STYLE_BOLD,
                    Font.SIZE_MEDIUM));
            g.setColor(0x000000);
            // Drawn twice, first black one pixel down and right and then white, for a shadowed
            // top-right label.
            g.drawString(GameMidlet.stringTable[81],
                    318, 2, Graphics.TOP | Graphics.RIGHT);
            g.setColor(0xffffff);
            g.drawString(GameMidlet.stringTable[81],
                    317, 1, Graphics.TOP | Graphics.RIGHT);
        }

        // DEBUG: Print available memory to screen
        if (Engine.showHeap)
        {
            g.setColor(0xffffff);
            // Samples free memory at most once per heapSampleInterval, 1000 ms, so the number on
            // screen changes no more than once a second.
            if (System.currentTimeMillis() - lastHeapSample > heapSampleInterval)
            {
                lastHeapSample = System.currentTimeMillis();
                freeHeap = Runtime.getRuntime().freeMemory();
            }
            g.drawString("Available Heap: " + freeHeap, 0, 50, 0);
        }
    }

    public final void update(float dt)
    {
        super.update(dt);
    }

    private long freeHeap = 0L;
    private long lastHeapSample = 0L;
    private static long heapSampleInterval = 1000L;
}
