/**
 * Horizontal alignment of a label.
 */
public final class Alignment
{
    /**
     * The three constants are the only instances, so alignments are compared by reference.
     */
    public static final Alignment LEFT = new Alignment();
    public static final Alignment CENTER = new Alignment();
    public static final Alignment RIGHT = new Alignment();

    private Alignment() {}
}
