import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * Into a level and out of it as a player, from the title: new or resume, map selection, loading,
 * the pause menu's Quit, confirm quit, Resume of the kept level and confirm new game; once with
 * keys, then with taps.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class PlayTest
{
    /**
     * Runs once; both tests share this launched game and its state.
     */
    @BeforeClass
    public static void boot() throws Exception
    {
        Emulator.launch();
        Emulator.waitForScreen(LanguageScreen.class);
        Emulator.key(Emulator.FIRE);            // English
        Emulator.waitForScreen(TitleScreen.class);
    }

    private static void tap(Class screen, String name) throws Exception
    {
        Emulator.waitForScreen(screen);
        // Lets the screen lay out its buttons before the tap looks one up by name.
        Thread.sleep(200);
        Emulator.tapButton(name);
    }

    /**
     * Waits for the level's HUD and presses the key that starts or continues the level.
     */
    private static void waitForLevel(final String hud) throws Exception
    {
        // loadedScreenName tells the extended HUD from the classic one. Loading may take up to 15
        // s.
        Emulator.waitFor(new Emulator.Condition() { public boolean holds() throws Exception { return Emulator.screen() instanceof GameHudForm && hud.equals(Emulator.layout().display.loadedScreenName); } }, 15000);
        Emulator.key(Emulator.RIGHT);
    }

    // Configure, then Quit (up wraps to it) in the pause menu.
    private static void openConfirmQuit() throws Exception
    {
        Emulator.key(Emulator.SOFT_RIGHT);
        Emulator.waitForScreen(InGameOptionsScreen.class);
        // UP wraps from Resume to Quit.
        Emulator.key(Emulator.UP);
        Emulator.key(Emulator.FIRE);
        Emulator.waitForScreen(ConfirmQuitScreen.class);
    }

    /**
     * Tests run in name order, so this one runs first. It ends on the title with the kept level
     * dropped, which lets the next test tap New Game without a confirm.
     */
    @Test
    public void byKeysIntoALevelPauseQuitAndResume() throws Exception
    {
        // Play: no level kept, so Resume is hidden; back returns to the title.
        Emulator.key(Emulator.FIRE);
        Emulator.waitForScreen(TitleMenuScreen.class);
        assertTrue(Emulator.button("Resume").hidden);
        Emulator.key(Emulator.SOFT_LEFT);
        Emulator.waitForScreen(TitleScreen.class);

        // New Game goes straight to the maps; clear goes back to new or resume.
        Emulator.key(Emulator.FIRE);
        Emulator.waitForScreen(TitleMenuScreen.class);
        Emulator.key(Emulator.FIRE);
        Emulator.waitForScreen(MapSelectionScreen.class);
        Emulator.key(Emulator.CLEAR);
        Emulator.waitForScreen(TitleMenuScreen.class);
        Emulator.key(Emulator.FIRE);
        Emulator.waitForScreen(MapSelectionScreen.class);

        // Drylands, then the modes; back shows the maps again; Extended loads drylands_extended.
        Emulator.key(Emulator.DOWN);
        Emulator.key(Emulator.DOWN);
        Emulator.key(Emulator.FIRE);
        // Once a map is chosen, the map buttons are hidden and the mode buttons shown; back
        // reverses this.
        assertTrue(Emulator.button("Drylands").hidden);
        Emulator.key(Emulator.SOFT_LEFT);
        assertFalse(Emulator.button("Drylands").hidden);
        assertTrue(Emulator.button("Extended").hidden);
        Emulator.key(Emulator.FIRE);
        // RIGHT moves from Classic to Extended, and SOFT_RIGHT starts it.
        Emulator.key(Emulator.RIGHT);
        Emulator.key(Emulator.SOFT_RIGHT);
        waitForLevel("game_hud_extended");
        Assets level = Emulator.layout().assets;
        assertEquals("drylands_extended", level.levelName);
        assertEquals(Constants.MODE_EXTENDED, Emulator.layout().display.mode);
        assertFalse(GameCanvas.inputLocked);

        // Configure, Quit (up wraps to it): No returns to the same level.
        openConfirmQuit();
        // Fire on the default choice, No, goes back to the level.
        Emulator.key(Emulator.FIRE);
        waitForLevel("game_hud_extended");
        assertSame(level, Emulator.layout().assets);

        // Quit again, Yes: the title, the level kept; Play offers Resume first, which returns to it.
        openConfirmQuit();
        // UP moves to Yes.
        Emulator.key(Emulator.UP);
        Emulator.key(Emulator.FIRE);
        Emulator.waitForScreen(TitleScreen.class);
        assertSame(level, Emulator.layout().assets);
        Emulator.key(Emulator.FIRE);
        Emulator.waitForScreen(TitleMenuScreen.class);
        assertFalse(Emulator.button("Resume").hidden);
        Emulator.key(Emulator.FIRE);
        waitForLevel("game_hud_extended");
        assertSame(level, Emulator.layout().assets);

        // Out again; New Game now asks first: No keeps the level, Yes drops it for the maps.
        openConfirmQuit();
        // LEFT also reaches Yes here, since the title follows.
        Emulator.key(Emulator.LEFT);
        Emulator.key(Emulator.FIRE);
        Emulator.waitForScreen(TitleScreen.class);
        Emulator.key(Emulator.FIRE);
        Emulator.waitForScreen(TitleMenuScreen.class);
        // With Resume shown first, DOWN moves to New Game.
        Emulator.key(Emulator.DOWN);
        Emulator.key(Emulator.FIRE);
        Emulator.waitForScreen(ConfirmNewGameScreen.class);
        // CLEAR acts as No: the kept level stays.
        Emulator.key(Emulator.CLEAR);
        Emulator.waitForScreen(TitleMenuScreen.class);
        assertSame(level, Emulator.layout().assets);
        Emulator.key(Emulator.DOWN);
        Emulator.key(Emulator.FIRE);
        Emulator.waitForScreen(ConfirmNewGameScreen.class);
        Emulator.key(Emulator.UP);
        Emulator.key(Emulator.FIRE);
        Emulator.waitForScreen(MapSelectionScreen.class);
        assertNull(Emulator.layout().assets);
        Emulator.key(Emulator.SOFT_LEFT);
        Emulator.waitForScreen(TitleMenuScreen.class);
        Emulator.key(Emulator.SOFT_LEFT);
        Emulator.waitForScreen(TitleScreen.class);
    }

    @Test
    public void byTapsIntoALevelQuitAndResume() throws Exception
    {
        tap(TitleScreen.class, "Play");
        tap(TitleMenuScreen.class, "NewGame");
        tap(MapSelectionScreen.class, "Crossroads");
        // Lets the mode buttons replace the map buttons before Classic is tapped.
        Thread.sleep(300);
        tap(MapSelectionScreen.class, "Classic");
        waitForLevel("game_hud");
        Assets level = Emulator.layout().assets;
        assertEquals("crossroads", level.levelName);
        assertEquals(Constants.MODE_CLASSIC, Emulator.layout().display.mode);

        // Configure, Quit: No returns to the level; again, Yes: the title; Play, Resume.
        for (int yes = 0; yes < 2; yes++)
        {
            tap(GameHudForm.class, "Configure");
            tap(InGameOptionsScreen.class, "Quit");
            tap(ConfirmQuitScreen.class, yes == 0 ? "No" : "Yes");
        }
        Emulator.waitForScreen(TitleScreen.class);
        tap(TitleScreen.class, "Play");
        tap(TitleMenuScreen.class, "Resume");
        waitForLevel("game_hud");
        assertSame(level, Emulator.layout().assets);
    }
}
