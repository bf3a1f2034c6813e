/*
 * Shows a titled page of word-wrapped text whose behaviour depends on whether GameMidlet.helpUrl
 * is set. With it, the Forward button is shown, keys cycle pageIndex between 0 and 1, update keeps
 * the two buttons' toggled flags in step with the page, and Forward or page 0 calls requestExit.
 * Without it, Forward is hidden, only Back leaves, and the screen returns to the splash screen
 * once idle time passes IDLE_TIMEOUT. Leaving goes through exitTutorial, whose target depends on
 * fromGame.
 */
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

final class TutorialScreen extends BaseScreen
{
    private String title = GameMidlet.stringTable[81];
    private Button forwardButton;
    private Button backButton;
    private int pageIndex = 1;
    private Vector wrappedLines = null;
    private Font textFont = null;
    /**
     * Seconds accumulated from update's dt, used only when helpUrl is null.
     */
    private float idleTime = 0.0f;
    private static float IDLE_TIMEOUT = 10.0f;
    public boolean fromGame = false;
    private int scrollOffset = 0;
    private int firstPageIndex = 1;
    /**
     * Equals 2, so pageIndex wraps within 0 and 1.
     */
    private int pageCount = firstPageIndex + 1;

    // BaseScreen methods
    public final void onActivated()
    {
        // The font and wrapped text are built once, on the first activation. The body is string 82
        // followed by string 83 or 84, depending on helpUrl, wrapped to 310 pixels.
        if (textFont == null)
        {
            textFont = Font.getFont(Font.FACE_PROPORTIONAL,
                    Font.STYLE_PLAIN,
                    Font.SIZE_SMALL);
            if (GameMidlet.helpUrl != null)
            {
                wrappedLines = GameMidlet.wrapText((GameMidlet.stringTable[82] + GameMidlet.stringTable[83]), textFont, 310);
            }
            else
            {
                wrappedLines = GameMidlet.wrapText((GameMidlet.stringTable[82] + GameMidlet.stringTable[84]), textFont, 310);
            }
        }

        for (int i = 0; i < super.buttons.size(); ++i)
        {
            Button button = (Button) super.buttons.elementAt(i);
            if (button.name.compareTo("Forward") == 0)
            {
                forwardButton = button;
                if (GameMidlet.helpUrl != null)
                {
                    forwardButton.label.colorR = 255;
                    forwardButton.label.colorG = 255;
                    forwardButton.label.colorB = 26;
                    forwardButton.offsetY = -0.01f;
                }
                else
                {
                    button.hidden = true;
                }
            }
            else if (button.name.compareTo("Back") == 0)
            {
                backButton = button;
                if (!fromGame)
                {
                    // Only replaces the Back label when the tutorial was not opened from the game.
                    backButton.setLabel(GameMidlet.stringTable[21]);
                }
                backButton.label.colorR = 255;
                backButton.label.colorG = 255;
                backButton.label.colorB = 26;
                backButton.offsetY = -0.01f;
                if (GameMidlet.helpUrl == null)
                    pageIndex = 1;
            }
        }
        updateButtons();
    }

    /**
     * Page 1 marks Back as toggled; any other page marks Forward.
     */
    private void updateButtons()
    {
        switch (pageIndex)
        {
            case(1):
                if (backButton != null)
                    backButton.toggled = true;
                if (forwardButton != null)
                    forwardButton.toggled = false;
                break;
            default:
                if (backButton != null)
                    backButton.toggled = false;
                if (forwardButton != null)
                    forwardButton.toggled = true;
                break;
        }
    }

    // Private utility for exiting tutorial
    private void exitTutorial()
    {
        // Opened from the game, it returns to the splash screen; otherwise it opens the options
        // screen and activates it.
        if (fromGame)
            manager.switchScreen(Constants.splashScreenId);
        else
        {
            BaseScreen optionsScreen = manager.switchScreen(Constants.inGameOptionsScreenId);
            optionsScreen.onActivated();
        }

        // Clears both key fields after switching, so the next screen starts with no key recorded.
        FrameTimer.pressedKeys = 0;
        FrameTimer.releasedKeys = 0;
    }

    private static void requestExit()
    {
        if (GameMidlet.helpUrl != null)
        {
            GameView.exitRequested = true;
        }
    }

