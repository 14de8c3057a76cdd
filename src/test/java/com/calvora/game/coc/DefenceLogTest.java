/*
 * Two accounts share one server. The first signs in as guest, the second through Facebook, and the
 * second attacks and finds the first's village, then retreats. The trophy change stored in the
 * attack log must match the second player's trophies and both players' high score rows. Back as
 * guest, the first player sees a defence alert. Their defence log lists the attack, and Revenge
 * targets the second player.
 */
package com.calvora.game.coc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.calvora.android.Play;
import com.calvora.android.RenameTest;
import com.calvora.game.coc.gae.cmd.BattleLogEntity;
import com.calvora.game.coc.scene.BattleLogStore;
import com.calvora.game.coc.scene.PlayerRecord;
import com.calvora.game.coc.scene.SceneHighScores;
import com.facebook.login.LoginManager;

import java.util.HashMap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DefenceLogTest {
    @Test
    public void aSecondPlayersAttackChangesTrophiesAndShowsInTheDefenceLogWithRevenge() throws Exception {
        Play play = Play.village();
        String first = GameContext.attackerView.userInfo.name;
        // A new token makes the Facebook sign-in produce a separate second player.
        LoginManager.getInstance().userToken = "second-player";
        RenameTest.signIn(play, "Facebook");
        String second = GameContext.attackerView.userInfo.name;

        PvpSteps.attack(play);
        // The search found the first player's village; the attack log has the trophy change.
        assertEquals(first, GameContext.attackView.userInfo.name);
        play.tap("Retreat");
        assertTrue(play.frames(() -> !BattleLogStore.battleLogs.isEmpty()));
        // starCount in the attack log holds the trophy change, and it must be nonzero.
        int trophies = BattleLogStore.battleLogs.get(0).starCount;
        assertNotEquals(0, trophies);
        // Trophies are floored at zero, so a loss leaves the attacker with 0.
        assertEquals(Math.max(0, trophies), GameContext.attackerView.userInfo.trophies);
        assertTrue(PvpSteps.shows(play, "home"));
        play.tap("home");
        assertTrue(PvpSteps.home(play));
        play.tap("2");
        play.tap("HighScores");
        // Three rows are expected: the two players and the server's Outpost village.
        assertTrue(play.frames(() -> SceneHighScores.playerEntries.size() == 3));
        HashMap<String, Integer> scores = new HashMap<String, Integer>();
        for (PlayerRecord row : SceneHighScores.playerEntries) {
            scores.put(row.name, row.score);
        }
        assertEquals(Math.max(0, trophies), (int) scores.get(second));
        // The defender's row shows the opposite change, also floored at zero.
        assertEquals(Math.max(0, -trophies), (int) scores.get(first));
        assertEquals(0, (int) scores.get("Outpost"));
        play.tap("close");
        play.frames(10); // the high scores fade out, their rows (named 0, 1...) with them
        play.tap("0");

        RenameTest.signIn(play, "Guest");

        // The load's defence alert lists the attack; the defence log has it with Revenge open.
        assertEquals(34, GameContext.audioPlayer.getState());
        assertEquals(second, GameContext.getInstance().battleLogs.get(0).defenderName);
        // The first player's own trophies match their high score row.
        assertEquals(Math.max(0, -trophies), GameContext.attackerView.userInfo.trophies);
        BattleLogEntity defence = BattleLogStore.attackLogEntries.get(0);
        assertEquals(second, defence.defenderName);
        play.tap("OK");
        // An army is trained before Revenge, as it is before any search.
        PvpSteps.trainArmy(play);
        play.tap("3"); // the log tab opens on the defences
        play.tap("Revenge");
        assertTrue(PvpSteps.shows(play, "attack"));
        // Revenge opens the scout on the second player's village.
        assertEquals(second, GameContext.attackView.userInfo.name);
        play.server.stop();
    }
}
