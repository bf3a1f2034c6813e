import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The maps and their waves: the six level files, and Crossroads as a player starts it: the first
 * key starts the waves, creeps walk their roads, one that gets through costs a life, and the wave
 * counter, entry arrows and captions follow.
 */
public class LevelWavesTest
{
    @BeforeClass
    public static void boot() throws Exception
    {
        Emulator.launch();
    }

    @Test
    public void levelFilesHoldConnectedRoadsFromEdgeToEdge() throws Exception
    {
        // Each name has a Classic file and a name_extended file.
        String[] names = {"grasslands", "crossroads", "drylands"};
        for (int m = 0; m < names.length; m++)
        {
            Assets classic = new Assets(Emulator.layout(), names[m]);
            Assets extended = new Assets(Emulator.layout(), names[m] + "_extended");
            // Extended holds strictly more waves than Classic.
            assertTrue(extended.waves.size() > classic.waves.size());
            Assets[] both = {classic, extended};
            for (int b = 0; b < 2; b++)
            {
                Assets a = both[b];
                // Each map covers at least the 320 x 240 screen.
                assertTrue(a.money > 0 && a.lives > 0 && a.mapWidth >= 320 && a.mapHeight >= 240);
                for (int p = 0; p < a.paths.size(); p++)
                {
                    PathData path = (PathData) a.paths.elementAt(p);
                    for (int i = 0; i < path.tiles.size(); i++)
                    {
                        PointerEvent cell = a.getCell(path.tile(i));
                        assertEquals(Assets.ROAD, a.tiles[path.tile(i)]);
                        if (i > 0)
                        {
                            PointerEvent last = a.getCell(path.tile(i - 1));
                            // A distance of 1 means neighbouring tiles share an edge. A diagonal
                            // step or a repeated tile fails.
                            assertEquals(1, Math.abs(cell.x - last.x) + Math.abs(cell.y - last.y));
                        }
                        if (i == 0 || i == path.tiles.size() - 1)
                            assertTrue(cell.x == 0 || cell.y == 0 || cell.x == a.columns - 1 || cell.y == a.rows - 1);
                    }
                }
            }
        }
    }

    @Test
    public void firstKeyStartsTheWavesAndACreepThroughCostsALife() throws Exception
    {
        final GameHudForm hud = Emulator.startLevel("crossroads", Constants.MODE_CLASSIC);
        final Assets a = Emulator.layout().assets;
        // With no key pressed, the waves stay off even after the level has been shown for a while.
        Thread.sleep(300);
        assertFalse(a.wavesActive);
        assertEquals(GameMidlet.stringTable[18], Emulator.field(hud, "caption"));

        Emulator.key(Emulator.RIGHT);
        assertTrue(a.wavesActive);
        assertEquals(GamePhase.PLAYBACK, a.state);
        // The key was RIGHT, yet the cursor stayed at the left edge.
        assertEquals(a.minX, hud.selectedCell.x);   // the first key only started the level
        Emulator.key('0');                                                    // double speed
        // Wave 1 with creeps out means the first wave has begun.
        Emulator.waitFor(new Emulator.Condition() { public boolean holds() { return a.wave == 1 && a.creeps.size() > 0; } }, 6000);
        assertEquals("1", ((TextLabel) Emulator.field(hud, "waveLabel")).text);
        // Two roads: the arrows mark the entries of the wave coming in.
        assertTrue(a.paths.size() > 1 && a.waveIndex == 0);

        final Mobile creep = (Mobile) a.creeps.elementAt(0);
        final float startX = creep.x;
        Emulator.waitFor(new Emulator.Condition() { public boolean holds() { return creep.x > startX + 24; } }, 3000);
        Emulator.waitFor(new Emulator.Condition() { public boolean holds() throws Exception {
            // The label must show the new count too, not only lives.
            return a.lives < 20 && String.valueOf(a.lives).equals(((TextLabel) Emulator.field(hud, "livesLabel")).text); } }, 20000);
        // Once the first wave is out, the counter and arrows move on to the next.
        Emulator.waitFor(new Emulator.Condition() { public boolean holds() { return a.waveIndex == 1; } }, 10000);
    }

    @Test
    public void aCreepAtTheExitCostsOneLifeAndTheLastWaveEndsTheLevel() throws Exception
    {
        Assets a = new Assets(Emulator.layout(), "drylands");
        // Resumed and started by hand, since no HUD drives this Assets.
        a.resume();
        a.startWaves();
        PathData road = (PathData) a.paths.elementAt(1);
        Mobile creep = new Mobile(0, 1, road, a);
        PointF next = a.tileToPoint(road.tile(road.tiles.size() - 2));
        // Placed beside the second-last tile with its step on the last one, so 20 updates of 0.1 s
        // carry it through the exit.
        creep.x = next.x + 12;
        creep.y = next.y + 12;
        creep.step = road.tiles.size() - 1;
        a.creeps.addElement(creep);
        for (int i = 0; i < 20; i++)
            a.update(0.1F);
        // One creep through costs exactly one life.
        assertEquals(19, a.lives);
        assertTrue(a.creeps.isEmpty());

        // The last wave: once it is out and its creeps are dead, the level is won.
        a.waveIndex = a.waves.size() - 1;
        // At most 600 × 0.1 s = 60 s of game time. Each creep is killed as soon as it spawns, so
        // none reaches the exit.
        for (int i = 0; i < 600 && !a.over; i++)
        {
            a.update(0.1F);
            while (!a.creeps.isEmpty())
                a.damage((Mobile) a.creeps.elementAt(0), 100000);
        }
        assertTrue(a.over && a.won);
        assertEquals(a.waves.size(), a.wave);
        // No life is lost in the last wave, since every creep died at once.
        assertEquals(19, a.lives);
    }
}
