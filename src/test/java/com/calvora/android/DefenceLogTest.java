package com.calvora.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.calvora.game.coc.GameContext;
import com.calvora.game.coc.VillageScene;
import com.calvora.game.coc.gae.cmd.BattleLogEntity;
import com.calvora.game.coc.scene.BattleLogStore;
import com.calvora.game.coc.scene.PlayerRecord;
import com.calvora.game.coc.scene.SceneHighScores;
import com.facebook.login.LoginManager;

import java.util.HashMap;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DefenceLogTest {
    @Test
    public void aSecondPlayersAttackChangesTrophiesAndShowsInTheDefenceLogWithRevenge() throws Exception {
        Play play = Play.village();
        String first = GameContext.attackerView.userInfo.name;
        LoginManager.getInstance().userToken = "second-player";
        RenameTest.signIn(play, "Facebook");
        String second = GameContext.attackerView.userInfo.name;
        ReinforceTest.trainTroops(play);

        ReinforceTest.attack(play);

        // The search found the first player's village; the attack log has the trophy change.
        assertEquals(first, GameContext.attackView.userInfo.name);
        List<BattleLogEntity> attacks = BattleLogStore.battleLogs;
        int trophies = attacks.get(attacks.size() - 1).starCount;
        assertNotEquals(0, trophies);
        play.tap("2");
        play.frames(10);
        play.tap("HighScores");
        assertTrue(play.frames(() -> SceneHighScores.playerEntries.size() == 3));
        HashMap<String, Integer> scores = new HashMap<String, Integer>();
        for (PlayerRecord row : SceneHighScores.playerEntries) {
            scores.put(row.name, row.score);
        }
        assertEquals(Math.max(0, trophies), (int) scores.get(second));
        assertEquals(Math.max(0, -trophies), (int) scores.get(first));
        assertEquals(0, (int) scores.get("Outpost"));
        play.tap("close");
        play.frames(10);
        play.tap("0");
        play.frames(10);

        RenameTest.signIn(play, "Guest");

        // The load's defence alert lists the attack; the defence log has it with Revenge open.
        assertEquals(34, GameContext.audioPlayer.getState());
        assertEquals(second, GameContext.getInstance().battleLogs.get(0).defenderName);
        BattleLogEntity defence = BattleLogStore.attackLogEntries.get(0);
        assertEquals(second, defence.defenderName);
        assertEquals(0, defence.defenderLevel);
        play.tap("OK");
        ReinforceTest.trainTroops(play);
        // What the defence log's Revenge (not on the screen yet) does: a search for the attacker.
        GameContext.getInstance().refreshTroops(defence.lootTimestamp, defence.getFinishTime());
        assertTrue(play.frames(() -> VillageScene.gameState.getState() == 2));
        assertEquals(second, GameContext.attackView.userInfo.name);
        play.server.stop();
    }
}
