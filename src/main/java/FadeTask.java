/**
 * The loading work that the loading screen starts: on its own thread, so the screen keeps
 * drawing its bar, it loads the level named by Layout.nextLevel into Layout.assets and then puts
 * the HUD over it (Layout.showLevel, which also unlocks the input).
 */
final class FadeTask implements Runnable
{
    private Layout layout;

    FadeTask(LoadingScreen screen, LoadingScreen owner)
    {
        layout = owner.game;
        // The thread starts inside the constructor, so loading begins as soon as the task is
        // created.
        new Thread(this).start();
    }

    public final void run()
    {
        // Built outside the lock, because reading the level takes time while the screen keeps
        // drawing.
        layout.assets = new Assets(layout, layout.nextLevel);
        // Under the screen manager's lock, so the screen is not swapped while it is drawn.
        synchronized (layout.display)
        {
            layout.showLevel();
        }
    }
}
