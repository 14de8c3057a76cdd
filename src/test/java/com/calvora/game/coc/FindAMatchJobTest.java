/*
 * Checks Find a Match in three stages. With no troops, the search only shows text 118 and the game
 * stays home. After training, each search costs getMaxDeploy gold: "next" pays again and EndBattle
 * returns home. A further search and Attack enter the battle.
 */
package com.calvora.game.coc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.calvora.android.Play;
import com.calvora.core.ui.MessageBuffer;

import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FindAMatchJobTest {
    @Test
    public void findAMatchSearchesWithTroopsOnlyAndTheScoutsNextEndBattleAndAttackEachDoTheirOwn() throws Exception {
        Play play = Play.village();
        assertEquals(0, GameContext.attackerView.fighterData.getTroopQueue(0).size());
        play.tap("2");
        play.tap("FindMatch_-_Search");
        // The message buffer is read by reflection, and slot 0 is compared with the expected text.
        Field messages = MessageBuffer.class.getDeclaredField("messages");
        messages.setAccessible(true);
        assertEquals(TextTable.getText(118), ((String[]) messages.get(MessageBuffer.getInstance()))[0]);
        assertEquals(0, VillageScene.gameState.getState());

        PvpSteps.trainArmy(play);
        int gold = GameContext.attackerView.resourceData.getGold();
        // The search fee is read before searching so each deduction can be checked.
        int cost = GameContext.getInstance().getMaxDeploy();
        assertTrue(PvpSteps.findAMatch(play));
        assertEquals("Outpost", GameContext.attackView.userInfo.name);
        // One search has taken exactly one fee.
        assertEquals(gold - cost, GameContext.attackerView.resourceData.getGold());
        play.tap("next");
        assertEquals(1, VillageScene.gameState.getState());
        assertTrue(play.frames(() -> GameContext.audioPlayer.getState() == 16) && PvpSteps.shows(play, "EndBattle"));
        // "next" searched again and took a second fee.
        assertEquals(gold - 2 * cost, GameContext.attackerView.resourceData.getGold());
        play.tap("EndBattle");
        assertTrue(PvpSteps.home(play));

        assertTrue(PvpSteps.findAMatch(play));
        play.tap("attack");
        // Attack moves the game to state 3 and the scene to 18.
        assertEquals(3, VillageScene.gameState.getState());
        assertEquals(18, GameContext.audioPlayer.getState());
        play.server.stop();
    }
}
