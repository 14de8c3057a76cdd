package com.calvora.game.coc;

import static org.junit.Assert.assertEquals;

import android.content.SharedPreferences;

import com.calvora.android.UwanActivity;
import com.calvora.batch.EffectRenderer;
import com.calvora.core.ui.UiManager;
import com.calvora.game.coc.data.BuildTimeTables;
import com.calvora.game.coc.gae.cmd.BaseEntity;
import com.calvora.game.coc.gae.cmd.BuilderEntity;
import com.calvora.game.coc.gae.cmd.BuildingEntity;
import com.calvora.game.coc.gae.cmd.ResourceEntity;
import com.calvora.game.coc.gae.cmd.TimeOffsets;
import com.calvora.game.coc.gae.formula.CostTable;
import com.calvora.game.coc.load.AccountState;
import com.calvora.game.coc.util.GameSession;
import com.calvora.gesture.ResourceLoader;
import com.calvora.gl.Clock;

import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

/** The rules of the village economy, as the local command model applies the commands the client queues. */
@RunWith(RobolectricTestRunner.class)
public class VillageEconomyTest {
    private static final int GOLD_MINE = 360000, WATER_PUMP = 380000, POWER_CELL = 60000000;
    private static boolean loaded;
    private final GameContext game = GameContext.getInstance();
    private BaseEntity base;
    private ResourceEntity res;

    /**
     * Loads the game as its loading screen does, then the starter village (tutorial2.map, one of
     * three builders hired, 1000 gold and water, 250 gems, as the stand-in server makes it) through
     * the blob and the steps that follow load_game_data.
     */
    @Before
    public void loadVillage() throws Exception {
        Clock.setCurrentTime(System.currentTimeMillis());
        if (!loaded) {
            // The host: its Activity, then (as its surface gets a size) the game root and a frame.
            Robolectric.buildActivity(UwanActivity.class).setup();
            // A returning player: settings saved once, the four tutorials done.
            SharedPreferences.Editor settings = RuntimeEnvironment.getApplication().getSharedPreferences("settings", 0).edit();
            settings.putInt("Data", 77);
            for (int i = 1; i <= 4; i++) {
                settings.putInt("Tutorial" + i + "Completed", 1);
            }
            settings.commit();
            // Robolectric's media player plays any sound file as a silent one.
            ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
            EffectRenderer.getInstance().setSize(1080, 1920);
            EffectRenderer.getInstance().init();
            AccountState root = new AccountState(1080, 1920);
            // Frames until the game data is loaded (flow state 12, then the login): logo, texts,
            // menu art, game data.
            for (int frame = 0; frame < 20000 && root.sceneState.getState() < 4; frame++) {
                root.update();
                root.render();
                Thread.sleep(1);
            }
            loaded = true;
        }
        VillageScene map = new VillageScene();
        map.loadBuildings(Files.readAllBytes(Paths.get("src/main/assets/tutorial2.map")));
        GameContext.attackerView = map;
        for (int i = 0; i < 3; i++) {
            BuilderEntity builder = new BuilderEntity();
            builder.setAvailable(i == 0);
            map.villageData.builders.add(builder);
        }
        // Besides the map's buildings: a power cell and a water pump.
        map.villageData.buildings.add(new BuildingEntity(POWER_CELL, 7, (short) 30, (short) 30));
        map.villageData.buildings.add(new BuildingEntity(WATER_PUMP, 8, (short) 33, (short) 22));
        map.userInfo.setUserId(1L);
        map.userInfo.name = "Guest1";
        map.resourceData.distributeStorage(map.villageData);
        map.resourceData.setGold(1000);
        map.resourceData.setElixir(1000);
        map.resourceData.setGems(250);
        String blob = TimeOffsets.getInstance().writeUserData(true, new GameSession(), null);
        GameContext.attackerView = new VillageScene();
        TimeOffsets.getInstance().writeUserData(false, new GameSession(), blob);
        GameContext.attackerView.setAsInstance();
        GameContext.attackerView.startBattle(true);
        game.startBattle();
        // The first frame in the village leaves the entry state (game state 6) for the base.
        settle();
        GameContext.buildingMover.setState(0);
        game.selectedBuilding = null;
        base = GameContext.attackerView.villageData;
        res = GameContext.attackerView.resourceData;
    }

    /** Game frames enough for the HUD counters, which the scenes check, to reach the village's amounts. */
    private void settle() {
        for (int i = 0; i < 300; i++) {
            game.tick();
            UiManager.getInstance().update();
        }
    }

    // The rules the jobs rest on, as the command model applies a command the client queues.

    private final ServerCommandHandler commands = ServerCommandHandler.getInstance();

