/**
 * How a button animates when pressed.
 */
public final class AnimationType
{
    public static final AnimationType NORMAL = new AnimationType();
    public static final AnimationType SCALE = new AnimationType();

    /**
     * Private constructor: NORMAL and SCALE are the only values, compared with ==.
     */
    private AnimationType() {}
}
