package com.calvora.android;

import static org.junit.Assert.assertEquals;

import com.calvora.game.coc.GameContext;
import com.calvora.game.coc.VillageScene;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BootToVillageTest {
    @Test
    public void bootsFromTheActivityToTheVillageTheServerHolds() throws Exception {
        // A first run shows the story with a Skip button, then logs in as a guest by itself.
        Play play = Play.village();
        // The same scene and village states Play.village waits for once the village shows.
        assertEquals(0, GameContext.audioPlayer.getState());
        assertEquals(0, VillageScene.gameState.getState());
        // The server names a new guest after its account number; the opponent is the first.
        assertEquals("Guest2", GameContext.attackerView.userInfo.name);
        // The number of buildings the new village holds on the server.
        assertEquals(12, GameContext.attackerView.villageData.buildings.size());
        play.server.stop();
    }
}
