package com.calvora.game.coc.scene;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.calvora.android.Play;
import com.calvora.android.UwanActivity;
import com.calvora.audio.MusicPlayer;
import com.calvora.batch.EffectRenderer;
import com.calvora.core.ui.Widget;
import com.calvora.game.coc.GameContext;
import com.calvora.game.coc.TextTable;
import com.calvora.game.coc.VillageScene;
import com.calvora.game.coc.load.AccountState;
import com.calvora.gesture.Device;
import com.calvora.gl.Clock;
import com.calvora.stubs.server.GameServer;

import java.io.File;

import org.junit.Before;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.junit.runners.MethodSorters;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * The village's screens as a player reaches them: the game boots once (guest sign-in against the
 * server stand-in), then each test taps the scene's own buttons through AccountState's touch entry
 * points, which hand them to the tutorials and UiManager as the Activity does.
 */
@RunWith(RobolectricTestRunner.class)
@FixMethodOrder(MethodSorters.NAME_ASCENDING) // the reload after the idle prompt comes last
public class ScreenJobsTest {
    private static GameServer server;
    private static AccountState game;
    private SceneManager scenes;

    @Before
    public void toVillage() throws Exception {
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        if (game == null) {
            server = GameServer.start(new File("src/main/assets"));
            Play.tutorialsPlayed();
            Robolectric.buildActivity(UwanActivity.class).setup();
            // What the Activity's renderer does once the surface has its size.
            EffectRenderer.getInstance().setSize(1080, 2340);
            EffectRenderer.getInstance().init();
            game = new AccountState(1080, 2340);
            for (int i = 0; i < 3000 && game.sceneState.getState() != 4; i++) {
                if (game.sceneState.getState() == 5) {
                    game.sceneState.changeState(16);
                }
                frames(1);
            }
        }
        scenes = GameContext.audioPlayer;
        if (scenes.getState() != 0) {
            scenes.setState(0);
        }
        frames(20);
        assertEquals(4, game.sceneState.getState());
        assertEquals(0, VillageScene.gameState.getState());
    }

    private static void frames(int n) throws InterruptedException {
        for (int i = 0; i < n; i++) {
            game.update();
            game.render();
            ShadowLooper.idleMainLooper();
            Thread.sleep(1);
        }
    }

    private static void tap(int x, int y) throws InterruptedException {
        game.onTouchDown(0, 1, 0, x, y, 0);
        frames(1);
        game.onTouchUp(0, 1, 0, x, y, 0);
        frames(1);
    }

    private static void tap(Widget w) throws InterruptedException {
        tap(w.getX(), w.getY());
    }

    /** The shown widget of that name under the game scene or the main tabs. */
    private static Widget find(String name) {
        Widget w = find(MainScene.gameScene, name);
        return w != null ? w : find(MainScene.tabPanel, name);
    }

    private static Widget find(Widget root, String name) {
        if (root.isHidden()) {
            return null;
        }
        if (root.getName().matches(".* - " + java.util.regex.Pattern.quote(name) + "(\\(.*\\))?")) {
            return root;
        }
        // getName is "type - name", with the reasons it can't be used in brackets
        if (root.getName().matches(".* - " + java.util.regex.Pattern.quote(name) + "(\\(.*\\))?")) {
            return root;
        }
        // The last match is the one on top: scenes left before fade out below the new ones.
        Widget found = null;
        if (root.children != null) {
            for (Widget child : root.children) {
                Widget w = find(child, name);
                if (w != null) {
                    found = w;
                }
            }
        }
        return found;
    }

    /** The first widget (shown or not) under root whose getName starts so. */
    private static Widget findType(Widget root, String type) {
        if (root.getName().startsWith(type)) {
            return root;
        }
        for (int i = 0; root.children != null && i < root.children.size(); i++) {
            Widget w = findType(root.children.get(i), type);
            if (w != null) {
                return w;
            }
        }
        return null;
    }

    private static void tapNamed(String name) throws InterruptedException {
        Widget w = find(name);
        assertNotNull(name, w);
        tap(w);
    }

    @Test
    public void j25_aGemPackIsNotPaidSoNothingIsCredited() throws Exception {
        int gems = GameContext.attackerView.resourceData.getGems();
        tap(MainScene.tabPanel.getTabButton(4));
        frames(20);
        tapNamed(TextTable.getText(164));
        frames(10);
        assertEquals(0, scenes.getState());
        assertEquals(gems, GameContext.attackerView.resourceData.getGems());
    }

    @Test
    public void j26_withNoAdReadyTheVideoButtonStaysHidden() throws Exception {
        tap(MainScene.tabPanel.getTabButton(0));
        frames(20);
        Widget video = findType(MainScene.getTab(0), "RewardedVideoUIButton - ");
        assertTrue(video.isHidden());
        tap(video);
        assertEquals(0, scenes.getState());
    }

    @Test
    public void j27_aChosenLanguageIsSentAndSaved() throws Exception {
        scenes.setState(21);
        frames(2);
        tapNamed("Language");
        assertEquals(22, scenes.getState());
        frames(12);
        tapNamed(Device.getInstance().getLanguageName(1));
        for (int i = 0; i < 500 && game.sceneState.getState() != 4; i++) {
            frames(1);
        }
        assertEquals(4, game.sceneState.getState());
        assertEquals(1, Device.getInstance().getLanguage());
        game.onEnterBackground();
        assertEquals(1, Clock.getInstance().readInt("Language"));
    }

    @Test
    public void j27_settingsSavedOnBackgroundAreReadAtTheNextStart() throws Exception {
        MusicPlayer.volume = 0;
        game.onEnterBackground();
        MusicPlayer.volume = 70;
        // The next start of the app: a fresh AccountState loads the settings on its first frame.
        com.calvora.game.coc.ui.BattleCardBar bar = GameContext.getInstance().battleMap;
        new AccountState(1080, 2340).update();
        assertEquals(0, MusicPlayer.volume);
        GameContext.getInstance().setCanvas(game);
        GameContext.getInstance().battleMap = bar;
        Clock.getInstance().attach(game);
    }

    @Test
    public void j28_backOnTheVillageAsksBeforeExit() throws Exception {
        game.onBackPressed();
        assertEquals(36, scenes.getState());
        // the dialog fades in before it takes taps
        frames(15);
        tapNamed("Cancel");
        assertEquals(0, scenes.getState());
    }

    @Test
    public void j30_idleForTwoMinutesAsksWhetherAnyoneIsThere() throws Exception {
        GameContext.lastIdleNudge = Clock.now() - 121;
        for (int i = 0; i < 61 && game.sceneState.getState() == 4; i++) {
            frames(1);
        }
        assertEquals(24, game.sceneState.getState());
        // what its Reload button does: a fresh load_game_data
        game.sceneState.changeState(23);
        for (int i = 0; i < 500 && game.sceneState.getState() != 4; i++) {
            frames(1);
        }
        assertEquals(4, game.sceneState.getState());
    }
}
