import java.util.Vector;

/**
 * A kind of tower: its levels (TowerLevel) and its picture (model, an image path).
 */
public final class TowerType {
    /**
     * Raw Vector, filled by the constructor with one TowerLevel per row of the levels array, in
     * the same order.
     */
    Vector levels = new Vector();
    String model;
    // Colour of its shots.
    int color;

    TowerType(String model, int color, int[][] levels) {
        this.model = model;
        this.color = color;
        for (int i = 0; i < levels.length; i++) {
            this.levels.addElement(new TowerLevel(levels[i]));
        }
    }

    /**
     * Restarts the growth of the range circle that drawSprite shows.
     */
    static void resetSprite(TowerSprite s) {
        s.appearTime = System.currentTimeMillis();
    }

    /**
     * The tower's range as a circle growing in over 0.2 s, red where it cannot be built.
     */
    static void drawSprite(OffsetGraphics g, TowerSprite s, boolean blocked) {
        // Fraction of the full range, 0 to 1: 100 ms after resetSprite it is 0.5, and from 200 ms
        // on it stays 1.
        float grown = Math.min(1.0F, (System.currentTimeMillis() - s.appearTime) / 200.0F);
        g.setColor(blocked ? 0xFF0000 : 0xFFFFFF);
        g.drawCircle(s.x, s.y, (int) (s.level.range * grown));
    }
}
