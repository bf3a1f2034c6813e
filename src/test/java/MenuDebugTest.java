import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FileInputStream;

import javax.microedition.lcdui.Image;

import org.junit.Test;

/**
 * The debug overlays that the JAD turns on: MW-Show-Fps (frame rate and heap at the bottom),
 * MW-Show-Debug (player state at the top left), MW-Show-Heap (free heap on the title).
 */
public class MenuDebugTest
{
    private static boolean any(int[] rgb, int colour)
    {
        for (int i = 0; i < rgb.length; i++)
            if ((rgb[i] & 0xffffff) == colour)
                return true;
        return false;
    }

    @Test
    public void jadTurnsOnTheOverlays() throws Exception
    {
        File jad = new File(System.getProperty("game.jad", "target/towerdefence.jad"));
        byte[] data = new byte[(int) jad.length()];
        FileInputStream in = new FileInputStream(jad);
        in.read(data);
        in.close();
        // Only these three flags change, and only where they are written exactly as ": false".
        String text = new String(data, "UTF-8").replaceAll("(MW-Show-(Fps|Debug|Heap)): false", "$1: true");
        File debugJad = new File(jad.getParentFile(), "debug.jad");
        FileOutputStream out = new FileOutputStream(debugJad);
        out.write(text.getBytes("UTF-8"));
        out.close();
        // Emulator.boot reads this, so it is set first. A second boot in the same JVM does
        // nothing.
        System.setProperty("game.jad", debugJad.getAbsolutePath());

        Emulator.boot();
        SaveStore.save(0);
        Emulator.launch();
        Emulator.waitForScreen(TitleScreen.class);
        // Time for the overlays to appear before the single painted frame is checked.
        Thread.sleep(1500);
        Image shot = Image.createImage(320, 240);
        GameMidlet.gameCanvas.paint(shot.getGraphics());
        int[] band = new int[320 * 4];
        // Frame rate: a black box along the bottom edge.
        shot.getRGB(band, 0, 320, 0, 236, 320, 4);
        assertTrue(any(band, 0x000000));
        // Debug: a black box at the top left below the first text line.
        int[] corner = new int[4];
        shot.getRGB(corner, 0, 4, 0, 20, 4, 1);
        assertTrue(any(corner, 0x000000));
        // Heap: white text on the title from y = 50.
        int[] heap = new int[120 * 8];
        // Rows 54 to 61, columns 0 to 119.
        shot.getRGB(heap, 0, 120, 0, 54, 120, 8);
        assertTrue(any(heap, 0xffffff));
    }
}
