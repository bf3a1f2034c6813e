import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

/**
 * The record store keeps the language and a best score across a restart of the MIDlet: two runs
 * of the game, each in its own JVM, on one file-based record store (a temp user.home). The first
 * chooses German and saves a best score; the second starts in German without the language screen
 * and shows the score on the scores screen.
 */
public class ScoresRestartTest
{
    /**
     * Runs main in a child JVM for one phase and returns its exit code; 0 means the checks held.
     */
    private static int run(File home, String phase) throws Exception
    {
        String java = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
        String jad = new File(System.getProperty("game.jad", "target/towerdefence.jad")).getAbsolutePath();
        // Headless, with user.home set to the shared temp directory, so both runs use one
        // file-based record store. The classpath and JAD match this JVM's.
        ProcessBuilder pb = new ProcessBuilder(java, "-Djava.awt.headless=true", "-Duser.home=" + home,
                "-Demulator.rms=file", "-Dgame.jad=" + jad, "-cp", System.getProperty("java.class.path"),
                "ScoresRestartTest", phase);
        pb.redirectErrorStream(true);
        // Output goes to a log that is printed afterwards, so the child's traces show in this
        // test's output.
        pb.redirectOutput(new File(home, phase + ".log"));
        Process p = pb.start();
        // A child still running after 120 s is killed.
        if (!p.waitFor(120, TimeUnit.SECONDS))
            p.destroyForcibly();
        System.out.println(new String(Files.readAllBytes(new File(home, phase + ".log").toPath()), "UTF-8"));
        return p.exitValue();
    }

    @Test
    public void languageAndBestScoreSurviveARestart() throws Exception
    {
        File target = new File(System.getProperty("game.jad", "target/towerdefence.jad")).getAbsoluteFile().getParentFile();
        // A fresh directory under target each time, so the first run finds no save and shows the
        // language screen.
        File home = Files.createTempDirectory(target.toPath(), "rms-home").toFile();
        assertEquals(0, run(home, "first"));
        assertEquals(0, run(home, "second"));
    }

    /**
     * One run of the game (in the child JVM): exits 0 when its checks hold.
     */
    public static void main(String[] args)
    {
        int status = 1;
        try
        {
            Emulator.launch();
            if (args[0].equals("first"))
            {
                Emulator.waitForScreen(LanguageScreen.class);
                // Three DOWNs reach the fourth language, index 3, which the second run asserts.
                for (int i = 0; i < 3; i++)
                    Emulator.key(Emulator.DOWN);
                Emulator.key(Emulator.FIRE);            // German
                Emulator.waitForScreen(TitleScreen.class);
                // Mode 1 is Extended, so 4321 shows in row 2 of Crossroads in the second run.
                SaveStore.submitScore("crossroads", 1, 4321);
            }
            else
            {
                Emulator.waitForScreen(TitleScreen.class);
                assertEquals(3, GameMidlet.languageIndex);
                Emulator.key(Emulator.RIGHT);
                Emulator.key(Emulator.FIRE);            // Scores
                Emulator.waitForScreen(LevelSelectScreen.class);
                // RIGHT moves from Grasslands, the first map, to Crossroads.
                Emulator.key(Emulator.RIGHT);           // Crossroads
                TextLabel[] best = (TextLabel[]) Emulator.field(Emulator.screen(), "subtitleItems");
                assertEquals("4321", best[2].text);
            }
            status = 0;
        }
        catch (Throwable e)
        {
            e.printStackTrace();
        }
        // The exit code is the result the parent reads; any Throwable, failed asserts included,
        // leaves it at 1.
        System.exit(status);
    }
}
