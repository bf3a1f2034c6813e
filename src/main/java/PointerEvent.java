/**
 * A pointer position in screen pixels; a key press arrives as -1, -1. Also used as an int grid
 * cell (column x, row y).
 */
public final class PointerEvent
{
    public int x;
    public int y;

    /**
     * Leaves 0, 0, not the -1, -1 of a key press.
     */
    public PointerEvent()
    {
    }

    public PointerEvent(int x, int y)
    {
        this.x = x;
        this.y = y;
    }
}
