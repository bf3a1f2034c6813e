/**
 * A scroll of the map view: apply moves a coordinate by the scroll offset.
 */
public final class ScrollEvent
{
    public float offset;
    public boolean ended;

    public final float apply(float value)
    {
        return value + offset;
    }

    public final int apply(int value)
    {
        // The offset is truncated towards zero first: 2.7 adds 2, -2.7 adds -2.
        return value + (int) offset;
    }
}
