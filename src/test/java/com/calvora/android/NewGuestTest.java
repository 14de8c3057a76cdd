package com.calvora.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.calvora.game.coc.GameContext;
import com.calvora.game.coc.VillageScene;
import com.calvora.game.coc.gae.cmd.BaseEntity;
import com.calvora.game.coc.load.AccountState;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NewGuestTest {
    /** The README's start: the story's Skip, then the guest sign-in and a new player's village. */
    @Test
    public void aNewGuestPlaysTheTutorialBattleFirstFromAVillageWithObstacles() throws Exception {
        Play play = Play.start();
        AccountState root = (AccountState) play.activity.root;
        play.frames(() -> root.sceneState.getState() == 27 && root.sceneState.getFrame() >= 30);
        play.tap("Skip");

        assertTrue(play.frames(() -> root.sceneState.getState() == 4 && VillageScene.gameState.getState() == 2));
        // Tutorial 2's scripted battle, from its scout screen.
        assertTrue(VillageScene.zoomed);
        assertEquals(16, GameContext.audioPlayer.getState());
        BaseEntity home = GameContext.attackerView.villageData;
        assertEquals(1, home.getTownHallLevel());
        assertEquals(0, home.getBuildingIdAt(290000, 0));
        assertNotEquals(0, home.getBuildingIdAt(60000000, 0));
        assertNotEquals(0, home.getBuildingIdAt(60010000, 0));
        play.server.stop();
    }
}
