import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;

import org.junit.Test;

/**
 * The options menu of a returning player (English saved, sound on saved) and the screens it
 * leads to: sound, help, about, more games; back paths; leaving through More games; the music
 * when the device is lost.
 */
public class OptionsTest
{
    /**
     * Options is the third title button, two RIGHTs from Play.
     */
    private static InGameOptionsScreen openOptions() throws Exception
    {
        Emulator.key(Emulator.RIGHT);
        Emulator.key(Emulator.RIGHT);
        Emulator.key(Emulator.FIRE);
        return (InGameOptionsScreen) Emulator.waitForScreen(InGameOptionsMlScreen.class);
    }

    private static void down(int times) throws Exception
    {
        for (int i = 0; i < times; i++)
            Emulator.key(Emulator.DOWN);
    }

    /**
     * Index of the top visible line in the screen's panel, read by reflection; 0 means scrolled to
     * the top.
     */
    private static int firstLine(Object screen) throws Exception
    {
        return ((Integer) Emulator.field(Emulator.field(screen, "panel"), "firstLine")).intValue();
    }

    @Test
    public void optionsLeadToEachScreenAndBack() throws Exception
    {
        Emulator.boot();
        SaveStore.save(0);
        // Mode 1 is sound on; mode 2 is off, as asserted after the Sound screen.
        SaveStore.setSoundMode(1);
        Emulator.launch();
        // Saved language: straight to the title; saved sound mode read at start: the theme plays.
        Emulator.waitForScreen(TitleScreen.class);
        assertTrue(Engine.soundEnabled);
        Emulator.waitTrack(GameStats.TRACK_ONE);

        // The device lost during the theme: the theme asked for again after the 3 s back-off
        // closes the lost player before it starts a new one, which the device reports started.
        Engine.profile.playerUpdate((Player) Emulator.field(Engine.profile, "player"), PlayerListener.DEVICE_UNAVAILABLE, null);
        // The lost player is kept so the test can check it was closed once replaced.
        final Object lost = Emulator.field(Engine.profile, "player");
        // 3100 ms falls just past the 3 s back-off, so this request is not held back by it.
        Thread.sleep(3100);
        Engine.profile.requestTrack(GameStats.TRACK_ONE);
        Emulator.waitFor(new Emulator.Condition() { public boolean holds() throws Exception { return Emulator.field(Engine.profile, "player") != lost; } }, 3000);
        assertEquals(Player.CLOSED, ((Player) lost).getState());
        // Reports the new player as started, as the device would.
        Engine.profile.playerUpdate((Player) Emulator.field(Engine.profile, "player"), PlayerListener.STARTED, null);

        InGameOptionsScreen options = openOptions();
        String names = "";
        for (int i = 0; i < options.shown.size(); i++)
            names += ((Button) options.shown.elementAt(i)).name + " ";
        // Opened from the title, the menu has no Resume or Quit, unlike the one opened from a
        // level.
        assertEquals("Sound Help About MoreGames Language ", names);

        // Sound: down to Off, fire: saved, the music stops, back on the title.
        Emulator.key(Emulator.FIRE);
        Emulator.waitForScreen(SoundSettingsScreen.class);
        // DOWN moves from Sound On to Off.
        Emulator.key(Emulator.DOWN);
        Emulator.key(Emulator.FIRE);
        Emulator.waitForScreen(TitleScreen.class);
        assertFalse(Engine.soundEnabled);
        assertEquals(2, SaveStore.getSoundMode());
        // -1 means no track is playing.
        Emulator.waitTrack(-1);

        // Sound again: a tap on Sound On saves it and the title theme plays again.
        openOptions();
        Emulator.key(Emulator.FIRE);
        SoundSettingsScreen sound = (SoundSettingsScreen) Emulator.waitForScreen(SoundSettingsScreen.class);
        Button on = (Button) sound.buttons.elementAt(0);
        Emulator.tap((int) (on.x * 320), (int) (on.y * 240));
        Emulator.waitForScreen(TitleScreen.class);
        assertEquals(1, SaveStore.getSoundMode());
        Emulator.waitTrack(GameStats.TRACK_ONE);

        // Help by a tap: the wrapped help text scrolls down and up; back to the options menu.
        options = openOptions();
        Button help = (Button) options.shown.elementAt(1);
        Emulator.tap((int) (help.x * 320), (int) (help.y * 240));
        HelpScreen helpScreen = (HelpScreen) Emulator.waitForScreen(HelpScreen.class);
        Emulator.key(Emulator.DOWN);
        assertTrue(firstLine(helpScreen) > 0);
        Emulator.key(Emulator.UP);
        assertEquals(0, firstLine(helpScreen));
        Emulator.key(Emulator.SOFT_LEFT);
        Emulator.waitForScreen(InGameOptionsMlScreen.class);

        // About: title and version from the JAD, scrolls; clear goes to the title.
        down(2);
        Emulator.key(Emulator.FIRE);
        TextScreen about = (TextScreen) Emulator.waitForScreen(TextScreen.class);
        java.util.Vector lines = (java.util.Vector) Emulator.field(Emulator.field(about, "panel"), "lines");
        assertEquals(GameMidlet.instance.getAppProperty("MIDlet-Name"), lines.elementAt(0));
        assertTrue(((String) lines.elementAt(1)).endsWith(GameMidlet.instance.getAppProperty("MIDlet-Version")));
        Emulator.key(Emulator.DOWN);
        assertTrue(firstLine(about) > 0);
        Emulator.key(Emulator.CLEAR);
        Emulator.waitForScreen(TitleScreen.class);

        // The options menu's back key returns to the title.
        openOptions();
        Emulator.key(Emulator.SOFT_LEFT);
        Emulator.waitForScreen(TitleScreen.class);

        // More games: Back returns to the title; Forward leaves the game for helpUrl.
        openOptions();
        // Three DOWNs reach MoreGames, the fourth entry. Both SOFT_RIGHT and, later, FIRE open it.
        down(3);
        Emulator.key(Emulator.SOFT_RIGHT);
        Emulator.waitForScreen(PageNavScreen.class);
        Emulator.key(Emulator.SOFT_LEFT);
        Emulator.waitForScreen(TitleScreen.class);
        openOptions();
        down(3);
        Emulator.key(Emulator.FIRE);
        PageNavScreen more = (PageNavScreen) Emulator.waitForScreen(PageNavScreen.class);
        Button forward = (Button) more.buttons.elementAt(0);
        Emulator.tap((int) (forward.x * 320), (int) (forward.y * 240));
        // The tap sets exitRequested at once; the loop's end is awaited after.
        assertTrue(GameView.exitRequested);
        Emulator.waitFor(new Emulator.Condition() { public boolean holds() { return !GameView.running; } }, 10000);
    }
}
