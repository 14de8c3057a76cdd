package com.calvora.game.coc;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.calvora.android.Play;
import com.calvora.game.coc.combat.ai.CombatUnit;
import com.calvora.game.coc.gae.cmd.FighterEntity;
import com.calvora.game.coc.unit.BattleUnit;

import java.util.HashSet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AttackJobTest {
    /** The kinds of troop on the field (the hero is one). */
    private static int troopKinds() {
        // A set keeps each type id once, so many troops of one kind count as one.
        HashSet<Integer> kinds = new HashSet<Integer>();
        for (int i = 0; i < GameContext.attackView.getBuildingCount(); i++) {
            if (GameContext.attackView.getBuilding(i) instanceof CombatUnit) {
                kinds.add(GameContext.attackView.getBuilding(i).getTypeId());
            }
        }
        return kinds.size();
    }

    /** A building (type 28xxxx to 99xxxx, not a shot or an effect on the field) at no health. */
    private static boolean aBuildingDestroyed() {
        for (int i = 0; i < GameContext.attackView.getBuildingCount(); i++) {
            BattleUnit unit = GameContext.attackView.getBuilding(i);
            // Integer division keeps the leading digits, e.g. 280005 / 10000 = 28; only a building
            // at zero health counts.
            if (unit.getTypeId() / 10000 >= 28 && unit.getTypeId() / 10000 < 100 && unit.getHealth() == 0) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void twoKindsOfTroopsDestroyABuildingAWeaponFiresTheLootComesHomeAndReinforceTrainsTheTroopsUsed() throws Exception {
        Play play = Play.village();
        PvpSteps.attack(play);
        // Two kinds of troop plus the hero.
        assertEquals(3, troopKinds());
        // The weapons show round the hero once it reaches the village; one bought with its coins.
        assertTrue(PvpSteps.shows(play, "lockMissile"));
        // Where the button shows before the tap, compared again after the building falls.
        int[] at = play.button("lockMissile");
        int coins = CoinSpawner.getInstance().getCount();
        play.tap("lockMissile");
        // Fewer coins afterwards shows the weapon was bought.
        assertTrue(CoinSpawner.getInstance().getCount() < coins);
        assertTrue(play.frames(AttackJobTest::aBuildingDestroyed));
        // The hero keeps pace with the scrolling screen, so its weapons stay where they showed.
        assertArrayEquals(at, play.button("lockMissile"));

        // Gold read before the retreat, so the loot's arrival can be seen.
        int gold = GameContext.attackerView.resourceData.getGold();
        play.tap("Retreat");
        assertTrue(play.frames(() -> GameContext.audioPlayer.getState() == 14));
        // The battle had loot to take.
        assertTrue(GameContext.attackView.getGoldMax() > 0);
        // The result screen reports the battle (7002); the server's answer brings the loot home.
        assertTrue(play.frames(() -> GameContext.attackerView.resourceData.getGold() > gold));
        assertTrue(PvpSteps.shows(play, "home"));
        play.tap("home");
        assertTrue(PvpSteps.home(play));

        // The troops used left the camp for its last army, which the Train tab's Reinforce queues again.
        FighterEntity army = GameContext.attackerView.fighterData;
        // After the battle no troops are ready, and the remembered army holds two entries, one per
        // kind used.
        assertEquals(0, army.getReadyTroops(0).size());
        assertEquals(2, army.getSpellQueue(0).size());
        play.tap("1");
        int water = GameContext.attackerView.resourceData.getElixir();
        play.tap("Reinforce0");
        assertEquals(2, army.getTrainingQueue(0).size());
        // Reinforce charges elixir for the troops it queues.
        assertTrue(GameContext.attackerView.resourceData.getElixir() < water);
        play.server.stop();
    }
}
