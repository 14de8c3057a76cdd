/*
 * Drives a new guest village through its economy in one test, each step starting from the state
 * the previous one left. An upgrade spends water and gems finish it, a lab is placed short of
 * water with gems paying the rest, stopping that lab refunds half its price, the mine and pump are
 * collected, and a new gold mine finishes once the clock passes its build time.
 */
package com.calvora.game.coc.scene;

import static com.calvora.game.coc.scene.VillageScreensTest.action;
import static com.calvora.game.coc.scene.VillageScreensTest.last;
import static com.calvora.game.coc.scene.VillageScreensTest.place;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.calvora.android.Play;
import com.calvora.game.coc.GameContext;
import com.calvora.game.coc.building.GameConstants;
import com.calvora.game.coc.data.BuildTimeTables;
import com.calvora.game.coc.gae.cmd.BaseEntity;
import com.calvora.game.coc.gae.cmd.BuildingEntity;
import com.calvora.game.coc.gae.cmd.ResourceEntity;
import com.calvora.game.coc.gae.formula.CostTable;
import com.calvora.gl.Clock;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The village's economy, from a new guest's village by taps at the centres that Play prints:
 * placing a building short of water, stopping it, collecting, a construction that finishes.
 */
@RunWith(RobolectricTestRunner.class)
public class VillageJobsTest {
    /**
     * Full type ids are family times 10000 plus a level index, so 360000 is family 36 at index 0.
     */
    private static final int GOLD_MINE = 360000, LAB = 400000;
    /**
     * Set at the start of the one test and read by the step helpers, which must only run after
     * that.
     */
    private static Play play;
    private static BaseEntity base;
    private static ResourceEntity resources;

    @Test
    public void theVillageEconomyWorksByTapsAtTheirPrintedCentres() throws Exception {
        play = Play.village();
        base = GameContext.attackerView.villageData;
        resources = GameContext.attackerView.resourceData;
        // the camera's opening zoom settles
        play.frames(200);
        // The lab returned here is the one the next step stops.
        BuildingEntity lab = shortOfWaterTheGemsPayTheRest();
        stoppingANewBuildingRemovesItAndRefundsHalf(lab);
        collectingTakesWhatTheMineAndThePumpMade();
        aConstructionFinishesOnceItsTimeHasPassed();
        play.server.stop();
    }

    private static BuildingEntity shortOfWaterTheGemsPayTheRest() throws Exception {
        // The gold storage's upgrade takes 700 of the 1000 water; gems free its builder.
        action(play, last(37), 3);
        play.tap("upgrade");
        play.frames(20);
        action(play, last(37), 5);
        play.tap("spend_gems");
        play.frames(20);
        // Read after the upgrade, so the lab's gem price below is measured from what is left.
        int water = resources.getElixir(), gems = resources.getGems();
        place(play, "2", "Support1");
        assertEquals(4, GameContext.audioPlayer.getState());
        play.tap("Spend_gems");

        BuildingEntity lab = last(40);
        assertTrue(base.isConstructing(lab.instanceId));
        assertEquals(0, resources.getElixir());
        // Gems charged are gemsForAmount of the shortfall: the lab's price from getBuildTime minus
        // the water held, e.g. with 300 water left, gemsForAmount(price - 300).
        assertEquals(gems - CostTable.gemsForAmount(BuildTimeTables.getBuildTime(LAB) - water), resources.getGems());
        play.frames(20);
        return lab;
    }

    private static void stoppingANewBuildingRemovesItAndRefundsHalf(BuildingEntity lab) throws Exception {
        action(play, lab, 4);
        assertEquals(9, GameContext.audioPlayer.getState());
        play.tap("stop");

        assertNull(base.findBuilding(lab.instanceId));
        // Water was 0 after placing, so the balance equals the refund: half the price, by integer
        // division.
        assertEquals(BuildTimeTables.getBuildTime(LAB) / 2, resources.getElixir());
        assertEquals(0, base.builders.get(0).busyState);
        play.frames(20);
    }

    private static void collectingTakesWhatTheMineAndThePumpMade() throws Exception {
        GameConstants mine = (GameConstants) GameContext.attackerView.findBuildingByTypeOrder(GOLD_MINE, 0);
        GameConstants pump = (GameConstants) GameContext.attackerView.findBuildingByTypeOrder(380000, 0);
        // Expected totals are taken before the taps, since collecting empties each building's
        // store.
        int gold = resources.getGold() + mine.getClanGold(), water = resources.getElixir() + pump.getClanWater();
        assertTrue(mine.getClanGold() > 0 && pump.getClanWater() > 0);
        play.tap("CollectGold0");
        play.tap("CollectWater0");

        assertEquals(gold, resources.getGold());
        assertEquals(water, resources.getElixir());
        assertEquals(0, mine.getClanGold());
    }

    private static void aConstructionFinishesOnceItsTimeHasPassed() throws Exception {
        place(play, "0", "Economy2");
        BuildingEntity mine = last(36);
        assertTrue(base.isConstructing(mine.instanceId));

        // Its minute passes on the game's clock (the stand-in server's too).
        Clock.setCurrentTime(System.currentTimeMillis() + (BuildTimeTables.getBuildSeconds(GOLD_MINE) + 1) * 1000L);

        // The clock sits one second past the build time, so the end has strictly passed; frames
        // returns true once construction stops.
        assertTrue(play.frames(() -> !base.isConstructing(mine.instanceId)));
        assertEquals(0, base.builders.get(0).busyState);
        // A finished first build keeps index 0, unlike an upgrade, which moves it to 360001.
        assertEquals(GOLD_MINE, mine.buildingType);
    }
}
