/*
 * Runs the game on its own thread. The constructor reads application properties into Engine,
 * creates the music profile and the splash logos, and starts the loop in run. Each pass of the
 * loop checks exit, pause, orientation and the star-key prompt, then drains queued input, draws
 * the splash or game screen into the back buffer, shows it, and updates the game or the music
 * before waiting out the rest of about 67 ms. Visibility changes and orientation changes both go
 * through pauseGame and resumeGame, which the inPauseCall flag tells apart. When the loop ends, it
 * stops music, may open the help link, and destroys the midlet.
 */
import javax.microedition.lcdui.Graphics;

public final class GameView extends GameCanvas implements Runnable
{
    /* Frame timer */
    private long accumulatedTime = 0L;
    /**
     * Milliseconds from the start of the previous pass to the start of this one; the first pass
     * measures from when run began.
     */
    public static long frameTime = 0L;
    private long frameCount = 0L;
    private long frameStart = 0L;
    /**
     * -1 means no time has been recorded yet; run sets it before the loop.
     */
    private long lastFrameTime = -1;

    /* Thread */
    private Thread gameThread = null;

    /* Graphics */
    private Graphics screenGraphics = null;

    /**
     * Screen that receives the pointer hooks: the splash first, then the game layout once the
     * splash finishes.
     */
    private Screen currentScreen = null;
    private SplashScreen splashScreen = null;
    private Layout gameScreen = null;

    GameMidlet midlet = null;

    public static boolean exitRequested = false;
    private PointerEvent pointerPosition = null;

    /**
     * Set only by a visibility pause; while true, the loop just sleeps 100 ms per pass.
     */
    private boolean paused = false;
    public static boolean running = true;
    /**
     * True while run calls pauseGame or resumeGame for an orientation change, so those calls skip
     * the steps meant only for visibility changes.
     */
    private boolean inPauseCall = false;

    public static boolean portraitMode = false;
    public static boolean waitingForStarKey = false;
    public static int fadeFrames = 0;
    /**
     * Cleared once a save has been loaded at startup.
     */
    boolean hasSavedGame = true;

    /**
     * Blacks out the next 5 loading-screen draws, records the track to return to and pauses the
     * profile, then pauses and releases the game screen's assets and shows the paused caption.
     * Only a visibility pause sets paused and raises the star-key prompt; an orientation pause
     * leaves the loop running so the portrait warning keeps painting. Nothing happens once exit is
     * requested.
     */
    public final void pauseGame()
    {
        if (exitRequested)
            return;
        fadeFrames = 5;
        if (inPauseCall == false)
            paused = true;
        if (Engine.profile != null)
        {
            // Remembers the track to return to only once; -1 means nothing is remembered yet.
            if (Engine.profile.pausedTrack == -1)
                Engine.profile.pausedTrack = Engine.profile.getCurrentTrack();
            Engine.profile.pause();
        }
        if (gameScreen != null) {
            if (gameScreen.assets != null)
            {
                if (gameScreen.assets.view != null)
                {
                    gameScreen.assets.view.showCaption(GameMidlet.stringTable[18], 0.0F, true);
                    gameScreen.assets.view.playbackButton.toggled = true;
                }
                gameScreen.assets.pause();
                gameScreen.assets.release();
            }
            if (inPauseCall == false)
                waitingForStarKey = true;
        }
    }

    public final void resumeGame()
    {
        if (exitRequested)
            return;
        // Resuming after a return to landscape re-arms the remembered track, asked for after 5
        // ticks.
        if (inPauseCall)
        {
            if (Engine.profile != null)
            {
                if (Engine.profile.pausedTrack >= 0)
                {
                    Engine.profile.resetPending = true;
                    Engine.profile.resetCounter = 5;
                }
                Engine.profile.resume();
            }
            return;
        }
        // A visibility resume only restarts the profile; the remembered track is requested again
        // when the star key dismisses the prompt, which stays up after this.
        if (paused)
        {
            paused = false;
            if (Engine.profile != null)
                Engine.profile.resume();
        }
    }

    /**
     * The platform calls these when the canvas is hidden or shown.
     */
    protected final void hideNotify() { pauseGame(); }
    protected final void showNotify() { resumeGame(); }

    /**
     * Runs on the game thread from processEventQueue; for key presses x and y are -1 and are
     * stored as the pointer position too. pointerPosition is set in the constructor before the
     * thread starts.
     */
    protected final void onPressed(int x, int y) {
        pointerPosition.x = x;
        pointerPosition.y = y;
        FrameTimer.mark(accumulatedTime);
        if (currentScreen != null)
            currentScreen.onPointerPressed(x, y);
    }

