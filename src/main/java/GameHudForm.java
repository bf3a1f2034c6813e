/*
 * Runs the in-level HUD of a tower-defence screen: it draws the world, the tower being placed, the
 * sell and upgrade menu, the build menu, the counters, captions and the end-of-level banner. It
 * also turns key bits into cursor moves, tower building, selling and upgrading. Each draw advances
 * game.assets by dt times gameSpeed and then layers HUD elements over it. update refreshes the
 * labels, the message queue, button affordability and the end countdown. onPointerOutside reads
 * FrameTimer.pressedKeys and drives the mode flags buildMode, dragMode and towerPlaced. init must
 * run before drawing, because the named buttons and overlays it looks up are dereferenced later.
 */
import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;


/**
 * The fields game, buttons, overlays, activeButton, hitButton, manager and screenType used below
 * are not declared here, so they come from BaseScreen. Positions stored on buttons and labels are
 * fractions of the screen, which drawing multiplies by 320 and 240.
 */
public final class GameHudForm extends BaseScreen {
    /**
     * Draws the key digits and cost strings next to tower, upgrade and sell buttons through
     * drawText.
     */
    private NumberRenderer numberRenderer = null;
    /**
     * Milliseconds summed from each draw's dt. (elapsedMs / 250) & 1 gives a blink that is on for
     * 250 ms and off for 250 ms.
     */
    private int elapsedMs;
    /**
     * Hidden in init and hidden again whenever a placement or the build menu ends.
     */
    private Button iconCancel = null;

    private Button iconConfirm = null;

    /**
     * Indexed by tower type, in the order of Assets.getTowerTypes(): 0 Gatling, 1 Goo, 2 Missile,
     * 3 Flame, 4 Lightning, 5 Mortar. Lightning sits at 4 and Flame at 3, even though the layout
     * lists Lightning first.
     */
    private Button[] towerButtons = new Button[6];

