package com.calvora.game.coc;

import static org.junit.Assert.assertEquals;

import com.calvora.android.Play;
import com.calvora.android.UwanActivity;
import com.calvora.batch.EffectRenderer;
import com.calvora.batch.Renderer;
import com.calvora.core.net.GaeClient;
import com.calvora.game.coc.load.AccountState;
import com.calvora.gesture.ResourceLoader;
import com.calvora.gl.Clock;
import com.calvora.stubs.server.GameServer;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;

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
    /**
     * Static, so the boot and the server are shared by every test in the class.
     */
    private static GameServer server;
    private static AccountState account;
    private GameContext game;
    private VillageScene home;
    private static final GaeClient client = GaeClient.getInstance();
    private final ServerCommandHandler commands = ServerCommandHandler.getInstance();

    @Before
    public void setUp() throws Exception {
        // Only the first test boots; later ones reuse the signed-in account.
        if (account == null) {
            // Every sound gets media info of 1000 ms with no preparation delay, so Robolectric's
            // player can prepare any source.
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
        // Checked on every test, not only the one that booted.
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
        // Every test starts with both state machines at 0.
        assertEquals(0, VillageScene.gameState.getState());
        assertEquals(0, GameContext.audioPlayer.getState());
    }

    /** Back to the village as a player gets there: attack, let the battle end, "Home". */
    @After
    public void goHome() throws InterruptedException {
        // The checks run in the attack's order, so one pass can take each step from state 2
        // onward.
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
        // The next test starts only once the battle's requests have been answered.
        awaitServer();
    }

    private static void frame() throws InterruptedException {
        account.update();
        account.processPendingLoad();
        // Runs work posted to the Android main looper during the frame.
        ShadowLooper.idleMainLooper();
        // Gives other threads a moment between frames.
        Thread.sleep(1);
    }

    /** Village frames until the attack state machine is in state gs. */
    private static void framesUntil(int gs) throws InterruptedException {
        // Gives up after 3000 frames; callers check the state themselves.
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
        // An hour ahead lets the training finish, then the clock returns to now for the camp
        // refresh.
        Clock.setCurrentTime(System.currentTimeMillis() + 3600_000L);
        CampState.getInstance().update();
        Clock.setCurrentTime(System.currentTimeMillis());
        CampState.getInstance().refresh();
    }

    /** PvP tab "Find a match", then the scout's "Attack": the hero lands, as endAttack deploys it. */
    private void findAndAttack() throws InterruptedException {
        trainArmy(3);
        // This starts the search, which takes the attack to state 2.
        game.resetTroops();
        framesUntil(2);
        // What the scout's "Attack" button does: it records the attack's start, which a replay
        // waits for, then starts the attack.
        GameContext.attackView.attackState.setMode(1);
        game.endAttack();
    }

    /** Attacks, deploys the trained troop card on the map and plays the battle to its result. */
    private void fightToTheEnd() throws InterruptedException {
        findAndAttack();
        game.battleMap.setCurrentCardIndex(1);
        // Card 1 is the trained troop; it is dropped on the map at (768, 1500).
        game.deployTroops(768, 1500, true);
        framesUntil(5);
    }

    /** Until the server's answer to the last batch has been handled by the village loop. */
    private static void awaitServer() throws InterruptedException {
        // Frames run while requests are pending, then 20 more so the village loop handles the
        // answer.
        for (int i = 0; i < 500 && !client.requests.isEmpty(); i++) {
            frame();
        }
        for (int i = 0; i < 20; i++) {
            frame();
        }
    }

    @Test
    public void aSearchWithoutTheGoldForItStaysHome() throws Exception {
        trainArmy(3);
        // One gold short of the search cost, so the search must neither start nor charge.
        home.resourceData.setGold(game.getMaxDeploy() - 1);

        game.resetTroops();

        assertEquals(0, VillageScene.gameState.getState());
        assertEquals(game.getMaxDeploy() - 1, home.resourceData.getGold());
    }

    @Test
    public void aLootBeyondTheStorageIsLost() throws Exception {
        fightToTheEnd();
        // Only the search cost has left storage so far; the loot has not arrived yet.
        assertEquals(home.resourceData.getGoldCapacity(), home.resourceData.getGold() + game.getMaxDeploy());
        // Storage is filled before the loot arrives, so any loot beyond it is lost.
        home.resourceData.setGold(home.resourceData.getGoldCapacity());

        awaitServer();

        assertEquals(home.resourceData.getGoldCapacity(), home.resourceData.getGold());
    }
}
