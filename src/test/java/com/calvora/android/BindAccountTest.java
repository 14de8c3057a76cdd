package com.calvora.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.calvora.game.coc.GameContext;
import com.calvora.game.coc.load.AccountState;
import com.facebook.login.LoginManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BindAccountTest {
    /** Settings, Bind, Facebook (the stand-in signs in as this test's user), then a Facebook sign-in. */
    @Test
    public void aGuestBoundToFacebookSignsInWithFacebookToTheSameVillage() throws Exception {
        Play play = Play.village();
        // The guest's id, kept to check that the Facebook sign-in reaches the same account.
        long id = GameContext.attackerView.userInfo.getID();
        // The token the Facebook sign-in hands the game.
        LoginManager.getInstance().userToken = "facebook-user";
        play.tap("settings");
        play.frames(10);
        play.tap("Bind");
        play.frames(10);
        play.tap("Facebook");
        // 57779889 (bound to Facebook) makes Facebook the game's sign-in
        assertTrue(play.frames(() -> AccountState.getLoginMethod() == 2));

        // Signs in again with the Facebook button, as a returning player would.
        RenameTest.signIn(play, "Facebook");

        assertEquals(id, GameContext.attackerView.userInfo.getID());
        // Stopped so the next test can start its own server.
        play.server.stop();
    }
}
