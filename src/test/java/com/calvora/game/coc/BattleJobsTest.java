package com.calvora.game.coc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.calvora.android.Play;
import com.calvora.android.UwanActivity;
import com.calvora.batch.EffectRenderer;
import com.calvora.batch.Renderer;
import com.calvora.core.net.GaeClient;
import com.calvora.game.coc.combat.ai.CombatUnit;
import com.calvora.game.coc.gae.cmd.BattleLogEntity;
import com.calvora.game.coc.gae.cmd.CommandHandler;
import com.calvora.game.coc.load.AccountState;
import com.calvora.game.coc.scene.BattleLogStore;
import com.calvora.game.coc.unit.BattleUnit;
import com.calvora.gesture.ResourceLoader;
import com.calvora.gl.Clock;
import com.calvora.stubs.server.GameServer;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * PvP against the server stand-in: GameContext loaded as AccountState loads it, the home village of
 * tutorial4.map (as ArmyJobsTest enters it), a guest signed in through GaeClient.
 */
// One village and server for all tests, in name order: each battle test goes home after it.
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
@RunWith(RobolectricTestRunner.class)
public class BattleJobsTest {
    private static GameServer server;
    private static AccountState account;
    private GameContext game;
    private VillageScene home;
    private static final GaeClient client = GaeClient.getInstance();
    private final ServerCommandHandler commands = ServerCommandHandler.getInstance();

    @Before
    public void setUp() throws Exception {
        if (account == null) {
            ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
            server = GameServer.start(new File("src/main/assets"));
            Play.tutorialsPlayed();
            Robolectric.buildActivity(UwanActivity.class).setup();
            // What the Activity's renderer does once the surface has its size.
            EffectRenderer.getInstance().setSize(1080, 1920);
            EffectRenderer.getInstance().init();
            account = new AccountState(1080, 1920);
            // What AccountState.render sets at the start of every frame.
            Renderer.getInstance().configure(1536, 2730, 1080, 1920, 1080 / 1536f, 0, 0, 0);
            // Boot, guest sign-in and load_game_data, frame by frame as the Activity runs them.
            for (int i = 0; i < 5000 && account.sceneState.getState() != 4; i++) {
                if (account.sceneState.getState() == 5) {
                    account.sceneState.changeState(16);
                }
                frame();
            }
        }
        assertEquals(4, account.sceneState.getState());
        game = GameContext.getInstance();
        // The home village of tutorial4.map (one army camp), entered as AccountState enters one.
        home = new VillageScene();
        GameContext.attackerView = home;
        home.setAsInstance();
        home.loadBuildings(Files.readAllBytes(Paths.get("src/main/assets", "tutorial4.map")));
        home.startBattle(true);
        home.resourceData.setGold(home.resourceData.getGoldCapacity());
        home.resourceData.setElixir(home.resourceData.getElixirCapacity());
        CampState.getInstance().refresh();
        assertEquals(0, VillageScene.gameState.getState());
        assertEquals(0, GameContext.audioPlayer.getState());
    }

    /** Back to the village as a player gets there: attack, let the battle end, "Home". */
    @After
    public void goHome() throws InterruptedException {
        if (VillageScene.gameState.getState() == 2) {
            game.endAttack();
        }
        if (VillageScene.gameState.getState() == 3 || VillageScene.gameState.getState() == 4) {
            framesUntil(5);
        }
        if (VillageScene.gameState.getState() == 5) {
            GameContext.audioPlayer.score.returnToVillage();
        }
        // The flight home ends with game state 0 and, at the end of its animation, scene 0.
        for (int i = 0; i < 3000 && (VillageScene.gameState.getState() != 0 || GameContext.audioPlayer.getState() != 0); i++) {
            frame();
        }
        awaitServer();
    }

    private static void frame() throws InterruptedException {
        account.update();
        account.processPendingLoad();
        ShadowLooper.idleMainLooper();
        Thread.sleep(1);
    }

    /** Village frames until the attack state machine is in state gs. */
    private static void framesUntil(int gs) throws InterruptedException {
        for (int i = 0; i < 3000 && VillageScene.gameState.getState() != gs; i++) {
            frame();
        }
    }

    /** Trains troops in camp 0 as the train tab does (2001) and lets their time pass. */
    private void trainArmy(int count) {
        int fighter = home.fighterData.getFighterTypeId(0);
        for (int i = 0; i < count; i++) {
            commands.sendWithThreeLongs(2001, 0, fighter, Clock.currentTime());
        }
        Clock.setCurrentTime(System.currentTimeMillis() + 3600_000L);
        CampState.getInstance().update();
        Clock.setCurrentTime(System.currentTimeMillis());
        CampState.getInstance().refresh();
    }

    /** The placements (type, x, y) of the troops now on the field, in the order they came. */
    private static List<String> troops(VillageScene village) {
        List<String> placed = new ArrayList<String>();
        for (int i = 0; i < village.getBuildingCount(); i++) {
            BattleUnit unit = village.getBuilding(i);
            if (unit instanceof CombatUnit) {
                placed.add(unit.getTypeId() + "@" + (int) unit.getX() + "," + (int) unit.getY());
            }
        }
        return placed;
    }

