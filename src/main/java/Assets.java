import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Image;

/**
 * The level. Statically: the six tower types, the map ids, the text renderers of the screens and
 * the image cache. An instance is the running level: the tile grid, the paths, the waves, the
 * creeps and towers on the map, money, lives, score and the wave counter. GameHudForm draws it
 * through Layout.assets and calls update and draw every frame.
 *
 * A level is read from /Levels/<levelName>.txt, one item a line ('#' starts a comment):
 *   money N | lives N | size COLUMNS ROWS
 *   grid, then ROWS lines of COLUMNS tiles: '.' ground (towers go here), '=' road, 'x' wall
 *   path C,R C,R ...   corners from the entry to the exit, joined by straight runs of tiles
 *   wave KIND COUNT SPACING PATH [KIND COUNT SPACING PATH ...]   creep kinds as in Mobile
 */
public final class Assets {
    // Tile kinds of the grid.
    static final int GROUND = 0;
    static final int ROAD = 1;
    static final int WALL = 2;

    // Seconds from the first key to the first wave, and between the end of one wave's spawning
    // and the next wave (four times faster while no creep is on the map).
    private static final float FIRST_WAVE_DELAY = 5.0F;
    private static final float WAVE_GAP = 10.0F;

    static NumberRenderer textFont = new NumberRenderer(1);
    static NumberRenderer font = new NumberRenderer(2);
    static NumberRenderer titleFont = new NumberRenderer(2);

    /**
     * Built by the first call to getTowerTypes and kept for the whole run.
     */
    private static Vector towerTypes = null;
    // Images by resource path; release() drops them and image() loads them again.
    private static Hashtable images = new Hashtable();

    /**
     * Index 0 Gatling, 1 Goo, 2 Missile, 3 Flame, 4 Lightning, 5 Mortar; Flame and Mortar are
     * built in Classic mode only. Each type has three levels: cost, range (pixels), damage,
     * reload (seconds), splash radius, slow (seconds), targets a shot hits.
     */
    static Vector getTowerTypes() {
        if (towerTypes == null) {
            Vector v = new Vector();
            // Each row is one level, from 0 to 2, with its columns in the order listed above.
            v.addElement(new TowerType("/Sprites/tower_gatling.png", 0xFFFF40, new int[][] {
                    {5, 60, 3, 300, 0, 0, 1}, {10, 66, 5, 300, 0, 0, 1}, {20, 72, 8, 250, 0, 0, 1}}));
            v.addElement(new TowerType("/Sprites/tower_goo.png", 0x40FF40, new int[][] {
                    {10, 55, 1, 800, 0, 2000, 1}, {15, 60, 2, 700, 0, 2500, 2}, {30, 66, 3, 600, 0, 3000, 3}}));
            v.addElement(new TowerType("/Sprites/tower_missile.png", 0xFF8020, new int[][] {
                    {20, 100, 14, 1500, 20, 0, 1}, {30, 110, 22, 1400, 24, 0, 1}, {60, 120, 36, 1300, 28, 0, 1}}));
            v.addElement(new TowerType("/Sprites/tower_flame.png", 0xFF2020, new int[][] {
                    {50, 45, 5, 150, 0, 0, 3}, {75, 50, 8, 150, 0, 0, 3}, {150, 55, 13, 150, 0, 0, 4}}));
            v.addElement(new TowerType("/Sprites/tower_lightning.png", 0x40C0FF, new int[][] {
                    {70, 75, 30, 1000, 0, 0, 3}, {100, 80, 45, 900, 0, 0, 3}, {200, 88, 70, 800, 0, 0, 4}}));
            v.addElement(new TowerType("/Sprites/tower_mortar.png", 0xA0A0A0, new int[][] {
                    {120, 130, 50, 2500, 36, 0, 1}, {160, 140, 80, 2300, 40, 0, 1}, {300, 150, 130, 2100, 44, 0, 1}}));
            towerTypes = v;
        }
        return towerTypes;
    }

    /**
     * The fast-forward key is locked on the first map in Classic (levelId 0), unlocked elsewhere.
     */
    static boolean isUnlocked(Unlock u, int levelId) {
        // Only the KEY unlock is ever reported as unlocked; any other Unlock is locked on every
        // map.
        return u == Unlock.KEY && levelId != 0;
    }

    /**
     * Drops the image cache; a running level keeps the images it holds and image() loads any
     * other again when it is needed.
     */
    static void release() {
        images.clear();
    }

