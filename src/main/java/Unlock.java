/**
 * Features that Assets.isUnlocked reports per level.
 */
public final class Unlock
{
    // The fast-forward key.
    public static final Unlock KEY = new Unlock();

    /**
     * Private, so KEY is the only instance and is compared by identity.
     */
    private Unlock() {}
}
