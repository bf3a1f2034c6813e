import javax.microedition.lcdui.Image;

/**
 * An overlay image of a layout. Centre and half sizes are fractions of the 320 x 240 screen.
 */
public final class ImageWidget
{
    String name;
    Image image;
    Color color;
    /**
     * For example, centreX 0.5 with a half width of 0.25 spans pixels 80 to 240 of the 320.
     */
    float centerX, centerY;
    float width, height;
    boolean hidden;
    // Set by the screens that draw some overlays on alternate frames.
    boolean shown;
}
