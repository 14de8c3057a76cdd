package com.calvora.game.coc.scene;

import static org.junit.Assert.assertEquals;

import com.calvora.android.Play;
import com.calvora.game.coc.GameContext;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The army and store screens, each reached from a new player's village by taps at printed centres. */
@RunWith(RobolectricTestRunner.class)
public class ArmyStoreScreensTest {
    @Test
    public void theStoresGoldPackOpensItsExchange() throws Exception {
        Play play = Play.village();
        play.tap("4"); // the Store tab
        play.frames(20);
        play.tap("Fill_gold_storage");
        play.frames(5);
        assertEquals(33, GameContext.audioPlayer.getState());
        play.server.stop();
    }
}
