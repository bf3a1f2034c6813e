/**
 * Input state shared with the screens: the game mask of the last key pressed and released
 * (GameCanvas.mapKeyCode bits) and the game time of the last input.
 */
public final class FrameTimer
{
    /**
     * These hold the last key mask only; each mark replaces the value before it.
     */
    public static int pressedKeys = 0;
    public static int releasedKeys = 0;
    public static long lastInputTime = 0L;

    public static void mark(int keyMask)
    {
        pressedKeys = keyMask;
    }

    public static void markRelease(int keyMask)
    {
        releasedKeys = keyMask;
    }

    /**
     * The overloads are told apart by argument type: a long records a time, an int records a key
     * mask.
     */
    public static void mark(long gameTime)
    {
        lastInputTime = gameTime;
    }
}
