/** SKELETON */
public final class WaveEntry { int pathIndex; }
