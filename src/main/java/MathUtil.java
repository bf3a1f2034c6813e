/**
 * Float helpers missing from CLDC 1.1.
 */
public final class MathUtil
{
    public static float sqrt(float value)
    {
        return (float) Math.sqrt(value);
    }

    /**
     * True once a fade value has reached (almost) zero.
     */
    public static boolean isFaded(float fade)
    {
        // Compared with a small threshold rather than zero, which a float fade may never reach
        // exactly.
        return fade < 0.001f;
    }
}
