import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Vector;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.midlet.MIDlet;

/**
 * The MIDlet. startApp shows the subscription check, which calls launchGame once the server has
 * given its valid answer; launchGame brings up the game canvas. It also holds the strings of the
 * chosen language and the settings read from the JAD.
 */
public final class GameMidlet extends MIDlet
{
    public static GameMidlet instance = null;
    public static GameView gameCanvas = null;

    // Line N of the language's strings resource; index 0 English, 1 French, 2 Italian, 3 German,
    // 4 Spanish.
    public static String[] stringTable = null;
    public static int languageIndex = 0;

    // JAD settings.
    public static boolean efigsEnabled = false;
    public static String helpUrl = null;
    public static boolean demoMode = false;
    public static boolean exitAllowed = false;
    public static boolean showFps = false;

    private boolean started = false;

    public GameMidlet()
    {
        instance = this;
    }

    protected void startApp()
    {
        // startApp runs again after every pauseApp; this flag stops the check from being set up
        // twice.
        if (started)
            return;
        started = true;
        // A setting is on only when its JAD value is exactly "true"; a missing property gives
        // null, which counts as false.
        efigsEnabled = "true".equals(getAppProperty("MW-Efigs"));
        helpUrl = getAppProperty("MW-Help-Url");
        demoMode = "true".equals(getAppProperty("MW-Demo"));
        exitAllowed = "true".equals(getAppProperty("MW-Exit-Allowed"));
        showFps = "true".equals(getAppProperty("MW-Show-Fps"));

        SubscriptionCanvas check = new SubscriptionCanvas();
        // Set before start2 is called on the check.
        SubscriptionCanvas.url = getAppProperty("MW-Subscription-Url");
        Display.getDisplay(this).setCurrent(check);
        check.start2();
    }

    /**
     * Called by the subscription check once it has passed.
     */
    public final void launchGame()
    {
        gameCanvas = new GameView(false, false, this);
        Display.getDisplay(this).setCurrent(gameCanvas);
    }

    public final void exitApp()
    {
        destroyApp(true);
    }

    protected void pauseApp()
    {
    }

    public void destroyApp(boolean unconditional)
    {
        // The game loop flag is cleared before the MIDlet reports that it is destroyed.
        GameView.running = false;
        notifyDestroyed();
    }

    /**
     * Reads the strings of languageIndex from /Strings/strings_N.txt (UTF-8, one a line).
     */
    public static void reloadStrings()
    {
        Vector lines = new Vector();
        try
        {
            // A missing file gives a null stream, and the InputStreamReader constructor then
            // throws, which is caught below.
            InputStream in = GameMidlet.class.getResourceAsStream("/Strings/strings_" + languageIndex + ".txt");
            InputStreamReader reader = new InputStreamReader(in, "UTF-8");
            StringBuffer line = new StringBuffer();
            int ch;
            while ((ch = reader.read()) != -1)
            {
                // Blank lines are kept so that every index matches its line in the file, and '\r'
                // is dropped so CRLF files read the same.
                if (ch == '\n')
                {
                    lines.addElement(line.toString());
                    line.setLength(0);
                }
                else if (ch != '\r')
                    line.append((char) ch);
            }
            // The text after the last newline is also added, so a file that ends in a newline gets
            // an empty last string.
            lines.addElement(line.toString());
            reader.close();
        }
        catch (Exception e)
        {
            showMessage("Strings " + languageIndex + ": " + e);
            // On failure stringTable is left as it was, which is null if no language has been read
            // yet.
            return;
        }
        String[] table = new String[lines.size()];
        lines.copyInto(table);
        // The table is replaced only after the whole file has been read.
        stringTable = table;
    }

    /**
     * Splits text into lines no wider than width; '|' starts a new line.
     */
    public static Vector wrapText(String text, Font font, int width)
    {
        Vector lines = new Vector();
        int start = 0;
        // Uses <= so that text ending in '|' gives an empty last line, and empty text gives a
        // single empty line.
        while (start <= text.length())
        {
            int end = text.indexOf('|', start);
            if (end < 0)
                end = text.length();
            wrapParagraph(text.substring(start, end), font, width, lines);
            start = end + 1;
        }
        return lines;
    }

    private static void wrapParagraph(String text, Font font, int width, Vector lines)
    {
        StringBuffer line = new StringBuffer();
        int pos = 0;
        while (pos < text.length())
        {
            // Words are split on single spaces; a word wider than width is kept whole on a line of
            // its own.
            int space = text.indexOf(' ', pos);
            String word = space < 0 ? text.substring(pos) : text.substring(pos, space);
            pos = space < 0 ? text.length() : space + 1;
            if (line.length() > 0 && font.stringWidth(line.toString() + " " + word) > width)
            {
                lines.addElement(line.toString());
                line.setLength(0);
            }
            if (line.length() > 0)
                line.append(' ');
            line.append(word);
        }
        lines.addElement(line.toString());
    }

    /**
     * Reports an error: printed, and shown in the frame-rate overlay.
     */
    public static void showMessage(String message)
    {
        System.out.println(message);
        // debugLabel is the text shown in the frame-rate overlay.
        GameCanvas.debugLabel = message;
    }
}
