/**
 * Look of a button: its normal image, its pressed image or its selection image.
 */
public final class ButtonState
{
    public static final ButtonState NORMAL = new ButtonState();
    public static final ButtonState PRESSED = new ButtonState();
    public static final ButtonState SELECTED = new ButtonState();

    /**
     * Private constructor: these three instances are the only states, compared with ==.
     */
    private ButtonState() {}
}
