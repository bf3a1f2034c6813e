import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;

/**
 * Keeps one MIDI Player at a time. requestTrack only records a request and update() acts on it.
 * playerUpdate only adjusts flags and timers, so tracks start from update() and not inside the
 * listener callback.
 */
public final class GameStats implements PlayerListener {

    // Track indices.
    public static int TRACK_ONE = 0;
    public static int TRACK_TWO = 1;
    public static int TRACK_THREE = 2;
    public static int TRACK_FOUR = 3;

    /**
     * Index matches the TRACK_ constants. Each path is loaded as "/" + path + ".mid".
     */
    private static String[] trackPaths = new String[4];

    static {
        int index = 0;
        trackPaths[index++] = "Music/fieldrunners_theme";
        trackPaths[index++] = "Music/grasslands";
        trackPaths[index++] = "Music/crossroads";
        trackPaths[index++] = "Music/drylands";
    }

    // Whether each track may be restarted automatically.
    private static boolean[] trackResumable = {true, true, true, true};
    private static long[] trackLengths = {79500, 136500, 120500, 123500};

    // Time each track was last started.
    private static long[] lastStartTimes = new long[4];

    // Index of the current track.
    protected int currentTrack = -1;

    // Flag for if a track is playing or not.
    private boolean playing;

    /**
     * Time after which update() may restart currentTrack; 0 means no resume is scheduled.
     */
    protected long resumeTime;
    // Suppresses automatic resuming of the current track.
    public boolean holdPlayback = false;

    private byte[][] trackData;

    // Player for the current MIDI track
    private Player player;

    // Used to hold the previous and current state of player.
    public static String currentPlayerEvent = "";
    public static String previousPlayerEvent = "";

    // Track to restart after it reached its end
    private int queuedTrack = -1;

    // Whether the player is usable; cleared when playback fails.
    public static boolean playerOk = true;
    /**
     * One character per event, appended in order: 1 start, 2 stop, 3 device available, 4 or 5
     * device lost with or without a player, 6 started, 7 closed, e end of media, 8 reset, 9 pause,
     * r resume. After a failed start it holds the short exception name instead.
     */
    public static String stateLog = null;

    // Let us attempt to play the media beginning at some point in the future.
    public static long retryAfter = 0;

    // Flag for resources being ready.
    public static boolean ready = false;

    public boolean started = false;

    public int pendingFade = 0;
    public int requestedTrack = -1;
    private int pendingTrack = -1;
    protected boolean paused = false;

    // Track to request again once a pause is over; -1 means none is remembered.
    public int pausedTrack = -1;
    public boolean resetPending = false;
    public int resetCounter = 0;

    // Score of the running level, and the tower type the player picked last.
    public int score = 0;
    public int selectedTower = -1;

    // Debug overlay (MW-Show-Debug): the last player event, the build, the player log, the
    // track, the free memory and the number of update calls.
    public static String statusText = "";
    public static String buildVersion = Engine.versionName;
    public static int buildNumber = Engine.buildNumber;
    public static int updates = 0;
    public static long timer1Start = 0L;
    public String debugStatus = "";
    public int debugDetail = -1;
    public long freeMemory = 0L;
    public long timer2Start = 0L;

    public GameStats ()
    {
        trackData = new byte[4][];
    }

    /**
     * Loads tracks from track through 3 and skips any already loaded, so track must be between 0
     * and 3.
     */
    public final void preloadTracks(int track, int fade)
    {
        for(int i = track; i < 4; ++i)
        {
            if(this.trackData[i] == null && trackPaths[i] != null)
                this.trackData[i] = readResource("/" + trackPaths[i] + ".mid");
        }
    }


    /**
     * Copies the resource byte by byte. Returns null if it cannot be read, and startTrack then
     * skips that track.
     */
    private byte[] readResource(String filePath)
    {
        byte[] bytes = null;
        InputStream in = null;
        ByteArrayOutputStream out = null;
        try
        {
            in = this.getClass().getResourceAsStream(filePath);
            out = new ByteArrayOutputStream();

            int ch;
            while ((ch = in.read()) >= 0)
            {
                out.write(ch);
            }
            bytes = out.toByteArray();
        }
        catch (Exception e)
        {
            bytes = null;
            System.out.println("openFile " + filePath + ": " + e);
        }
        finally
        {
            try
            {
                in.close();
                out.close();
            }
            catch (Exception e2)
            {
            }
        }
        return bytes;
    }


    private void startTrack(int index)
    {
        if (index >= 0 && index < 4)
        {
            // While the device-loss back-off runs, only the track is remembered, so a later
            // DEVICE_AVAILABLE can schedule it to resume.
            if (retryAfter > 0 && retryAfter > System.currentTimeMillis())
            {
                this.currentTrack = index;
                return;
            }
            // Abort here if a resume is scheduled for later.
            if (resumeTime > 0 && resumeTime > System.currentTimeMillis())
                return;

            if (trackData[index] == null)
                return;

            // stopPlayer clears currentTrack, so currentTrack is set again only after the new
            // player starts.
            stopPlayer();

            try
            {
                player = Manager.createPlayer(new ByteArrayInputStream(trackData[index]), "audio/midi");
                player.addPlayerListener(this);

                if (stateLog == null) stateLog = "";
                stateLog += "1";
                player.start();

                queuedTrack = -1;
                lastStartTimes[index] = System.currentTimeMillis();
                currentTrack = index;
                playing = true;
                resumeTime = 0;
            }
            catch (Throwable t)
            {
                stateLog = t.toString();
                // Keeps only the text after the last '.', e.g. "java.lang.IllegalStateException"
                // becomes "IllegalStateException".
                int pos = stateLog.lastIndexOf('.');
                if (pos >= 0)
                {
                    stateLog = stateLog.substring(pos + 1);
                }
                playerOk = false;

                System.out.println("Throwable playerState=" + stateLog);
            }
            // The failed track stays current so a later DEVICE_AVAILABLE can schedule it again.
            if (!playerOk)
                currentTrack = index;
        }
    }