    protected final void onDragged(int x, int y)
    {
        pointerPosition.x = x;
        pointerPosition.y = y;
        if (currentScreen != null)
            currentScreen.onPointerDragged(x, y);
    }

    protected final void onReleased(int x, int y) {
        pointerPosition.x = x;
        pointerPosition.y = y;
        FrameTimer.mark(accumulatedTime);
        if (currentScreen != null)
            currentScreen.onPointerReleased(x, y);
    }

    /**
     * Sleeps without throwing; an interruption just ends the sleep early.
     */
    public static final void sleep(int ms)
    {
        try
        {
            Thread.sleep(ms);
        } catch (Exception ex) {};
    }

    protected GameView(boolean player, boolean colorDark, GameMidlet midlet)
    {
        this.midlet = midlet;

        pointerPosition = new PointerEvent(0, 0);

        String thresholdProp;
        // A non-numeric value throws from Long.parseLong and aborts construction; zero or a
        // negative value becomes -1, which turns off the heap check in run because that check
        // needs a positive threshold.
        if ((thresholdProp = midlet.getAppProperty("MW-Cleanup-Threshold")) != null)
        {
            if ((Engine.cleanupThreshold = Long.parseLong(thresholdProp)) <= 0L)
                Engine.cleanupThreshold = -1L;
        }

        Engine.setVersionName(midlet.getAppProperty("MIDlet-Version"));
        Engine.setName(midlet.getAppProperty("MIDlet-Name"));

        String textWidthProp = midlet.getAppProperty("MW-Help-Text-Width");
        if (null != textWidthProp)
        {
            // Only a positive width replaces the default; a non-numeric value throws.
            int textWidth = Integer.parseInt(textWidthProp);
            if (textWidth > 0)
                Engine.helpTextWidth = textWidth;
        }

        String cheatProp;
        if ((cheatProp = midlet.getAppProperty("MW-Cheat")) != null)
        {
            // All three cheat flags follow one test, true only for exactly "on"; without the
            // property they keep their earlier values.
            Engine.cheatEnabled = cheatProp.compareTo("on") == 0;
            Engine.cheatMenu = cheatProp.compareTo("on") == 0;
            Engine.cheatLabel = cheatProp.compareTo("on") == 0;
        }

        String logProp;
        if ((logProp = midlet.getAppProperty("MW-Show-Heap")) != null)
            Engine.showHeap = logProp.compareTo("true") == 0;

        logProp = midlet.getAppProperty("MW-Show-Debug");
        if (null != logProp)
            Engine.showDebug = logProp.compareTo("true") == 0;

        // Created before the loop starts, since every pass reads it.
        Engine.profile = new GameStats();
        Engine.profile.preloadTracks(0, 4);

        setFullScreenMode(true);
        splashScreen = new SplashScreen();
        splashScreen.addLogo("/hom_splash.png", 3, 0);
        splashScreen.addLogo("/FieldrunnersSplash.png", 3, 0);
        splashScreen.addLogo("/SplashMW.png", 3, -1);
        splashScreen.addLogo("/SplashMW.png", 0, -1);
        currentScreen = splashScreen;
        // Started last, once every field that run reads has been set.
        gameThread = new Thread(this);
        gameThread.start();
    }

    /**
     * Last value returned by the splash screen's draw. It is assigned only while the splash runs,
     * so it keeps that value afterward. 1 builds the game layout, 2 or 3 update it, and any other
     * value updates the music profile.
     */
    private static int screenResult = 0;

    private long frameDuration;

