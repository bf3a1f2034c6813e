import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import org.junit.Test;

/**
 * The options menu opened from a level (Configure, the right soft key): it adds Resume and Quit,
 * keeps them after Help or a change of language, and back returns to the same level.
 */
public class OptionsLevelTest
{
    /**
     * Opens the level's options menu from a running level and returns it.
     */
    private static InGameOptionsScreen configure() throws Exception
    {
        // A fresh HUD takes its first key as "press a key to start".
        Emulator.key(Emulator.FIRE);
        Emulator.key(Emulator.SOFT_RIGHT);
        return (InGameOptionsScreen) Emulator.waitForScreen(InGameOptionsMlScreen.class);
    }

    // The level's menu came back: Resume is first, and fire on it returns to the same level.
    private static void resumes(Assets level) throws Exception
    {
        InGameOptionsScreen options = (InGameOptionsScreen) Emulator.waitForScreen(InGameOptionsMlScreen.class);
        assertEquals("Resume", ((Button) options.shown.elementAt(0)).name);
        Emulator.key(Emulator.FIRE);
        Emulator.waitForScreen(GameHudForm.class);
        assertSame(level, Emulator.layout().assets);
    }

    @Test
    public void menuFromLevelResumesAndQuits() throws Exception
    {
        Emulator.boot();
        SaveStore.save(0);
        Emulator.launch();
        Emulator.waitForScreen(TitleScreen.class);
        Emulator.startLevel("grasslands", Constants.MODE_CLASSIC);
        Assets level = Emulator.layout().assets;

        // The key that opened the menu does not choose in it.
        InGameOptionsScreen options = configure();
        String names = "";
        for (int i = 0; i < options.shown.size(); i++)
            names += ((Button) options.shown.elementAt(i)).name + " ";
        // The names are joined with a trailing space. Resume comes first and Quit last, and the
        // up-wrapping steps below rely on that order.
        assertEquals("Resume Sound Help About MoreGames Language Quit ", names);

        // Back: the same level.
        Emulator.key(Emulator.SOFT_LEFT);
        Emulator.waitForScreen(GameHudForm.class);
        assertSame(level, Emulator.layout().assets);

        // Help and back keep Resume; Resume (fire on the first) returns to the level.
        configure();
        // Two DOWNs from Resume reach Help: Resume, Sound, Help.
        Emulator.key(Emulator.DOWN);
        Emulator.key(Emulator.DOWN);
        Emulator.key(Emulator.FIRE);
        Emulator.waitForScreen(HelpScreen.class);
        Emulator.key(Emulator.SOFT_LEFT);
        resumes(level);

        // Language (up twice from Resume) and a language: the level's menu comes back, and
        // Resume returns to the level.
        configure();
        // From Resume, UP wraps to Quit and a second UP reaches Language.
        Emulator.key(Emulator.UP);
        Emulator.key(Emulator.UP);
        Emulator.key(Emulator.FIRE);
        Emulator.waitForScreen(LanguageScreen.class);
        Emulator.key(Emulator.FIRE);
        resumes(level);

        // Quit (up wraps to the last) opens confirm quit.
        configure();
        // A single UP wraps from Resume to Quit, the last entry.
        Emulator.key(Emulator.UP);
        Emulator.key(Emulator.FIRE);
        Emulator.waitForScreen(ConfirmQuitScreen.class);
    }
}
