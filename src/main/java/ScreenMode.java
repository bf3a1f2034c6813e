/**
 * Layout type: an overlay screen draws no background, so what is under it stays visible.
 */
public final class ScreenMode
{
    public static final ScreenMode NORMAL = new ScreenMode();
    public static final ScreenMode POPUP = new ScreenMode();
    public static final ScreenMode OVERLAY = new ScreenMode();

    /**
     * Private, so these three are the only values; they are compared by identity.
     */
    private ScreenMode() {}
}
