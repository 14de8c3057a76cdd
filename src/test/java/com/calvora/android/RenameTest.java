package com.calvora.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.calvora.game.coc.GameContext;
import com.calvora.game.coc.load.AccountState;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RenameTest {
    /** Settings, Switch account, then that button of the login screen: its account's village loads. */
    public static void signIn(Play play, String button) throws Exception {
        AccountState root = (AccountState) play.activity.root;
        play.tap("settings");
        play.frames(10);
        play.tap("SwitchAccount");
        // Switch account must bring the scene to state 5 before the account button is tapped; the
        // button is only tapped after that.
        play.frames(() -> root.sceneState.getState() == 5);
        play.frames(20);
        play.tap(button);
        // frames returns false if state 4 never comes, so a failed sign-in fails here.
        assertTrue(play.frames(() -> root.sceneState.getState() == 4));
        play.frames(60);
    }

    @Test
    public void aRenameAtItsPriceSurvivesAReload() throws Exception {
        Play play = Play.village();
        play.tap("settings");
        play.frames(10);
        play.tap("Rename");
        play.frames(10);
        play.tap("UITextField");
        play.type("Ava");
        play.tap("Enter_Name_OK");
        play.tap("Close"); // the name screen goes back to the settings

        // Signing back in reloads the village, so the asserts below read what was saved, not what
        // the rename left in memory.
        signIn(play, "Guest");

        assertEquals("Ava", GameContext.attackerView.userInfo.name);
        // The first rename is free; the next costs 100 gems.
        assertEquals(250, GameContext.attackerView.resourceData.getGems());
        assertEquals(100, GameContext.attackerView.userInfo.getShieldBonus());
        play.server.stop();
    }
}
