/**
 * State of the menu system (Constants.activeState).
 */
public final class WindowState
{
    public static final WindowState IDLE = new WindowState();
    public static final WindowState ACTIVE = new WindowState();

    /**
     * Private, so IDLE and ACTIVE are the only values and are compared with ==.
     */
    private WindowState() {}
}
