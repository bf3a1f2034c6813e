/** SKELETON */
public final class TowerLevel { int cost; }