    @Test
    public void placingIsRefusedOnATakenSpotShortOfWaterPastTheAllowanceOrWithoutABuilder() {
        commands.sendWithFourLongs(1101, GOLD_MINE, 23, 26, Clock.now());
        commands.sendWithFourLongs(1101, 420000, 10, 10, Clock.now());
        // A head quarter raised to level 2 with gems still counts against the allowance of one.
        commands.sendWithThreeLongs(1106, 1, CostTable.gemsForAmount(BuildTimeTables.getBuildTime(420001))
                + CostTable.gemsForSeconds(BuildTimeTables.getBuildSeconds(420001)), Clock.now());
        commands.sendWithFourLongs(1101, 420000, 10, 10, Clock.now());
        res.setElixir(100);
        commands.sendWithFourLongs(1101, GOLD_MINE, 10, 10, Clock.now());
        res.setElixir(1000);
        commands.sendWithFourLongs(1101, GOLD_MINE, 10, 10, Clock.now());
        // The one builder is busy now.
        commands.sendWithFourLongs(1101, WATER_PUMP, 12, 12, Clock.now());
        assertEquals(420001, base.findBuilding(1).buildingType);
        assertEquals(9, base.buildings.size());
        assertEquals(1000 - BuildTimeTables.getBuildTime(GOLD_MINE), res.getElixir());
        assertEquals(1000, res.getGold());
    }

    @Test
    public void gemPricesThatDoNotMatchTheWorkAreRejected() {
        int instant = CostTable.gemsForAmount(BuildTimeTables.getBuildTime(GOLD_MINE + 1))
                + CostTable.gemsForSeconds(BuildTimeTables.getBuildSeconds(GOLD_MINE + 1));
        commands.sendWithThreeLongs(1106, 6, instant + 4, Clock.now());
        commands.sendWithFourLongs(1101, GOLD_MINE, 10, 10, Clock.now());
        int mine = base.getNextBuildingId() - 1;
        commands.sendWithThreeLongs(1105, mine, CostTable.gemsForSeconds(BuildTimeTables.getBuildSeconds(GOLD_MINE)) + 4, Clock.now());

        assertEquals(GOLD_MINE, base.findBuilding(6).buildingType);
        assertEquals(true, base.isConstructing(mine));
        assertEquals(250, res.getGems());
    }

    @Test
    public void aClockAheadOfTheWorkDoesNotFinishItForFree() {
        commands.sendWithTwoLongs(1102, 1, Clock.now());
        commands.sendWithThreeLongs(1105, 1, 0, Clock.now() + BuildTimeTables.getBuildSeconds(420001));

        assertEquals(420000, base.findBuilding(1).buildingType);
        assertEquals(true, base.isUpgrading(1));
    }

    @Test
    public void aBuildingIsNotMovedOntoAnotherInItsColumn() {
        commands.sendWithThreeLongs(1001, 6, 23, 20); // the head quarter's spot

        assertEquals(26, base.findBuilding(6).posY);
    }

    @Test
    public void cancellingAnUpgradeKeepsTheBuildingAndRefundsHalf() {
        int cost = BuildTimeTables.getBuildTime(GOLD_MINE + 1);
        commands.sendWithTwoLongs(1102, 6, Clock.now());
        assertEquals(1000 - cost, res.getElixir());

        commands.sendWithTwoLongs(1104, 6, Clock.now());

        assertEquals(GOLD_MINE, base.findBuilding(6).buildingType);
        assertEquals(1000 - cost + cost / 2, res.getElixir());
        assertEquals(0, base.builders.get(0).busyState);
    }

    @Test
    public void collectingIntoNearlyFullStorageLeavesTheRestInTheMine() {
        res.setGold(res.getGoldCapacity() - 100);

        commands.sendWithTwoLongs(1002, 6, Clock.now());

        assertEquals(res.getGoldCapacity(), res.getGold());
        assertEquals(500 - 100, base.findBuilding(6).getStoredGold());
    }

    @Test
    public void aBuilderIsNotHiredWithoutItsGemsNorPastThree() {
        commands.sendSimple(1109);
        assertEquals(1, base.countAvailableBuilders());

        res.setGems(5000);
        for (int i = 0; i < 3; i++) {
            commands.sendSimple(1109);
        }

        assertEquals(3, base.countAvailableBuilders());
        assertEquals(5000 - CostTable.builderCost(1) - CostTable.builderCost(2), res.getGems());
    }

    @Test
    public void anObstacleStaysWithoutItsPrice() {
        res.setElixir(99);

        commands.sendWithLong(1110, 7);

        assertEquals(POWER_CELL, base.findBuilding(7).buildingType);
        assertEquals(99, res.getElixir());
    }
}
