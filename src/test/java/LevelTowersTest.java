import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Towers as a player builds them on Grasslands (Classic, 40 money): keys 1-6 or a tap on a tower
 * button of the build menu, fire to place, the modify menu (sell, upgrade), key 9, and the rules
 * under them.
 */
public class LevelTowersTest
{
    @BeforeClass
    public static void boot() throws Exception
    {
        Emulator.launch();
    }

    private static Assets level() throws Exception
    {
        return Emulator.layout().assets;
    }

    private static TowerSprite towerAt(final int column, final int row) throws Exception
    {
        return level().getTower(level().tileAt(column, row));
    }

    private static void waitForMoney(final int money) throws Exception
    {
        Emulator.waitFor(new Emulator.Condition() { public boolean holds() throws Exception { return level().money == money; } }, 3000);
    }

    @Test
    public void buildUpgradeSellAndShoot() throws Exception
    {
        Emulator.startLevel("grasslands", Constants.MODE_CLASSIC);
        Emulator.key(Emulator.DOWN);            // the first key starts the level
        Emulator.key(Emulator.SOFT_LEFT);       // Playback: paused, so no creep pays meanwhile
        assertEquals(GamePhase.PAUSED, level().state);
        assertEquals(40, level().money);

        // Key 1 places a Gatling at the cursor (column 0, row 5), fire builds it for 5.
        Emulator.key('1');
        Emulator.key(Emulator.FIRE);
        // Money changes on the game thread, so the test polls for up to 3 s instead of reading at
        // once.
        waitForMoney(35);
        TowerSprite tower = towerAt(0, 5);
        assertNotNull(tower);

        // Fire on it opens the modify menu; right picks Upgrade, fire pays the next level's 10.
        Emulator.key(Emulator.FIRE);
        Emulator.key(Emulator.RIGHT);
        Emulator.key(Emulator.FIRE);
        waitForMoney(25);
        assertEquals(1, tower.levelIndex);

        // Key 9 upgrades to the last level (20); at the last level it does nothing.
        Emulator.key('9');
        // 25 - 20 = 5.
        waitForMoney(5);
        Emulator.key('9');
        // A fixed sleep, since nothing is expected to change here.
        Thread.sleep(300);
        assertEquals(5, level().money);
        assertEquals(2, tower.levelIndex);

        // Short of money: key 2 (Goo, 10) starts no placement.
        Emulator.key('2');
        Thread.sleep(400);
        assertEquals(5, level().money);
        assertNull(towerAt(0, 4));

        // Fire, left picks Sell, fire pays half of the 35 paid.
        Emulator.key(Emulator.FIRE);
        Emulator.key(Emulator.LEFT);
        Emulator.key(Emulator.FIRE);
        // 5 + 10 + 20 = 35 paid; half of that, rounded down, is 17; 5 + 17 = 22.
        waitForMoney(5 + 17);
        assertNull(towerAt(0, 5));

        // The road (two rows up) is blocked: the Gatling placed there is dropped.
        Emulator.key(Emulator.UP);
        Emulator.key(Emulator.UP);
        Emulator.key('1');
        Emulator.key(Emulator.FIRE);
        Thread.sleep(400);
        // Two UPs from row 5 put the cursor on row 3, the road.
        assertNull(towerAt(0, 3));
        assertEquals(22, level().money);

        // Fire on free ground opens the build menu; a tap on its Gatling button places one.
        Emulator.key(Emulator.DOWN);
        Emulator.key(Emulator.DOWN);
        Emulator.key(Emulator.FIRE);
        // Screen pixels at 320 x 240 that fall on the build menu's Gatling button.
        Emulator.tap(96, 84);
        Emulator.key(Emulator.FIRE);
        waitForMoney(17);
        assertNotNull(towerAt(0, 5));

        // Resumed, the first wave walks past it: the tower fires and each kill pays.
        Emulator.key(Emulator.SOFT_LEFT);
        // 25 s leaves room for the wave to start and walk to the tower.
        Emulator.waitFor(new Emulator.Condition() { public boolean holds() throws Exception { return level().money > 17; } }, 25000);
        // No creep got through, so lives are still at the starting 20.
        assertEquals(20, level().lives);
    }

    @Test
    public void rules() throws Exception
    {
        // A fresh Assets rather than the running level, so money and tiles can be set freely.
        Assets a = new Assets(Emulator.layout(), "crossroads");
        TowerType gatling = (TowerType) Assets.getTowerTypes().elementAt(0);
        TowerSprite s = new TowerSprite(gatling, a);

        // Walls and roads take no tower; free ground does, once.
        int wall = a.tileAt(3, 10), road = a.tileAt(0, 4), ground = a.tileAt(0, 5);
        assertEquals(Mobile.wallType(), a.tiles[wall]);
        assertFalse(a.canBuildAt(wall));
        assertFalse(a.canBuildAt(road));
        assertTrue(a.canBuildAt(ground));

        // Money short when the tower is committed: refused, nothing taken.
        s.tileIndex = ground;
        a.money = 4;
        // Money is checked when the tower is committed. At 4, short of the 5 it costs, nothing
        // changes.
        a.addTower(s);
        assertNull(a.getTower(ground));
        assertEquals(4, a.money);
        a.money = 100;
        a.addTower(s);
        // 100 - 5 = 95, and the tile is now taken.
        assertEquals(95, a.money);
        assertFalse(a.canBuildAt(ground));

        // Upgrade short of money: refused.
        a.money = 9;
        // The next level costs 10, so 9 is short.
        a.upgrade(ground);
        assertEquals(0, s.levelIndex);
        // Half of the 5 paid, rounded down, is 2.
        assertEquals(2, a.sellValueOf(ground));
    }
}
