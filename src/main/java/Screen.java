/**
 * What GameView draws and hands input to: the splash, then the game (Layout).
 */
public interface Screen
{
    /**
     * Positions are screen pixels, as in PointerEvent.
     */
    void onPointerPressed(int x, int y);
    void onPointerReleased(int x, int y);
    void onPointerDragged(int x, int y);
}