    private void stopPlayer()
    {
        // Once the player is marked unusable, currentTrack is left as it is so the track can
        // still be resumed; the player itself is always closed before another replaces it.
        if (playerOk)
            currentTrack = -1;

        try
        {
            if (player != null)
            {
                stateLog += "2";
                if (player.getState() == Player.STARTED)
                {
                    try
                    {
                        player.stop();
                    }
                    catch (Exception e)
                    {
                    }
                }
                player.close();
            }
        }
        catch (Exception e)
        {
        }
        player = null;
        playing = false;
    }


    // PlayerListener method
    public final void playerUpdate(Player player, String event, Object eventData)
    {
        previousPlayerEvent = currentPlayerEvent;
        currentPlayerEvent = event;

        if (event.equals(PlayerListener.DEVICE_AVAILABLE))
        {
            stateLog += "3";
            // If there's supposed to be a track playing,
            // schedule it to resume shortly
            if (!playerOk && resumeTime == 0 && currentTrack >= 0 && trackResumable[currentTrack])
            {
                // Only scheduled when the player had failed and no resume is pending; update()
                // restarts the track 500 ms later.
                resumeTime = System.currentTimeMillis() + 500;
            }
            playerOk = true;
            retryAfter = 0;
        }
        else if (event.equals(PlayerListener.DEVICE_UNAVAILABLE) || event.equals(PlayerListener.ERROR))
        {
            // If a player has been allocated, that means a track is probably currently
            // playing. Assume that its playback ended.
            if (this.player != null)
            {
                playerOk = false;
                stateLog += "4";
            }
            else
            {
                stateLog += "5";
            }
            playing = false;

            // Hold off starting playback for a few seconds
            retryAfter = System.currentTimeMillis() + 3000;
        }
        else if (event.equals(PlayerListener.STARTED))
        {
            playerOk = true;
            retryAfter = 0;
            stateLog += "6";
        }
        else if (event.equals(PlayerListener.CLOSED))
        {
            stateLog += "7";
            playerOk = true;
        }
        else if (event.equals(PlayerListener.END_OF_MEDIA))
        {
            stateLog += "e";
            // The finished track is queued for replay and update() restarts it; tracks that are
            // not resumable stay stopped.
            if (currentTrack >= 0 && trackResumable[currentTrack])
            {
                queuedTrack = currentTrack;
            }
        }
    }

    // Methods for controlling playback.
    public final synchronized void requestTrack(int track)
    {
        if (paused)
            return;
        // no tracks can be queued before the resources have loaded
        if (!ready)
            return;
        // If the tracks are the same, bail!
        if (playing && (currentTrack == track))
            return;

        // Clearing holdPlayback lets update() resume tracks automatically again. The latest
        // request overwrites any earlier one not yet started.
        holdPlayback = false;
        pendingTrack = track;
    }

    public final void queueTrack(int track)
    {
        requestTrack(track);
    }

    public final synchronized void reset()
    {
        if (!ready)
            return;

        pendingTrack = -1;
        if (stateLog != null && stateLog.length() > 0 && stateLog.charAt(stateLog.length() - 1) != '8')
            stateLog += "8";
        stopPlayer();
    }

    public final int getCurrentTrack()
    {
        return currentTrack;
    }

    /**
     * Order matters: replay, then a due resume, then a pending request. The request runs last so
     * it replaces whatever the earlier steps started.
     */
    public final synchronized void update()
    {
        if (paused)
            return;

        updates++;
        statusText = currentPlayerEvent;
        debugStatus = stateLog;
        debugDetail = currentTrack;
        freeMemory = Runtime.getRuntime().freeMemory();

        if (queuedTrack >= 0)
        {
            startTrack(queuedTrack);
            queuedTrack = -1;
        }
        // If a track was playing before and was supposed to resume, let's
        // get going with it
        if (currentTrack >= 0 && resumeTime > 0 && resumeTime < System.currentTimeMillis() && !playing && !holdPlayback)
        {
            startTrack(currentTrack);
        }
        if (pendingTrack != -1)
        {
            startTrack(pendingTrack);
            pendingTrack = -1;
        }
    }

    /**
     * holdPlayback stays set after resume(), so nothing restarts until requestTrack is called
     * again.
     */
    public final void pause()
    {
        if (!paused)
        {
            if (stateLog != null)
                stateLog += "9";
            stopPlayer();
            resumeTime = 0;
            paused = true;
            holdPlayback = true;
        }
    }

    /**
     * Only lifts the pause; playback restarts with the next requested track.
     */
    public final void resume()
    {
        if (paused)
        {
            paused = false;
            if (stateLog != null)
                stateLog += "r";
        }
    }

}