    static String mapId(int i) {
        // Any index other than 0 or 1 gives drylands.
        return i == 0 ? "grasslands" : i == 1 ? "crossroads" : "drylands";
    }

    static Image image(String path) {
        Image img = (Image) images.get(path);
        // A failed load is not cached, so it returns null and each later call tries to load again.
        if (img == null) {
            try {
                img = Image.createImage(path);
                images.put(path, img);
            } catch (Exception e) {
                System.out.println("Can't read " + path);
            }
        }
        return img;
    }

    GameHudForm view;
    int minX, maxX, minY, maxY, tileWidth = 24, tileHeight = 24, gameSpeed = 1, waveIndex, mapWidth, mapHeight;
    // Map index, plus 3 in Extended mode.
    int levelId;
    int money, lives, wave, score;
    String levelName;
    Vector waves = new Vector(), paths = new Vector();
    Vector creeps = new Vector(), towers = new Vector();
    // wavesActive: from the first key until the end; the others are set by the HUD.
    boolean wavesActive, inputDisabled, pauseRequested, hasNextLevel;
    GamePhase state = GamePhase.PAUSED;
    int[] tiles;
    int columns, rows;
    boolean over, won;

    private Layout layout;
    private int mapIndex;
    private boolean extended;
    private boolean spawning;
    /**
     * Counts down to the first wave, and is set to WAVE_GAP again once each wave has finished
     * spawning.
     */
    private float waveTimer = FIRST_WAVE_DELAY;
    private Image[] tileImages = new Image[3];
    private GameHudForm greetedView;

    /**
     * Reads the level's data file; the level waits, paused, for the HUD's first key.
     */
    Assets(Layout layout, String levelName) {
        this.layout = layout;
        this.levelName = levelName;
        extended = levelName.endsWith("_extended");
        // "_extended" is 9 characters long, so "crossroads_extended" gives "crossroads".
        String map = extended ? levelName.substring(0, levelName.length() - 9) : levelName;
        // A name that matches no map id leaves mapIndex at 0.
        for (int i = 0; i < 3; i++) {
            if (mapId(i).equals(map)) {
                mapIndex = i;
            }
        }
        // Classic levels are 0 to 2 and Extended levels are 3 to 5; for example,
        // crossroads_extended gives 1 + 3 = 4.
        levelId = mapIndex + (extended ? 3 : 0);
        tileImages[GROUND] = image("/Maps/" + map + "_ground.png");
        tileImages[ROAD] = image("/Maps/" + map + "_road.png");
        tileImages[WALL] = image("/Maps/" + map + "_wall.png");

        // If the file cannot be read there are no lines, so every field keeps its default and
        // tiles stays null.
        Vector lines = readLines("/Levels/" + levelName + ".txt");
        for (int n = 0; n < lines.size(); n++) {
            // readLines keeps only trimmed, non-empty lines, so words always has a first element.
            Vector words = split((String) lines.elementAt(n), ' ');
            String key = (String) words.elementAt(0);
            if (key.equals("money")) {
                money = number(words, 1);
            } else if (key.equals("lives")) {
                lives = number(words, 1);
            } else if (key.equals("size")) {
                columns = number(words, 1);
                rows = number(words, 2);
            } else if (key.equals("grid")) {
                tiles = new int[columns * rows];
                for (int r = 0; r < rows; r++) {
                    String row = (String) lines.elementAt(++n);
                    for (int c = 0; c < columns; c++) {
                        char ch = row.charAt(c);
                        // Any character other than '=' or 'x' counts as ground.
                        tiles[r * columns + c] = ch == '=' ? ROAD : ch == 'x' ? WALL : GROUND;
                    }
                }
            } else if (key.equals("path")) {
                PathData path = new PathData();
                for (int i = 1; i < words.size(); i++) {
                    Vector corner = split((String) words.elementAt(i), ',');
                    // Uses columns, so size must come before any path line.
                    path.addRun(number(corner, 0), number(corner, 1), columns);
                }
                paths.addElement(path);
            } else if (key.equals("wave")) {
                Wave w = new Wave();
                // The words are read in groups of four, and a trailing group with fewer than four
                // words is ignored.
                for (int i = 1; i + 3 < words.size(); i += 4) {
                    WaveEntry e = new WaveEntry();
                    e.kind = number(words, i);
                    e.count = number(words, i + 1);
                    e.spacing = Float.parseFloat((String) words.elementAt(i + 2));
                    e.pathIndex = number(words, i + 3);
                    w.entries.addElement(e);
                }
                waves.addElement(w);
            }
        }
        // Size in pixels; for example, 20 columns at 24 pixels give 480.
        mapWidth = columns * tileWidth;
        mapHeight = rows * tileHeight;
        minX = 0;
        maxX = columns - 1;
        // Row 0 lies under the HUD's counters, so the cursor stays below it.
        minY = 1;
        maxY = rows - 1;
    }

