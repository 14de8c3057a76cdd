package com.calvora.game.coc.scene;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import com.calvora.android.Play;
import com.calvora.game.coc.GameContext;
import com.calvora.game.coc.gae.cmd.FighterEntity;
import com.calvora.game.coc.gae.cmd.TroopEntry;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The army screens' jobs, by taps at printed centres from a new player's village (it has an army
 * camp, and no lab); GemExchangeTest takes the store's packs. They run in one test, as the game
 * boots once to a process and its Activity takes touches for one test only.
 */
@RunWith(RobolectricTestRunner.class)
public class ArmyStoreScreensTest {
    @Test
    public void theTrainTabQueuesTroopsAndTheLabStartsAResearch() throws Exception {
        Play play = Play.village();
        play.tap("1"); // the Train tab
        // The tab fades in before its tiles take taps.
        play.frames(20);
        play.tap("0-0");
        play.tap("0-1");
        play.frames(5);
        List<TroopEntry> queue = GameContext.attackerView.fighterData.getQueue(0);
        assertEquals(2, queue.size());
        // Different rows, so the two taps queued two kinds of troop.
        assertNotEquals(queue.get(0).row, queue.get(1).row);
        play.tap("0"); // home
        play.frames(20);

        play.tap("buildings"); // the shop builds a lab, finished at once for gems
        play.frames(20);
        play.tap("2"); // its support tab
        play.tap("Support1");
        play.frames(10);
        play.tap("region 71"); // build here
        play.frames(10);
        play.tap("region 81"); // the new building's second action: finish now
        play.frames(10);
        play.tap("spend_gems");
        play.frames(30);
        play.tap("1");
        play.frames(20);
        play.tap("upgrade"); // the Train tab's button to the lab
        play.frames(20);
        play.tap("Fighter0");
        play.frames(20);
        play.tap("upgrade"); // research for water
        play.frames(5);
        FighterEntity fighters = GameContext.attackerView.fighterData;
        // One research is running, and its unit level divided by 10000 gives fighter type 3007.
        assertEquals(1, fighters.unitCount);
        assertEquals(3007, fighters.unitLevel / 10000);
        // Stops Play's server once the taps are done.
        play.server.stop();
    }
}
