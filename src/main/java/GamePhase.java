/**
 * State of the running level: playing, or paused by the player.
 */
public final class GamePhase
{
    public static final GamePhase PLAYBACK = new GamePhase();
    public static final GamePhase PAUSED = new GamePhase();

    /**
     * Private constructor: PLAYBACK and PAUSED are the only phases, compared with ==.
     */
    private GamePhase() {}
}
