/*
 * Buys two Store packs, one per pass of the loop. Each must change gold, water and gems by exactly
 * the amounts the game's own lookups give for that pack's id.
 */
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
        String[] packs = {"Fill_gold_storage", "Fill_water_storage"};
        int[] ids = {70024999, 80024507};
        for (int i = 0; i < 2; i++) {
            // Values are taken before the purchase, so the asserts compare changes and not
            // absolute counts.
            int gold = resources.getGold(), water = resources.getElixir(), gems = resources.getGems();
            // The expected gold, water and gem price come from the game for the same id, so the
            // test holds whatever those lookups return.
            int goldPack = RewardButton.getRewardAmount(ids[i]), waterPack = IapButton.getAmount(ids[i]);
            int price = RewardButton.formatReward(ids[i]) + IapButton.getGemBonus(ids[i]);
            play.tap("4"); // the Store tab
            play.tap(packs[i]);
            play.tap("Spend_gems");

            // The verifying screen (15) closes on the server's reply.
            assertTrue(play.frames(() -> GameContext.audioPlayer.getState() == 0));
            assertEquals(gold + goldPack, resources.getGold());
            assertEquals(water + waterPack, resources.getElixir());
            assertEquals(gems - price, resources.getGems());
            // Without this, a pack whose amounts were all zero would pass the equalities above
            // with no exchange at all.
            assertTrue(price > 0 && goldPack + waterPack > 0);
        }
        play.server.stop();
    }
}
