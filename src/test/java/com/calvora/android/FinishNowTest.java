/*
 * Drives a new guest's village through Play. It opens the headquarters building's menu, starts its
 * upgrade, then taps the same region again and spends gems to finish it. It checks that the
 * building is at level 2, gems are under 250, and the building mover and the first builder are
 * back at state 0.
 */
package com.calvora.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.calvora.game.coc.GameContext;
import com.calvora.game.coc.ResourceHud;
import com.calvora.game.coc.VillageScene;
import com.calvora.game.coc.gae.cmd.ResourceEntity;
import com.calvora.game.coc.unit.BattleUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FinishNowTest {
    @Test
    public void anUpgradeFinishedWithGemsRaisesTheHeadQuarterAndTheGameGoesOn() throws Exception {
        Play play = Play.village();
        VillageScene map = GameContext.attackerView;
        ResourceEntity resources = map.resourceData;
        // The upgrade screen reads the gold counter, which counts up to the village's gold.
        play.frames(() -> ResourceHud.getInstance().getResourceCount(0) == resources.getGold());
        BattleUnit hq = map.findBuildingByTypeOrder(420000, 0);
        // The tap lands two columns back and two rows on from the building's cell, its middle as
        // MoveBuildingTest works it out, which opens its button region.
        play.tap(map.isoToPixelX(hq.getColumn() - 2, hq.getRow() + 2), map.isoToPixelY(hq.getColumn() - 2, hq.getRow() + 2));
        // Its second button is Upgrade; while the upgrade runs, it is Finish now.
        play.tap("region 81");
        play.frames(30);
        play.tap("upgrade");
        play.frames(30);
        play.tap("region 81");
        play.frames(30);
        play.tap("spend_gems");
        play.frames(60);

        assertEquals(2, hq.getLevel());
        assertTrue(resources.getGems() < 250);
        assertEquals(0, GameContext.buildingMover.getState());
        // Both states back at 0 is the test's sign that the gem finish ended the upgrade and the
        // game goes on.
        assertEquals(0, map.villageData.builders.get(0).busyState);
        play.server.stop();
    }
}
