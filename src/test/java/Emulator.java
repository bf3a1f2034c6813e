import java.lang.reflect.Field;

import javax.microedition.midlet.MIDlet;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Test helper: boots GameMidlet in MicroEmulator (headless, in-process, 320 x 240) once per JVM,
 * and sends keys and taps as a player would. Surefire runs each test class in its own JVM.
 */
final class Emulator
{
    // Key codes as MicroEmulator delivers them.
    static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, SOFT_LEFT = -6,
            SOFT_RIGHT = -7, CLEAR = -8, STAR = 42, HASH = 35;

    private static boolean booted = false;

    /**
     * Polled by waitFor every 50 ms. An exception thrown here, for example from a reflective field
     * read, ends the wait.
     */
    interface Condition
    {
        boolean holds() throws Exception;
    }

    static synchronized void boot()
    {
        if (booted)
            return;
        // Set before the emulator starts, so a boot that throws is not retried in this JVM.
        booted = true;
        // Relative to the working directory unless game.jad is set. MenuDebugTest sets it before
        // booting.
        String jad = new java.io.File(System.getProperty("game.jad", "target/towerdefence.jad")).getAbsolutePath();
        // -Demulator.rms=file keeps the record store in files under user.home, across boots.
        Headless.main(new String[] {"--rms", System.getProperty("emulator.rms", "memory"), "--resizableDevice", "320", "240",
                "--usesystemclassloader", "GameMidlet", "--propertiesjad", jad});
    }

    /**
     * Starts the game behind the subscription check, as the check does once it has passed, and
     * waits until the first screen after the splash is on.
     */
    static void launch() throws Exception
    {
        boot();
        // The emulator creates the midlet on its own thread, and launchGame needs that instance.
        waitFor(new Condition() { public boolean holds() { return GameMidlet.instance != null; } }, 10000);
        GameMidlet.instance.launchGame();
        // A current screen and no splash: from here on the screen manager can be inspected.
        waitFor(new Condition() { public boolean holds() throws Exception { return screen() != null && field(GameMidlet.gameCanvas, "splashScreen") == null; } }, 30000);
    }

    /**
     * Loads a level through the loading screen, as the map selection does (the mode, then
     * Layout.nextLevel), and returns its HUD once it is current.
     */
    static GameHudForm startLevel(final String name, String mode) throws Exception
    {
        final Layout game = layout();
        // Not while the game thread builds a screen.
        waitFor(new Condition() { public boolean holds() throws Exception { return game.display.loadedScreenName.equals(field(game.display, "requestedScreenName")); } }, 10000);
        // Mode and nextLevel come before the switch, so they are in place when the loading screen
        // starts.
        game.display.mode = mode;
        game.nextLevel = name;
        game.display.switchScreen(Constants.loadingScreenId);
        return waitForLevel(name);
    }

    /**
     * Waits until the HUD of the named level is current.
     */
    static GameHudForm waitForLevel(final String name) throws Exception
    {
        final Layout game = layout();
        // Matching the level name is not enough: its HUD must also be the shown screen, with a
        // game_hud screen loaded.
        waitFor(new Condition() { public boolean holds() throws Exception { return game.assets != null && game.assets.levelName.equals(name) && screen() == game.assets.view && game.display.loadedScreenName.startsWith("game_hud"); } }, 15000);
        return game.assets.view;
    }

    /**
     * The current screen's button of that name.
     */
    static Button button(String name) throws Exception
    {
        java.util.Vector v = screen().buttons;
        for (int i = 0; i < v.size(); i++)
            if (((Button) v.elementAt(i)).name.equals(name))
                return (Button) v.elementAt(i);
        throw new AssertionError("no button " + name);
    }

    /**
     * Taps the centre of the current screen's button of that name.
     */
    static void tapButton(String name) throws Exception
    {
        Button b = button(name);
        // Button x and y are fractions of the screen, scaled to the 320 x 240 display that was
        // booted: 0.5, 0.5 is 160, 120.
        tap((int) (b.x * 320), (int) (b.y * 240));
    }

    static void waitTrack(final int track) throws Exception
    {
        // -1 is what MenuPauseTest waits for once the music has stopped.
        waitFor(new Condition() { public boolean holds() { return Engine.profile.getCurrentTrack() == track; } }, 5000);
    }

    static DisplayAccess display()
    {
        MIDlet m = MIDletBridge.getCurrentMIDlet();
        return MIDletBridge.getMIDletAccess(m).getDisplayAccess();
    }

    static void key(int code) throws Exception
    {
        display().keyPressed(code);
        // The 150 ms pauses after press and after release let the game thread handle each event
        // before the next input or assertion.
        Thread.sleep(150);
        display().keyReleased(code);
        Thread.sleep(150);
    }

    static void tap(int x, int y) throws Exception
    {
        display().pointerPressed(x, y);
        Thread.sleep(150);
        display().pointerReleased(x, y);
        Thread.sleep(150);
    }

    /**
     * The screen that the screen manager shows now, or null before the game has loaded.
     */
    static BaseScreen screen() throws Exception
    {
        Layout game = layout();
        if (game == null || game.display == null)
            return null;
        // Private field, read through reflection.
        return (BaseScreen) field(game.display, "currentScreen");
    }

    static Layout layout() throws Exception
    {
        if (GameMidlet.gameCanvas == null)
            return null;
        return (Layout) field(GameMidlet.gameCanvas, "gameScreen");
    }

    static Object staticField(Class owner, String name) throws Exception
    {
        Field f = owner.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(null);
    }

    static Object field(Object owner, String name) throws Exception
    {
        // Walks up the superclasses because getDeclaredField sees only a class's own fields. If no
        // class declares the field, it throws NoSuchFieldException.
        Class c = owner.getClass();
        while (c != null)
        {
            try
            {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f.get(owner);
            }
            catch (NoSuchFieldException e)
            {
                c = c.getSuperclass();
            }
        }
        throw new NoSuchFieldException(name);
    }

    /**
     * Waits until the screen manager shows a screen of the given class and has activated it
     * (onActivated has run, so it is drawn and takes keys as a player sees it).
     */
    static BaseScreen waitForScreen(final Class type) throws Exception
    {
        // Requested equals loaded: the switch has finished, not just begun.
        waitFor(new Condition() { public boolean holds() throws Exception { return type.isInstance(screen()) && layout().display.loadedScreenName.equals(field(layout().display, "requestedScreenName")); } }, 15000);
        return screen();
    }

    static void waitFor(Condition condition, long timeoutMs) throws Exception
    {
        long end = System.currentTimeMillis() + timeoutMs;
        // The condition is checked before the deadline, so one that already holds returns even
        // with a timeout of 0. The last check can come up to 50 ms after timeoutMs.
        while (!condition.holds())
        {
            if (System.currentTimeMillis() > end)
                throw new AssertionError("condition not met within " + timeoutMs + " ms");
            Thread.sleep(50);
        }
    }
}
