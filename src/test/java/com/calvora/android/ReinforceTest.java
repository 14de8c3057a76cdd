package com.calvora.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.calvora.game.coc.GameContext;
import com.calvora.game.coc.VillageScene;
import com.calvora.game.coc.gae.cmd.FighterEntity;
import com.calvora.game.coc.scene.BattleLogStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ReinforceTest {
    /** The train tab trains two troops in camp 0 and finishes them with gems; then the village. */
    static void trainTroops(Play play) throws Exception {
        play.tap("1");
        play.frames(10);
        play.tap("0-5");
        play.tap("0-6");
        play.tap("Finish0");
        play.frames(10);
        play.tap("0");
        play.frames(10);
    }

    /**
     * What Find a match and the scout's Attack do (neither is on the screen yet), then both troop
     * cards dropped on the map, the battle played to its result and the server's reply, and Home.
     */
    static void attack(Play play) throws Exception {
        GameContext.getInstance().resetTroops();
        assertTrue(play.frames(() -> VillageScene.gameState.getState() == 2));
        GameContext.attackView.attackState.setMode(1);
        GameContext.getInstance().endAttack();
        play.frames(30);
        play.tap("region 41");
        play.tap(768, 1500);
        play.tap("region 42");
        play.tap(300, 1000);
        assertTrue(play.frames(() -> GameContext.audioPlayer.getState() == 14));
        // The server's reply to the report puts the attack in the attack log.
        assertTrue(play.frames(() -> !BattleLogStore.battleLogs.isEmpty()));
        play.tap("home");
        assertTrue(play.frames(() -> GameContext.audioPlayer.getState() == 0 && VillageScene.gameState.getState() == 0));
    }

    @Test
    public void theTroopsAnAttackUsedLeaveTheCampAndReinforceTrainsThemAgain() throws Exception {
        Play play = Play.village();
        trainTroops(play);
        FighterEntity army = GameContext.attackerView.fighterData;
        assertEquals(2, army.getReadyTroops(0).size());

        attack(play);

        assertEquals(0, army.getReadyTroops(0).size());
        assertEquals(2, army.getSpellQueue(0).size());
        play.tap("1");
        play.frames(10);
        int water = GameContext.attackerView.resourceData.getElixir();
        play.tap("Reinforce0");
        assertEquals(2, army.getTrainingQueue(0).size());
        assertTrue(GameContext.attackerView.resourceData.getElixir() < water);
        play.server.stop();
    }
}
