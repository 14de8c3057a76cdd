package com.calvora.game.coc.unit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.calvora.game.coc.VillageScene;
import com.calvora.game.coc.turret.BuilderCannon;
import com.calvora.game.coc.entity.particle.Ring;
import com.calvora.game.coc.util.ConfigTables;
import com.calvora.game.coc.world.GameObjectComparator;
import com.calvora.gesture.IntList;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The rules the battle world rests on, played on a scene of builder cannons (2x2, 500 hit points,
 * range 5 tiles).
 */
@RunWith(RobolectricTestRunner.class)
public class WorldRulesTest {
    private VillageScene scene;

    @Before
    public void setUp() {
        // The tables are static and shared with every other test, so they are rebuilt in full
        // before each one.
        ConfigTables.configTable.clear();
        for (int id = 0; id < 100; id++) {
            // config 87 scales ranges in percent
            ConfigTables.configTable.add(id == 87 ? 100 : 0);
        }
        // The table has 40 columns of 200 rows, and column c holds stat(c + 1) in every row, so
        // every row reads the same. For example, column 3 holds 5, which is 500 hit points.
        ConfigTables.primaryTable = new IntList[40];
        for (int col = 0; col < 40; col++) {
            ConfigTables.primaryTable[col] = new IntList();
            for (int row = 0; row < 200; row++) {
                ConfigTables.primaryTable[col].add(stat(col + 1));
            }
        }
        // the troop and weapon table, read by the weapons each tick
        ConfigTables.secondaryTable = new IntList[80];
        // All zeros, so no troop or weapon value adds to what the cannons do.
        for (int col = 0; col < 80; col++) {
            ConfigTables.secondaryTable[col] = new IntList();
            for (int row = 0; row < 200; row++) {
                ConfigTables.secondaryTable[col].add(0);
            }
        }
        scene = new VillageScene();
        // Code that reads VillageScene.instance then finds this scene.
        scene.setAsInstance();
    }

    @After
    public void tearDown() {
        // gameState is static, so it goes back to 0 and the next test does not start in battle.
        VillageScene.gameState.setState(0);
    }

    private static int stat(int id) {
        switch (id) {
            case 3: return 5;    // range in tiles
            case 4: return 5;    // hit points in hundreds
            case 5: return 60;   // damage per second
            case 6: return 30;   // ticks between shots
            case 14: return 2;   // tile width
            default: return 0;
        }
    }

    /** A cannon of the given side at a cell; it joins the scene on the next tick. */
    private BuilderCannon cannon(int side, int column, int row) {
        // Side 1 and side 0 are enemies; cannons of the same side do not hurt each other in these
        // tests.
        BuilderCannon cannon = new BuilderCannon(scene, 280000, side);
        cannon.setCoordinates(column, row);
        scene.addPending(cannon);
        return cannon;
    }

    /** One tick in the village, which brings the new units in, then the battle starts. */
    private void startBattle() {
        // Until this tick the cannons are only pending, and nothing can damage or target them.
        scene.update(-1, 0, 0);
        VillageScene.gameState.setState(3);
    }

    @Test
    public void aUnitStartsDyingWhenItsHealthReachesZero() {
        BuilderCannon cannon = cannon(1, 10, 10);
        startBattle();
        // 499 of 500 leaves 1 hit point, so the cannon is not yet dying.
        cannon.applyDamage(499, 0, 0, false, (short) 0, false);
        // Runs between the damage and the check, as a tick would.
        scene.updateBuildings();
        assertFalse(cannon.isDying());

        cannon.applyDamage(1, 0, 0, false, (short) 0, false);
        scene.updateBuildings();
        assertEquals(0, cannon.getHealth());
        assertTrue(cannon.isDying());
    }

    @Test
    public void splashDamageReachesOnlyEnemiesInRange() {
        BuilderCannon source = cannon(1, 10, 10);
        BuilderCannon near = cannon(0, 11, 10);
        BuilderCannon far = cannon(0, 30, 10);
        BuilderCannon friend = cannon(1, 10, 11);
        startBattle();

        // 300 units around the source's own position
        source.splashDamage(300, 100, 0, 0, false, (short) 0);

        // near lost 100 of its 500; far lies beyond the 300 units, and friend shares the source's
        // side.
        assertEquals(400, near.getHealth());
        assertEquals(500, far.getHealth());
        assertEquals(500, friend.getHealth());
    }

    @Test
    public void aTurretTakesTheNearestEnemyInRange() {
        BuilderCannon turret = cannon(1, 20, 20);
        cannon(0, 30, 20);                       // 10 tiles away: out of range
        BuilderCannon inRange = cannon(0, 24, 20);   // 4 tiles away
        cannon(1, 21, 20);                       // own side
        startBattle();

        turret.resetTarget();
        assertSame(inRange, turret.target);

        // inRange is now dying. The other enemy is 10 tiles away, beyond the range of 5, so no
        // target is left.
        inRange.applyDamage(500, 0, 0, false, (short) 0, false);
        scene.updateBuildings();
        turret.resetTarget();
        assertNull(turret.target);
    }

    @Test
    public void theDrawOrderPutsNearerObjectsLater() {
        // front and back have the same x + y (3000), so that sum alone does not order them. above
        // differs from front only in a height of 300, and it sorts after front.
        Ring front = new Ring(scene, 50010000, 0, 10, 0);
        front.setPosition(1000, 2000, 0);
        Ring back = new Ring(scene, 50010000, 0, 10, 0);
        back.setPosition(2000, 1000, 0);
        Ring above = new Ring(scene, 50010000, 0, 10, 0);
        above.setPosition(1000, 2000, 300);

        // Added in the reverse of the expected order, so the sort has to move every entry.
        List<BattleUnit> units = new ArrayList<>();
        units.add(above);
        units.add(front);
        units.add(back);
        Collections.sort(units, new GameObjectComparator());

        assertSame(back, units.get(0));
        assertSame(front, units.get(1));
        assertSame(above, units.get(2));
    }
}