    /** Hit points left in the village's troops, or in its buildings. */
    private static int health(VillageScene village, boolean troops) {
        int health = 0;
        for (int i = 0; i < village.getBuildingCount(); i++) {
            if (village.getBuilding(i) instanceof CombatUnit == troops) {
                health += village.getBuilding(i).getHealth();
            }
        }
        return health;
    }

    /** PvP tab "Find a match", then the scout's "Attack": the hero lands, as endAttack deploys it. */
    private void findAndAttack() throws InterruptedException {
        trainArmy(3);
        game.resetTroops();
        framesUntil(2);
        // What the scout's "Attack" button does: it records the attack's start, which a replay
        // waits for, then starts the attack.
        GameContext.attackView.attackState.setMode(1);
        game.endAttack();
    }

    /** Attacks, deploys the trained troop card on the map and plays the battle to its result. */
    private List<String> fightToTheEnd() throws InterruptedException {
        findAndAttack();
        game.battleMap.setCurrentCardIndex(1);
        game.deployTroops(768, 1500, true);
        frame();
        List<String> placed = troops(GameContext.attackView);
        framesUntil(5);
        return placed;
    }

    /** Until the server's answer to the last batch has been handled by the village loop. */
    private static void awaitServer() throws InterruptedException {
        for (int i = 0; i < 500 && !client.requests.isEmpty(); i++) {
            frame();
        }
        for (int i = 0; i < 20; i++) {
            frame();
        }
    }

    @Test
    public void j19_findAMatchLoadsTheOpponentVillageAndScoutsIt() throws Exception {
        trainArmy(3);
        int gold = home.resourceData.getGold();

        game.resetTroops();
        assertEquals(1, VillageScene.gameState.getState());
        assertEquals(17, GameContext.audioPlayer.getState());
        framesUntil(2);

        assertEquals(16, GameContext.audioPlayer.getState());
        // The server's opponent: the village of tutorial4.map named "Outpost".
        assertNotSame(home, GameContext.attackView);
        assertSame(GameContext.attackView, VillageScene.instance);
        assertEquals("Outpost", GameContext.attackView.userInfo.name);
        assertTrue(GameContext.attackView.getBuildingCount() > 0);
        assertEquals(gold - game.getMaxDeploy(), home.resourceData.getGold());
    }

    @Test
    public void j20_aDeployedTroopDamagesBuildingsAndTheDefenceShootsBack() throws Exception {
        findAndAttack();
        VillageScene enemy = GameContext.attackView;
        assertEquals(3, VillageScene.gameState.getState());
        assertEquals(18, GameContext.audioPlayer.getState());
        int health = health(enemy, false);

        game.battleMap.setCurrentCardIndex(1);
        game.deployTroops(768, 1500, true);
        frame();
        // The hero that endAttack landed and the troop of card 1.
        assertEquals(2, troops(enemy).size());
        List<String> placed = troops(enemy);
        int troopHealth = health(enemy, true);
        for (int i = 0; i < 3000 && VillageScene.gameState.getState() == 3
                && (health(enemy, false) == health || health(enemy, true) == troopHealth); i++) {
            frame();
        }

        assertNotEquals(placed, troops(enemy));
        assertTrue(health(enemy, false) < health);
        assertTrue(health(enemy, true) < troopHealth);
    }

    @Test
    public void j21_theResultIsReportedAndItsLootComesHome() throws Exception {
        fightToTheEnd();
        VillageScene enemy = GameContext.attackView;
        assertEquals(14, GameContext.audioPlayer.getState());
        home.resourceData.setGold(0);
        int goldLoot = enemy.getGoldMax();
        assertTrue(goldLoot > 0);

        // The 7002 report goes out from the result screen; the server hands the loot back (31263101).
        awaitServer();

        assertEquals(goldLoot + CommandHandler.offset, home.resourceData.getGold());
    }

    @Test
    public void j22_theServerLogOfTheAttackShowsInTheAttackLog() throws Exception {
        List<String> placed = fightToTheEnd();
        awaitServer();
        // The server's 34059823 reply: the player's attacks, the latest last, each with its replay.
        BattleLogEntity log = BattleLogStore.battleLogs.get(BattleLogStore.battleLogs.size() - 1);
        assertEquals("Outpost", log.defenderName);
        assertFalse(log.replayId.isEmpty());

        // Its replay, from the village: the recorded troops land where they landed.
        GameContext.audioPlayer.score.returnToVillage();
        framesUntil(0);
        game.playReplay(log.replayId);
        framesUntil(3);
        assertEquals(placed, troops(GameContext.attackView));
    }

    @Test
    public void aSearchWithoutTheGoldForItStaysHome() throws Exception {
        trainArmy(3);
        home.resourceData.setGold(game.getMaxDeploy() - 1);

        game.resetTroops();

        assertEquals(0, VillageScene.gameState.getState());
        assertEquals(game.getMaxDeploy() - 1, home.resourceData.getGold());
    }

    @Test
    public void aLootBeyondTheStorageIsLost() throws Exception {
        fightToTheEnd();
        assertEquals(home.resourceData.getGoldCapacity(), home.resourceData.getGold() + game.getMaxDeploy());
        home.resourceData.setGold(home.resourceData.getGoldCapacity());

        awaitServer();

        assertEquals(home.resourceData.getGoldCapacity(), home.resourceData.getGold());
    }
}
