import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * The title of a returning player: left and right wrap the highlight over the four buttons, and
 * fire or a tap opens Play (new or resume) and Scores, also a press that slides off Play and back;
 * Exit, Yes and the exit screen's Exit key end the game.
 */
public class MenuTitleTest
{
    /**
     * selectedButton is read by reflection: 0 is Play, 1 Scores and 3 Exit.
     */
    private static int selected(TitleScreen title) throws Exception
    {
        return ((Integer) Emulator.field(title, "selectedButton")).intValue();
    }

    @Test
    public void highlightWrapsAndButtonsOpenTheirScreens() throws Exception
    {
        Emulator.boot();
        SaveStore.save(0);
        Emulator.launch();
        TitleScreen title = (TitleScreen) Emulator.waitForScreen(TitleScreen.class);
        ImageWidget highlight = (ImageWidget) title.overlays.elementAt(0);
        Button exit = (Button) title.buttons.elementAt(3);

        // Left from Play wraps to Exit (the highlight follows), right wraps back to Play.
        Emulator.key(Emulator.LEFT);
        assertEquals(3, selected(title));
        // Centres are floats, so they are compared within 0.001.
        assertEquals(exit.centerX, highlight.centerX, 0.001f);
        Emulator.key(Emulator.RIGHT);
        assertEquals(0, selected(title));

        // Fire on Play: new or resume; its back key returns to the title.
        Emulator.key(Emulator.FIRE);
        Emulator.waitForScreen(TitleMenuScreen.class);
        Emulator.key(Emulator.SOFT_LEFT);
        title = (TitleScreen) Emulator.waitForScreen(TitleScreen.class);

        // A press on Play that slides off it and is released back on it still opens Play.
        Button play = (Button) title.buttons.elementAt(0);
        // The pauses let the game loop handle each pointer event before the next one arrives.
        Emulator.display().pointerPressed((int) (play.x * 320), (int) (play.y * 240));
        Thread.sleep(150);
        // (160, 100) is taken as a point off Play; the release back on Play must still count as a
        // press.
        Emulator.display().pointerDragged(160, 100);
        Thread.sleep(150);
        Emulator.display().pointerReleased((int) (play.x * 320), (int) (play.y * 240));
        Emulator.waitForScreen(TitleMenuScreen.class);
        Emulator.key(Emulator.SOFT_LEFT);
        title = (TitleScreen) Emulator.waitForScreen(TitleScreen.class);

        // A tap on Scores opens the scores.
        Button scores = (Button) title.buttons.elementAt(1);
        Emulator.tap((int) (scores.x * 320), (int) (scores.y * 240));
        Emulator.waitForScreen(LevelSelectScreen.class);
        Emulator.key(Emulator.SOFT_LEFT);
        Emulator.waitForScreen(TitleScreen.class);

        // Exit, Yes by keys, then the Exit key on the exit screen ends the game before its
        // time-out.
        Emulator.key(Emulator.LEFT);
        Emulator.key(Emulator.FIRE);
        Emulator.waitForScreen(PageSelectScreen.class);
        // Fire on the default choice returns to the title (No), so UP moves to Yes before
        // SOFT_RIGHT confirms.
        Emulator.key(Emulator.UP);
        Emulator.key(Emulator.SOFT_RIGHT);
        Emulator.waitForScreen(ExitOverlay.class);
        // Timed from the exit screen's appearance. Under 3000 ms shows the key ended the game, not
        // the screen's time-out.
        long shown = System.currentTimeMillis();
        Emulator.key(Emulator.SOFT_RIGHT);
        Emulator.waitFor(new Emulator.Condition() { public boolean holds() { return !GameView.running; } }, 10000);
        assertTrue(System.currentTimeMillis() - shown < 3000);
    }
}
