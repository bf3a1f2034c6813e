/**
 * An RGBA colour, each channel 0 to 255.
 */
public final class Color
{
    private int red, green, blue, alpha;

    /**
     * A default colour is opaque black: red, green and blue stay 0 and alpha is 255.
     */
    public Color()
    {
        alpha = 255;
    }

    /**
     * Channels are stored as given, with no clamping to the 0 to 255 range.
     */
    public Color(int red, int green, int blue, int alpha)
    {
        this.red = red;
        this.green = green;
        this.blue = blue;
        this.alpha = alpha;
    }

    /**
     * Alpha has no setter or getter, so only the constructors set it.
     */
    public final void setRed(int red) { this.red = red; }
    public final void setGreen(int green) { this.green = green; }
    public final void setBlue(int blue) { this.blue = blue; }
    public final int getRed() { return red; }
    public final int getGreen() { return green; }
    public final int getBlue() { return blue; }
}
