package com.calvora.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.calvora.game.coc.GameContext;
import com.calvora.game.coc.gae.cmd.ResourceEntity;
import com.calvora.game.coc.scene.IapButton;
import com.calvora.game.coc.scene.RewardButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GemExchangeTest {
    @Test
    public void theGoldAndTheWaterPackExchangeGemsForTheirAmount() throws Exception {
        Play play = Play.village();
        ResourceEntity resources = GameContext.attackerView.resourceData;
        for (int pack : new int[] {70000600, 80000067}) {
            int gold = resources.getGold(), water = resources.getElixir(), gems = resources.getGems();
            int goldPack = RewardButton.getRewardAmount(pack), waterPack = IapButton.getAmount(pack);
            int price = RewardButton.formatReward(pack) + IapButton.getGemBonus(pack);
            // What the store's pack button (not on the screen yet) does: the exchange dialog.
            GameContext.sceneManager.iapConfirm.setReward(pack);
            GameContext.sceneManager.setState(33);
            play.frames(20);

            play.tap("Spend_gems");

            // The verifying screen (15) closes on the server's reply.
            assertTrue(play.frames(() -> GameContext.audioPlayer.getState() == 0));
            assertEquals(gold + goldPack, resources.getGold());
            assertEquals(water + waterPack, resources.getElixir());
            assertEquals(gems - price, resources.getGems());
            assertTrue(price > 0 && goldPack + waterPack > 0);
            play.frames(20);
        }
        play.server.stop();
    }
}
