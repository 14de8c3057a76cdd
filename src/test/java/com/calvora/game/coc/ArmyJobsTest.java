/*
 * Drives training and research through ServerCommandHandler, using the command codes the UI sends,
 * against the tutorial4.map home village. home() loads the CSV tables, then the map, and fills
 * gold and elixir to capacity. It also makes the map the attacker view and the scene instance.
 * Each test works on that village's fighter data. The clock starts at real time and is reset after
 * each test, because the research test moves it forward.
 */
package com.calvora.game.coc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.calvora.game.coc.data.BuildTimeTables;
import com.calvora.game.coc.data.GameData;
import com.calvora.game.coc.gae.cmd.FighterEntity;
import com.calvora.game.coc.gae.cmd.TroopEntry;
import com.calvora.game.coc.util.ConfigTables;
import com.calvora.gesture.Device;
import com.calvora.gl.Clock;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Training and research in the home village of tutorial4.map (one army camp), as the train tab and the lab send them. */
@RunWith(RobolectricTestRunner.class)
public class ArmyJobsTest {
    private FighterEntity fighters;

    static byte[] asset(String name) throws Exception {
        // The path is relative to the working directory, so the tests must run from the module
        // root.
        return Files.readAllBytes(Paths.get("src/main/assets", name));
    }

    /** The tables as GameContext.loadCsvTables reads them, and a home village as AccountState enters it. */
    static VillageScene home(String map) throws Exception {
        GameData.loadDefenses(asset("defenses.csv"));
        GameData.loadUnits(asset("fighters.csv"));
        GameData.loadHqLevels(asset("hq_levels.csv"));
        GameData.loadExperienceLevels(asset("experience_levels.csv"));
        GameData.loadSettings(asset("settings.csv"));
        // weaponry.csv goes through the same unit loader as fighters.csv.
        GameData.loadUnits(asset("weaponry.csv"));
        GameData.loadAchievements(asset("Achievements.csv"));
        Device.load(asset("random.csv"));
        // Fixes the clock before the village loads, so the timestamps that commands send later
        // line up with it.
        Clock.setCurrentTime(System.currentTimeMillis());
        VillageScene village = new VillageScene();
        GameContext.attackerView = village;
        village.setAsInstance();
        village.loadBuildings(asset(map));
        village.startBattle(true);
        // Storage is filled so every cost can be paid, and the tests compare elixir before and
        // after.
        village.resourceData.setGold(village.resourceData.getGoldCapacity());
        village.resourceData.setElixir(village.resourceData.getElixirCapacity());
        // Refreshes the camp figures from the loaded village before any troops are trained.
        CampState.getInstance().refresh();
        return village;
    }

    @Before
    public void setUp() throws Exception {
        fighters = home("tutorial4.map").fighterData;
    }

    @After
    public void tearDown() {
        Clock.setCurrentTime(System.currentTimeMillis());
    }

    /** What a troop tile sends (SceneTrainTroops): 2001 camp, fighter, time. */
    private static void train(int camp, int fighterId) {
        ServerCommandHandler.getInstance().sendWithThreeLongs(2001, camp, fighterId, Clock.currentTime());
    }

    @Test
    public void aCampTakesNoMoreTroopsThanItHoldsAndARemovedTroopIsRefunded() {
        int fighterId = fighters.getFighterTypeId(0);
        CampState camps = CampState.getInstance();
        // Two hundred requests are more than one camp can hold. The asserts check that some space
        // is pending but never more than the capacity.
        for (int i = 0; i < 200; i++) {
            train(0, fighterId);
        }
        camps.refresh();
        assertTrue(camps.getPendingSpace(0) > 0);
        assertTrue(camps.getPendingSpace(0) <= camps.getCapacity(0));

        int elixir = GameContext.attackerView.resourceData.getElixir();
        List<TroopEntry> queue = fighters.getTrainingQueue(0);
        // The newest queue entry is removed. Its slot identifies it and its cost is the expected
        // refund.
        TroopEntry last = queue.get(queue.size() - 1);
        int before = queue.size();
        // the queue's "-" button: 2004 camp, slot, time
        ServerCommandHandler.getInstance().sendWithThreeLongs(2004, 0, last.slot, Clock.currentTime());
        assertEquals(before - 1, fighters.getTrainingQueue(0).size());
        // Removing an entry refunds its full cost in elixir.
        assertEquals(elixir + last.cost, GameContext.attackerView.resourceData.getElixir());
    }

    @Test
    public void finishedResearchRaisesTheUnitLevel() {
        int unit = fighters.getFighterTypeId(0);
        int level = fighters.getLevel(unit);
        int water = GameContext.attackerView.resourceData.getElixir();
        // UpgradeInfoScene's upgrade button: 1201 unit, time
        ServerCommandHandler.getInstance().sendWithTwoLongs(1201, unit, Clock.now());
        // unitCount is 1 while the research runs and 0 once it is done.
        assertEquals(1, fighters.unitCount);
        // The elixir drop is read from the config table at the next level's id, which is unit + 1.
        assertEquals(water - ConfigTables.getTableValue(BuildTimeTables.getLevelId(unit + 1), 12),
                GameContext.attackerView.resourceData.getElixir());

        // GameContext's village tick sends 1202 once the research time has passed
        Clock.setCurrentTime(System.currentTimeMillis() + 1000L * (BuildTimeTables.getUpgradeSeconds(unit + 1) + 1));
        // The clock was moved one second past the research time (1000 ms × (seconds + 1)), so this
        // tick finishes it.
        ServerCommandHandler.getInstance().sendWithLong(1202, Clock.currentTimeSeconds());
        assertEquals(0, fighters.unitCount);
        assertEquals(level + 1, fighters.getLevel(unit));
        // The camp's type id moves to unit + 1, the same id used for the next level.
        assertEquals(unit + 1, fighters.getFighterTypeId(0));
    }
}
