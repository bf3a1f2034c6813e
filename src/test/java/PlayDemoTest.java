import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileWriter;
import java.nio.file.Files;

import org.junit.Test;

/**
 * A demo build (MW-Demo: true in the JAD): a level's end opens confirm demo, from the game: Back
 * (selected) leaves through the exit screen, the back key does nothing, down selects Forward. A
 * tap on the exit screen's More games caption leaves the game for helpUrl.
 */
public class PlayDemoTest
{
    @Test
    public void levelEndOpensConfirmDemo() throws Exception
    {
        // target/towerdefence.jad is used when the game.jad property is not set.
        File jad = new File(System.getProperty("game.jad", "target/towerdefence.jad"));
        File demo = new File(jad.getParentFile(), "demo.jad");
        FileWriter out = new FileWriter(demo);
        // Only the exact text "MW-Demo: false" is replaced. If the JAD spells it otherwise, the
        // copy is unchanged and the demoMode check fails.
        out.write(new String(Files.readAllBytes(jad.toPath()), "UTF-8").replace("MW-Demo: false", "MW-Demo: true"));
        out.close();
        // Set before launch so the launch reads the demo JAD. The property stays set for the rest
        // of this JVM.
        System.setProperty("game.jad", demo.getPath());
        Emulator.launch();
        assertTrue(GameMidlet.demoMode);

        // English, Play, New Game, Drylands, Classic; a key starts the level, which is then won.
        Emulator.waitForScreen(LanguageScreen.class);
        Emulator.key(Emulator.FIRE);
        Emulator.waitForScreen(TitleScreen.class);
        Emulator.key(Emulator.FIRE);
        Emulator.waitForScreen(TitleMenuScreen.class);
        Emulator.key(Emulator.FIRE);
        Emulator.waitForScreen(MapSelectionScreen.class);
        // UP wraps to Drylands, the last map.
        Emulator.key(Emulator.UP);
        Emulator.key(Emulator.FIRE);
        Emulator.key(Emulator.FIRE);
        Emulator.waitForScreen(GameHudForm.class);
        Emulator.key(Emulator.RIGHT);
        Assets level = Emulator.layout().assets;
        // Setting waveIndex to the number of waves marks every wave done, so the level ends as
        // won.
        level.waveIndex = level.waves.size();

        TutorialScreen screen = (TutorialScreen) Emulator.waitForScreen(TutorialScreen.class);
        assertTrue(screen.fromGame);
        assertNull(Emulator.layout().assets);
        // Lets the screen finish appearing before its buttons' state is read.
        Thread.sleep(300);
        assertFalse(Emulator.button("Forward").hidden);
        assertTrue(Emulator.button("Back").toggled);
        Emulator.key(Emulator.SOFT_LEFT);
        assertTrue(Emulator.screen() instanceof TutorialScreen);
        Emulator.key(Emulator.DOWN);
        assertTrue(Emulator.button("Forward").toggled);
        Emulator.key(Emulator.UP);
        Emulator.key(Emulator.FIRE);
        ExitOverlay exit = (ExitOverlay) Emulator.waitForScreen(ExitOverlay.class);

        // A tap on the middle of the exit screen's More games caption leaves for helpUrl.
        Thread.sleep(300);
        // The caption runs from x 2 to 2 + moreGamesWidth, and y 234 lies in the bottom strip. For
        // example, a width of 50 gives a tap at (27, 234).
        Emulator.tap(2 + ((Integer) Emulator.field(exit, "moreGamesWidth")).intValue() / 2, 234);
        assertTrue(GameView.exitRequested);
        Emulator.waitFor(new Emulator.Condition() { public boolean holds() { return !GameView.running; } }, 10000);
    }
}