    private static Vector readLines(String resource) {
        Vector lines = new Vector();
        try {
            // A missing resource gives null, and the NullPointerException from read is caught
            // below, which leaves the list empty.
            InputStream in = Assets.class.getResourceAsStream(resource);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            int b;
            while ((b = in.read()) != -1) {
                out.write(b);
            }
            in.close();
            // Splitting drops empty lines, and trim removes the '\r' that CRLF line endings leave
            // behind.
            Vector all = split(new String(out.toByteArray(), "UTF-8"), '\n');
            for (int i = 0; i < all.size(); i++) {
                String line = ((String) all.elementAt(i)).trim();
                if (line.length() > 0 && line.charAt(0) != '#') {
                    lines.addElement(line);
                }
            }
        } catch (Exception e) {
            System.out.println("Can't read " + resource + ": " + e);
        }
        return lines;
    }

    // The non-empty parts of text between separators.
    private static Vector split(String text, char separator) {
        Vector parts = new Vector();
        int start = 0;
        // i also takes the value length, so the last part is added even with no separator after
        // it; "a,,b" gives a and b.
        for (int i = 0; i <= text.length(); i++) {
            if (i == text.length() || text.charAt(i) == separator) {
                if (i > start) {
                    parts.addElement(text.substring(start, i));
                }
                start = i + 1;
            }
        }
        return parts;
    }

    private static int number(Vector words, int i) {
        // A word that is not a number throws NumberFormatException, which the constructor does not
        // catch.
        return Integer.parseInt(((String) words.elementAt(i)).trim());
    }

    /**
     * The tile under a map position in pixels, or -1 off the map.
     */
    int indexAt(int x, int y) {
        // This check must come before the division, because integer division rounds toward zero:
        // -5 / 24 is 0 and would land on column 0.
        if (x < 0 || y < 0 || x >= mapWidth || y >= mapHeight) {
            return -1;
        }
        return tileAt(x / tileWidth, y / tileHeight);
    }

    PointerEvent getCell(int i) {
        // The inverse of tileAt: with 20 columns, tile 53 is column 13, row 2.
        return new PointerEvent(i % columns, i / columns);
    }

    int tileAt(int x, int y) {
        // No bounds check is done here; indexAt and canBuildAt do it for their callers.
        return y * columns + x;
    }

    /**
     * The tile is a tower's: the HUD's modify menu (sell, upgrade) acts on it.
     */
    boolean isBuildable(int i) {
        return getTower(i) != null;
    }

    /**
     * Top left corner of a tile in map pixels, by column and row.
     */
    PointF tileToPoint(int x, int y) {
        return new PointF(x * tileWidth, y * tileHeight);
    }

    /**
     * Top left corner of a tile in map pixels, by tile index.
     */
    PointF tileToPoint(int tile) {
        PointerEvent cell = getCell(tile);
        return tileToPoint(cell.x, cell.y);
    }

    /**
     * A tower may be placed on the tile: free ground.
     */
    boolean canBuildAt(int t) {
        // The range test comes first so that a bad index returns false before tiles is indexed.
        return t >= 0 && t < tiles.length && tiles[t] == GROUND && getTower(t) == null;
    }

    /**
     * A linear search; addTower keeps it to at most one tower per tile.
     */
    TowerSprite getTower(int t) {
        for (int i = 0; i < towers.size(); i++) {
            TowerSprite s = (TowerSprite) towers.elementAt(i);
            if (s.tileIndex == t) {
                return s;
            }
        }
        return null;
    }

    /**
     * Builds the HUD's placed tower where the tile is free and the money covers its first level,
     * and takes the cost; otherwise the player is told why not.
     */
    void addTower(TowerSprite s) {
        if (!canBuildAt(s.tileIndex)) {
            message(60);
        } else if (money < s.level.cost) {
            message(59);
        } else {
            money -= s.level.cost;
            // A placed tower always starts at level 0, whatever levelIndex the HUD set.
            s.levelIndex = 0;
            towers.addElement(s);
        }
    }

