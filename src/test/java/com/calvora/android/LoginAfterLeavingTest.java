/*
 * Leaves the program while the account-switch login screen (flow state 5) shows, then starts a new
 * Activity in the same process. It checks that the restarted flow comes back to state 5 with a
 * Guest button.
 */
package com.calvora.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.calvora.game.coc.load.AccountState;
import com.calvora.game.coc.tutorial.TutorialFlow;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LoginAfterLeavingTest {
    @Test
    public void aPlayerWhoLeftOnTheLoginScreenFindsItAtTheNextStart() throws Exception {
        Play play = Play.village();
        play.tap("settings");
        play.frames(30);
        play.tap("SwitchAccount");
        AccountState root = (AccountState) play.activity.root;
        assertTrue(play.frames(() -> root.sceneState.getState() == 5));

        play.leave();
        // A new process starts with the tutorial flags unread; this one keeps them, so they go back.
        TutorialFlow.tutorialDone = 0;
        play.restart();
        AccountState again = (AccountState) play.activity.root;
        // The wait asks for more than 120 frames in state 5, so a screen that only passes through
        // 5 fails the asserts below. The wait's own result is not checked.
        play.frames(() -> again.sceneState.getState() == 5 && again.sceneState.getFrame() > 120);

        assertEquals(5, again.sceneState.getState());
        assertNotNull(play.button("Guest"));
        play.server.stop();
    }
}
