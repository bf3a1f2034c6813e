/*
 * Presents the game on a fixed 320x240 off-screen image and turns device input into queued events
 * for the game thread. The platform's key and pointer callbacks, synchronized on the canvas, map
 * each input and write it into a 50-slot ring of [type, a, b] records. processEventQueue, run by
 * the game loop, drains that ring in order and calls the onPressed, onReleased and onDragged
 * hooks, which are empty here for a subclass to override. paint picks one whole-screen state from
 * shared static flags: the portrait warning, the star-key prompt or the transition text, and
 * otherwise the back buffer with optional frame-rate and debug overlays.
 */
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class GameCanvas extends Canvas
{
    /**
     * Off-screen 320x240 image created by the constructor; the game loop draws into it through
     * getBackGraphics and paint copies it to the screen.
     */
    private Image backBuffer = null;
    /**
     * While positive, paint shows only the transition text; the game loop counts it down once per
     * pass and acts when it reaches zero.
     */
    public static int transitionCounter = 0;
    private static Font smallFont = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL);
    /**
     * Optional tag appended to the frame-rate line; a dash is shown while it is null.
     */
    static String debugLabel = null;
    /**
     * When true, mapKeyCode drops every key and the pointer callbacks drop every touch, so nothing
     * is queued.
     */
    public static boolean inputLocked = false;

    /**
     * Each call asks the image for a new Graphics; GameView fetches one once and keeps it.
     */
    public final Graphics getBackGraphics() { return backBuffer.getGraphics(); }

    /**
     * Requests a repaint and blocks until paint has run, so the frame is on screen before the
     * caller goes on.
     */
    public final void repaintNow() { repaint(); serviceRepaints(); }

    public void paint(Graphics g)
    {
        // The portrait warning fills the whole real screen and returns, so nothing else is painted
        // while the device is taller than wide.
        if (GameView.portraitMode)
        {
            g.setClip(0, 0, super.getWidth(), super.getHeight());
            g.setColor(7340032);
            g.fillRect(0, 0, super.getWidth(), super.getHeight());
            g.setColor(16776960);
            Font f = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
            g.setFont(f);
            String txt;
            // Falls back to built-in text while the string table is not yet loaded.
            if (GameMidlet.stringTable == null)
                txt = "The game requires the handset to be in landscape mode!|Please switch to landscape mode!";
            else
                txt = GameMidlet.stringTable[77];
            // Wrapped 5 pixels narrower than the screen; each line then takes the font height plus
            // one pixel.
            Vector lines = GameMidlet.wrapText(txt, f, super.getWidth() - 5);
            // Centers the block vertically: with a 320-pixel-high screen, three lines and a
            // 19-pixel font the block is 3 * 20 = 60 pixels, so the first line starts at (320 -
            // 60) >> 1 = 130.
            int y = (super.getHeight() - lines.size() * (f.getHeight() + 1)) >> 1;
            for (int i = 0; i < lines.size(); i++)
            {
                String line = (String)lines.elementAt(i);
                g.drawString(line, getWidth() >> 1, y, Graphics.TOP | Graphics.HCENTER);
                y += f.getHeight() + 1;
            }
            return;
        }
        // The prompt does not return: a positive transitionCounter still paints over it, and
        // otherwise the back buffer is skipped below while the overlays may still be drawn on top.
        if (GameView.waitingForStarKey)
        {
            g.setClip(0, 0, super.getWidth(), super.getHeight());
            g.setColor(0);
            g.fillRect(0, 0, super.getWidth(), super.getHeight());
            g.setColor(16777215);
            g.setFont(Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_MEDIUM));
            g.drawString("Press * key", super.getWidth() >> 1, super.getHeight() >> 1, Graphics.TOP | Graphics.HCENTER);
        }
        // The transition text is laid out for the fixed 320x240 area, centered on (160, 120), and
        // the method returns so neither the back buffer nor any overlay is shown; if the string is
        // missing only the black fill shows.
        if (transitionCounter > 0)
        {
            g.setClip(0, 0, 320, 240);
            g.setColor(0);
            g.fillRect(0, 0, 320, 240);
            g.setColor(16776960);
            Font f = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
            g.setFont(f);
            if (GameMidlet.stringTable != null && GameMidlet.stringTable[95] != null)
            {
                if (f.stringWidth(GameMidlet.stringTable[95]) < 320)
                {
                    g.drawString(GameMidlet.stringTable[95], 160, 120, Graphics.TOP | Graphics.HCENTER);
                } else {
                    // split a too wide text at the first space after its middle
                    int mid = GameMidlet.stringTable[95].indexOf(' ', GameMidlet.stringTable[95].length() >> 1);
                    // Without a space past the middle, the text stays on one line.
                    if (mid >= 0)
                    {
                        // The first part keeps the trailing space (mid + 1 characters), and the
                        // two parts sit one font height above and below the center. For a
                        // 30-character text whose first space from index 15 is at 17, the parts
                        // are characters 0 to 17 and the remaining 30 - 17 - 1 = 12.
                        g.drawSubstring(GameMidlet.stringTable[95], 0, mid + 1, 160, 120 - f.getHeight(), Graphics.TOP | Graphics.HCENTER);
                        g.drawSubstring(GameMidlet.stringTable[95], mid + 1, GameMidlet.stringTable[95].length() - mid - 1, 160, 120 + f.getHeight(), Graphics.TOP | Graphics.HCENTER);
                    } else
                        g.drawString(GameMidlet.stringTable[95], 160, 120, Graphics.TOP | Graphics.HCENTER);
                }
            }
            return;
        }
        // The back buffer is copied only outside the star-key prompt and once it exists.
        if (GameView.waitingForStarKey == false && backBuffer != null)
            g.drawImage(backBuffer, 0, 0, Graphics.LEFT | Graphics.TOP);
        if (GameMidlet.showFps)
        {
            // Skipped until the game loop has measured a frame, which also keeps the division
            // below from dividing by zero.
            if (GameView.frameTime > 0L)
            {
                // Frames per second times ten, from the frame time in milliseconds: a 67 ms frame
                // gives 10000 / 67 = 149, shown as 14:9.
                int fpsX10 = (int)(10000 / GameView.frameTime);
                g.setFont(smallFont);
                // A collection runs before freeMemory is read, so the figure is the heap left
                // after collecting; it runs on every painted frame while the rate is shown.
                System.gc();
                String fpsStr = "" + fpsX10 / 10 + ":" + fpsX10 % 10 + " " + Runtime.getRuntime().freeMemory() + " " + (debugLabel != null ? debugLabel : "-");
                int w = smallFont.stringWidth(fpsStr);
                // The line is centered across 320 pixels on a black strip 5 pixels wider on each
                // side, along the bottom edge of the 240-pixel area.
                int x = (320 - w) >> 1;
                g.setColor(0);
                g.fillRect(x - 5, 240 - smallFont.getHeight(), w + 10, smallFont.getHeight());
                g.setColor(16777215);
                g.drawString(fpsStr, x, 240 - smallFont.getHeight() + 1, Graphics.TOP | Graphics.LEFT);
            }
        }
        if (Engine.showDebug && Engine.profile != null)
        {
            g.setFont(smallFont);
            String s1 = (GameStats.statusText != null) ? GameStats.statusText : "null";
            // A status text wider than the area is still drawn this frame but is cleared for the
            // frames that follow.
            if (smallFont.stringWidth(s1) > 320)
                GameStats.statusText = "";
            String s2 = "" + GameStats.buildVersion + " " + GameStats.buildNumber + " " + Engine.profile.debugStatus;
            g.setClip(0, 0, 320, 240);
            g.setColor(0);
            // One black box covers debug rows one and two, starting one font height down and 10
            // pixels wider than the longer of the two lines.
            g.fillRect(0, g.getFont().getHeight(), 10 + Math.max(g.getFont().stringWidth(s1), g.getFont().stringWidth(s2)), g.getFont().getHeight() << 1);
            g.setColor(16777215);
            g.drawString(s1, 1, g.getFont().getHeight(), 0);
            g.drawString(s2, 1, g.getFont().getHeight() << 1, 0);
            String s3 = "" + Engine.profile.debugDetail + " " + Engine.profile.freeMemory + " " + GameStats.updates;
            // Each timer adds its elapsed milliseconds only while its start time is positive.
            if (GameStats.timer1Start > 0L)
                s3 += " 1: " + (System.currentTimeMillis() - GameStats.timer1Start);
            if (Engine.profile.timer2Start > 0L)
                s3 += " 2: " + (System.currentTimeMillis() - Engine.profile.timer2Start);
            if (s3.length() > 0)
            {
                // The third row sits one font height below the second, on its own box sized to
                // this line.
                g.setColor(0);
                g.fillRect(0, g.getFont().getHeight() * 3, 10 + g.getFont().stringWidth(s3), g.getFont().getHeight());
                g.setColor(16777215);
                g.drawString(s3, 1, g.getFont().getHeight() * 3, 0);
            }
        }
    }

    /**
     * Goes full screen before anything else; the back buffer is 320x240 whatever the screen size,
     * and the event slots are allocated once here so the callbacks never allocate.
     */
    protected GameCanvas()
    {
        setFullScreenMode(true);
        backBuffer = Image.createImage(320, 240);
        eventQueue = new int[50][];
        for (int e = 0; e < eventQueue.length; e++)
            eventQueue[e] = new int[3];
    }

    /* Event queue */
    private final static int EV_PRESS     = 1;
    /**
     * Event type codes stored in element 0 of a slot. A key press carries its mask in element 1, a
     * key release in element 2, and pointer events carry x and y in elements 1 and 2.
     */
    private final static int EV_RELEASE   = 2;
    private final static int EV_PPRESS    = 3;
    private final static int EV_PRELEASE  = 4;
    private final static int EV_PDRAG     = 5;
    /**
     * Ring of fixed [type, a, b] records shared by all instances; callbacks write at queueHead,
     * processEventQueue reads at queueTail, and the ring is empty when the two meet.
     */
    private static int[][] eventQueue;
    // Volatile, so the game thread sees the slots that a producer filled before moving the head.
    // A producer moves it in two steps, so the drain reads it modulo the length (50 is 0).
    private static volatile int queueHead = 0;
    /**
     * Moved only by the draining thread.
     */
    private static int queueTail = 0;

    protected final void processEventQueue()
    {
        // Drains every event queued so far, oldest first, and returns once the tail has caught up
        // with the head.
        while (queueHead % eventQueue.length != queueTail)
        {
            switch (eventQueue[queueTail][0])
            {
                case EV_PRESS:
                    // Key presses give their mask to FrameTimer and then reach the same hook as
                    // touches, with -1, -1 as coordinates.
                    FrameTimer.mark(eventQueue[queueTail][1]);
                    onPressed(-1, -1);
                    break;
                case EV_RELEASE:
                    // Release masks are read from element 2, where keyReleased stores them.
                    FrameTimer.markRelease(eventQueue[queueTail][2]);
                    onReleased(-1, -1);
                    break;
                case EV_PPRESS:
                    onPressed(eventQueue[queueTail][1], eventQueue[queueTail][2]);
                    break;
                case EV_PRELEASE:
                    onReleased(eventQueue[queueTail][1], eventQueue[queueTail][2]);
                    break;
                case EV_PDRAG:
                    onDragged(eventQueue[queueTail][1], eventQueue[queueTail][2]);
                    break;
            }
            // The tail advances even for an unknown type, so such a record is dropped rather than
            // stalling the ring.
            queueTail++;
            if (queueTail >= eventQueue.length)
                queueTail = 0;
        }
    }

    /**
     * Turns a key code into a single-bit mask, or -1 for a key that must not be queued. Number
     * keys take bits 0 to 9, so KEY_NUM5 gives 0x20 and KEY_NUM0 gives 0x1; star and pound take
     * 0x400 and 0x800, and several other codes alias the same bits. Codes not listed fall back to
     * the device game action, giving 0x10000 to 0x100000 for up, down, left, right and fire.
     */
    private int mapKeyCode(int keyCode)
    {
        int res;

        if (GameCanvas.inputLocked)
            return -1;
        // These two codes, like inputLocked, return -1 before any lookup, for press and release
        // alike.
        if (keyCode == -10) return -1;
        if (keyCode == 32) return -1;
        switch (keyCode)
        {
            case 116:
                res = 0x4;
                break;
            case 110:
                res = 0x200;
                break;
            case 114:
                res = 0x2;
                break;
            case 103:
                res = 0x20;
                break;
            case 118:
                res = 0x80;
                break;
            case 102:
                res = 0x10;
                break;
            case 104:
                res = 0x40;
                break;
            case 121:
                res = 0x8;
                break;
            case KEY_NUM1:
                res = 0x2;
                break;
            case KEY_NUM2:
                res = 0x4;
                break;
            case KEY_NUM3:
                res = 0x8;
                break;
            case KEY_NUM4:
                res = 0x10;
                break;
            case KEY_NUM5:
                res = 0x20;
                break;
            case KEY_NUM6:
                res = 0x40;
                break;
            case KEY_NUM7:
                res = 0x80;
                break;
            case KEY_NUM8:
                res = 0x100;
                break;
            case KEY_NUM9:
                res = 0x200;
                break;
            case KEY_POUND:
            case 106:
                res = 0x800;
                break;
            case KEY_STAR:
            case 117:
                res = 0x400;
                break;
            case KEY_NUM0:
            case 109:
                res = 0x1;
                break;
            case 98:
                res = 0x100;
                break;
            case -7:
                res = 0x00400000;
                break;
            case -6:
                res = 0x00200000;
                break;
            case 39:
            case 97:
            case 100:
            case 108:
            case 112:
                // These codes are dropped here so they never reach the game-action lookup in the
                // default branch.
                res = -1;
                break;
            case -8:
            case 8:
                res = 0x8000;
                break;
            default:
                // getGameAction is consulted only for codes not matched above, so a listed code
                // keeps its fixed bit even if the device also maps it to an action.
                switch (getGameAction(keyCode))
                {
                    case UP:
                        res = 0x00010000;
                        break;
                    case LEFT:
                        res = 0x00040000;
                        break;
                    case DOWN:
                        res = 0x00020000;
                        break;
                    case RIGHT:
                        res = 0x00080000;
                        break;
                    case FIRE:
                        res = 0x00100000;
                        break;
                    default:
                        res = -1;
                        break;
                }
                break;
        }
        return res;
    }

    protected synchronized void keyPressed(int keyCode)
    {
        // While the star-key prompt is up, only * or its letter alias dismisses it, and every key
        // is swallowed. If a track is remembered, it is requested again after 5 game ticks.
        if (GameView.waitingForStarKey)
        {
            if (keyCode == KEY_STAR ||
                keyCode == 117) /* "u" */
            {
                GameView.waitingForStarKey = false;
                if (Engine.profile.pausedTrack >= 0)
                {
                    Engine.profile.resetPending = true;
                    Engine.profile.resetCounter = 5;
                }
            }
            return;
        }
        if (GameView.portraitMode)
            return;
        // Negative means the key is ignored and no slot is used.
        int keyMask = mapKeyCode(keyCode);
        if (keyMask < 0)
            return;
        if (eventQueue == null)
            return;
        // Fills the slot before moving the head, so the draining thread finds a complete record
        // once the head has moved; the head wraps to 0 after the last of the 50 slots.
        eventQueue[queueHead][0] = EV_PRESS;
        eventQueue[queueHead][1] = keyMask;
        queueHead++;
        if (queueHead >= eventQueue.length)
            queueHead = 0;
    }

    /**
     * Any release during the star-key prompt is dropped; the star key's own release arrives after
     * keyPressed has cleared the prompt, so it is queued.
     */
    protected synchronized void keyReleased(int keyCode)
    {
        if (GameView.portraitMode)
            return;
        if (GameView.waitingForStarKey)
            return;
        int keyMask = mapKeyCode(keyCode);
        if (keyMask < 0)
            return;
        if (eventQueue == null)
            return;
        eventQueue[queueHead][0] = EV_RELEASE;
        // The mask goes in element 2, and element 1 keeps whatever the slot's previous record left
        // there.
        eventQueue[queueHead][2] = keyMask;
        queueHead++;
        if (queueHead >= eventQueue.length)
            queueHead = 0;
    }

    protected synchronized void pointerPressed(int x, int y)
    {
        // Touches check inputLocked here because they bypass mapKeyCode.
        if (GameCanvas.inputLocked)
            return;
        if (GameView.portraitMode)
            return;
        if (eventQueue == null)
            return;
        eventQueue[queueHead][0] = EV_PPRESS;
        eventQueue[queueHead][1] = x;
        eventQueue[queueHead][2] = y;
        queueHead++;
        if (queueHead >= eventQueue.length)
            queueHead = 0;
    }

    /**
     * Empty hook called on the draining thread; x and y are -1 for key presses.
     */
    protected void onPressed(int x, int y) {}

    protected synchronized void pointerDragged(int x, int y)
    {
        if (GameCanvas.inputLocked)
            return;
        if (GameView.portraitMode)
            return;
        if (eventQueue == null)
            return;
        eventQueue[queueHead][0] = EV_PDRAG;
        eventQueue[queueHead][1] = x;
        eventQueue[queueHead][2] = y;
        queueHead++;
        if (queueHead >= eventQueue.length)
            queueHead = 0;
    }

    /**
     * Empty hook called on the draining thread for each queued drag position.
     */
    protected void onDragged(int x, int y) {}

    protected synchronized void pointerReleased(int x, int y)
    {
        if (GameCanvas.inputLocked)
            return;
        if (GameView.portraitMode)
            return;
        if (eventQueue == null)
            return;
        eventQueue[queueHead][0] = EV_PRELEASE;
        eventQueue[queueHead][1] = x;
        eventQueue[queueHead][2] = y;
        queueHead++;
        if (queueHead >= eventQueue.length)
            queueHead = 0;
    }

    /**
     * Empty hook called on the draining thread; x and y are -1 for key releases.
     */
    protected void onReleased(int x, int y) {}
};