    /**
     * Half of what was paid for the tower's levels.
     */
    int sellValueOf(int t) {
        TowerSprite s = getTower(t);
        int paid = 0;
        // Counts every level up to and including the current one; a Gatling at level 2 paid 5 + 10
        // + 20 = 35 and sells for 17. A tower must be on t.
        for (int i = 0; i <= s.levelIndex; i++) {
            paid += ((TowerLevel) s.type.levels.elementAt(i)).cost;
        }
        return paid / 2;
    }

    void sell(int t) {
        TowerSprite s = getTower(t);
        if (s != null) {
            money += sellValueOf(t);
            towers.removeElement(s);
        }
    }

    /**
     * Raises the tower to its next level for that level's cost; nothing at the last level or
     * when the money is short.
     */
    void upgrade(int t) {
        TowerSprite s = getTower(t);
        if (s == null || s.levelIndex + 1 >= s.type.levels.size()) {
            return;
        }
        TowerLevel next = (TowerLevel) s.type.levels.elementAt(s.levelIndex + 1);
        if (money < next.cost) {
            message(59);
            return;
        }
        money -= next.cost;
        s.levelIndex++;
        // levelIndex and level are kept in step.
        s.level = next;
    }

    private void message(int string) {
        if (view != null) {
            view.showMessage(GameMidlet.stringTable[string]);
        }
    }

    /**
     * The HUD's commands: 2 opens the options menu over the paused level, 3 keeps a won map's
     * score when it beats the best and loads the next map, 4 ends the level with its score (the
     * scores, or a new best first).
     */
    void runCommand(int c) {
        if (c == 2) {
            pause();
            // Unlocked so that the menu takes keys while the level stays paused behind it.
            GameCanvas.inputLocked = false;
            BaseScreen s = layout.display.switchScreen(Constants.inGameOptionsScreenId);
            ((InGameOptionsScreen) s).fromLevel = true;
        } else if ((c == 3 || c == 4) && GameMidlet.demoMode) {
            layout.assets = null;
            ((TutorialScreen) layout.display.switchScreen(Constants.confirmDemoScreenId)).fromGame = true;
        } else if (c == 3) {
            // The result is ignored here; the best score is kept only if this one beats it.
            SaveStore.submitScore(mapId(mapIndex), extended ? 1 : 0, score);
            // For example, grasslands_extended leads to crossroads_extended.
            layout.nextLevel = mapId(mapIndex + 1) + (extended ? "_extended" : "");
            layout.display.switchScreen(Constants.loadingScreenId);
        } else if (c == 4) {
            // Row 0 is Classic and row 1 is Extended, so selectedLevel is 1 or 2.
            int row = extended ? 1 : 0;
            // Dropped before leaving, so the finished level is not kept for Resume.
            layout.assets = null;
            if (SaveStore.submitScore(mapId(mapIndex), row, score)) {
                Engine.selectedSlot = mapIndex;
                Engine.selectedLevel = row + 1;
                layout.display.switchScreen(Constants.newHighScoreScreenId);
            } else {
                layout.display.switchScreen(Constants.scoresScreenId);
            }
        }
    }

    /**
     * Called once by the HUD's end screen: the level stops; a win adds 10 points a life left
     * and, on the first two maps, leads to the next map.
     */
    void onLevelEnd() {
        wavesActive = false;
        inputDisabled = true;
        if (won) {
            // For example, 7 lives left add 70 points.
            score += lives * 10;
            // Only maps 0 and 1 have a next map.
            hasNextLevel = mapIndex < 2;
        }
        Engine.profile.score = score;
    }

    // The HUD's Playback key and its first key resume the level, then startWaves; Playback also
    // pauses it.
    void resume() {
        state = GamePhase.PLAYBACK;
    }

    /**
     * The first call starts the waves.
     */
    void startWaves() {
        // Once the level is over, its waves never start again.
        if (!over) {
            wavesActive = true;
        }
    }

    void pause() {
        state = GamePhase.PAUSED;
    }

