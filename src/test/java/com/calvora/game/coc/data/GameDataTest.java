package com.calvora.game.coc.data;

import static org.junit.Assert.assertEquals;

import com.calvora.game.coc.TextTable;
import com.calvora.game.coc.config.CategoryIds;
import com.calvora.game.coc.util.ConfigTables;

import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Test;

public class GameDataTest {

    private static byte[] asset(String name) throws Exception {
        return Files.readAllBytes(Paths.get("src/main/assets", name));
    }

    @Test
    public void buildingCostTimeAndLevelComeFromTheShippedTables() throws Exception {
        // The tables are static, so they are loaded before the asserts read them.
        GameData.loadDefenses(asset("defenses.csv"));
        GameData.loadHqLevels(asset("hq_levels.csv"));
        // Builder Mortar level 2 (type 29, index 1): 700 gold, 5 minutes.
        assertEquals(2, ConfigTables.getUnitStat(BuildTimeTables.getBaseId(290001), 1));
        assertEquals(700, BuildTimeTables.getBuildTime(290001));
        // 0 here against 1 for the gold mine below; the two are paid in different resources.
        assertEquals(0, BuildTimeTables.hasBuildTimer(290001));
        assertEquals(300, BuildTimeTables.getBuildSeconds(290001));
        // A Gold Mine is paid in water (column 27), and one Builder Mortar is allowed at town hall 1.
        assertEquals(1, BuildTimeTables.hasBuildTimer(360001));
        assertEquals(400, GameData.getBuildCost(360001));
        assertEquals(1, ConfigTables.getCountForLevel(BuildTimeTables.getCategory(290000), 0));
    }

    @Test
    public void weaponRowsFollowFighterRowsAlsoAfterAReload() throws Exception {
        // Both files are loaded twice. The row count below stays at 124, so a reload replaces rows
        // rather than appending them.
        for (int load = 0; load < 2; load++) {
            GameData.loadUnits(asset("fighters.csv"));
            GameData.loadUnits(asset("weaponry.csv"));
        }
        assertEquals(124, ConfigTables.secondaryTable[0].size());
        // Weapon 4002 level 2 and fighter 3008 level 2, each read through its level id.
        assertEquals(2, ConfigTables.getTrainingStat(BuildTimeTables.getLevelId(40020001), 1));
        assertEquals(300, BuildTimeTables.getUpgradeSeconds(30080001));
    }

    @Test
    public void settingsAchievementsAndTextsLoadFromTheShippedFiles() throws Exception {
        GameData.loadSettings(asset("settings.csv"));
        GameData.loadAchievements(asset("Achievements.csv"));
        TextTable.loadTable(asset("texts.csv"));
        assertEquals(100, ConfigTables.getConfigValue(87));
        // Achievement 3 tier 2: its target, and its games-service id from the string column.
        assertEquals(2, ConfigTables.getLevelValue(3, 1, 2));
        assertEquals("achievement_3_2", ConfigTables.stringNames[3 + 1]);
        assertEquals("Head Quarter", TextTable.getText(CategoryIds.getIndexForId(420000)));
    }
}