    public final void draw(Graphics g, float alpha)
    {
        super.draw(g, alpha);

        if (GameMidlet.helpUrl != null)
        {
            if (!fromGame)
                g.drawImage(game.backgroundImage, game.leftSoftKey.x, game.leftSoftKey.y, Graphics.HCENTER | Graphics.VCENTER);
            g.drawImage(game.overlayImage, game.rightSoftKey.x, game.rightSoftKey.y, Graphics.HCENTER | Graphics.VCENTER);
        }
        else
        {
            g.drawImage(game.overlayImage, game.rightSoftKey.x, game.rightSoftKey.y, Graphics.HCENTER | Graphics.VCENTER);
        }

        // Shift binds looser than minus, so this is (320 - width) >> 1. A 120-pixel title starts
        // at x 100.
        Assets.titleFont.drawText(g, title, 320 - Assets.titleFont.textWidth(title) >> 1, 1);

        g.setFont(textFont);
        g.setColor(255, 200, 36);
        int textX = 160;
        // The body starts below the title plus a six-pixel gap, and each line is centred on x 160,
        // one font height plus one pixel below the last.
        int textY = 1 + Assets.titleFont.getHeight() + 5;

        if (wrappedLines == null)
            return;

        for (int i = 0; i < wrappedLines.size(); ++i)
        {
            String line = (String) wrappedLines.elementAt(i);
            g.drawString(line, textX, textY, Graphics.HCENTER | Graphics.TOP);
            textY += textFont.getHeight() + 1;
        }
    }

    /**
     * Rebuilds pageIndex from the toggles. Back is checked last, so if both are toggled the page
     * becomes 1.
     */
    public final void onDeactivated()
    {
        if (GameMidlet.helpUrl == null)
            return;

        if (forwardButton != null && forwardButton.toggled == true)
        {
            pageIndex = 0;
        }
        if (backButton != null && backButton.toggled == true)
        {
            pageIndex = 1;
        }
    }

    /**
     * Events with a negative coordinate are ignored. With helpUrl, Forward calls requestExit and
     * any other button exits; without it, only Back exits.
     */
    public final void onButtonTap(Button button,
                                  PointerEvent e)
    {
        if (GameMidlet.helpUrl != null)
        {
            if (e.x > -1 && e.y > -1)
            {
                if (button == forwardButton)
                {
                    requestExit();
                    return;
                }
                else
                {
                    exitTutorial();
                }
            }
        }
        else if (e.x > -1 && e.y > -1)
        {
            if (button == backButton)
            {
                exitTutorial();
            }
        }
    }

    public final void onPointerOutside(PointerEvent e)
    {

        try
        {
            hitButton = null;
            activeButton = null;

            // The first key pair leaves the tutorial only in help mode when not opened from the
            // game. The second pair acts on the page: page 0 calls requestExit, any other
            // page exits.
            if (FrameTimer.pressedKeys == 2097152
                    || FrameTimer.pressedKeys == 32768)
            {
                if (GameMidlet.helpUrl == null)
                    return;
                if (!fromGame)
                    exitTutorial();
            }
            else if (FrameTimer.pressedKeys == 1048576
                    || FrameTimer.pressedKeys == 4194304)
            {
                if (pageIndex == 0)
                {
                    requestExit();
                }
                else
                {
                    exitTutorial();
                }
            }
            else if (FrameTimer.pressedKeys == 131072)
            {
                if (GameMidlet.helpUrl == null)
                    return;

                // From page 1 this wraps to 0, and from 0 going back it wraps to pageCount - 1,
                // which is 1.
                ++pageIndex;
                if (pageIndex >= pageCount)
                    pageIndex = 0;
                updateButtons();
            }
            else if (FrameTimer.pressedKeys == 65536)
            {
                if (GameMidlet.helpUrl != null)
                {
                    --pageIndex;
                    if (pageIndex < 0)
                        pageIndex = pageCount - 1;
                    updateButtons();
                }
            }
        }
        catch (Exception exception)
        {
            exception.printStackTrace();
        }
    }

    public final void onPointerReleasedOutside(PointerEvent e)
    {
    }

    public final void update(float dt)
    {
        if (GameMidlet.helpUrl == null)
        {
            // Once accumulated dt exceeds IDLE_TIMEOUT, 10, it switches to the splash screen.
            idleTime += dt;
            if (idleTime > IDLE_TIMEOUT)
                manager.switchScreen(Constants.splashScreenId);
        }
        else
        {
            // Keeps the toggles in step with pageIndex every frame: page 0 toggles Forward, and
            // page 1 toggles Back.
            if (forwardButton != null)
                forwardButton.toggled = pageIndex == 0;
            if (backButton != null)
                backButton.toggled = pageIndex == 1;
        }
    }

}
