import java.util.Vector;
/** SKELETON */
public final class PathData { Vector tiles; }