    public final void run()
    {
        try {
        long begin = 0L;
        lastFrameTime = System.currentTimeMillis();
        while (running) {
            if (exitRequested)
                break;
            if (paused) {
                sleep(100);
                continue;
            }

            long loopStart = System.currentTimeMillis();

            // Portrait is detected from the canvas size on each pass. Entering it pauses once
            // through the orientation path; after that, the loop only repaints the warning every
            // 500 ms until the size turns landscape again.
            boolean nowPortrait = this.getHeight() > this.getWidth();
            if (nowPortrait)
            {
                if (portraitMode == false)
                {
                    inPauseCall = true;			
                    pauseGame();
                    inPauseCall = false;
                }
                portraitMode = true;
                repaintNow();
                sleep(500);
                continue;
            }
            if (portraitMode)
            {
                portraitMode = false;			
                inPauseCall = true;
                resumeGame();
                inPauseCall = false;
            }
            // While the prompt is up, the loop skips input, drawing and updates and repaints the
            // prompt every 200 ms; keyPressed clears it.
            if (waitingForStarKey)
            {
                repaintNow();
                sleep(200);
                continue;
            }
            begin = System.currentTimeMillis();
            frameStart = begin;
            if (lastFrameTime != -1L)
            {
                // Pause, portrait and prompt passes skip this, so the next frameTime spans that
                // whole gap.
                frameTime = begin - lastFrameTime;
                // accumulatedTime is the running sum of frame times, passed to FrameTimer on each
                // press and release.
                accumulatedTime += frameTime;
                frameCount++;
            }
            if (screenGraphics == null)
            {
                // The back buffer's Graphics is fetched once and cleared to black on the first
                // frame.
                screenGraphics = getBackGraphics();
                screenGraphics.setColor(0, 0, 0);
                screenGraphics.fillRect(0, 0, this.getWidth(), this.getHeight());
            }
            Graphics g = screenGraphics;
            // Input is handled on this thread before drawing, so screen hooks and drawing run one
            // after the other, not at the same time.
            processEventQueue();
            if (splashScreen != null)
            {
                if (splashScreen.isFinished() == false)
                    screenResult = splashScreen.draw(g, frameTime);
                else
                {
                    // Once the splash reports finished, the layout built on a result of 1 becomes
                    // the target of the pointer hooks.
                    splashScreen = null;
                    System.gc();
                    currentScreen = gameScreen;
                }
            } else if (gameScreen != null)
                gameScreen.draw(g, frameTime);
            // Counts down only while a game screen exists. At zero it reloads strings and switches
            // to the return screen, unless loading was skipped, in which case the skip flag is
            // only cleared; then it saves the language index.
            if (GameCanvas.transitionCounter > 0 && gameScreen != null && --GameCanvas.transitionCounter == 0)
            {
                GameMidlet.reloadStrings();
                if (Layout.loadSkipped)
                    Layout.loadSkipped = false;
                else
                {
                    gameScreen.display.switchScreen(Constants.returnScreen);
                    gameScreen.display.setTransition(Constants.returnTransition);
                }
                SaveStore.save(GameMidlet.languageIndex);
            }
            repaintNow();
            // A result of 1 loads the saved language if one exists, reloads strings and builds a
            // new game layout.
            if (screenResult == 1)
            {
                if (SaveStore.hasSave())
                {
                    GameMidlet.languageIndex = SaveStore.load();
                    hasSavedGame = false;
                }
                GameMidlet.reloadStrings();
                gameScreen = new Layout(this);
            } else if (screenResult > 1 && screenResult < 4)
                gameScreen.update();
            else
                if (Engine.profile != null)
                {
                    if (Engine.profile.resetPending)
                    {
                        // With resetCounter set to 5, the count reaches 0 on the fifth pass, so
                        // the remembered track is requested then and forgotten by setting -1.
                        if (--Engine.profile.resetCounter <= 0)
                        {
                            Engine.profile.resetPending = false;
                            Engine.profile.requestTrack(Engine.profile.pausedTrack);
                            Engine.profile.pausedTrack = -1;
                        }
                    }
                    // Music follows the sound setting: off stops the track, on lets requested tracks play.
                    if (!Engine.soundEnabled)
                        Engine.profile.reset();
                    Engine.profile.update();
                }
            frameDuration = System.currentTimeMillis() - loopStart;
            // limit the loop to one pass every 67 ms
            if (frameDuration < 67L) {
                synchronized (this) {
                    try {
                        // Waits out the rest of 67 ms, so a 20 ms pass waits 47 ms. wait releases
                        // the canvas monitor, so the synchronized input callbacks are not held
                        // back during the wait.
                        this.wait(67L - frameDuration);
                    } catch (Exception e) {
                    }
                }
            } else {
                try {
                    Thread.yield();
                } catch (Exception e) {
                }
            }
            // A collection is forced while the free heap is below the threshold, in bytes.
            if (Engine.cleanupThreshold > 0L && Runtime.getRuntime().freeMemory() < Engine.cleanupThreshold)
                System.gc();
            // Stored at the end, so the next frameTime runs from this pass's begin to the next
            // one's.
            lastFrameTime = begin;
        } /* while (running) */
        // After the loop: stops music, opens the help link if exit was requested and a link is
        // set, then destroys the midlet. Any Throwable from the loop or this shutdown is printed.
        if (Engine.profile != null)
            Engine.profile.reset();
        if (exitRequested && GameMidlet.helpUrl != null)
        {
            try {
                GameMidlet.instance.platformRequest(GameMidlet.helpUrl);
                Thread.sleep(100L);
            } catch (Exception ex) {}
        }
        gameThread = null;
        midlet.destroyApp(true);
        } catch (Throwable ex) {
            System.out.println("run: " + ex.toString());
            ex.printStackTrace();
        }
    } /* run */
};
