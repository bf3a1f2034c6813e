import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The HUD's controls over a running level: key 0 or FastForward (where unlocked) doubles the
 * speed, the left soft key (Playback) pauses and resumes, the right soft key (Configure) opens
 * the options menu over the paused level.
 */
public class LevelControlsTest
{
    @BeforeClass
    public static void boot() throws Exception
    {
        Emulator.launch();
    }

    // Whether the pixel shows one of the two flash frames of the bar.
    private static boolean bar(Image shot, int x, int y)
    {
        int[] rgb = new int[1];
        // One pixel. The mask below drops the alpha byte of the ARGB value.
        shot.getRGB(rgb, 0, 1, x, y, 1, 1);
        return (rgb[0] & 0xffffff) == 0xe0c020 || (rgb[0] & 0xffffff) == 0xc0a010;
    }

    @Test
    public void speedPauseAndMenu() throws Exception
    {
        // The first map in Classic has no fast forward.
        Emulator.startLevel("grasslands", Constants.MODE_CLASSIC);
        // The first key only starts the level, so the '0' after it is a real speed key.
        Emulator.key(Emulator.RIGHT);
        Emulator.key('0');
        // Speed stays at 1 where fast forward is locked.
        assertEquals(1, Emulator.layout().assets.gameSpeed);

        final GameHudForm hud = Emulator.startLevel("crossroads", Constants.MODE_CLASSIC);
        final Assets a = Emulator.layout().assets;
        Emulator.key(Emulator.RIGHT);
        Emulator.key('0');
        assertEquals(2, a.gameSpeed);
        Emulator.key('0');
        assertEquals(1, a.gameSpeed);
        Emulator.tap(45, 226);                      // the FastForward button
        // The tap toggles the same way as key 0, from 1 back to 2.
        assertEquals(2, a.gameSpeed);

        // Playback pauses: the level stops and says so; again resumes it.
        Emulator.key(Emulator.SOFT_LEFT);
        assertEquals(GamePhase.PAUSED, a.state);
        assertEquals(GameMidlet.stringTable[18], Emulator.field(hud, "caption"));
        // waveTimer is private and read through reflection. An unchanged value after 500 ms shows
        // that the level clock stopped.
        float timer = ((Float) Emulator.field(a, "waveTimer")).floatValue();
        Thread.sleep(500);
        assertEquals(timer, ((Float) Emulator.field(a, "waveTimer")).floatValue(), 0.0F);
        Emulator.key(Emulator.SOFT_LEFT);
        assertEquals(GamePhase.PLAYBACK, a.state);
        // Once resumed, the timer must fall below 4 within 3 s.
        Emulator.waitFor(new Emulator.Condition() { public boolean holds() throws Exception { return ((Float) Emulator.field(a, "waveTimer")).floatValue() < 4.0F; } }, 3000);

        // Configure: a flash reveals the bar in the 10-pixel strip at the top of its dialog (at
        // 60, 98), never below it; then the options menu from the level, which waits paused and
        // keeps input open.
        Emulator.display().keyPressed(Emulator.SOFT_RIGHT);
        // The key is pressed without a release, so the loop paints frames during the flash. The
        // release comes after the loop.
        Image shot = Image.createImage(320, 240);
        boolean revealed = false;
        for (long end = System.currentTimeMillis() + 600; System.currentTimeMillis() < end; Thread.sleep(20))
        {
            GameMidlet.gameCanvas.paint(shot.getGraphics());
            // One frame with the bar is enough here, but no frame may show it at 86, 130.
            revealed |= bar(shot, 86, 116);
            assertFalse(bar(shot, 86, 130));
        }
        assertTrue(revealed);
        Emulator.display().keyReleased(Emulator.SOFT_RIGHT);
        InGameOptionsScreen options = (InGameOptionsScreen) Emulator.waitForScreen(InGameOptionsScreen.class);
        assertTrue(options.fromLevel);
        assertEquals(GamePhase.PAUSED, a.state);
        assertFalse(GameCanvas.inputLocked);
        // The same Assets: opening the menu does not reload the level.
        assertTrue(Emulator.layout().assets == a);
    }
}
