import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.io.File;

import org.junit.After;
import org.junit.Test;

/**
 * The start: the MIDlet shows the subscription check, which asks the stand-in server (it always
 * refuses), ends in the invalid-subscription state, and # then ends the MIDlet.
 */
public class SubscriptionTest
{
    private Process server;

    @Test
    public void refusedSubscriptionShowsInvalidAndHashExits() throws Exception
    {
        // Uses the running JVM's launcher; with stderr merged in, a startup error also ends the
        // read below.
        server = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(),
                "stubs/SubscriptionServer.java", "8765").redirectErrorStream(true).start();
        server.getInputStream().read(); // the server says when it listens
        Emulator.boot();
        Emulator.waitFor(new Emulator.Condition() { public boolean holds() throws Exception {
            return Emulator.display().getCurrent() instanceof SubscriptionCanvas
                    && ((Integer) Emulator.staticField(SubscriptionCanvas.class, "state")).intValue() == 3; } }, 15000);
        // A refused check never creates the game canvas.
        assertNull(GameMidlet.gameCanvas);
        Emulator.display().keyPressed(Emulator.HASH);
        // The MIDlet counts as ended once the bridge holds no context for it.
        Emulator.waitFor(new Emulator.Condition() { public boolean holds() { return org.microemu.MIDletBridge.getMIDletContext(GameMidlet.instance) == null; } }, 5000);
        assertEquals(Boolean.FALSE, Emulator.staticField(SubscriptionCanvas.class, "subscriptionValid"));
    }

    @After
    public void stopServer()
    {
        // Null if start threw; this runs after failed assertions too, so the server is stopped
        // either way.
        if (server != null)
            server.destroy();
    }
}
