/*
 * Opens High Scores and checks that every row of the first list lies inside the list. Then it
 * claims the first achievement and checks that the gems rise by the reward read from the level
 * table.
 */
package com.calvora.game.coc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.calvora.android.Play;
import com.calvora.core.ui.Widget;
import com.calvora.game.coc.scene.MainScene;
import com.calvora.game.coc.scene.SceneHighScores;
import com.calvora.game.coc.util.ConfigTables;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PvpScreensJobTest {
    @Test
    public void highScoresShowTheirRowsInTheirListAndAnAchievementsClaimGivesItsGems() throws Exception {
        Play play = Play.village();
        play.tap("2");
        play.tap("HighScores");
        // Waits for rows in the first list, then two more frames before the row positions are
        // read.
        assertTrue(play.frames(() -> SceneHighScores.entryCounts[0] > 0));
        play.frames(2);
        // The server's two villages, each row inside the list that shows it.
        Widget list = PvpSteps.find(PvpSteps.find(MainScene.gameScene, "PlayerTabs"), "Sliding0");
        for (int i = 0; i < SceneHighScores.entryCounts[0]; i++) {
            Widget row = PvpSteps.find(list, "Player0-" + i);
            // Each row's origin must fall inside the list that shows it.
            assertTrue(list.containsPoint(row.getX(), row.getY()));
        }
        play.tap("close");

        assertTrue(PvpSteps.shows(play, "achievement"));
        play.tap("achievement");
        int gems = GameContext.attackerView.resourceData.getGems();
        // The reward is read before the claim, using the spell level at index 0 as the table row.
        int reward = ConfigTables.getLevelValue(0, GameContext.attackerView.villageState.getSpellLevel(0), 3);
        assertTrue(PvpSteps.shows(play, "Claim0"));
        play.tap("Claim0");
        assertEquals(gems + reward, GameContext.attackerView.resourceData.getGems());
        play.server.stop();
    }
}
