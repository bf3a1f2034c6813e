import javax.microedition.lcdui.Image;

/**
 * A tower on the map, or the one the HUD is placing or previewing.
 */
public final class TowerSprite extends Mobile {
    TowerType type;
    TowerLevel level;
    int levelIndex;
    long appearTime;
    private Assets assets;
    private int tint = 0xFFFFFF;
    private float reloadTime;
    // The creeps hit by the last shot, drawn as lines for shotTime seconds.
    private Mobile[] hit = new Mobile[4];
    private int shots;
    private float shotTime;

    TowerSprite(TowerType t, Assets a) {
        type = t;
        // A new tower starts at its first level, levelIndex 0.
        level = (TowerLevel) t.levels.elementAt(0);
        model = new SpriteModel(t.model);
        assets = a;
    }

    /**
     * Fires at the creeps in range that are furthest along their paths, as many as the level's
     * targets; splash also hits the creeps near the first one, and goo slows them.
     */
    final void fire(float dt) {
        reloadTime -= dt;
        shotTime -= dt;
        // reloadTime keeps falling while no creep is in range, so the tower fires as soon as one
        // enters.
        if (reloadTime > 0.0F) {
            return;
        }
        shots = 0;
        // At most four creeps a shot, the size of hit.
        while (shots < level.targets && shots < hit.length) {
            Mobile best = null;
            for (int i = 0; i < assets.creeps.size(); i++) {
                Mobile c = (Mobile) assets.creeps.elementAt(i);
                if (c.hitPoints > 0 && within(c, x, y, level.range) && !isHit(c)
                        && (best == null || c.step > best.step)) {
                    best = c;
                }
            }
            if (best == null) {
                break;
            }
            hit[shots++] = best;
            if (level.splash > 0) {
                for (int i = assets.creeps.size() - 1; i >= 0; i--) {
                    Mobile c = (Mobile) assets.creeps.elementAt(i);
                    // The chosen creep is left out here and takes its own damage once, below.
                    if (c != best && within(c, best.x, best.y, level.splash)) {
                        assets.damage(c, level.damage);
                    }
                }
            }
            if (level.slow > 0.0F) {
                // Set before the damage, for each creep picked in this shot.
                best.slowTime = level.slow;
            }
            assets.damage(best, level.damage);
        }
        if (shots > 0) {
            reloadTime = level.reload;
            shotTime = 0.1F;
        }
    }

    private boolean isHit(Mobile c) {
        for (int i = 0; i < shots; i++) {
            if (hit[i] == c) {
                return true;
            }
        }
        return false;
    }

    private static boolean within(Mobile c, float x, float y, int range) {
        float dx = c.x - x;
        float dy = c.y - y;
        // Squared distances need no square root: range 40 compares with 1600.
        return dx * dx + dy * dy <= range * range;
    }

    /**
     * The tower, a dot a level above the first, its shots, and a frame in its tint.
     */
    void render(OffsetGraphics g, float dt) {
        Image img = model.image;
        g.drawImage(img, x, y, true);
        int half = img == null ? 9 : img.getWidth() >> 1;
        g.setColor(0x000000);
        for (int i = 0; i < levelIndex; i++) {
            // 3-pixel dots 5 pixels apart along the bottom of the image, one per level above the
            // first.
            g.fillRect(x - half + 2 + i * 5, y + half - 5, 3, 3);
        }
        if (shotTime > 0.0F) {
            g.setColor(type.color);
            // Only the first shots entries belong to the last shot; older ones past that are not
            // drawn.
            for (int i = 0; i < shots; i++) {
                g.drawLine(x, y, hit[i].x, hit[i].y);
            }
        }
        if (tint != 0xFFFFFF) {
            g.setColor(tint);
            // drawRect covers width + 1 pixels, so the frame lies one pixel outside the image on
            // every side.
            g.drawRect(x - half - 1, y - half - 1, half * 2 + 1, half * 2 + 1);
        }
    }

    /**
     * Colour of the frame drawn round the tower; white draws none. Alpha is not used.
     */
    void setTint(int r, int g, int b, int a) {
        // Components are not masked, so each must be 0 to 255; setting white again removes the
        // frame.
        tint = (r << 16) | (g << 8) | b;
    }
}
