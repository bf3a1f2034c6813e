import java.util.Vector;

/**
 * A wave of creeps: its entries spawn side by side.
 */
public final class Wave {
    /**
     * Raw Vector, so nothing at compile time keeps other types out.
     */
    Vector entries = new Vector();
}
