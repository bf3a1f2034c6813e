/**
 * A float point or 2-D vector.
 */
public final class PointF
{
    public float x;
    public float y;

    public PointF()
    {
    }

    public PointF(float x, float y)
    {
        this.x = x;
        this.y = y;
    }

    /**
     * Scales the vector to length 1; a zero vector stays zero.
     */
    public final void normalize()
    {
        // For (3, 4) the length is 5, giving (0.6, 0.8).
        float length = MathUtil.sqrt(x * x + y * y);
        // Skipping zero avoids 0 / 0, which would give NaN.
        if (length > 0.0f)
        {
            x /= length;
            y /= length;
        }
    }
}
