/**
 * One level of a tower type: its cost (to build, or to upgrade to it) and how it fires.
 */
public final class TowerLevel {
    int cost;
    // Range and splash radius in pixels, reload in seconds, slow in seconds of half speed;
    // targets is how many creeps in range one shot hits.
    int range, damage, splash, targets;
    float reload, slow;

    /**
     * Needs at least seven values in this order; times are in milliseconds, so 1500 is 1.5 s.
     */
    TowerLevel(int[] values) {
        cost = values[0];
        range = values[1];
        damage = values[2];
        reload = values[3] / 1000.0F;
        splash = values[4];
        slow = values[5] / 1000.0F;
        targets = values[6];
    }
}
