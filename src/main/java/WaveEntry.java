/**
 * Part of a wave: count creeps of one kind, one every spacing seconds, on the path pathIndex.
 */
public final class WaveEntry {
    int kind, count, pathIndex;
    /**
     * In seconds, like timer: 3 creeps at spacing 2.0 take 4 s from the first to the last.
     */
    float spacing;
    // While the wave spawns: creeps out so far, seconds to the next one.
    int spawned;
    float timer;
}
