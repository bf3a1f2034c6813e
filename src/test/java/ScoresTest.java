import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * New high score and the scores screen as a player meets them: after a new best, then from the
 * title; and the rule under them: SaveStore keeps only a better score per map and mode.
 */
public class ScoresTest
{
    /**
     * Runs once for both tests. They save scores for different maps (drylands here; grasslands and
     * crossroads below), so their order does not matter.
     */
    @BeforeClass
    public static void boot() throws Exception
    {
        Emulator.launch();
        Emulator.waitForScreen(LanguageScreen.class);
        Emulator.key(Emulator.FIRE);            // English
        Emulator.waitForScreen(TitleScreen.class);
    }

    // The shown map's name line and the best score in a row (1 Classic, 2 Extended).
    private static String mapLine() throws Exception
    {
        return (String) Emulator.field(Emulator.screen(), "statusText");
    }

    private static String best(int row) throws Exception
    {
        return ((TextLabel[]) Emulator.field(Emulator.screen(), "subtitleItems"))[row].text;
    }

    @Test
    public void newBestThenScoresThenTitle() throws Exception
    {
        // Play, New Game, Drylands (up wraps to it), Extended; a key starts the level, which is
        // then won: the last map, so command 4 saves its score, a new best.
        Emulator.key(Emulator.FIRE);
        Emulator.waitForScreen(TitleMenuScreen.class);
        Emulator.key(Emulator.FIRE);
        Emulator.waitForScreen(MapSelectionScreen.class);
        Emulator.key(Emulator.UP);
        Emulator.key(Emulator.FIRE);
        // DOWN picks Extended, the second mode.
        Emulator.key(Emulator.DOWN);
        Emulator.key(Emulator.FIRE);
        Emulator.waitForScreen(GameHudForm.class);
        Emulator.key(Emulator.RIGHT);
        Assets level = Emulator.layout().assets;
        level.waveIndex = level.waves.size();

        // New high score; fire goes on to the scores on Drylands, Extended row highlighted.
        Emulator.waitForScreen(InfoScreen.class);
        // Mode 1 is Extended, whose best score shows in row 2.
        int score = SaveStore.getBestScore("drylands", 1);
        assertTrue(score > 0);
        Emulator.key(Emulator.FIRE);
        LevelSelectScreen scores = (LevelSelectScreen) Emulator.waitForScreen(LevelSelectScreen.class);
        assertEquals("Drylands", mapLine());
        assertEquals("" + score, best(2));
        // No Classic score was saved for Drylands, so row 1 shows 0.
        assertEquals("0", best(1));
        // Slot 2 is the Extended row; level 2 is Drylands, the third map.
        assertEquals(2, Engine.selectedSlot);
        assertEquals(2, Engine.selectedLevel);

        // Left, left: Crossroads then Grasslands; left again stays; a tap on Map03 and on X.
        Emulator.key(Emulator.LEFT);
        assertEquals("Crossroads", mapLine());
        Emulator.key(Emulator.LEFT);
        // LEFT on the first map stays on it.
        Emulator.key(Emulator.LEFT);
        assertEquals("Grasslands", mapLine());
        // Moving between maps keeps the same screen object.
        assertTrue(Emulator.screen() == scores);
        Emulator.key(Emulator.RIGHT);
        assertEquals("Crossroads", mapLine());
        Emulator.tapButton("Map03");
        assertEquals("Drylands", mapLine());
        assertEquals("" + score, best(2));
        Emulator.tapButton("X");
        Emulator.waitForScreen(TitleScreen.class);

        // From the title (Scores is the second button): the first map, no row highlighted; the
        // back key returns to the title.
        Emulator.key(Emulator.RIGHT);
        Emulator.key(Emulator.FIRE);
        Emulator.waitForScreen(LevelSelectScreen.class);
        assertEquals("Grasslands", mapLine());
        // -1: opened from the title, no row is highlighted.
        assertEquals(-1, Engine.selectedLevel);
        Emulator.key(Emulator.SOFT_LEFT);
        Emulator.waitForScreen(TitleScreen.class);
    }

    @Test
    public void onlyABetterScoreIsKeptPerMapAndMode() throws Exception
    {
        assertTrue(SaveStore.submitScore("grasslands", 0, 50));
        // An equal score is not kept and returns false; only a strictly higher one replaces the
        // best.
        assertFalse(SaveStore.submitScore("grasslands", 0, 50));
        assertFalse(SaveStore.submitScore("grasslands", 0, 40));
        assertEquals(50, SaveStore.getBestScore("grasslands", 0));
        // Map and mode are separate keys: a first score on either is kept and leaves grasslands
        // mode 0 at 50.
        assertTrue(SaveStore.submitScore("grasslands", 1, 10));
        assertTrue(SaveStore.submitScore("crossroads", 0, 20));
        assertEquals(50, SaveStore.getBestScore("grasslands", 0));
        assertTrue(SaveStore.submitScore("grasslands", 0, 60));
        assertEquals(60, SaveStore.getBestScore("grasslands", 0));
    }
}
