import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;

import org.junit.Test;
import org.microemu.device.DeviceFactory;
import org.microemu.device.impl.Rectangle;
import org.microemu.device.j2se.J2SEDeviceDisplay;

/**
 * Pause and resume on the title (hidden canvas, "Press * key", * resumes the music) and the
 * landscape notice while the canvas is taller than wide.
 */
public class MenuPauseTest
{
    private static int centre() throws Exception
    {
        Image shot = Image.createImage(320, 240);
        GameMidlet.gameCanvas.paint(shot.getGraphics());
        int[] rgb = new int[1];
        // One pixel at 160, 100, with the alpha masked off.
        shot.getRGB(rgb, 0, 1, 160, 100, 1, 1);
        return rgb[0] & 0xffffff;
    }

    @Test
    public void pauseResumeAndPortraitNotice() throws Exception
    {
        Emulator.boot();
        SaveStore.save(0);
        // Sound mode 1 is set before launch. The waits below expect TRACK_ONE on the title.
        SaveStore.setSoundMode(1);
        Emulator.launch();
        TitleScreen title = (TitleScreen) Emulator.waitForScreen(TitleScreen.class);
        Emulator.waitTrack(GameStats.TRACK_ONE);

        // Something else takes the display (a call): the game pauses and the music stops.
        Display display = Display.getDisplay(GameMidlet.instance);
        // A Form in front hides the canvas, as an incoming call would.
        display.setCurrent(new Form("call"));
        Emulator.waitFor(new Emulator.Condition() { public boolean holds() { return GameView.waitingForStarKey; } }, 5000);
        Emulator.waitTrack(-1);
        display.setCurrent(GameMidlet.gameCanvas);
        // Gives the canvas time to show again before checking that it stays paused.
        Thread.sleep(500);
        // Back on the canvas: "Press * key" on black; other keys do nothing.
        assertTrue(GameView.waitingForStarKey);
        // 0 is black.
        assertEquals(0, centre());
        Emulator.key(Emulator.RIGHT);
        // Still 0: the RIGHT key was ignored.
        assertEquals(0, ((Integer) Emulator.field(title, "selectedButton")).intValue());
        // Only * clears the wait and brings the music back.
        Emulator.key(Emulator.STAR);
        assertFalse(GameView.waitingForStarKey);
        Emulator.waitTrack(GameStats.TRACK_ONE);
        Emulator.key(Emulator.RIGHT);
        // Now RIGHT moves the selection from 0 to 1.
        assertEquals(1, ((Integer) Emulator.field(title, "selectedButton")).intValue());

        // Turned to portrait: the landscape notice (dark red) until it turns back.
        J2SEDeviceDisplay screen = (J2SEDeviceDisplay) DeviceFactory.getDevice().getDeviceDisplay();
        // 240 x 320 is taller than wide, so this is portrait.
        screen.setDisplayRectangle(new Rectangle(0, 0, 240, 320));
        // The canvas learns of the new size only through sizeChanged.
        Emulator.display().sizeChanged();
        Emulator.waitFor(new Emulator.Condition() { public boolean holds() { return GameView.portraitMode; } }, 5000);
        assertEquals(0x700000, centre());
        screen.setDisplayRectangle(new Rectangle(0, 0, 320, 240));
        Emulator.display().sizeChanged();
        Emulator.waitFor(new Emulator.Condition() { public boolean holds() { return !GameView.portraitMode; } }, 5000);
        Emulator.key(Emulator.RIGHT);
        // Input works again once landscape returns: 1 to 2.
        assertEquals(2, ((Integer) Emulator.field(title, "selectedButton")).intValue());
    }
}
