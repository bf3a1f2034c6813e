import java.util.Vector;
/** SKELETON */
public final class Wave { Vector entries; }
