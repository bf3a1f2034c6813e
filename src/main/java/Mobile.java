import javax.microedition.lcdui.Image;

/**
 * A thing on the map: a creep walking its path (this class), or a tower (TowerSprite).
 */
public class Mobile {
    // Creep kinds (WaveEntry.kind): soldier, runner, tank, boss. Hit points grow by a quarter of
    // these per wave after the first.
    private static final int[] HIT_POINTS = {12, 7, 45, 220};
    private static final int[] SPEEDS = {30, 52, 20, 15};
    private static final int[] BOUNTIES = {1, 1, 3, 15};
    private static final String[] PICTURES = {"/Sprites/creep_soldier.png", "/Sprites/creep_runner.png",
            "/Sprites/creep_tank.png", "/Sprites/creep_boss.png"};

    float x, y;
    int tileIndex;
    SpriteModel model;
    int hitPoints, maxHitPoints, bounty;
    private float speed;
    // Seconds the creep still walks at half speed (goo).
    float slowTime;
    private PathData path;
    // Index in path.tiles of the tile the creep walks to.
    int step;

    /**
     * The tile kind that the cursor cannot enter and nothing stands on.
     */
    static int wallType() {
        return Assets.WALL;
    }

    Mobile() {
    }

    Mobile(int kind, int wave, PathData path, Assets level) {
        this.path = path;
        // Integer division rounds down: a runner on wave 2 has 7 * 5 / 4 = 8 hit points.
        maxHitPoints = HIT_POINTS[kind] * (3 + wave) / 4;
        hitPoints = maxHitPoints;
        speed = SPEEDS[kind];
        bounty = BOUNTIES[kind];
        model = new SpriteModel(PICTURES[kind]);
        // Starts at the centre of the path's first tile and walks first to tile 1.
        tileIndex = path.tile(0);
        PointF p = level.tileToPoint(tileIndex);
        x = p.x + level.tileWidth * 0.5F;
        y = p.y + level.tileHeight * 0.5F;
        step = 1;
    }

    /**
     * Walks towards the exit; true once the creep has got through.
     */
    final boolean walk(float dt, Assets level) {
        // For example speed 30 over 0.05 s is 1.5 pixels, or 0.75 while slowed.
        float distance = (slowTime > 0.0F ? speed * 0.5F : speed) * dt;
        // May go negative; only a positive value slows.
        slowTime -= dt;
        // Distance left after reaching a tile centre carries on towards the next tile, so no
        // movement is lost at corners.
        while (distance > 0.0F) {
            if (step >= path.tiles.size()) {
                return true;
            }
            PointF target = level.tileToPoint(path.tile(step));
            float dx = target.x + level.tileWidth * 0.5F - x;
            float dy = target.y + level.tileHeight * 0.5F - y;
            float length = MathUtil.sqrt(dx * dx + dy * dy);
            if (length <= distance) {
                x += dx;
                y += dy;
                distance -= length;
                tileIndex = path.tile(step);
                step++;
            } else {
                x += dx * distance / length;
                y += dy * distance / length;
                distance = 0.0F;
            }
        }
        return false;
    }

    /**
     * The creep and its health bar.
     */
    void render(OffsetGraphics g, float dt) {
        Image img = model.image;
        g.drawImage(img, x, y, true);
        // With no image the bar is 10 pixels wide.
        int half = img == null ? 5 : img.getWidth() >> 1;
        g.setColor(0xC00000);
        g.fillRect(x - half, y - half - 4, half * 2, 2);
        g.setColor(0x00E000);
        // Multiplying before dividing keeps the width exact: half 8 at 6 of 12 hit points gives 8
        // pixels.
        g.fillRect(x - half, y - half - 4, half * 2 * hitPoints / maxHitPoints, 2);
    }
}
