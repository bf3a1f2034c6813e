import java.util.Vector;
/** SKELETON */
public final class TowerType { Vector levels; Object model; static void resetSprite(TowerSprite s) {} static void drawSprite(OffsetGraphics g, TowerSprite s, boolean b) {} }
