/*
 * Tests two resource readers on small inputs: the layout reader behind BaseScreen.init, given a
 * file with a group ahead of its buttons and overlays, and ImageLoader, given a length-prefixed
 * PNG through a stream that returns at most eight bytes per array read. The emulator boots once
 * for both tests.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;

import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Reading the layouts and the art: a layout group that no screen reads is stepped over, and
 * ImageLoader reads an image whose stream hands out a few bytes a read.
 */
public class ResourcesTest
{
    @BeforeClass
    public static void boot()
    {
        Emulator.boot();
    }

    @Test
    public void otherGroupBeforeButtonsAndOverlays()
    {
        BaseScreen screen = new BaseScreen();
        screen.init("/grouped.pna", null, null, "grouped");
        // Exactly one button and one overlay must come out, so any extra widget read from the file
        // fails the test.
        assertEquals(1, screen.buttons.size());
        assertEquals("OK", ((Button) screen.buttons.elementAt(0)).name);
        assertEquals(1, screen.overlays.size());
        assertNotNull(((ImageWidget) screen.overlays.elementAt(0)).image);
    }

    @Test
    public void imageArrivingInSmallReads() throws Exception
    {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        InputStream in = getClass().getResourceAsStream("/UserInterface/hud_bar.png");
        for (int b; (b = in.read()) >= 0; )
            png.write(b);
        ByteArrayOutputStream data = new ByteArrayOutputStream();
        // Two-byte big-endian length: for 300 bytes, 300 >> 8 writes 1, and write keeps only the
        // low byte, 44.
        data.write(png.size() >> 8);
        data.write(png.size());
        png.writeTo(data);
        // A zero length follows the image.
        data.write(0);
        data.write(0);
        InputStream slow = new ByteArrayInputStream(data.toByteArray())
        {
            // Only the array read is capped, so the loader has to keep reading through partial
            // chunks to get a whole image.
            public synchronized int read(byte[] b, int off, int len)
            {
                return super.read(b, off, Math.min(len, 8));
            }
        };

        ImageLoader loader = new ImageLoader(slow);
        assertNotNull(loader.firstImage);
        // Matching the width of an image decoded straight from the resource shows that every byte
        // arrived.
        assertEquals(Image.createImage("/UserInterface/hud_bar.png").getWidth(), loader.firstImage.getWidth());
    }
}
