/*
 * Attacks and retreats, then opens the log tab and checks the Attacks tab title and the first
 * entry's opponent and tag. Then it plays the replay twice, from Replay and then from PlayAgain,
 * and each run ends on scene state 14. Afterwards it returns home and checks that the News tab can
 * be selected.
 */
package com.calvora.game.coc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.calvora.android.Play;
import com.calvora.core.ui.Button;
import com.calvora.core.ui.UITabPanel;
import com.calvora.game.coc.gae.cmd.BattleLogEntity;
import com.calvora.game.coc.scene.BattleLogStore;
import com.calvora.game.coc.scene.MainScene;

import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BattleLogJobTest {
    @Test
    public void theLogListsTheAttackUnderAttacksAndItsReplayPlaysAgainAndGoesHome() throws Exception {
        Play play = Play.village();
        PvpSteps.attack(play);
        play.tap("Retreat");
        assertTrue(PvpSteps.shows(play, "home"));
        play.tap("home");
        assertTrue(PvpSteps.home(play));

        // The log tab (main tab 3), then its tab 1.
        play.tap("3");
        // The name "1" also belongs to the main Train tab, so tapLast is used to pick the inner
        // tab.
        play.tapLast("1");
        UITabPanel tabs = (UITabPanel) PvpSteps.find(MainScene.gameScene, "DefenseAttackTabs");
        // The tab title is read by reflection from Button's text field.
        Field title = Button.class.getDeclaredField("text");
        title.setAccessible(true);
        assertEquals("Attacks", title.get(tabs.getTabButton(1)));
        BattleLogEntity log = BattleLogStore.battleLogs.get(0);
        assertEquals("Outpost", log.defenderName);
        // The row's tag is the clan's (none here), a field of its own; the replay is played.
        assertEquals("", log.opponentTag);
        // The first run starts from the log's Replay. The second starts from PlayAgain on the
        // screen that ends the first run.
        for (String replay : new String[] {"Replay", "PlayAgain"}) {
            assertTrue(PvpSteps.shows(play, replay));
            play.tap(replay);
            assertTrue(play.frames(() -> GameContext.audioPlayer.getState() == 18));
            // Scene state 18 alone does not prove a replay, so the attack state's replay flag is
            // checked too.
            assertTrue(GameContext.attackView.attackState.isReplay());
            assertTrue(PvpSteps.shows(play, "PlaySpeed"));
            play.tap("PlaySpeed");
            // PlaySpeed is tapped twice before waiting for state 14, the state the attack tests
            // also wait for after Retreat.
            play.tap("PlaySpeed");
            assertTrue(play.frames(() -> GameContext.audioPlayer.getState() == 14));
        }
        assertTrue(PvpSteps.shows(play, "Home"));
        play.tap("Home");
        assertTrue(PvpSteps.home(play));

        // Its News tab, tab 2.
        play.tap("3");
        play.tapLast("2");
        // The tab panel found earlier is reused, because the same panel stays in the scene.
        assertEquals(2, tabs.getSelectedIndex());
        play.server.stop();
    }
}
