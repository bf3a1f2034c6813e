import java.util.Vector;
/** SKELETON */
public final class Assets {
    static NumberRenderer textFont, font, titleFont;
    static Vector getTowerTypes() { return new Vector(); }
    static boolean isUnlocked(Unlock u, int levelId) { return false; }
    static void release() {}
    static String mapId(int i) { return i == 0 ? "grasslands" : i == 1 ? "crossroads" : "drylands"; }
    GameHudForm view;
    int minX, maxX, minY, maxY, tileWidth, tileHeight, gameSpeed = 1, waveIndex, mapWidth, mapHeight, levelId;
    int money, lives, wave;
    String levelName;
    Vector waves, paths;
    boolean wavesActive, inputDisabled, pauseRequested, hasNextLevel;
    GamePhase state;
    int[] tiles;
    int indexAt(int x, int y) { return 0; }
    PointerEvent getCell(int i) { return null; }
    int tileAt(int x, int y) { return 0; }
    boolean isBuildable(int i) { return false; }
    PointF tileToPoint(int x, int y) { return null; }
    void selectTower(int c) {}
    void sell(int t) {}
    void upgrade(int t) {}
    void update(float dt) {}
    void draw(OffsetGraphics g, float dt) {}
    TowerSprite getTower(int t) { return null; }
    void addTower(TowerSprite s) {}
    boolean canBuildAt(int t) { return false; }
    void onLevelEnd() {}
    void startRecording() {}
    void stopRecording() {}
    void startPlayback() {}
    PointF tileCenter(int t) { return null; }
    int sellValueOf(int t) { return 0; }
    void pause() {}
}
