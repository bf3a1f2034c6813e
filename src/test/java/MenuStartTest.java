import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Image;

import org.junit.Test;

/**
 * A first run of the five-language build: bootstrap, the language screen, the title in the
 * chosen language, a change of language from the options menu, and the way out through confirm
 * exit and the exit screen.
 */
public class MenuStartTest
{
    /**
     * Reads the one pixel at the image's centre. That is enough to tell two renderings of a button
     * apart when their captions differ.
     */
    private static int pixel(Image image)
    {
        int[] rgb = new int[1];
        image.getRGB(rgb, 0, 1, image.getWidth() / 2, image.getHeight() / 2, 1, 1);
        return rgb[0];
    }

    /**
     * Waits up to 10 s for GameCanvas.transitionCounter to reach 0. Until then a screen asked for
     * may still be the one being left.
     */
    private static void waitTransition() throws Exception
    {
        Emulator.waitFor(new Emulator.Condition() { public boolean holds() { return GameCanvas.transitionCounter == 0; } }, 10000);
    }

    @Test
    public void firstRunChoosesLanguageThenTitleAndExit() throws Exception
    {
        Emulator.launch();
        // Bootstrap goes on to the language screen: five languages and nothing saved.
        Emulator.waitForScreen(LanguageScreen.class);
        assertFalse(SaveStore.hasSave());

        // Down to French, fire: the transition message runs, then the title comes in French.
        Emulator.key(Emulator.DOWN);
        Emulator.key(Emulator.FIRE);
        // Index 1 is the second language, one DOWN from the first.
        assertEquals(1, GameMidlet.languageIndex);
        waitTransition();
        TitleScreen title = (TitleScreen) Emulator.waitForScreen(TitleScreen.class);
        assertEquals("Options", GameMidlet.stringTable[2]);
        assertEquals("Oui", GameMidlet.stringTable[20]);
        assertEquals(1, SaveStore.load());
        Image french = ((Button) title.buttons.elementAt(0)).image;

        // Options (third button), then Language (fifth of the menu): tap English.
        Emulator.key(Emulator.RIGHT);
        Emulator.key(Emulator.RIGHT);
        Emulator.key(Emulator.FIRE);
        InGameOptionsScreen options = (InGameOptionsScreen) Emulator.waitForScreen(InGameOptionsMlScreen.class);
        assertEquals("Son", ((Button) options.shown.elementAt(0)).label.text);
        for (int i = 0; i < 4; i++)
            Emulator.key(Emulator.DOWN);
        Emulator.key(Emulator.SOFT_RIGHT);
        LanguageScreen language = (LanguageScreen) Emulator.waitForScreen(LanguageScreen.class);
        Button english = (Button) language.buttons.elementAt(0);
        // Button x and y are fractions of the screen, scaled here to 320 by 240. For example, x
        // 0.5 and y 0.25 give a tap at (160, 60).
        Emulator.tap((int) (english.x * 320), (int) (english.y * 240));
        waitTransition();
        options = (InGameOptionsScreen) Emulator.waitForScreen(InGameOptionsMlScreen.class);
        assertEquals(0, GameMidlet.languageIndex);
        assertEquals(0, SaveStore.load());
        assertEquals("Sound", ((Button) options.shown.elementAt(0)).label.text);

        // Back to the title: its button images are the English ones now.
        Emulator.key(Emulator.SOFT_LEFT);
        title = (TitleScreen) Emulator.waitForScreen(TitleScreen.class);
        // The French image was kept from before the change, so a different centre pixel shows the
        // title built new images instead of reusing the old ones.
        assertTrue(pixel(french) != pixel(((Button) title.buttons.elementAt(0)).image));

        // Exit (left from Play wraps to it) opens confirm exit; No returns to the title.
        Emulator.key(Emulator.LEFT);
        Emulator.key(Emulator.FIRE);
        Emulator.waitForScreen(PageSelectScreen.class);
        Emulator.key(Emulator.FIRE);
        Emulator.waitForScreen(TitleScreen.class);

        // Again (the new title highlights Play), and a tap on Yes: the exit screen, which ends
        // the game loop and the MIDlet.
        Emulator.key(Emulator.LEFT);
        Emulator.key(Emulator.FIRE);
        PageSelectScreen confirm = (PageSelectScreen) Emulator.waitForScreen(PageSelectScreen.class);
        Button yes = (Button) confirm.buttons.elementAt(0);
        Emulator.tap((int) (yes.x * 320), (int) (yes.y * 240));
        Emulator.waitForScreen(ExitOverlay.class);
        assertTrue(GameView.running);
        // Exit is allowed in this build: the More games caption shows at the bottom left.
        Thread.sleep(300);
        Image shot = Image.createImage(320, 240);
        GameMidlet.gameCanvas.paint(shot.getGraphics());
        // A 60 by 14 strip from (0, 225), covering rows 225 to 238 of the 240-high frame. Alpha is
        // masked off, and any pure white pixel counts as the caption.
        int[] corner = new int[60 * 14];
        shot.getRGB(corner, 0, 60, 0, 225, 60, 14);
        boolean caption = false;
        for (int i = 0; i < corner.length; i++)
            caption |= (corner[i] & 0xffffff) == 0xffffff;
        assertTrue(caption);
        // gameThread is read by reflection and becomes null only once the loop has ended; the
        // running flag is checked after that.
        Emulator.waitFor(new Emulator.Condition() { public boolean holds() throws Exception { return Emulator.field(GameMidlet.gameCanvas, "gameThread") == null; } }, 10000);
        assertFalse(GameView.running);
        assertFalse(Emulator.layout().active);
    }
}
