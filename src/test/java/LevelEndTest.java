import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The end of a level: the victory or defeat text, then command 3 (a won map with a next one:
 * its score kept when it beats the best, and the next map loaded in the same mode) or command 4
 * (the score saved: a new best first, else the scores).
 */
public class LevelEndTest
{
    @BeforeClass
    public static void boot() throws Exception
    {
        Emulator.launch();
    }

    private static Assets play(String name, String mode) throws Exception
    {
        Emulator.startLevel(name, mode);
        // The first key starts the level.
        Emulator.key(Emulator.RIGHT);
        return Emulator.layout().assets;
    }

    private static ImageWidget overlay(String name) throws Exception
    {
        // Returns null when no overlay has that name.
        java.util.Vector v = Emulator.layout().assets.view.overlays;
        for (int i = 0; i < v.size(); i++)
            if (((ImageWidget) v.elementAt(i)).name.equals(name))
                return (ImageWidget) v.elementAt(i);
        return null;
    }

    @Test
    public void winLeadsToTheNextMapAndLossToTheScores() throws Exception
    {
        // Won with every wave out and no creep left: victory, then the next map in Extended.
        Assets a = play("crossroads_extended", Constants.MODE_EXTENDED);
        // Every wave counts as out. With no creep on the map, the next update wins the level.
        a.waveIndex = a.waves.size();
        Emulator.waitFor(new Emulator.Condition() { public boolean holds() throws Exception { return !overlay("VictoryText").hidden; } }, 3000);
        assertTrue(a.hasNextLevel);
        // 20 lives left × 10 = 200.
        assertEquals(200, a.score);                 // 10 a life left
        Emulator.waitForLevel("drylands_extended");
        // Best scores are kept under the base map name, without _extended. Row 1 is Extended and
        // row 0 is Classic.
        assertEquals(200, SaveStore.getBestScore("crossroads", 1));

        // Lost: the last life goes with a creep through; no new best with 0: the scores.
        a = play("grasslands", Constants.MODE_CLASSIC);
        a.lives = 1;
        PathData road = (PathData) a.paths.elementAt(0);
        Mobile creep = new Mobile(0, 1, road, a);
        // With its step at the end of the path, the creep gets through on the next update and
        // takes the last life.
        creep.step = road.tiles.size();
        a.creeps.addElement(creep);
        Emulator.waitFor(new Emulator.Condition() { public boolean holds() throws Exception { return !overlay("DefeatText").hidden; } }, 3000);
        assertFalse(a.hasNextLevel);
        Emulator.waitForScreen(LevelSelectScreen.class);
        assertNull(Emulator.layout().assets);
        // No slot is selected after a loss, unlike after the new best below.
        assertEquals(-1, Engine.selectedSlot);

        // The last map won: the score is a new best for Drylands, Classic row.
        a = play("drylands", Constants.MODE_CLASSIC);
        a.waveIndex = a.waves.size();
        Emulator.waitForScreen(InfoScreen.class);
        assertEquals(200, SaveStore.getBestScore("drylands", 0));
        assertEquals(2, Engine.selectedSlot);
        assertEquals(1, Engine.selectedLevel);
        // Assets is cleared once a level ends, after a loss or a win.
        assertNull(Emulator.layout().assets);
    }
}