    /**
     * One step of the level, dt in seconds (already multiplied by the game speed): waves spawn,
     * creeps walk, towers fire, and the level ends on the last life or after the last wave.
     */
    void update(float dt) {
        // A pause the HUD asked for takes effect at the start of a step, never partway through
        // one.
        if (pauseRequested) {
            pauseRequested = false;
            pause();
        }
        if (Engine.profile != null) {
            Engine.profile.score = score;
        }
        // Shown once per HUD instance, so a new view greets the player again.
        if (view != greetedView && view != null && view.firstFrame && !over) {
            // A HUD shown over the waiting level says so until its first key.
            greetedView = view;
            view.showCaption(GameMidlet.stringTable[18], 0.0F, true);
            view.playbackButton.toggled = true;
        }
        if (state == GamePhase.PAUSED || !wavesActive || over) {
            return;
        }

        if (spawning) {
            spawn(dt);
        } else if (waveIndex < waves.size()) {
            // The first delay always runs at normal speed; later, an empty map turns a 10 s gap
            // into 2.5 s.
            waveTimer -= (creeps.isEmpty() && waveIndex > 0) ? dt * 4.0F : dt;
            if (waveTimer <= 0.0F) {
                spawning = true;
                // wave counts from 1, and it is the number handed to each creep it spawns.
                wave = waveIndex + 1;
                if (wave == waves.size()) {
                    message(61);
                }
            }
        }

        // Runs backwards so that removeElementAt does not skip the creep after the one removed.
        for (int i = creeps.size() - 1; i >= 0; i--) {
            Mobile creep = (Mobile) creeps.elementAt(i);
            // A creep whose walk returns true leaves the map and costs one life; lives never drop
            // below 0.
            if (creep.walk(dt, this)) {
                creeps.removeElementAt(i);
                if (lives > 0) {
                    lives--;
                }
            }
        }
        // Towers fire at the positions the creeps reached in this step, and damage may remove
        // creeps.
        for (int i = 0; i < towers.size(); i++) {
            ((TowerSprite) towers.elementAt(i)).fire(dt);
        }

        // Loss is checked first, so losing the last life on the step the map empties counts as a
        // loss.
        if (lives <= 0) {
            end(false);
        } else if (waveIndex >= waves.size() && !spawning && creeps.isEmpty()) {
            end(true);
        }
    }

    private void spawn(float dt) {
        Wave w = (Wave) waves.elementAt(waveIndex);
        boolean done = true;
        for (int i = 0; i < w.entries.size(); i++) {
            WaveEntry e = (WaveEntry) w.entries.elementAt(i);
            // Each entry keeps its own timer, so the entries of a wave spawn side by side.
            if (e.spawned < e.count) {
                e.timer -= dt;
                if (e.timer <= 0.0F) {
                    // Adding the spacing keeps the leftover time, so late steps don't push back
                    // later spawns; each entry spawns at most one creep per step.
                    e.timer += e.spacing;
                    e.spawned++;
                    creeps.addElement(new Mobile(e.kind, wave, (PathData) paths.elementAt(e.pathIndex), this));
                }
                // This is set even when the last creep was just spawned, so the wave ends on the
                // following step.
                done = false;
            }
        }
        if (done) {
            spawning = false;
            waveIndex++;
            waveTimer = WAVE_GAP;
        }
    }

    private void end(boolean win) {
        over = true;
        won = win;
        if (view != null) {
            view.showEndScreen(win);
        }
    }

    /**
     * A tower's shot: the creep loses hit points and, when it dies, pays its bounty.
     */
    void damage(Mobile creep, int points) {
        // A creep already at 0 or below is skipped, so a second hit in the same step pays no
        // second bounty.
        if (creep.hitPoints <= 0) {
            return;
        }
        creep.hitPoints -= points;
        if (creep.hitPoints <= 0) {
            creeps.removeElement(creep);
            money += creep.bounty;
            score += creep.bounty;
        }
    }

    /**
     * The tiles in view, the creeps, then the towers.
     */
    void draw(OffsetGraphics g, float dt) {
        // The screen corners converted to tiles and clamped to the grid, so only tiles in view are
        // drawn.
        int left = Math.max(0, g.mapX(0) / tileWidth);
        int top = Math.max(0, g.mapY(0) / tileHeight);
        int right = Math.min(columns - 1, g.mapX(g.width) / tileWidth);
        int bottom = Math.min(rows - 1, g.mapY(g.height) / tileHeight);
        for (int r = top; r <= bottom; r++) {
            for (int c = left; c <= right; c++) {
                g.drawImage(tileImages[tiles[r * columns + c]], c * tileWidth, r * tileHeight, false);
            }
        }
        // Creeps are drawn before towers, so the towers appear on top of them.
        for (int i = 0; i < creeps.size(); i++) {
            ((Mobile) creeps.elementAt(i)).render(g, dt);
        }
        for (int i = 0; i < towers.size(); i++) {
            ((TowerSprite) towers.elementAt(i)).render(g, dt);
        }
    }
}
