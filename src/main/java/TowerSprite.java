/** SKELETON */
public final class TowerSprite extends Mobile { float x, y; TowerType type; TowerLevel level; int levelIndex; TowerSprite(TowerType t, Assets a) {} void render(OffsetGraphics g, float dt) {} void setTint(int r, int g, int b, int a) {} }