    /**
     * FIFO of achievement texts. addMessage appends to it; update shows the head for about 5
     * seconds and removes it only when that time runs out.
     */
    private Vector messageQueue;
    /**
     * Text currently shown by messageLabel. renderStats sets it to null once the fade reaches
     * zero.
     */
    private String caption;
    /**
     * The caption reference last copied into messageLabel. update compares by reference, so a new
     * String with equal text is copied again.
     */
    private String lastCaption;
    /**
     * Caption saved by a priority showCaption; showCaption(null) restores it.
     */
    private String previousCaption;
    /**
     * Tower being positioned in world pixels but not yet given to assets. It reaches
     * assets.addTower when its fade-out ends or when a new placement replaces it.
     */
    private TowerSprite placingTower;
    /**
     * Sprite drawn under the cursor while the build menu is open. Its type follows
     * selectedTowerType through updateTowerInfo.
     */
    private TowerSprite previewTower;
    private int previewTowerType;
    private TextLabel moneyLabel;
    private TextLabel livesLabel;
    private TextLabel waveLabel;
    private TextLabel messageLabel;
    /**
     * Seconds-based fade clock for the caption. It rises toward messageFade, then falls toward
     * zero. The label is painted while min(messageAlpha, 0.4) / 0.4 is above 0.001.
     */
    private float messageAlpha;
    private float savedMessageAlpha;
    /**
     * Target time for the rise phase, set to half the requested seconds. renderStats sets it to 0
     * once reached, which switches it to the falling phase.
     */
    private float messageFade;
    private Button fastForwardButton;
    Button tutorialParent;
    private Button buildParent;
    private Button modifyTowerButton;
    private Button sellTowerButton;
    private Button upgradeTowerButton;
    Button playbackButton;
    private Button achievementParent;
    private Button achievementButton;
    /**
     * Bold medium proportional font. It is used to measure queued messages against 304 pixels and
     * to draw two-line messages in the achievement box.
     */
    private static Font hudFont = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_MEDIUM);

    private Image achievementBox;
    private String messageLine1;
    private String messageLine2;
    private Button configureButton;
    private ImageWidget victoryText;
    private ImageWidget defeatText;
    private ImageWidget endText;
    /**
     * Pixel shift from world to screen: screen = world + viewOffset. clampView keeps each axis
     * between -(map size - screen size) and 0.
     */
    PointF viewOffset;
    private PointF cursorPoint;
    /**
     * Reused scratch event that carries the cursor's screen corner into updateTowerTarget.
     */
    private PointerEvent cellCursor;
    /**
     * Screen point at the centre of the cursor box, used when a new placingTower is created.
     */
    private PointerEvent pressCell;
    private PointF lastTouch;

    private PointF cursorScreen;
    /**
     * Map cell under the cursor. moveSelection keeps it within assets minX..maxX and minY..maxY,
     * and centerView scrolls to it.
     */
    PointerEvent selectedCell;
    private float messageTimer;
    /**
     * The end banner's stored centre, kept so that renderEnd can scale from it every frame and
     * update can restore it afterwards.
     */
    private float endStartX, endStartY;
    private float endTimer;
    /**
     * Multiplier on the banner position. It shrinks from 3 to 1 at 3 per second in update, so the
     * banner slides in over about 0.67 s.
     */
    private float endScale;
    /**
     * Drag distance summed in onPointerDragged; onPointerOutside resets it to 0 while the tower
     * menu is open.
     */
    private float moveDistance = 0.0F;
    /**
     * Shared 0..1 ramp for the placing tower and the sell/upgrade highlight. It moves by 5 per
     * second, so a full rise or fall takes 0.2 s.
     */
    private float placeProgress;
    /**
     * These start at -1 so that the first update writes the labels, unless the game value is
     * itself -1.
     */
    private int lastMoney;
    private int lastLives;
    private int lastWave;
    private int selectedTowerIndex;
    /**
     * Tile whose tower the sell/upgrade menu acts on, or -1 when there is none. update reads
     * getTower on it while it is not -1.
     */
    private int targetTile;
    /**
     * Tile highlighted on the previous frame, kept so the highlight can fade after the menu closes
     * or restart when the target changes.
     */
    private int lastTargetTile;
    /**
     * True until the first input, which onPointerOutside spends on resuming the level and starting
     * the waves. onScroll also clears it.
     */
    public boolean firstFrame;
    private boolean canPlaceHere;
    /**
     * While true, building, arrows and the cursor are suppressed, and update runs the banner
     * countdown.
     */
    boolean endScreenShown;
    private boolean endAnimDone;
    private OffsetGraphics renderContext = null;
    /**
     * Button name that tryPlaceTower searches for, set by the tower keys and by handleTap. An
     * empty string makes tryPlaceTower fail.
     */
    private String pendingTowerName = "";
    /**
     * Build menu of tower choices is open. selectedTowerType is the highlighted choice.
     */
    private boolean buildMode = false;
    /**
     * Set by tryPlaceTower so that the rest of the same onPointerOutside call creates a
     * placingTower. Cleared there.
     */
    private boolean towerSelected = false;
    /**
     * Sell/upgrade menu on targetTile is open. Left and right select sell or upgrade, and a tap
     * runs the selected one.
     */
    private boolean dragMode = false;
    /**
     * A tower is being positioned. Moving the cursor moves placingTower, and pressing the same
     * tower key or tapping confirms it.
     */
    private boolean towerPlaced = false;
    /**
     * Screen pixel of the cursor box's top-left corner. Adding 12 gives the centre of its 24-pixel
     * box.
     */
    private int menuX = 48;
    private int menuY = 48;
    /**
     * Offset from menuX/menuY to the cursor centre, used to find the tile under the cursor.
     */
    private int cursorOffsetX = 12;
    private int cursorOffsetY = 12;
    private boolean flashActive;
    private boolean flashToggle;
    /**
     * Time when the splash reveal started. The reveal lasts 370 ms, and 0 means no reveal is being
     * timed.
     */
    private long flashStartTime;
    /**
     * Unit vector from the clamped arrow point toward the screen centre (160, 120). It picks which
     * arrow image to draw.
     */
    private PointF arrowDirection;
    private Image arrowRightImage;
    private Image arrowDownLeftImage;
    private Image arrowLeftImage;
    private Image arrowUpLeftImage;
    private Image arrowUpRightImage;
    private Image cursorImage;
    private Image cursorBlockedImage;
    /**
     * Set to 0.02 * width + 16 in init, which gives 22.4 for a 320-pixel wide game.
     */
    private float scrollSpeed = 0.0F;
    /**
     * Build-menu choice, 0..5. nextTowerType and prevTowerType step it, skipping types the player
     * can't afford.
     */
    private int selectedTowerType = 0;
    /**
     * Limits, in 320x240 screen pixels, that keep wave-start arrows on screen.
     */
    private static int minViewX = 20;
    private static int minViewY = 35;
    private static int maxViewX = 296;
    private static int maxViewY = 220;
    /**
     * Configure flash state. onButtonDown sets it to 2, renderStats lowers it to 1, and renderHud
     * ends the flash in phase 1 after 370 ms, then resets it to 0. A value above 0 blocks another
     * Configure.
     */
    private int flashPhase = 0;
    /**
     * Time of the last placing-tower model render. It lets the blink force a render if more than
     * 500 ms have passed without one.
     */
    private long lastBlinkTime = 0L;
    /**
     * Whether the build preview's tile passes canBuildAt. renderHud computes it, and closing the
     * build menu resets it to true.
     */
    private boolean cursorValid = true;
    /**
     * Shared monitor for onPointerDragged, so that only one drag at a time updates lastTouch and
     * viewOffset.
     */
    public static Object touchLock = new Object();

    /**
     * Sets neutral defaults. It needs GameMidlet.gameCanvas to exist, because renderContext wraps
     * that canvas's back buffer so world drawing goes through this form's offset graphics. init
     * resets most of these fields again.
     */
    public GameHudForm() {
        messageQueue = null;
        placingTower = null;
        placeProgress = 0.0F;
        canPlaceHere = false;
        endScreenShown = false;
        selectedTowerIndex = -1;
        targetTile = -1;
        lastTargetTile = -1;
        endText = null;
        this.achievementButton = null;
        this.achievementParent = null;
        this.modifyTowerButton = null;
        this.sellTowerButton = null;
        this.upgradeTowerButton = null;
        this.playbackButton = null;
        moneyLabel = null;
        livesLabel = null;
        waveLabel = null;
        messageLabel = null;
        caption = null;
        previousCaption = null;
        lastCaption = null;
        messageAlpha = 0.0F;
        messageFade = 0.0F;
        savedMessageAlpha = 0.0F;
        messageTimer = 0.0F;
        lastMoney = -1;
        lastLives = -1;
        lastWave = -1;
        viewOffset = new PointF();
        viewOffset.x = 0.0F;
        viewOffset.y = 0.0F;
        lastTouch = new PointF();
        lastTouch.x = 0.0F;
        lastTouch.y = 0.0F;
        cursorPoint = new PointF(0.0F, 0.0F);
        cellCursor = new PointerEvent(0, 0);
        pressCell = new PointerEvent(0, 0);
        // init replaces this with minX and row 5.
        selectedCell = new PointerEvent(1, 1);
        firstFrame = true;
        this.renderContext = new OffsetGraphics(GameMidlet.gameCanvas.getBackGraphics(), this);
        this.numberRenderer = new NumberRenderer(1);
    }

    /**
     * Prepares the screen for a level. It resets every mode and caption field, loads the HUD
     * images, binds named buttons and overlays, sets the tower button prices, builds the stat
     * labels and asks the next draw to centre the view.
     */
    public final void init(String level, Layout formDef, Constants layoutDef, String from) {
        // Runs first because the loops below read this.buttons and this.overlays as super.init
        // leaves them.
        super.init(level, formDef, layoutDef, from);

        Vector towerTypes = Assets.getTowerTypes();
        TowerType spec = (TowerType) towerTypes.elementAt(0);
        
        // Starts the build preview as tower type 0. updateTowerInfo later swaps its type.
        this.previewTower = new TowerSprite(spec, this.game.assets);
        this.previewTowerType = 0;
        // The offset graphics needs the game size to match the world view.
        this.renderContext.width = this.game.getWidth();
        this.renderContext.height = this.game.getHeight();
        this.scrollSpeed = 0.02F * this.game.getWidth() + 16.0F;
        // A fresh queue, so messages left from an earlier level are dropped.
        this.messageQueue = new Vector();
        this.placingTower = null;
        this.placeProgress = 0;
        this.canPlaceHere = false;
        this.endScreenShown = false;
        this.selectedTowerIndex = -1;
        this.targetTile = -1;
        this.lastTargetTile = -1;
        this.endText = null;
        this.achievementButton = null;
        this.achievementParent = null;
        this.modifyTowerButton = null;
        this.sellTowerButton = null;
        this.upgradeTowerButton = null;
        this.playbackButton = null;
        this.moneyLabel = null;
        this.livesLabel = null;
        this.waveLabel = null;
        this.messageLabel = null;
        this.caption = null;
        this.previousCaption = null;
        this.lastCaption = null;
        this.messageAlpha = 0.0F;
        this.messageFade = 0.0F;
        this.savedMessageAlpha = 0.0F;
        this.messageTimer = 0.0F;
        this.lastMoney = -1;
        this.lastLives = -1;
        this.lastWave = -1;
        this.buildMode = false;
        this.towerSelected = false;
        this.dragMode = false;
        // New PointF objects replace the old ones, so the view of a new level starts at offset (0,
        // 0).
        this.viewOffset = new PointF();
        this.viewOffset.x = 0.0F;
        this.viewOffset.y = 0.0F;
        this.arrowDirection = new PointF();
        this.lastTouch = new PointF();
        this.lastTouch.x = 0.0F;
        this.lastTouch.y = 0.0F;
        this.firstFrame = true;

        // One failed load skips the rest of the block and leaves those images null. The arrow
        // draws check for null before use.
        try {
            this.arrowRightImage = Image.createImage("/UserInterface/stream_arrow.png");
            this.arrowDownLeftImage = Image.createImage("/UserInterface/stream_arrow_down_left.png");
            this.arrowLeftImage = Image.createImage("/UserInterface/stream_arrow_left.png");
            this.arrowUpLeftImage = Image.createImage("/UserInterface/stream_arrow_up_left.png");
            this.arrowUpRightImage = Image.createImage("/UserInterface/stream_arrow_up_right.png");
            this.cursorImage = Image.createImage("/UserInterface/cursor.png");
            this.cursorBlockedImage = Image.createImage("/UserInterface/cursorx.png");
        } catch (Exception exception) {
            System.out.println("bad arrow load");
            exception.printStackTrace();
        }

        // Binds each control by its name. Names not listed here are left as they are, and a name
        // that appears twice keeps the last button found.
        for (int i = 0; i < this.buttons.size(); i++) {
            Button button = (Button) this.buttons.elementAt(i);

            if (button.name.compareTo("ModifyTower") == 0) {
                this.modifyTowerButton = button;
            } else if (button.name.compareTo("SellTower") == 0) {
                this.sellTowerButton = button;
                // Sell and upgrade start with fade 0.
                this.sellTowerButton.fade = 0.0F;
            } else if (button.name.compareTo("UpgradeTower") == 0) {
                this.upgradeTowerButton = button;
                this.upgradeTowerButton.fade = 0.0F;
            } else if (button.name.compareTo("BuildParent") == 0) {
                this.buildParent = button;
                // The build parent starts expanded. onPointerOutside collapses it briefly while
                // creating a placing tower and expands it again at the end of each input.
                this.buildParent.collapsed = false;
            } else if (button.name.compareTo("Playback") == 0) {
                this.playbackButton = button;
            } else if (button.name.compareTo("AchievementParent") == 0) {
                this.achievementParent = button;
                // Hidden until update shows a single-line queued message on its button.
                this.achievementParent.hidden = true;
            } else if (button.name.compareTo("Achievement") == 0) {
                this.achievementButton = button;
                // The same green that renderHud uses for the two-line achievement text.
                this.achievementButton.labelColor = new Color(217, 255, 86, 255);
                this.achievementButton.alignLabelToImage = true;
            } else if (button.name.compareTo("Configure") == 0) {
                this.configureButton = button;
            } else if (button.name.equals("FastForward")) {
                this.fastForwardButton = button;
                this.fastForwardButton.hidden = true;
            } else if (button.name.equals("IconCancel")) {
                this.iconCancel = button;
                this.iconCancel.hidden = true;
            } else if (button.name.equals("IconConfirm")) {
                this.iconConfirm = button;
                this.iconConfirm.hidden = true;
            } else if (button.name.compareTo("GatlingTower") == 0) {

                // Each tower button shows "$" plus its level-0 cost. Here the Gatling button shows
                // the first level cost of type 0, for example "$5" if that cost is 5.
                TowerType towerType = (TowerType) Assets.getTowerTypes().elementAt(0);
                TowerLevel levelDef = (TowerLevel) towerType.levels.elementAt(0);
                button.setLabel("$" + levelDef.cost);
                this.towerButtons[0] = button;
            } else if (button.name.compareTo("GooTower") == 0) {

                TowerType towerType = (TowerType) Assets.getTowerTypes().elementAt(1);
                TowerLevel levelDef = (TowerLevel) towerType.levels.elementAt(0);
                button.setLabel("$" + levelDef.cost);
                this.towerButtons[1] = button;
            } else if (button.name.compareTo("MissileTower") == 0) {
                TowerType towerType = (TowerType) Assets.getTowerTypes().elementAt(2);
                TowerLevel levelDef = (TowerLevel) towerType.levels.elementAt(0);
                button.setLabel("$" + levelDef.cost);
                this.towerButtons[2] = button;
            } else if (button.name.compareTo("LightningTower") == 0) {
                // Lightning reads type 4 and Flame type 3, matching the indices used by
                // towerButtons and by the key handlers.
                TowerType towerType = (TowerType) Assets.getTowerTypes().elementAt(4);
                TowerLevel levelDef = (TowerLevel) towerType.levels.elementAt(0);
                button.setLabel("$" + levelDef.cost);
                this.towerButtons[4] = button;
            } else if (button.name.compareTo("FlameTower") == 0) {
                TowerType towerType = (TowerType) Assets.getTowerTypes().elementAt(3);
                TowerLevel levelDef = (TowerLevel) towerType.levels.elementAt(0);
                button.setLabel("$" + levelDef.cost);
                this.towerButtons[3] = button;
            } else if (button.name.compareTo("MortarTower") == 0) {
                TowerType towerType = (TowerType) Assets.getTowerTypes().elementAt(5);
                TowerLevel levelDef = (TowerLevel) towerType.levels.elementAt(0);
                button.setLabel("$" + levelDef.cost);
                this.towerButtons[5] = button;
            } else if (button.name.compareTo("TutorialParent") == 0) {
                // Tutorial parent starts hidden, pressed and collapsed. The package-visible field
                // lets other classes show it.
                this.tutorialParent = button;
                this.tutorialParent.hidden = true;
                this.tutorialParent.pressed = true;
                this.tutorialParent.collapsed = true;
            }
        }

        // Finds the victory and defeat overlays. onActivated and showEndScreen dereference them,
        // so the layout needs both names.
        for (int i = 0; i < this.overlays.size(); i++) {
            ImageWidget imageWidget = (ImageWidget) this.overlays.elementAt(i);

            if (imageWidget.name.compareTo("VictoryText") == 0) {
                this.victoryText = imageWidget;
            } else if (imageWidget.name.compareTo("DefeatText") == 0) {
                this.defeatText = imageWidget;
            }
        }

        // If the box is missing, achievementBox stays null and every queued message uses the
        // single-line button path in update.
        try {
            this.achievementBox = Image.createImage("/UserInterface/achievement_box2.png");
        } catch (Exception exception1) {
            System.out.println("Can't read achievement_box2.png");
        }

        // Arguments give x, y, alignment and a size of 7. update moves the money, lives and wave
        // labels to row 0.019 and the caption label to (0.25, 0.1) when their text changes.
        this.moneyLabel = new TextLabel("", super.game, 0.14F, 0.057F, Alignment.LEFT, 7);
        this.livesLabel = new TextLabel("", super.game, 0.065F, 0.057F, Alignment.RIGHT, 7);
        this.waveLabel = new TextLabel("", super.game, 0.250F, 0.057F, Alignment.CENTER, 7);
        this.messageLabel = new TextLabel("", super.game, 0.500F, 0.057F, Alignment.CENTER, 7);
        this.messageLabel.multiline = true;
        // Starting cell: column minX, row 5. Engine.recenterPending makes the next draw call
        // centerView so that this cell is in view.
        this.selectedCell.x = this.game.assets.minX;
        this.selectedCell.y = 5;
        Engine.recenterPending = true;
    }

    /**
     * Queues an achievement text. update shows queued texts one at a time, in arrival order.
     */
    public final void addMessage(String text) {
        this.messageQueue.addElement(text);
    }

    /**
     * Screen to world: world = screen - viewOffset. With viewOffset (-100, -40), the screen point
     * (60, 60) maps to (160, 100).
     */
    private PointF toWorld(PointF screen) {
        PointF pt = new PointF();
        pt.x = screen.x - this.viewOffset.x;
        pt.y = screen.y - this.viewOffset.y;
        return pt;
    }

    /**
     * World to screen: the inverse of toWorld.
     */
    private PointF toScreenPoint(float worldX, float worldY) {
        PointF screenPoint = new PointF();
        screenPoint.x = worldX + this.viewOffset.x;
        screenPoint.y = worldY + this.viewOffset.y;
        return screenPoint;
    }

    // Picks the buildable tile closest to (x, y) within the 3x3 neighbourhood of the tile under it.
    private int nearestTile(float x, float y) {
        Assets world = this.game.assets;
        // If no buildable tile lies in the neighbourhood, the tile under the point is returned
        // unchanged, so callers check isBuildable again.
        int tile = world.indexAt((int) x, (int) y);
        PointerEvent cell = world.getCell(tile);
        int width = world.tileWidth;
        int height = world.tileHeight;
        float best = Float.MAX_VALUE;
        // Clamps the 3x3 search to the map's cell bounds, so edge cells search only 2x2 or 2x3.
        int minX = Math.max(cell.x - 1, world.minX);
        int maxX = Math.min(cell.x + 1, world.maxX);
        int minY = Math.max(cell.y - 1, world.minY);
        int maxY = Math.min(cell.y + 1, world.maxY);

        for (int x2 = minX; x2 <= maxX; x2++) {
            for (int y2 = minY; y2 <= maxY; y2++) {
                int idx = world.tileAt(x2, y2);
                // Tiles that fail isBuildable never win.
                if (world.isBuildable(idx)) {
                    PointF p = world.tileToPoint(x2, y2);
                    PointF center = p;
                    // Measures from the tile centre. For a 24-pixel tile at (48, 72), the centre
                    // is (60, 84).
                    center.x += width * 0.5F;
                    center.y += height * 0.5F;
                    float dx = center.x - x;
                    float dy = center.y - y;
                    float dist = (float) Math.sqrt(dx * dx + dy * dy);
                    // Strict less-than keeps the first tile found on a tie. The scan runs column
                    // by column and, within a column, row by row.
                    if (dist < best) {
                        best = dist;
                        tile = idx;
                    }
                }
            }
        }

        return tile;
    }

    /**
     * Clears the fast-forward toggle, then hands the command number to assets.runCommand.
     * renderHud passes 2 after the Configure flash; update passes 3 or 4 when the end banner
     * finishes.
     */
    public final void onMenuSelected(int command) {
        this.fastForwardButton.toggled = false;
        this.game.assets.runCommand(command);
    }

    /**
     * Does nothing when no tower is targeted. Otherwise it sells, closes the menu and clears
     * targetTile, so update stops reading that tile.
     */
    private void sellTower() {
        if (this.targetTile != -1) {
            this.game.assets.sell(this.targetTile);
            this.modifyTowerButton.collapsed = true;
            this.targetTile = -1;
        }
    }

    /**
     * updateTowerButtons runs after the upgrade, so the labels show the next level and the new
     * sell value.
     */
    private void upgradeTower() {
        if (this.targetTile != -1) {
            this.game.assets.upgrade(this.targetTile);
            this.updateTowerButtons(this.targetTile);
            this.modifyTowerButton.collapsed = true;
            this.targetTile = -1;
        }
    }

    /**
     * Back to normal speed and no build, tower-menu or placement mode. The cursor goes to (48,
     * 48).
     */
    public final void resetScene() {
        this.game.assets.gameSpeed = 1;
        this.towerPlaced = false;
        this.dragMode = false;
        this.buildMode = false;
        this.menuX = 48;
        this.menuY = 48;
    }

    /**
     * Unpauses the profile, zeroes its score and clears its selected tower. It then picks the
     * music track, shows the right buttons, hides both end banners and finally lets the base class
     * run its own activation.
     */
    public final void onActivated() {
        Engine.profile.paused = false;
        Engine.profile.score = 0;
        Engine.profile.selectedTower = -1;
        // Grasslands levels request track two, crossroads track three and drylands track four,
        // each with its "_extended" variant. Any other level name requests no track.
        if (this.game.assets.levelName.compareTo("grasslands") != 0
                && this.game.assets.levelName.compareTo("grasslands_extended") != 0) {
            if (this.game.assets.levelName.compareTo("crossroads") == 0
                    || this.game.assets.levelName.compareTo("crossroads_extended") == 0) {
                Engine.profile.requestTrack(GameStats.TRACK_THREE);
            } else if (this.game.assets.levelName.compareTo("drylands") == 0
                    || this.game.assets.levelName.compareTo("drylands_extended") == 0) {
                Engine.profile.requestTrack(GameStats.TRACK_FOUR);
            }
        } else {
            Engine.profile.requestTrack(GameStats.TRACK_TWO);
        }

        // Needs game.assets.levelId, so assets must already be loaded.
        this.updateButtons();
        this.endScreenShown = false;
        this.defeatText.hidden = true;
        this.victoryText.hidden = true;
        this.flashToggle = false;
        super.onActivated();
    }

    /**
     * Renders each tower button disabled, with its key digit above-left and its cost below. The
     * digit order 1 to 6 follows the key bits 2, 4, 8, 16, 32 and 64 that onPointerOutside maps to
     * types 0 to 5.
     */
    public final void drawTowerLabels(Graphics g, float dt) {
        int x2 = 0;
        int y2 = 0;

        // Offsets add up to x -5 and y -13 for the digit, and x +10 and y +14 for the cost, from
        // the label's pixel position.
        int xOffset = -8 + 2 + 1;
        int xTextOffset = 7 + 1 + 2;
        int yOffset = -12 - 1;
        int yTextOffset = 16 - 2;

        for (int i = 0; i < this.buttons.size(); i++) {
            Button button = (Button) this.buttons.elementAt(i);

            // Label fractions become pixels on a 320x240 screen. A button without a label keeps
            // the position of the previous labelled button.
            if (button.label != null) {
                g.setColor(0, 0, 0);
                x2 = (int) (button.label.posX * 320);
                y2 = (int) (button.label.posY * 240);
            }


            // Identity comparison with towerButtons picks the digit. Digit 5 goes with
            // towerButtons[4] (Lightning) and 4 with towerButtons[3] (Flame).
            if (this.towerButtons[0] == button) {
                button.disabled = true;
                button.render(g, dt);
                this.numberRenderer.drawText(g, "1", x2 + xOffset, y2 + yOffset);
                this.numberRenderer.drawText(g, button.label.text, x2 + xTextOffset, y2 + yTextOffset);
            } else if (this.towerButtons[1] == button) {
                button.disabled = true;
                button.render(g, dt);
                this.numberRenderer.drawText(g, "2", x2 + xOffset, y2 + yOffset);
                this.numberRenderer.drawText(g, button.label.text, x2 + xTextOffset, y2 + yTextOffset);
            } else if (this.towerButtons[2] == button) {
                button.disabled = true;
                button.render(g, dt);
                this.numberRenderer.drawText(g, "3", x2 + xOffset, y2 + yOffset);
                this.numberRenderer.drawText(g, button.label.text, x2 + xTextOffset, y2 + yTextOffset);
            } else if (this.towerButtons[4] == button) {
                button.disabled = true;
                button.render(g, dt);
                this.numberRenderer.drawText(g, "5", x2 + xOffset, y2 + yOffset);
                this.numberRenderer.drawText(g, button.label.text, x2 + xTextOffset, y2 + yTextOffset);
            } else if (this.towerButtons[3] == button) {
                button.disabled = true;
                button.render(g, dt);
                this.numberRenderer.drawText(g, "4", x2 + xOffset, y2 + yOffset);
                this.numberRenderer.drawText(g, button.label.text, x2 + xTextOffset, y2 + yTextOffset);
            } else if (this.towerButtons[5] == button) {
                button.disabled = true;
                button.render(g, dt);
                this.numberRenderer.drawText(g, "6", x2 + xOffset, y2 + yOffset);
                // The Mortar cost is drawn 5 pixels further left than the others.
                this.numberRenderer.drawText(g, button.label.text, x2 + xTextOffset - 5, y2 + yTextOffset);
            }
        }
    }

    /**
     * Frame order: advance and draw the world, highlight the targeted tower, draw wave arrows, the
     * background layer, overlays and stats, the end banner, the placing tower, then HUD buttons,
     * the cursor and the flash. Later steps paint over earlier ones.
     */
    public final void draw(Graphics g, float dt ) {
        if (this.game.assets == null) {
            return;
        }

        // Records the last stage reached, so the catch message shows where the frame failed.
        int debug = 0;
        try {
            // Accumulated before anything else, so the blink timing advances even when a later
            // stage throws.
            this.elapsedMs = (int) (this.elapsedMs + dt * 1000.0F);

            // Recentres once per request. init, moveSelection and the end countdown set the flag.
            if (Engine.recenterPending) {
                centerView();
                Engine.recenterPending = false;
            }

            debug = 1;
            // Both update and draw get dt scaled by gameSpeed (1 or 2), so fast-forward doubles
            // world time.
            this.game.assets.update(dt * this.game.assets.gameSpeed);
            // Checked again after update; if assets is now null, the rest of the frame is skipped.
            if (this.game.assets == null) {
                return;
            }

            this.game.assets.draw(this.renderContext, dt * this.game.assets.gameSpeed);

            debug = 2;
            // Highlights the tower chosen for sell or upgrade. While the menu is open the
            // highlight grows; after it closes, the last target fades out.
            if (!endScreenShown) {
                // modifyTowerButton expanded means the sell/upgrade menu is open on targetTile.
                if (!this.modifyTowerButton.collapsed) {

                    TowerSprite targetTower = this.game.assets.getTower(targetTile);
                    if (targetTower != null) {
                        // Restarts the sprite when the ramp is near zero or when the target tile
                        // changed since the last frame.
                        if (placeProgress < 0.001f || this.lastTargetTile != targetTile) {
                            TowerType.resetSprite(targetTower);
                        }
                        // 5 per second, for example dt 0.05 adds 0.25, clamped at 1.
                        placeProgress += dt * 5;
                        placeProgress = Math.min(placeProgress, 1.0f);

                        TowerType.drawSprite(renderContext, targetTower, false);
                        targetTower.render(renderContext, 0.0f);
                    }
                    lastTargetTile = targetTile;
                } else {
                    // Fades only when no tower is being placed, because placingTower uses the same
                    // placeProgress.
                    if (placingTower == null && lastTargetTile != -1) {
                        placeProgress -= dt * 5;
                        placeProgress = Math.max(placeProgress, 0);
                        if (placeProgress > 0) {
                            TowerSprite targetTower = game.assets.getTower(lastTargetTile);
                            if (targetTower != null) {
                                TowerType.drawSprite(renderContext, targetTower, false);
                                targetTower.render(renderContext, 0);
                            }
                        }
                    }
                }
            }

            debug = 3;
            renderWaveArrows(g, dt);

            debug = 4;
            // The form's background layer is drawn over the world, so it frames the map, except on
            // overlay-type screens.
            if (this.screenType != ScreenMode.OVERLAY) {
                super.drawBackground(g);
            }

            debug = 5;
            // Overlays and stats come after the background, so they appear on top of it.
            drawTexts(g);
            renderStats(g, dt);

            debug = 6;
            renderEnd(g, dt);

            debug = 7;
            // The placing tower is hidden once the level has ended.
            if (!this.endScreenShown) {
                renderPlacingTower(dt);
            }

            debug = 8;
            renderHud(g, dt);
        } catch (Exception ex) {
            // Any exception ends this frame early after printing the stage. The next draw starts
            // over.
            System.out.println("GameHudForm. render: " + ex + " nDebug=" + debug);
            return;
        }
    }

    /**
     * Marks where each enemy group of the current wave enters. It draws one arrow per wave entry,
     * at its path's first tile, kept on screen and turned toward the centre.
     */
    private void renderWaveArrows(Graphics g, float dt) {
        Assets w = game.assets;
        // Arrows appear only while waves run, the index is valid and the level has more than one
        // path.
        if (!this.endScreenShown && w.waveIndex >= 0 && w.waveIndex < w.waves.size()
                && w.paths.size() > 1 && w.wavesActive) {
            Wave wave = (Wave) w.waves.elementAt(w.waveIndex);
            if (wave == null) {
                System.out.println("null wave");
                return;
            }

            for (int i = 0; i < wave.entries.size(); i++) {
                WaveEntry entry = (WaveEntry) wave.entries.elementAt(i);
                int path = entry.pathIndex;
                PathData pathData = (PathData) w.paths.elementAt(path);
                // The first tile of the entry's path is its entry point. Its cell times tile size
                // gives the world corner.
                int startLocation = ((Integer) pathData.tiles.elementAt(0)).intValue();
                PointerEvent cell = w.getCell(startLocation);
                float wx = (float) (cell.x * w.tileWidth);
                float wy = (float) (cell.y * w.tileWidth);
                // Converted to screen pixels and then clamped to 20..296 by 35..220, so off-screen
                // entries are marked at the edge.
                cursorScreen = toScreenPoint(wx, wy);
                if (cursorScreen.x < minViewX) {
                    cursorScreen.x = minViewX;
                }
                if (cursorScreen.x > maxViewX) {
                    cursorScreen.x = maxViewX;
                }
                if (cursorScreen.y < minViewY) {
                    cursorScreen.y = minViewY;
                }
                if (cursorScreen.y > maxViewY) {
                    cursorScreen.y = maxViewY;
                }

                // Points from the clamped spot to the centre (160, 120). For a spot at (296, 100),
                // the vector is (-136, 20), which normalises to about (-0.99, 0.15).
                arrowDirection.x = 160.0f - cursorScreen.x;
                arrowDirection.y = 120.0f - cursorScreen.y;
                arrowDirection.normalize();

                // x below 0.2 uses one of two images drawn 15 px left and 3 px up: below -0.4 the
                // up-right image, otherwise the right image. The example above draws the up-right
                // image at (281, 97).
                if (arrowDirection.x < 0.2) {
                    if (arrowDirection.x < -0.4f) {
                        if (arrowUpRightImage != null) {
                            g.drawImage(arrowUpRightImage, (int) cursorScreen.x - 15, (int) cursorScreen.y - 3, Graphics.HCENTER | Graphics.VCENTER);
                        }
                    } else if (arrowRightImage != null) {
                        g.drawImage(arrowRightImage, (int) cursorScreen.x - 15, (int) cursorScreen.y - 3, Graphics.HCENTER | Graphics.VCENTER);
                    }
                } else {
                    // With x of 0.2 or more, y picks the image: above 0.383 up-left, below -0.383
                    // down-left, otherwise left. All three are drawn 15 px above the spot.
                    if (arrowDirection.y > 0.383) {
                        if (arrowUpLeftImage != null) {
                            g.drawImage(arrowUpLeftImage, (int) cursorScreen.x, (int) cursorScreen.y - 15, Graphics.HCENTER | Graphics.VCENTER);
                        }
                    } else if (arrowDirection.y < -0.383) {
                        if (arrowDownLeftImage != null) {
                            g.drawImage(arrowDownLeftImage, (int) cursorScreen.x, (int) cursorScreen.y - 15, Graphics.HCENTER | Graphics.VCENTER);
                        }
                    } else if (arrowLeftImage != null) {
                        g.drawImage(arrowLeftImage, (int) cursorScreen.x, (int) cursorScreen.y - 15, Graphics.HCENTER | Graphics.VCENTER);
                    }
                }
            }
        }
    }

    /**
     * Paints the money, lives and wave labels, then advances the caption fade and paints the
     * caption while it is visible.
     */
    private void renderStats(Graphics g, float dt) {
        // With dt at zero during pause, the caption neither fades in nor fades out.
        if (this.game.assets.state == GamePhase.PAUSED) {
            dt = 0.0f;
        }

        if (this.moneyLabel != null) {
            this.moneyLabel.paint(g);
        }

        if (this.livesLabel != null) {
            this.livesLabel.paint(g);
        }

        if (this.waveLabel != null) {
            this.waveLabel.paint(g);
        }

        if (this.messageLabel != null) {
            float alpha_y = 0.0F, alpha_x;

            // Rise phase. When messageAlpha reaches messageFade, messageFade drops to 0 and the
            // next frames fall. showMessage gives messageFade 1.5, so the caption rises for 1.5 s
            // and falls for about 1.5 s.
            if (this.messageAlpha < this.messageFade) {
                this.messageAlpha += dt;
                if (this.messageAlpha >= this.messageFade) {
                    this.messageAlpha = this.messageFade;
                    this.messageFade = 0.0F;
                }

                // The result is 1 at any messageAlpha from 0.4 up and scales linearly below it. It
                // only decides whether to paint.
                alpha_x = Math.min(this.messageAlpha, 0.4F);
                alpha_y = alpha_x / 0.4F;
            } else {
                // Falling phase, floored at messageFade, which is 0 after the rise completes.
                this.messageAlpha -= dt;
                this.messageAlpha = Math.max(this.messageAlpha, this.messageFade);
                alpha_x = Math.min(this.messageAlpha, 0.4F);
                alpha_y = alpha_x / 0.4F;
            }

            // When the caption has faded, it is cleared. showCaption then treats the next text as
            // new and starts its fade from 0.
            if (alpha_y <= 0.001F) {
                this.caption = null;
            } else {
                this.messageLabel.paint(g);
            }
        }

        // Configure sets phase 2; it becomes 1 here. renderHud, which runs later in the same draw,
        // ends the flash only in phase 1.
        if (flashPhase == 2) {
            flashPhase = 1;
        }
    }

    /**
     * Draws the end banner at its stored centre times endScale. A centreY of 0.3 starts at 0.9
     * (216 px) and settles at 0.3 (72 px) as update shrinks the scale to 1.
     */
    private void renderEnd(Graphics g, float dt) {
        if (endScreenShown) {
            // Recomputed from endStartX and endStartY each frame, so repeated scaling does not
            // compound.
            endText.centerX = endStartX * endScale;
            endText.centerY = endStartY * endScale;
            Color tint = endText.color;
            Math.max(Math.min((4.0f - endTimer) * 2.0f, 1.0f), 0.0f);
            endText.color = tint;
            if (endText.image != null) {
                g.drawImage(endText.image, (int) (320 * endText.centerX), (int) (240 * endText.centerY), Graphics.HCENTER | Graphics.VCENTER);
            }
        }
    }

    /**
     * Animates the tower being placed. While a type is chosen, it shows the tower tinted by
     * whether the tile is buildable. Once selectedTowerIndex returns to -1, it fades it out and
     * hands it to assets.
     */
    private void renderPlacingTower(float dt) {
        if (placingTower != null) {
            // selectedTowerIndex is -1 after an input ends without a placement in progress. That
            // is what a confirm leads to.
            if (this.selectedTowerIndex >= 0) {
                // The sprite restarts only when the ramp starts from near zero.
                if (placeProgress < 0.001f) {
                    TowerType.resetSprite(placingTower);
                }
                placeProgress += dt * 5;
                placeProgress = Math.min(placeProgress, 1.0f);

                // White when canBuildAt allowed the tile, red when it did not. The last argument
                // marks the base as blocked.
                if (canPlaceHere) {
                    placingTower.setTint(255, 255, 255, 255);
                } else {
                    placingTower.setTint(255, 0, 0, 255);
                }
                TowerType.drawSprite(renderContext, placingTower, !canPlaceHere);
                // Renders during even 250 ms slots. It also renders if more than 500 ms have
                // passed since the last render, so slow frames cannot hide the model for long.
                if (((elapsedMs / 250) & 1) == 0 || System.currentTimeMillis() - lastBlinkTime > 500) {
                    placingTower.render(renderContext, 0);
                    lastBlinkTime = System.currentTimeMillis();
                }
            } else {
                // Fade-out after the confirm. At 5 per second, a full ramp ends in 0.2 s.
                placeProgress -= dt * 5;
                placeProgress = Math.max(placeProgress, 0);
                TowerType.drawSprite(renderContext, placingTower, false);
                if (((elapsedMs / 250) & 1) == 0 || System.currentTimeMillis() - lastBlinkTime > 500) {
                    placingTower.render(renderContext, 0);
                    lastBlinkTime = System.currentTimeMillis();
                }
                // When the fade ends, the tower is committed to assets with normal tint and
                // placement state clears.
                if (placeProgress <= 0.0f) {
                    placingTower.setTint(255, 255, 255, 255);
                    game.assets.addTower(placingTower);
                    placingTower = null;
                    selectedTowerIndex = -1;
                }
            }
        }
    }

    /**
     * Draws the HUD layer: fast-forward, the build preview and menu, or the achievement message;
     * the sell and upgrade buttons; configure and playback; the cursor; and the Configure flash.
     */
    private void renderHud(Graphics g, float dt) {
        if (this.fastForwardButton != null && !fastForwardButton.hidden) {
            this.fastForwardButton.render(g, dt);
        }

        // The preview's world position is the cursor centre (menu + 12) minus viewOffset. Its tile
        // decides cursorValid.
        if (this.buildMode && !this.endScreenShown) {
            this.previewTower.x = this.menuX + 12 - this.viewOffset.x;
            this.previewTower.y = this.menuY + 12 - this.viewOffset.y;
            this.previewTower.tileIndex = this.game.assets.indexAt((int) this.previewTower.x, (int) this.previewTower.y);
            this.cursorValid = this.game.assets.canBuildAt(this.previewTower.tileIndex);
            // The preview sprite appears only when money is above 4.
            if (this.game.assets.money > 4) {
                TowerType.drawSprite(this.renderContext, this.previewTower, !this.cursorValid);
            }
            // The tower buttons draw only while the build menu is open, so achievements never show
            // over them.
            this.drawTowerLabels(g, dt);
        } else if (!this.achievementParent.hidden || this.messageLine1 != null) {
            // A two-line message goes in the box 67 px from the top. The lines sit just above and
            // just below the box's vertical middle, centred at x 160.
            if (this.messageLine1 != null) {
                g.drawImage(this.achievementBox, 160, 67, Graphics.HCENTER | Graphics.TOP);
                int y1 = 67 + (this.achievementBox.getHeight() >> 1);
                g.setFont(hudFont);
                g.setColor(217, 255, 86);
                g.drawString(this.messageLine1, 160, y1 - 1, Graphics.BOTTOM | Graphics.HCENTER);
                g.drawString(this.messageLine2, 160, y1 + 1, Graphics.TOP | Graphics.HCENTER);
            } else {
                // A single-line message is rendered through the achievement button, whose label
                // update has set.
                this.achievementButton.disabled = false;
                this.achievementButton.render(g, dt);
            }
        }

        // The tower menu draws upgrade with key digit "9" and sell with only its price. A button
        // that is not the SELECTED one renders disabled, which shows which action a tap will run.
        if (this.dragMode && !this.endScreenShown) {
            g.setColor(0, 0, 0);

            int x2, y2;
            if (this.upgradeTowerButton.label != null && !this.upgradeTowerButton.hidden) {
                x2 = (int) (this.upgradeTowerButton.label.posX * 320);
                y2 = (int) (this.upgradeTowerButton.label.posY * 240);

                // Left and right in onPointerOutside set which button is SELECTED.
                this.upgradeTowerButton.disabled = this.upgradeTowerButton.state != ButtonState.SELECTED;

                int xOffset = -6 + 2;
                int xTextOffset = 3;
                int yOffset = -9 - 2;
                int yTextOffset = 19 - 3;

                // Digit at (-4, -11) and cost at (+3, +16) from the label's pixel position.
                this.upgradeTowerButton.render(g, dt);
                this.numberRenderer.drawText(g, "9", x2 + xOffset, y2 + yOffset);
                this.numberRenderer.drawText(g, this.upgradeTowerButton.label.text, x2 + xTextOffset, y2 + yTextOffset);
            }

            // Sell draws its price 4 px right of the label position and 16 px down.
            if (this.sellTowerButton.label != null && !this.sellTowerButton.hidden) {
                x2 = (int) (this.sellTowerButton.label.posX * 320);
                y2 = (int) (this.sellTowerButton.label.posY * 240);

                int xOffset = 4;
                int yTextOffset = 19 - 3;

                this.sellTowerButton.disabled = this.sellTowerButton.state != ButtonState.SELECTED;
                this.sellTowerButton.render(g, dt);
                this.numberRenderer.drawText(g, this.sellTowerButton.label.text, x2 + xOffset, y2 + yTextOffset);
            }

        }

        // Configure and playback render on every frame, including the end screen. showEndScreen
        // hides them instead.
        if (this.configureButton != null) {
            this.configureButton.render(g, dt);
        }

        if (this.playbackButton != null) {
            this.playbackButton.render(g, dt);
        }

        // Preview model blinks with the 250 ms slot and is hidden when money is 4 or less.
        if (this.buildMode && !this.endScreenShown) {
            if (((this.elapsedMs / 250) & 1) == 0) {
                if (this.game.assets.money > 4) {
                    this.previewTower.render(this.renderContext, dt);
                }
            }
        }

        // The cursor is centred on menu + 12. While placing, the crossed image marks a tile where
        // canBuildAt failed.
        if (!this.endScreenShown) {
            if (this.placingTower != null) {
                if (!this.canPlaceHere) {
                    g.drawImage(this.cursorBlockedImage, this.menuX + 12, this.menuY + 12, Graphics.HCENTER | Graphics.VCENTER);
                } else {
                    g.drawImage(this.cursorImage, this.menuX + 12, this.menuY + 12, Graphics.HCENTER | Graphics.VCENTER);
                }
            } else {
                g.drawImage(this.cursorImage, this.menuX + 12, this.menuY + 12, Graphics.HCENTER | Graphics.VCENTER);
            }
        }

        // Flash reveal. The splash is centred on the 320x240 screen, and a 10-pixel-high strip
        // starting 25 and 17 px inside it is uncovered left to right up to 150 px over 370 ms. At
        // 185 ms the clip is 75 px wide.
        if (this.flashPhase > 0) {
            if (this.flashActive) {

                int topX = (320 - this.game.splash.getWidth()) / 2;
                int topY = (240 - this.game.splash.getHeight()) / 2;
                int splashX = topX;
                int splashY = topY;

                g.drawImage(this.game.splash, topX, topY, 0);

                topX += 25;
                topY += 17;
                int botY = topY + 10;

                float alpha = (float) (System.currentTimeMillis() - this.flashStartTime) / 370;

                int drawRight = (int) (topX + 150 * alpha);
                g.setClip(topX, topY, drawRight - topX, botY - topY);
                // Alternates between the two flash frames on each draw.
                if (this.flashToggle) {
                    g.drawImage(this.game.flashFrameA, splashX, splashY, 0);
                    this.flashToggle = false;
                } else {
                    g.drawImage(this.game.flashFrameB, splashX, splashY, 0);
                    this.flashToggle = true;
                }
                // Restores a full-screen clip so later drawing is not cut.
                g.setClip(0, 0, 320, 240);

            }
            // After 370 ms in phase 1 the flash ends and command 2 is sent. Phase 2 has to drop to
            // 1 in renderStats first.
            if (this.flashStartTime != 0L && System.currentTimeMillis() - this.flashStartTime > 370L && this.flashPhase == 1) {
                this.flashActive = false;
                this.flashStartTime = 0L;
                this.flashPhase = 0;
                this.onMenuSelected(2);
            }
        }
    }

    /**
     * Draws visible overlay images centred at their fractional positions. The victory and defeat
     * banners are skipped because renderEnd draws them with its scaling.
     */
    public final void drawTexts(Graphics g) {
        if (!this.overlays.isEmpty()) {
            int size = this.overlays.size();

            for (int i = 0; i < size; i++) {
                ImageWidget label = (ImageWidget) this.overlays.elementAt(i);
                if (label.name.equals("DefeatText") || label.name.equals("VictoryText")) {
                    continue;
                } else if (label.hidden) {
                    continue;
                }

                if (label.image != null) {
                    int x = (int) (320 * label.centerX);
                    int y = (int) (240 * label.centerY);
                    g.drawImage(label.image, x, y, Graphics.HCENTER | Graphics.VCENTER);
                }
            }
        }
    }

    /**
     * Moves the view and the selected cell by the scroll through e.apply, then clamps the view.
     * When the scroll ends it shows string 18 as a priority caption and sets playback toggled.
     */
    public final void onScroll(ScrollEvent e) {
        this.viewOffset.x = e.apply(this.viewOffset.x);
        this.viewOffset.y = e.apply(this.viewOffset.y);
        this.selectedCell.x = e.apply(this.selectedCell.x);
        this.selectedCell.y = e.apply(this.selectedCell.y);
        if (e.ended) {
            this.showCaption(GameMidlet.stringTable[18], 0.0F, true);
            this.playbackButton.toggled = true;
        }

        // Clearing firstFrame means the resume-on-first-input branch in onPointerOutside will not
        // run after a scroll.
        this.firstFrame = false;
        this.clampView();
    }

    /**
     * The tap action, chosen by mode. During placement it confirms; in the build menu it picks the
     * highlighted tower; on a tile where isBuildable is true it opens the tower menu; in the tower
     * menu it runs sell or upgrade; otherwise it opens the build menu.
     */
    private void handleTap(PointerEvent touches) {
        // Cursor centre in screen pixels, turned into world pixels to find the tile under it.
        this.cursorPoint.x = menuX + cursorOffsetX;
        this.cursorPoint.y = menuY + cursorOffsetY;
        PointF p = toWorld(cursorPoint);

        // Confirm. Clearing towerPlaced lets onPointerOutside reset selectedTowerIndex, and
        // renderPlacingTower then fades the tower out and adds it to assets.
        if (this.towerPlaced) {
            this.towerPlaced = false;
            if (this.iconCancel != null) {
                this.iconCancel.hidden = true;
            }
            if (this.iconConfirm != null) {
                this.iconConfirm.hidden = true;
            }
        } else {
            // The highlighted build choice becomes the tower to place. tryPlaceTower presses the
            // button with that name; an unaffordable button is marked pressed by update and is not
            // found, so towerPlaced stays false.
            if (this.buildMode) {
                this.selectedTowerIndex = this.selectedTowerType;

                switch (this.selectedTowerIndex) {
                    case 0:
                        this.pendingTowerName = "GatlingTower";
                        break;
                    case 1:
                        this.pendingTowerName = "GooTower";
                        break;
                    case 2:
                        this.pendingTowerName = "MissileTower";
                        break;
                    case 3:
                        this.pendingTowerName = "FlameTower";
                        break;
                    case 4:
                        this.pendingTowerName = "LightningTower";
                        break;
                    case 5:
                        this.pendingTowerName = "MortarTower";
                        break;
                }

                this.towerPlaced = tryPlaceTower(touches);

                this.buildMode = false;
                this.cursorValid = true;
                return;
            }

            // A tile where isBuildable is true opens the tower menu on the first tap.
            // onPointerOutside then checks the nearest such tile and may close it again.
            int tileIndex = game.assets.indexAt((int) p.x, (int) p.y);
            if (game.assets.isBuildable(tileIndex)) {
                if (!this.dragMode) {
                    this.dragMode = true;
                    return;
                }
            }

            // Second tap with the tower menu open: run whichever of sell or upgrade is SELECTED,
            // then reset both and close the menu.
            if (this.dragMode) {
                if (this.sellTowerButton.state == ButtonState.SELECTED) {
                    this.sellTower();
                }

                if (this.upgradeTowerButton.state == ButtonState.SELECTED) {
                    this.upgradeTower();
                }

                this.sellTowerButton.state = ButtonState.NORMAL;
                this.upgradeTowerButton.state = ButtonState.NORMAL;
                this.dragMode = false;
                return;
            }

            // Opens the build menu with type 0 chosen. Each tower button goes to a fixed slot, and
            // a button that would cover the cursor is moved to the centre.
            if (!this.buildMode) {
                this.buildMode = true;
                selectedTowerType = 0;
                updateTowerInfo();
                updateTowerAvailability();
                Button b1 = null;
                Button b2 = null;

                // Cursor box, padded by 4 px, in screen fractions. With menu (90, 70) on 320x240
                // it spans x 0.269..0.369 and y 0.275..0.408.
                float x1 = ((float) (menuX - 4)) / game.getWidth();
                float y1 = ((float) (menuY - 4)) / game.getHeight();
                float x2 = ((float) (menuX + 24 + 4)) / game.getWidth();
                float y2 = ((float) (menuY + 24 + 4)) / game.getHeight();
                for (int i = 0; i < buttons.size(); i++) {
                    Button b = (Button) buttons.elementAt(i);
                    boolean found = false;

                    if (b.name.equalsIgnoreCase("GatlingTower")) {
                        b.centerX = 0.30f;
                        b.x = 0.30f;
                        b.centerY = 0.35f;
                        b.y = 0.35f;
                        found = true;
                    } else if (b.name.equalsIgnoreCase("GooTower")) {
                        b.centerX = 0.50f;
                        b.x = 0.50f;
                        b.centerY = 0.23f;
                        b.y = 0.23f;
                        found = true;
                    } else if (b.name.equalsIgnoreCase("MissileTower")) {
                        b.centerX = 0.70f;
                        b.x = 0.70f;
                        b.centerY = 0.35f;
                        b.y = 0.35f;
                        found = true;
                    } else if (b.name.equalsIgnoreCase("LightningTower")) {
                        b.centerX = 0.50f;
                        b.x = 0.50f;
                        b.centerY = 0.75f;
                        b.y = 0.75f;
                        found = true;
                    } else if (b.name.equalsIgnoreCase("FlameTower")) {
                        b.centerX = 0.70f;
                        b.x = 0.70f;
                        b.centerY = 0.60f;
                        b.y = 0.60f;
                        found = true;
                    } else if (b.name.equalsIgnoreCase("MortarTower")) {
                        b.centerX = 0.30f;
                        b.x = 0.30f;
                        b.centerY = 0.60f;
                        b.y = 0.60f;
                        found = true;
                    }

                    // Standard rectangle overlap between the button's hit box and the cursor box.
                    // When three or more overlap, b2 holds the last one found.
                    if (found) {
                        float left = b.x - b.hitHalfWidth;
                        float right = b.x + b.hitHalfWidth;
                        float top = b.y - b.hitHalfHeight;
                        float bot = b.y + b.hitHalfHeight;

                        boolean overlap = true;
                        if (left > x2 || right < x1 || top > y2 || bot < y1) {
                            overlap = false;
                        }

                        if (overlap) {
                            if (b1 == null) {
                                b1 = b;
                            } else {
                                b2 = b;
                            }
                        }
                    }
                }

                // A tower button under the cursor is moved to the screen centre so it does not hide the cursor.
                if (b1 != null && b2 == null) {
                    float bx1 = ((float) (menuX + 12)) / game.getWidth();
                    float by1 = ((float) (menuY + 12)) / game.getHeight();
                    float dx1 = bx1 - b1.centerX;
                    float dy1 = by1 - b1.centerY;
                    float dist1 = (float) Math.sqrt(dx1 * dx1 + dy1 * dy1);
                    float x3 = bx1 - 0.5f;
                    float y3 = by1 - 0.5f;
                    float dist2 = (float) Math.sqrt(x3 * x3 + y3 * y3);
                    // Moves the button only when it lies closer to the cursor centre than the
                    // screen centre does. With the cursor centre at (0.319, 0.342), Gatling at
                    // (0.30, 0.35) is about 0.02 away and the centre about 0.24, so Gatling moves
                    // to (0.5, 0.5).
                    if (dist2 > dist1) {
                        b1.centerX = 0.50f;
                        b1.x = 0.50f;
                        b1.centerY = 0.50f;
                        b1.y = 0.50f;
                    }
                } else if (b1 != null && b2 != null) {
                    // With two overlapping buttons, the one nearer the cursor centre moves to the
                    // screen centre and the other stays.
                    float mx = ((float) (menuX + 12)) / game.getWidth();
                    float my = ((float) (menuY + 12)) / game.getHeight();

                    float dx1 = mx - b1.centerX;
                    float dy1 = my - b1.centerY;
                    float dist1 = (float) Math.sqrt(dx1 * dx1 + dy1 * dy1);

                    float dx2 = mx - b2.centerX;
                    float dy2 = my - b2.centerY;
                    float dist2 = (float) Math.sqrt(dx2 * dx2 + dy2 * dy2);

                    if (dist1 < dist2) {
                        b1.centerX = 0.5f;
                        b1.x = 0.5f;
                        b1.centerY = 0.5f;
                        b1.y = 0.5f;
                    } else {
                        b2.centerX = 0.50f;
                        b2.x = 0.50f;
                        b2.centerY = 0.50f;
                        b2.y = 0.50f;
                    }
                }

            }
        }
    }

    /**
     * A normal caption held about 3 seconds: 1.5 s rising, then about 1.5 s fading.
     */
    public final void showMessage(String text) {
        this.showCaption(text, 3.0f, false);
    }

    /**
     * Sets the caption and its fade. A null text restores the caption saved by the last priority
     * call. The same text again keeps the running fade. A new text restarts the rise target but
     * keeps the current alpha. A priority call saves the current caption and keeps the text
     * visible for at least about one second.
     */
    public final void showCaption(String text, float seconds, boolean priority) {
        try {

            // Restores the saved caption and alpha. messageFade becomes 0, so the restored caption
            // only falls.
            if (text == null) {
                this.messageAlpha = this.savedMessageAlpha;
                this.messageFade = 0.0F;
                this.caption = this.previousCaption;
                this.previousCaption = null;
                return;
            }

            // A new caption starts fading in from 0, with a rise lasting half the given seconds.
            if (this.caption == null) {
                this.messageFade = 0.5F * seconds;
                this.messageAlpha = 0.0F;
            }

            // Priority with 0 seconds, as used for strings 18 and 19, raises messageAlpha to 1
            // while messageFade is 0, so the caption shows for about 1 s before it fades.
            if (priority) {
                this.savedMessageAlpha = this.messageAlpha;
                this.previousCaption = this.caption;
                this.messageAlpha = Math.max(1.0f, this.messageAlpha);
            }

            // compareTo on the text: identical text leaves the fade as it is.
            if (this.caption == null) {
                this.caption = text;
                this.messageFade = 0.5F * seconds;

            } else if (this.caption.compareTo(text) != 0) {

                this.caption = text;
                this.messageFade = 0.5F * seconds;

            }
        } catch (Exception e) {
        }

    }

    /**
     * Starts the end banner. Fast-forward, playback and configure are hidden on every call, but
     * the banner, its timer and assets.onLevelEnd start only on the first call.
     */
    public final void showEndScreen(boolean win) {
        this.fastForwardButton.hidden = true;
        this.playbackButton.hidden = true;
        this.configureButton.hidden = true;
        this.fastForwardButton.toggled = false;
        if (!this.endScreenShown) {
            this.endScreenShown = true;
            this.flashActive = true;
            this.flashStartTime = System.currentTimeMillis();
            // Victory or defeat banner by the win flag. Its position is saved so renderEnd can
            // scale from it.
            this.endText = win ? this.victoryText : this.defeatText;
            this.endText.hidden = false;
            this.endTimer = 4.0F;
            this.endAnimDone = false;
            // A scale of 3 with 4 s on the timer. update shrinks the scale to 1 and counts the
            // timer down.
            this.endScale = 3.0F;
            this.endStartX = this.endText.centerX;
            this.endStartY = this.endText.centerY;
            this.game.assets.onLevelEnd();
        }
    }

    /**
     * Shows playback and configure. Fast-forward is shown only when Assets.isUnlocked reports
     * Unlock.KEY for this level.
     */
    public final void updateButtons() {
        this.fastForwardButton.hidden = false;
        this.playbackButton.hidden = false;
        this.configureButton.hidden = false;

        if (!Assets.isUnlocked(Unlock.KEY, game.assets.levelId)) {
            this.fastForwardButton.hidden = true;

        } else {

            this.fastForwardButton.hidden = false;
        }
    }


    /**
     * Dispatches a button press by its pressSelector string. Tower selectors only claim
     * selectedTowerIndex when it is -1, so a tower already chosen by a key stays chosen.
     */
    public final void onButtonDown(Button button, PointerEvent touches) {
        if (button != null) {
            // The selector must not be null here. Both callers in this class check it first.
            String selector = button.pressSelector;
            if (selector.compareTo("onButtonPressBuildGatlingTower:withTouches:withEvent:") == 0) {

                if (this.selectedTowerIndex == -1) {
                    this.selectedTowerIndex = 0;
                }
            } else if (selector.compareTo("onButtonPressBuildGooTower:withTouches:withEvent:") == 0) {

                if (this.selectedTowerIndex == -1) {
                    this.selectedTowerIndex = 1;
                }
            } else if (selector.compareTo("onButtonPressBuildMissileTower:withTouches:withEvent:") == 0) {
                if (this.selectedTowerIndex == -1) {
                    this.selectedTowerIndex = 2;
                }
            } else if (selector.compareTo("onButtonPressBuildLightningTower:withTouches:withEvent:") == 0) {
                if (this.selectedTowerIndex == -1) {
                    this.selectedTowerIndex = 4;
                }
            } else if (selector.compareTo("onButtonPressBuildFlameTower:withTouches:withEvent:") == 0) {
                if (this.selectedTowerIndex == -1) {
                    this.selectedTowerIndex = 3;
                }
            } else if (selector.compareTo("onButtonPressBuildMortarTower:withTouches:withEvent:") == 0) {

                if (this.selectedTowerIndex == -1) {
                    this.selectedTowerIndex = 5;
                }
            } else if (selector.compareTo("onButtonPressConfigure:withTouches:withEvent:") == 0) {

                // Refused while input is locked or a flash is running. It locks input, starts the
                // flash, drops any tower being placed without adding it, and shows string 19.
                if (!GameCanvas.inputLocked && this.flashPhase <= 0) {
                    GameCanvas.inputLocked = true;
                    this.flashActive = true;
                    this.flashStartTime = System.currentTimeMillis();
                    if (this.placingTower != null) {
                        this.placingTower.setTint(255, 255, 255, 255);
                        this.placingTower = null;
                        this.selectedTowerIndex = -1;
                    }

                    this.showCaption(GameMidlet.stringTable[19], 0.0F, true);
                    this.flashPhase = 2;
                }
            } else if (selector.compareTo("onButtonPressFastForward:withTouches:withEvent:") == 0) {
                // Toggles world speed between 1 and 2.
                this.game.assets.gameSpeed = this.game.assets.gameSpeed == 1 ? 2 : 1;
            } else if (selector.compareTo("onButtonPressPlayback:withTouches:withEvent:") == 0) {
                try {
                    // Outside PLAYBACK state it resumes and starts the waves; in PLAYBACK it
                    // pauses and shows string 18. Exceptions from these calls are ignored.
                    if (this.game.assets.state != GamePhase.PLAYBACK) {
                        this.game.assets.resume();
                        this.game.assets.startWaves();
                    } else {
                        this.game.assets.pause();
                        this.showCaption(GameMidlet.stringTable[18], 0.0F, true);
                    }

                } catch (Exception e) {
                }
            } else if (selector.compareTo("onButtonPressSellTower:withTouches:withEvent:") == 0) {
                this.sellTower();
            } else if (selector.compareTo("onButtonPressUpgradeTower:withTouches:withEvent:") == 0) {
                this.upgradeTower();
            }
        }

    }

    /**
     * Presses the first visible, unpressed button whose name matches pendingTowerName, ignoring
     * case, and returns whether one was found. Since update marks unaffordable tower buttons
     * pressed, this returns false for a tower the player can't pay for.
     */
    private boolean tryPlaceTower(PointerEvent touches) {
        Button button;
        boolean found = false;
        // An empty name finds nothing and returns false.
        if (!this.pendingTowerName.equals("")) {
            for (int i = 0; i < this.buttons.size(); i++) {
                button = (Button) this.buttons.elementAt(i);
                if (button.name.equalsIgnoreCase(this.pendingTowerName)
                        && !button.hidden
                        && !button.pressed) {
                    found = true;
                    this.activeButton = button;
                    this.hitButton = button;

                    // A button without a selector still counts as found, but towerSelected stays
                    // false, so no placing tower is created.
                    if (button.pressSelector != null) {
                        this.onButtonDown(button, touches);
                        this.towerSelected = true;
                        if (button.toggleable) {
                            button.toggled = !button.toggled;
                        }

                        // onButtonDown sets selectedTowerIndex only while it is -1, so the
                        // callers set it before this runs and the preview follows that index.
                        this.selectedTowerType = this.selectedTowerIndex;
                        updateTowerInfo();
                    }

                    // The build menu closes whether or not the selector ran.
                    button.state = ButtonState.PRESSED;
                    this.buildMode = false;
                    this.cursorValid = true;
                    break;
                }
            }
        }

        return found;
    }

    /**
     * When the chosen build type is affordable at its level-0 cost, sets every button in the form
     * to NORMAL, including sell and upgrade, and the chosen tower button to SELECTED. If it is not
     * affordable, no state changes.
     */
    private void updateTowerAvailability() {

        String button = "GatlingTower";

        boolean shouldHighlight = false;
        TowerType towerType;
        TowerLevel levelDef;
        if (this.selectedTowerType == 0) {
            button = "GatlingTower";
            towerType = (TowerType) Assets.getTowerTypes().elementAt(0);
            levelDef = (TowerLevel) towerType.levels.elementAt(0);
            shouldHighlight = this.game.assets.money >= levelDef.cost;
        } else if (this.selectedTowerType == 1) {
            button = "GooTower";
            towerType = (TowerType) Assets.getTowerTypes().elementAt(1);
            levelDef = (TowerLevel) towerType.levels.elementAt(0);
            shouldHighlight = this.game.assets.money >= levelDef.cost;
        } else if (this.selectedTowerType == 2) {
            button = "MissileTower";
            towerType = (TowerType) Assets.getTowerTypes().elementAt(2);
            levelDef = (TowerLevel) towerType.levels.elementAt(0);
            shouldHighlight = this.game.assets.money >= levelDef.cost;
        } else if (this.selectedTowerType == 3) {
            button = "FlameTower";
            towerType = (TowerType) Assets.getTowerTypes().elementAt(3);
            levelDef = (TowerLevel) towerType.levels.elementAt(0);
            shouldHighlight = this.game.assets.money >= levelDef.cost;
        } else if (this.selectedTowerType == 4) {
            button = "LightningTower";
            towerType = (TowerType) Assets.getTowerTypes().elementAt(4);
            levelDef = (TowerLevel) towerType.levels.elementAt(0);
            shouldHighlight = this.game.assets.money >= levelDef.cost;
        } else if (this.selectedTowerType == 5) {
            button = "MortarTower";
            towerType = (TowerType) Assets.getTowerTypes().elementAt(5);
            levelDef = (TowerLevel) towerType.levels.elementAt(0);
            shouldHighlight = this.game.assets.money >= levelDef.cost;
        }

        // Gatling with money 3 and cost 5 leaves all button states as they were.
        if (shouldHighlight) {
            for (int i = 0; i < this.buttons.size(); i++) {
                Button b = (Button) this.buttons.elementAt(i);
                b.state = ButtonState.NORMAL;
                if (b.name.equals(button)) {
                    b.state = ButtonState.SELECTED;
                }
            }
        }

    }

    /**
     * Scrolls so that selectedCell sits at the screen centre minus 12, which puts the centre of
     * the 24-pixel cursor box there. The view is then clamped to the map, and menuX/menuY are set
     * to the cell's screen corner.
     */
    private void centerView() {
        Assets world = game.assets;

        int mapPixX = world.mapWidth;
        int mapPixY = world.mapHeight;
        // Half the width minus 12, which is 148 for 320.
        int center = this.game.getWidth() >> 1;
        center += -12;
        PointF tilePt = world.tileToPoint(this.selectedCell.x, this.selectedCell.y);
        this.viewOffset.x = center - tilePt.x;
        if (this.viewOffset.x > 0.0F) {
            this.viewOffset.x = 0.0F;
        }

        // If the map is smaller than the game, this second clamp wins and the offset becomes
        // positive.
        if (this.viewOffset.x + mapPixX < this.game.getWidth()) {
            // With width 320, map 480 and tile x 400: 148 - 400 = -252, and -252 + 480 = 228 <
            // 320, so the offset becomes -160 and menuX = 400 - 160 = 240.
            this.viewOffset.x = this.game.getWidth() - mapPixX;
        }

        center = this.game.getHeight() >> 1;
        center += -12;
        this.viewOffset.y = center - tilePt.y;
        if (this.viewOffset.y > 0.0F) {
            this.viewOffset.y = 0.0F;
        }

        // Same clamp vertically: the offset is at most 0 and the map's bottom edge may not rise
        // above the screen bottom.
        if (this.viewOffset.y + mapPixY < this.game.getHeight()) {
            this.viewOffset.y = this.game.getHeight() - mapPixY;
        }

        // The cell's world corner plus the offset gives the cursor's screen corner. The cursor can
        // sit off-centre when a clamp applied.
        this.menuX = (int) (tilePt.x + this.viewOffset.x);
        this.menuY = (int) (tilePt.y + this.viewOffset.y);
    }

    /**
     * Moves the cursor cell by (dx, dy). It is ignored while assets.inputDisabled is set, clamped
     * to map bounds, and refused when the destination tile is the wall type. A valid move
     * recentres the view.
     */
    private void moveSelection(int dx, int dy) {
        if (this.game.assets.inputDisabled) {
            return;
        }
        int cellX = this.selectedCell.x + dx;
        int cellY = this.selectedCell.y + dy;
        // At an edge the clamp keeps the cell in place, and the view is recentred on it.
        if (cellX > this.game.assets.maxX) {
            cellX = this.game.assets.maxX;
        }

        if (cellX < this.game.assets.minX) {
            cellX = this.game.assets.minX;
        }

        if (cellY > this.game.assets.maxY) {
            cellY = this.game.assets.maxY;
        }

        if (cellY < this.game.assets.minY) {
            cellY = this.game.assets.minY;
        }

        int tileIndex = this.game.assets.tileAt(cellX, cellY);
        // Walls block the move completely, so the cell and view stay put.
        if (this.game.assets.tiles[tileIndex] == Mobile.wallType()) {
            return;
        }

        this.selectedCell.x = cellX;
        this.selectedCell.y = cellY;
        this.centerView();
    }

    /**
     * Steps the build choice forward. If the next type costs more than money (fixed thresholds 10,
     * 20, 50, 70, 120), it wraps to 0 instead of skipping ahead. With money 30 at type 2, stepping
     * to 3 needs 50, so the choice returns to 0.
     */
    private void nextTowerType() {
        int money = this.game.assets.money;

        this.selectedTowerType++;
        // Classic mode offers all six types. Other modes offer only 0, 1, 2 and 4.
        if (manager.mode.compareTo(Constants.MODE_CLASSIC) == 0) {
            switch (this.selectedTowerType) {
                case 1:
                    if (money < 10) {
                        this.selectedTowerType = 0;
                    }
                    break;
                case 2:
                    if (money < 20) {
                        this.selectedTowerType = 0;
                    }
                    break;
                case 3:
                    if (money < 50) {
                        this.selectedTowerType = 0;
                    }
                    break;
                case 4:
                    if (money < 70) {
                        this.selectedTowerType = 0;
                    }
                    break;
                case 5:
                    if (money < 120) {
                        this.selectedTowerType = 0;
                    }
                    break;
                case 6:
                    this.selectedTowerType = 0;
                    break;
            }
        } else {

            switch (this.selectedTowerType) {
                case 1:
                    if (money < 10) {
                        this.selectedTowerType = 0;
                    }
                    break;
                case 2:
                    if (money < 20) {
                        this.selectedTowerType = 0;
                    }
                    break;
                // Outside classic mode, type 3 is skipped: from 2 the step lands on 4 if money is
                // at least 70, otherwise 0. From 4 the default case wraps to 0.
                case 3:
                case 4:
                    if (money < 70) {
                        selectedTowerType = 0;
                    } else {
                        selectedTowerType = 4;
                    }
                    break;
                default:
                    this.selectedTowerType = 0;
                    break;
            }
        }

        this.updateTowerInfo();

    }

    /**
     * Steps the build choice back to the highest type at or below the new index that money covers.
     * -1 wraps to the highest affordable type. In classic mode, money 60 at type 0 wraps to 3,
     * since 50 <= 60 < 70.
     */
    private void prevTowerType() {
        int money = this.game.assets.money;

        this.selectedTowerType--;
        // Classic thresholds: type 1 needs 10, 2 needs 20, 3 needs 50, 4 needs 70, 5 needs 120.
        if (manager.mode.compareTo(Constants.MODE_CLASSIC) == 0) {
            switch (this.selectedTowerType) {
                case 1:
                    if (money < 10) {
                        this.selectedTowerType = 0;
                    }
                    break;
                case 2:
                    if (money < 20 && money >= 10) {
                        this.selectedTowerType = 1;
                    } else if (money < 10) {
                        this.selectedTowerType = 0;
                    }
                    break;
                case 3:
                    if (money < 50 && money >= 20) {
                        this.selectedTowerType = 2;
                    } else if (money < 20 && money >= 10) {
                        this.selectedTowerType = 1;
                    } else if (money < 10) {
                        this.selectedTowerType = 0;
                    }
                    break;
                case 4:
                    if (money < 70 && money >= 50) {
                        this.selectedTowerType = 3;
                    } else if (money < 50 && money >= 20) {
                        this.selectedTowerType = 2;
                    } else if (money < 20 && money >= 10) {
                        this.selectedTowerType = 1;
                    } else if (money < 10) {
                        this.selectedTowerType = 0;
                    }
                    break;
                // Case 5 and the wrap from 0 give the same result: the most expensive type money
                // allows, with 5 at money 120 or more.
                case 5:
                case -1:
                    if (money < 120 && money >= 70) {
                        this.selectedTowerType = 4;
                    } else if (money < 70 && money >= 50) {
                        this.selectedTowerType = 3;
                    } else if (money < 50 && money >= 20) {
                        this.selectedTowerType = 2;
                    } else if (money < 20 && money >= 10) {
                        this.selectedTowerType = 1;
                    } else if (money < 10) {
                        this.selectedTowerType = 0;
                    } else {
                        this.selectedTowerType = 5;
                    }
                    break;
                default:
                    break;
            }
        } else {

            // Outside classic mode, type 3 does not exist. Stepping down from 4 arrives at case 3
            // and lands on 2, 1 or 0 by money. Type 0 has no case and stays 0.
            switch (this.selectedTowerType) {
                case 1:
                    if (money < 10) {
                        this.selectedTowerType = 0;
                    }
                    break;
                case 2:
                case 3:
                    if (money < 20 && money >= 10) {
                        this.selectedTowerType = 1;
                    } else if (money < 10) {
                        this.selectedTowerType = 0;
                    } else {
                        selectedTowerType = 2;
                    }
                    break;
                // Wrapping from 0: money 70 or more gives 4, 20..69 gives 2, 10..19 gives 1, and
                // below 10 gives 0.
                case -1:
                    if (money < 70 && money >= 20) {
                        this.selectedTowerType = 2;
                    } else if (money < 70 && money >= 10) {
                        selectedTowerType = 1;
                    } else if (!(money < 10)) {
                        selectedTowerType = 4;
                    } else {
                        this.selectedTowerType = 0;
                    }
                    break;
            }
        }
        this.updateTowerInfo();

    }

    /**
     * Sets the build preview sprite to the chosen type's level 0 with a fresh model. It has no
     * effect before init creates previewTower.
     */
    private void updateTowerInfo() {
        this.previewTowerType = this.selectedTowerType;
        if (this.previewTower != null) {
            Vector types = Assets.getTowerTypes();
            TowerType spec = (TowerType) types.elementAt(this.previewTowerType);
            TowerLevel levelDef = (TowerLevel) spec.levels.elementAt(0);

            this.previewTower.type = spec;
            this.previewTower.level = levelDef;
            this.previewTower.model = new SpriteModel(spec.model);
        }
    }

    /**
     * Switches the tower already being placed to another type when its level-0 cost is within
     * money. Position, tile and canPlaceHere stay as they were, and with no placing tower nothing
     * changes.
     */
    private void setPlacingTower(int specIndex) {
        Vector defs = Assets.getTowerTypes();
        TowerType spec = (TowerType) defs.elementAt(specIndex);
        if (this.placingTower != null) {
            TowerLevel levelDef = (TowerLevel) spec.levels.elementAt(0);
            if (levelDef.cost <= this.game.assets.money) {
                this.selectedTowerIndex = specIndex;

                this.placingTower.level = levelDef;
                this.placingTower.type = spec;
                this.placingTower.model = new SpriteModel(spec.model);
            }

        }
    }

    /**
     * Pans the map by the drag delta while no tower is chosen. Drags are ignored on the end
     * screen, during placement, while a button is active and while the tower menu is open.
     */
    public final void onPointerDragged(PointerEvent touches) {
        if (this.endScreenShown) {
            return;
        } else if (this.towerPlaced) {
            return;
        } else if (this.activeButton != null) {
            return;
        } else if (!this.modifyTowerButton.collapsed) {
            return;
        }

        PointF pt2;
        PointF sp = new PointF();
        // touchLock keeps lastTouch and viewOffset consistent if drags arrive from more than one
        // thread.
        synchronized (touchLock) {
            sp.x = touches.x;
            sp.y = touches.y;

            try {
                // Panning happens only when no tower type is selected, so a chosen tower's cursor
                // stays fixed.
                if (this.selectedTowerIndex == -1) {
                    PointF newTouch = sp;
                    PointF lastTouch = this.lastTouch;
                    this.lastTouch = newTouch;
                    float dx = newTouch.x - lastTouch.x;
                    float dy = newTouch.y - lastTouch.y;
                    // Adds the straight-line length of this step. Dragging from (10, 10) to (13,
                    // 14) adds 5.
                    this.moveDistance = this.moveDistance + MathUtil.sqrt(dx * dx + dy * dy);
                    this.viewOffset.x = this.viewOffset.x + (newTouch.x - lastTouch.x);
                    this.viewOffset.y = this.viewOffset.y + (newTouch.y - lastTouch.y);
                    // The clamp runs before menuX/menuY are computed, so the cursor follows the
                    // clamped view.
                    this.clampView();
                    // Keeps the cursor on selectedCell: its screen corner is the cell's world
                    // corner plus the new offset.
                    pt2 = this.game.assets.tileToPoint(this.selectedCell.x, this.selectedCell.y);
                    this.menuX = (int) (this.viewOffset.x + pt2.x);
                    this.menuY = (int) (this.viewOffset.y + pt2.y);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * Main key handler. It runs the action for the single key bit in FrameTimer.pressedKeys and
     * then reconciles the shared state: it creates a placing tower if a type was just chosen,
     * validates or opens the tower menu, drops invalid placements and resets the selection.
     * Exceptions are printed and the rest of the input is skipped.
     */
    public final void onPointerOutside(PointerEvent touches) {

        try {
            // The first input after showing the screen only resumes the level, starts the waves and
            // resets the playback toggle. It performs no other game action.
            if (this.firstFrame) {
                // Resumes the level, starts the waves and clears the playback toggle.
                this.firstFrame = false;
                this.game.assets.resume();
                this.game.assets.startWaves();
                this.playbackButton.toggled = false;
            } else if (!this.endScreenShown) {

                // Key bit 1024 while an exit is requested only asks assets to pause.
                if (GameView.exitRequested && FrameTimer.pressedKeys == 1024) {
                    this.game.assets.pauseRequested = true;
                    return;
                }

                // FrameTimer.pressedKeys holds the pressed key as a single bit.
                if (FrameTimer.pressedKeys == 2) {
                    // Tower keys 2, 4, 8, 32, 16 and 64 select types 0, 1, 2, 4, 3 and 5. During a
                    // placement, the same key confirms it through handleTap and another key
                    // switches the type through setPlacingTower.
                    if (this.towerPlaced) {
                        if (selectedTowerIndex == 0) {
                            handleTap(touches);
                        } else {
                            setPlacingTower(0);
                        }
                    } else if (!this.towerPlaced && this.game.assets.money >= 5) {

                        // Not placing: with money at least this key's fixed amount (5 here), press
                        // the named button. Success sets towerPlaced, and the code after the
                        // dispatch creates the placing tower.
                        this.pendingTowerName = "GatlingTower";
                        this.selectedTowerIndex = 0;
                        if (tryPlaceTower(touches)) {
                            this.towerPlaced = true;
                        }
                    }
                } else if (FrameTimer.pressedKeys == 4) {
                    if (this.towerPlaced) {
                        if (selectedTowerIndex == 1) {
                            handleTap(touches);
                        } else {
                            setPlacingTower(1);
                        }
                    } else if (!this.towerPlaced && this.game.assets.money >= 10) {

                        this.pendingTowerName = "GooTower";
                        this.selectedTowerIndex = 1;
                        if (tryPlaceTower(touches)) {
                            this.towerPlaced = true;
                        }
                    }
                } else if (FrameTimer.pressedKeys == 8) {
                    if (this.towerPlaced) {
                        if (selectedTowerIndex == 2) {
                            handleTap(touches);
                        } else {
                            setPlacingTower(2);
                        }
                    } else if (!this.towerPlaced && this.game.assets.money >= 20) {

                        this.pendingTowerName = "MissileTower";
                        this.selectedTowerIndex = 2;
                        if (tryPlaceTower(touches)) {
                            this.towerPlaced = true;
                        }
                    }
                } else if (FrameTimer.pressedKeys == 32) {
                    if (this.towerPlaced) {
                        if (selectedTowerIndex == 4) {
                            handleTap(touches);
                        } else {
                            setPlacingTower(4);
                        }
                    } else if (!this.towerPlaced && this.game.assets.money >= 70) {

                        this.pendingTowerName = "LightningTower";
                        this.selectedTowerIndex = 4;
                        if (tryPlaceTower(touches)) {
                            this.towerPlaced = true;
                        }
                    }
                } else if (FrameTimer.pressedKeys == 16 && manager.mode.compareTo(Constants.MODE_CLASSIC) == 0) {
                    // Flame and Mortar keys work only in classic mode, matching the types offered
                    // there by the build menu.
                    if (this.towerPlaced) {
                        if (selectedTowerIndex == 3) {
                            handleTap(touches);
                        } else {
                            setPlacingTower(3);
                        }
                    } else if (!this.towerPlaced && this.game.assets.money >= 50) {

                        this.pendingTowerName = "FlameTower";
                        this.selectedTowerIndex = 3;
                        if (tryPlaceTower(touches)) {
                            this.towerPlaced = true;
                        }
                    }
                } else if (FrameTimer.pressedKeys == 64 && manager.mode.compareTo(Constants.MODE_CLASSIC) == 0) {
                    if (this.towerPlaced) {
                        if (selectedTowerIndex == 5) {
                            handleTap(touches);
                        } else {
                            setPlacingTower(5);
                        }

                    } else if (!this.towerPlaced && this.game.assets.money >= 120) {

                        this.pendingTowerName = "MortarTower";
                        this.selectedTowerIndex = 5;
                        if (tryPlaceTower(touches)) {
                            this.towerPlaced = true;
                        }
                    }
                } else if (FrameTimer.pressedKeys == 512) {
                    // Key 512 upgrades the tower under the cursor centre directly, closing the
                    // tower menu. It does nothing during placement.
                    if (this.towerPlaced) {
                        return;
                    } else {
                        if (this.dragMode) {
                            this.dragMode = false;
                        }

                        // The cursor centre is converted to world pixels to find the tile.
                        this.cursorPoint.x = this.menuX + this.cursorOffsetX;
                        this.cursorPoint.y = this.menuY + this.cursorOffsetY;
                        PointF p = this.toWorld(this.cursorPoint);
                        int tileToUpgrade = this.game.assets.indexAt((int) p.x, (int) p.y);
                        if (this.game.assets.isBuildable(tileToUpgrade)) {
                            this.targetTile = tileToUpgrade;
                            this.upgradeTower();
                        }
                    }
                } else if (FrameTimer.pressedKeys == 1) {
                    // Key 1 toggles fast-forward between speed 1 and 2, only while the button is
                    // visible.
                    if (!this.fastForwardButton.hidden) {
                        if (this.fastForwardButton.toggled) {
                            this.fastForwardButton.toggled = false;
                            this.game.assets.gameSpeed = 1;
                        } else {
                            this.fastForwardButton.toggled = true;
                            this.game.assets.gameSpeed = 2;
                        }
                    }
                } else if (FrameTimer.pressedKeys == 262144) {
                    // Key 262144 selects sell in the tower menu, steps the build choice back in
                    // the build menu, and otherwise moves the cursor one column left.
                    if (this.dragMode) {
                        this.sellTowerButton.state = ButtonState.SELECTED;
                        this.upgradeTowerButton.state = ButtonState.NORMAL;
                    } else {
                        if (this.buildMode) {
                            this.prevTowerType();
                            this.updateTowerAvailability();
                        } else {
                            this.moveSelection(-1, 0);
                            if (this.towerPlaced) {
                                this.cellCursor.x = menuX;
                                this.cellCursor.y = menuY;
                                this.updateTowerTarget(this.cellCursor);
                            }
                        }
                    }
                } else if (FrameTimer.pressedKeys == 65536) {
                    // Key 65536 steps the build choice forward, or moves the cursor one row up.
                    if (this.buildMode) {
                        this.nextTowerType();
                        this.updateTowerAvailability();
                    } else {
                        this.moveSelection(0, -1);
                    }

                    // During placement the placing tower follows the cursor. With the tower menu
                    // open, moving up closes it.
                    if (this.towerPlaced) {
                        this.cellCursor.x = menuX;
                        this.cellCursor.y = menuY;
                        this.updateTowerTarget(this.cellCursor);
                    } else if (this.dragMode) {

                        this.sellTowerButton.state = ButtonState.NORMAL;
                        this.upgradeTowerButton.state = ButtonState.NORMAL;
                        this.dragMode = false;
                    }
                } else if (FrameTimer.pressedKeys == 524288) {
                    // Key 524288 selects upgrade in the tower menu, steps the build choice forward
                    // in the build menu, and otherwise moves one column right.
                    if (this.dragMode) {
                        this.sellTowerButton.state = ButtonState.NORMAL;
                        this.upgradeTowerButton.state = ButtonState.SELECTED;
                    } else if (this.buildMode) {
                        this.nextTowerType();
                        this.updateTowerAvailability();
                    } else {
                        this.moveSelection(1, 0);
                        if (this.towerPlaced) {
                            this.updateTowerTarget(new PointerEvent(this.menuX, this.menuY));
                        }
                    }
                } else if (FrameTimer.pressedKeys == 131072) {
                    // Key 131072 steps the build choice back, or moves one row down. It has the
                    // same follow and close behaviour as key 65536.
                    if (this.buildMode) {
                        this.prevTowerType();
                        this.updateTowerAvailability();
                    } else {
                        this.moveSelection(0, 1);
                    }

                    if (this.towerPlaced) {
                        this.updateTowerTarget(new PointerEvent(menuX, menuY));
                    } else if (this.dragMode) {
                        this.sellTowerButton.state = ButtonState.NORMAL;
                        this.upgradeTowerButton.state = ButtonState.NORMAL;
                        this.dragMode = false;
                    }
                } else if (FrameTimer.pressedKeys == 1048576) {
                    // Key 1048576 is the tap: confirm, pick, open a menu or run sell or upgrade,
                    // depending on the mode.
                    handleTap(touches);

                } else if (FrameTimer.pressedKeys == 2048 || FrameTimer.pressedKeys == 32768) {
                    // Cancel the current build menu, tower menu or placement.
                    if (this.buildMode) {
                        // Closes the build menu without choosing.
                        this.buildMode = false;
                        if (this.iconCancel != null) {
                            this.iconCancel.hidden = true;
                        }
                        if (this.iconConfirm != null) {
                            this.iconConfirm.hidden = true;
                        }
                        this.cursorValid = true;
                    } else if (this.dragMode) {
                        this.sellTowerButton.state = ButtonState.NORMAL;
                        this.upgradeTowerButton.state = ButtonState.NORMAL;
                        this.dragMode = false;
                    } else if (this.towerPlaced) {
                        // Abandons the placement. placingTower is dropped without being added to
                        // assets.
                        this.towerPlaced = false;
                        this.placeProgress = 0.0F;
                        this.placingTower = null;
                        this.lastTargetTile = -1;
                        this.targetTile = -1;
                        this.selectedTowerIndex = -1;
                        if (this.iconCancel != null) {
                            this.iconCancel.hidden = true;
                        }
                        if (this.iconConfirm != null) {
                            this.iconConfirm.hidden = true;
                        }
                        this.cursorValid = true;
                    }
                } else if (FrameTimer.pressedKeys == 2097152) {
                    // Keys 2097152 and 4194304 press playback and configure by name through
                    // selectButton.
                    this.selectButton("Playback", touches);
                } else if (FrameTimer.pressedKeys == 4194304) {
                    if (!this.configureButton.hidden) {
                        this.selectButton("Configure", touches);
                    }
                }

                // A tower type was just pressed. If no tower menu target exists and money covers
                // its level-0 cost, a placing tower is created on the tile under the cursor
                // centre.
                if (this.selectedTowerIndex >= 0 && this.towerSelected) {
                    pressCell.x = this.menuX + this.cursorOffsetX;
                    pressCell.y = this.menuY + this.cursorOffsetY;

                    int tower = this.selectedTowerIndex;
                    // Only when no sell/upgrade target is open.
                    if (this.targetTile == -1) {
                        Vector specs = Assets.getTowerTypes();
                        // Caps the index at the last tower type.
                        int specIdx = Math.min(tower, specs.size() - 1);
                        TowerType spec = (TowerType) specs.elementAt(specIdx);
                        TowerLevel levelDef = (TowerLevel) spec.levels.elementAt(0);
                        if (this.game.assets.money >= levelDef.cost) {
                            // A tower already being placed is committed to assets before the new
                            // one replaces it.
                            if (this.placingTower != null) {
                                this.placingTower.setTint(255, 255, 255, 255);
                                game.assets.addTower(this.placingTower);
                                this.placingTower = null;
                            }

                            // The build parent is expanded again at the end of this same input.
                            this.buildParent.collapsed = true;
                            PointF pt = new PointF();
                            pt.x = pressCell.x;
                            pt.y = pressCell.y;
                            pt = this.toWorld(pt);
                            int placeTile = this.game.assets.indexAt((int) pt.x, (int) pt.y);
                            // A negative tile means the cursor is off the map, and no placing
                            // tower is made.
                            if (placeTile >= 0) {
                                pt = this.game.assets.tileToPoint(placeTile);
                                this.placingTower = new TowerSprite(spec, this.game.assets);
                                // Centred on the tile: the tile corner plus half the tile size.
                                this.placingTower.x = pt.x + this.game.assets.tileWidth * 0.5F;
                                this.placingTower.y = pt.y + this.game.assets.tileHeight * 0.5F;
                                this.placingTower.tileIndex = placeTile;
                                this.placeProgress = 0.0F;
                                // Decides the tint, the blocked cursor and whether the tower
                                // survives the checks below.
                                this.canPlaceHere = this.game.assets.canBuildAt(this.placingTower.tileIndex);
                            }
                        }
                    }

                    // Cleared either way, so a later input does not create a tower again.
                    this.towerSelected = false;
                }

                // With the tower menu open, its target is the buildable tile nearest the cursor
                // centre. The menu closes if a button was hit in this input or no such tile
                // exists.
                if (this.dragMode) {
                    this.cursorPoint.x = this.menuX + this.cursorOffsetX;
                    this.cursorPoint.y = this.menuY + this.cursorOffsetY;
                    this.moveDistance = 0.0F;
                    PointF p = this.toWorld(this.cursorPoint);
                    this.targetTile = this.nearestTile(p.x, p.y);
                    if (this.hitButton != null || !this.game.assets.isBuildable(this.targetTile)) {
                        this.targetTile = -1;
                        this.dragMode = false;
                    }

                    // The drag origin moves to the cursor centre, so a later drag measures from
                    // here.
                    this.lastTouch.x = this.cursorPoint.x;
                    this.lastTouch.y = this.cursorPoint.y;
                } else {
                    // Without the tower menu, the sell/upgrade menu stays only if this input
                    // pressed sell or upgrade.
                    boolean modifyButtonPressed;
                    if (hitButton != sellTowerButton && hitButton != upgradeTowerButton) {
                        modifyButtonPressed = false;
                    } else {
                        modifyButtonPressed = true;
                    }

                    if (!modifyButtonPressed) {
                        this.modifyTowerButton.collapsed = true;
                        this.targetTile = -1;
                    }
                }

                // Cleared so the next input starts without a hit button. onDeactivated depends on
                // it being set only by the latest input.
                this.hitButton = null;

                // Outside placement, a tower on a tile that failed canBuildAt is discarded, not
                // added.
                if (this.placingTower != null && !this.towerPlaced && !this.canPlaceHere) {
                    this.placeProgress = 0.0F;
                    this.placingTower = null;
                    this.lastTargetTile = -1;
                    this.targetTile = -1;
                }

                // The build parent is expanded after every input that reaches here.
                this.buildParent.collapsed = false;
                // Outside placement, the chosen type is cleared. If placingTower remains,
                // renderPlacingTower then fades it out and adds it to assets.
                if (!this.towerPlaced) {
                    this.selectedTowerIndex = -1;
                }

                // The tower menu is checked again against the cursor position after the moves
                // above.
                this.cursorPoint.x = this.menuX + this.cursorOffsetX;
                this.cursorPoint.y = this.menuY + this.cursorOffsetY;
                PointF pt2 = this.toWorld(this.cursorPoint);
                // The menu stays open only while the nearest buildable tile is still targetTile.
                // Otherwise it closes and the method returns.
                if (this.dragMode) {
                    int tileUpgrade = this.nearestTile(pt2.x, pt2.y);
                    if (this.targetTile != tileUpgrade || !this.game.assets.isBuildable(tileUpgrade)) {
                        this.modifyTowerButton.collapsed = true;
                        this.targetTile = -1;
                        return;
                    }

                    // The menu is centred on the tile's screen centre, as fractions. Tile corner
                    // (96, 64) with 24-pixel tiles gives centre (108, 76); with viewOffset (-40,
                    // 0) that is screen (68, 76), so centre fractions are 0.2125 and about 0.317.
                    PointerEvent cell = this.game.assets.getCell(tileUpgrade);
                    PointF tilePt = this.game.assets.tileToPoint(cell.x, cell.y);
                    PointF tileCenter = tilePt;
                    tileCenter.x += this.game.assets.tileWidth * 0.5F;
                    tileCenter.y += this.game.assets.tileHeight * 0.5F;
                    PointF sp = this.toScreenPoint(tileCenter.x, tileCenter.y);
                    this.modifyTowerButton.centerX = sp.x / (float) this.game.getWidth();
                    this.modifyTowerButton.centerY = sp.y / (float) this.game.getHeight();
                    this.modifyTowerButton.collapsed = false;
                    this.updateTowerButtons(tileUpgrade);
                } else {
                    // Without the tower menu, the sell/upgrade menu closes and the target clears.
                    this.modifyTowerButton.collapsed = true;
                    this.targetTile = -1;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void updateTowerTarget(PointerEvent touch) {
        // Moves the placing tower to the tile under the given screen point and rechecks
        // canBuildAt. It does nothing while no tower type is chosen.
        if (this.selectedTowerIndex >= 0) {
            this.cursorPoint.x = touch.x;
            this.cursorPoint.y = touch.y;
            PointF p = this.toWorld(this.cursorPoint);
            int tile = this.game.assets.indexAt((int) p.x, (int) p.y);
            // Tile 0 and negative tiles are skipped, and so is a missing placing tower. Callers
            // pass menuX/menuY, the cursor's corner, which toWorld maps onto the selected cell's
            // corner.
            if (tile > 0 && this.placingTower != null) {
                PointF tilePt = this.game.assets.tileToPoint(tile);
                this.placingTower.x = tilePt.x + this.game.assets.tileWidth * 0.5F;
                this.placingTower.y = tilePt.y + this.game.assets.tileHeight * 0.5F;
                this.placingTower.tileIndex = tile;
                // Drives the red tint and the crossed cursor until the next move.
                this.canPlaceHere = this.game.assets.canBuildAt(this.placingTower.tileIndex);
            }
        }

    }

    public final void onTouchMove(PointerEvent e) {
    }

    /**
     * After a touch: a tap on a tower button of the open build menu does what the tower's key
     * does.
     */
    public final void onDeactivated() {
        // Replays a build-menu tap on tower button i as key bit 2 << i: i = 0 gives 2 and i = 5
        // gives 64, the same bits onPointerOutside uses for tower keys.
        for (int i = 0; i < this.towerButtons.length; i++) {
            if (this.buildMode && this.hitButton != null && this.hitButton == this.towerButtons[i]) {
                // The key bit alone picks the action. The touches of (-1, -1) are only passed
                // along. pressedKeys returns to 0 afterwards.
                FrameTimer.pressedKeys = 2 << i;
                // onPointerOutside's main path clears hitButton, which stops later iterations from
                // matching again.
                this.onPointerOutside(new PointerEvent(-1, -1));
                FrameTimer.pressedKeys = 0;
            }
        }
    }

    /**
     * Presses the first visible, unpressed button with this name, ignoring case. It runs its
     * selector and flips its toggle if it is toggleable, without any tower bookkeeping.
     */
    private void selectButton(String name, PointerEvent touches) {

        for (int i = 0; i < this.buttons.size(); i++) {
            Button selectButton = (Button) this.buttons.elementAt(i);
            // Hidden or pressed buttons are skipped, so a hidden configure or an unaffordable
            // tower does nothing.
            if (selectButton.name.equalsIgnoreCase(name) && !selectButton.hidden && !selectButton.pressed) {
                this.activeButton = selectButton;
                this.hitButton = selectButton;
                if (selectButton.pressSelector != null) {
                    this.onButtonDown(selectButton, touches);
                    if (selectButton.toggleable) {
                        selectButton.toggled = !selectButton.toggled;
                    }
                }

                selectButton.state = ButtonState.PRESSED;
                break;
            }
        }
    }

    private void updateTowerButtons(int towerIndex) {
        // Labels the menu for the tower on this tile: the next level's cost on upgrade, "-" at the
        // top level, and the sell value from assets on sell.
        TowerSprite tower = this.game.assets.getTower(towerIndex);
        TowerType spec = tower.type;
        TowerLevel nextLevel = null;
        // A tower at levelIndex 1 with three levels gets level 2's cost. At levelIndex 2 there is
        // no next level.
        if (tower.levelIndex + 1 < spec.levels.size()) {
            nextLevel = (TowerLevel) spec.levels.elementAt(tower.levelIndex + 1);
        }

        if (nextLevel != null) {
            this.upgradeTowerButton.setLabel("$" + nextLevel.cost);
        } else {
            this.upgradeTowerButton.setLabel("-");
        }

        int sellValue = this.game.assets.sellValueOf(towerIndex);
        this.sellTowerButton.setLabel("$" + sellValue);
    }

    
    /**
     * Keeps viewOffset between -(map size - game size) and 0 on each axis. With width 320 and map
     * 480 the range is -160..0; a map narrower than the screen gives a positive offset.
     */
    private void clampView() {
        this.viewOffset.x = Math.min(this.viewOffset.x, 0.0F);
        this.viewOffset.x = Math.max(this.viewOffset.x, -1.0F * (float) (this.game.assets.mapWidth - this.game.getWidth()));
        this.viewOffset.y = Math.min(this.viewOffset.y, 0.0F);
        this.viewOffset.y = Math.max(this.viewOffset.y, -1.0F * (float) (this.game.assets.mapHeight - this.game.getHeight()));
    }

    /**
     * Per-tick HUD logic. It refreshes labels on change, shows or retires queued messages, marks
     * unaffordable tower and upgrade buttons pressed, and runs the end banner countdown.
     * Exceptions are printed with the stage reached and the rest of the tick is skipped.
     */
    public final void update(float ds) {
        int debug = 0;
        try {
            // The base update runs first, before this screen's own state changes.
            super.update(ds);
            debug = 1;
            // Labels are rewritten only when the value changed since last time, which also moves
            // them to their fixed row.
            if (this.lastMoney != this.game.assets.money) {
                this.moneyLabel.text = "" + this.game.assets.money;
                this.moneyLabel.posX = 0.15F;
                this.moneyLabel.posY = 0.019F;
                this.moneyLabel.colorR = 255;
                this.moneyLabel.colorG = 255;
                this.moneyLabel.colorB = 255;
                this.lastMoney = this.game.assets.money;
            }

            if (this.lastLives != this.game.assets.lives) {
                this.livesLabel.text = "" + this.game.assets.lives;
                this.livesLabel.posX = 0.805F;
                this.livesLabel.posY = 0.019F;
                this.livesLabel.colorR = 255;
                this.livesLabel.colorG = 255;
                this.livesLabel.colorB = 255;
                this.lastLives = this.game.assets.lives;
            }

            if (this.lastWave != this.game.assets.wave) {
                this.waveLabel.text = "" + this.game.assets.wave;
                this.waveLabel.posX = 0.375F;
                this.waveLabel.posY = 0.019F;
                this.waveLabel.colorR = 255;
                this.waveLabel.colorG = 255;
                this.waveLabel.colorB = 255;
                this.lastWave = this.game.assets.wave;
            }

            if (this.caption != null) {
                // Reference comparison: a new caption object is copied to the label even if its
                // text is equal.
                if (this.lastCaption != this.caption) {
                    this.messageLabel.text = this.caption;
                    this.messageLabel.posX = 0.25F;
                    this.messageLabel.posY = 0.1F;
                    this.messageLabel.colorR = 255;
                    this.messageLabel.colorG = 255;
                    this.messageLabel.colorB = 255;
                    this.lastCaption = this.caption;
                }
            }

            debug = 2;
            float renderDt = ds;
            // The message clock runs only while messages are queued and the game is not paused.
            if (this.messageQueue.size() > 0 && this.game.assets.state != GamePhase.PAUSED) {
                this.messageTimer -= renderDt;
                if (this.messageTimer <= 0.001F) {
                    // A message is showing: when its 5 s end, it is removed and the box is hidden
                    // and collapsed.
                    if (!this.achievementParent.collapsed) {
                        this.messageQueue.removeElementAt(0);
                        this.achievementParent.collapsed = true;
                        this.messageLine1 = null;
                        this.messageLine2 = null;
                        this.achievementParent.hidden = true;
                    } else if (this.messageQueue.size() > 0 && MathUtil.isFaded(this.achievementButton.fade)) {
                        // The next message is shown only after the achievement button has faded.
                        // It gets 5 s.
                        this.messageTimer = 5.0F;
                        String message = (String) this.messageQueue.elementAt(0);
                        int center;
                        // Long messages are split into two lines at a space or hyphen near the middle.
                        if (this.achievementBox != null && hudFont.stringWidth(message) > 304) {
                            // Tries a space at or after the middle, then a space before it, then a
                            // hyphen after, then a hyphen before. A separator at index 0 is not
                            // used, and a hyphen split drops the hyphen. For "Tower Master
                            // Achievement Unlocked" (middle 16) the space at 24 splits it into
                            // "Tower Master Achievement" and "Unlocked".
                            center = message.length() >> 1;
                            int outerSpot = message.indexOf(' ', center);
                            if (outerSpot > 0) {
                                this.messageLine1 = message.substring(0, outerSpot);
                                this.messageLine2 = message.substring(outerSpot + 1);
                            } else {
                                center = message.length() >> 1;
                                outerSpot = message.lastIndexOf(' ', center);
                                if (outerSpot > 0) {
                                    this.messageLine1 = message.substring(0, outerSpot);
                                    this.messageLine2 = message.substring(outerSpot + 1);
                                } else {
                                    center = message.length() >> 1;
                                    outerSpot = message.indexOf('-', center);
                                    if (outerSpot > 0) {
                                        this.messageLine1 = message.substring(0, outerSpot);
                                        this.messageLine2 = message.substring(outerSpot + 1);
                                    } else {
                                        center = message.length() >> 1;
                                        outerSpot = message.lastIndexOf('-', center);
                                        if (outerSpot > 0) {
                                            this.messageLine1 = message.substring(0, outerSpot);
                                            this.messageLine2 = message.substring(outerSpot + 1);
                                        } else {
                                            // With no separator, the message goes on the
                                            // achievement button as a single line.
                                            this.achievementButton.setLabel(message);
                                            this.achievementButton.labelOffsetY = 0.00940F;
                                            this.achievementParent.hidden = false;
                                        }
                                    }
                                }
                            }
                        } else {
                            // Narrow messages, or any message when the box image failed to load,
                            // use the button path.
                            this.achievementButton.setLabel(message);
                            this.achievementButton.labelOffsetY = 0.00940F;
                            this.achievementParent.hidden = false;
                        }

                        // Marks a message as showing, so the next expiry removes it.
                        this.achievementParent.collapsed = false;
                    }
                }
            }

            debug = 3;
            // A tower button is marked pressed while money is below its level-0 cost.
            // tryPlaceTower and selectButton skip pressed buttons.
            for (int i = 0; i < super.buttons.size(); i++) {
                debug = 4;
                Button button = (Button) super.buttons.elementAt(i);
                debug = 5;
                if (button.name != null) {
                    debug = 6;
                    int level = -1;
                    if (button.name.compareTo("GatlingTower") == 0) {
                        level = 0;
                    } else if (button.name.compareTo("GooTower") == 0) {
                        level = 1;
                    } else if (button.name.compareTo("MissileTower") == 0) {
                        level = 2;
                    } else if (button.name.compareTo("LightningTower") == 0) {
                        level = 4;
                    } else if (button.name.compareTo("FlameTower") == 0) {
                        level = 3;
                    } else if (button.name.compareTo("MortarTower") == 0) {
                        level = 5;
                    }

                    debug = 7;
                    // The type index must exist in the loaded tower list.
                    if (level >= 0 && level < Assets.getTowerTypes().size()) {
                        debug = 8;
                        TowerType spec = (TowerType) Assets.getTowerTypes().elementAt(level);
                        debug = 9;
                        TowerLevel def = (TowerLevel) spec.levels.elementAt(0);
                        debug = 10;
                        button.pressed = this.game.assets.money < def.cost;
                        debug = 11;
                    }

                    debug = 12;
                }
            }

            // While a tower menu target exists, upgrade is marked pressed at the top level or when
            // money is short of the next level's cost.
            if (this.targetTile != -1) {
                debug = 13;
                TowerSprite target = this.game.assets.getTower(this.targetTile);
                boolean canUpgrade = false;
                debug = 15;
                if (target.levelIndex < target.type.levels.size() - 1) {
                    debug = 16;
                    TowerLevel nextLevel = (TowerLevel) target.type.levels.elementAt(target.levelIndex + 1);
                    debug = 17;
                    canUpgrade = this.game.assets.money >= nextLevel.cost;
                    debug = 18;
                }

                debug = 19;
                this.upgradeTowerButton.pressed = !canUpgrade;
                debug = 20;
            }


            debug = 21;
            // The rest runs only during the end banner.
            if (!this.endScreenShown) {
                return;
            }
            renderDt = ds;
            // The timer counts down from 4 s. The scale falls 3 per second to a floor of 1.
            this.endTimer -= renderDt;
            this.endScale -= renderDt * 3.0F;
            this.endScale = Math.max(this.endScale, 1.0F);
            // The banner ends only after 4 s, with the message queue empty and the achievement
            // button faded.
            if (this.endTimer <= 0.0F && this.messageQueue.size() == 0) {
                if (!MathUtil.isFaded(this.achievementButton.fade)) {
                    return;
                }

                // Runs once per banner. It restores the banner position, clears the end state,
                // asks for a recentre, then sends command 4 if there is no next level and 3 if
                // there is.
                if (!this.endAnimDone) {
                    this.endText.centerX = this.endStartX;
                    this.endText.centerY = this.endStartY;
                    this.endTimer = 4.0F;
                    this.endAnimDone = true;
                    this.endScreenShown = false;
                    Engine.recenterPending = true;
                    if (!this.game.assets.hasNextLevel) {
                        this.onMenuSelected(4);
                    } else {
                        this.onMenuSelected(3);
                    }
                }
            }
        } catch (Exception e) {
            // Prints the exception and the stage. The remaining steps of this tick are skipped.
            System.out.println("e1: " + e + " d=" + debug);
        }

    }
}
