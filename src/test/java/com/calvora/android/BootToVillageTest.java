package com.calvora.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.MotionEvent;

import com.calvora.core.ui.Widget;
import com.calvora.game.coc.GameContext;
import com.calvora.game.coc.VillageScene;
import com.calvora.game.coc.load.AccountState;
import com.calvora.stubs.server.GameServer;

import java.io.File;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;

@RunWith(RobolectricTestRunner.class)
public class BootToVillageTest {
    private UwanActivity activity;

    @Test
    public void bootsFromTheActivityToTheVillageTheServerHolds() throws Exception {
        // The host's part: Robolectric's MediaPlayer plays whatever it is given.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
        GameServer server = GameServer.start(new File("src/main/assets"));
        activity = Robolectric.buildActivity(UwanActivity.class).setup().get();
        activity.renderer.onSurfaceCreated(null, null);
        activity.renderer.onSurfaceChanged(null, 1080, 2400);
        AccountState root = (AccountState) activity.root;

        // A first run shows the story with a Skip button, then logs in as a guest by itself.
        frames(() -> root.sceneState.getState() == 27 && root.sceneState.getFrame() == 30);
        Widget skip = AccountState.scene.children.get(AccountState.scene.children.size() - 1);
        assertEquals("UIButton - Skip", skip.getName());
        int x = (int) (root.offsetX + skip.getX() * root.menuScale);
        int y = (int) (root.offsetY + skip.getY() * root.menuScale);
        touch(MotionEvent.ACTION_DOWN, x, y);
        touch(MotionEvent.ACTION_UP, x, y);
        assertEquals(3, root.sceneState.getState());

        frames(() -> root.sceneState.getState() == 4);
        assertEquals(0, GameContext.audioPlayer.getState());
        assertEquals(0, VillageScene.gameState.getState());
        // The server names a new guest after its account number; the opponent is the first.
        assertEquals("Guest2", GameContext.attackerView.userInfo.name);
        assertEquals(6, GameContext.attackerView.villageData.buildings.size());
        server.stop();
    }

    /** Draws frames, as a display would about every 10 ms, until done holds; at most 2000. */
    private void frames(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 2000 && !done.getAsBoolean(); i++) {
            activity.renderer.onDrawFrame(null);
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
        assertTrue(done.getAsBoolean());
    }

    /** A touch through the view, then the frame that takes it once the GL thread has queued it. */
    private void touch(int action, int x, int y) throws InterruptedException {
        activity.view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
        CountDownLatch queued = new CountDownLatch(1);
        activity.view.queueEvent(queued::countDown);
        assertTrue(queued.await(10, TimeUnit.SECONDS));
        activity.renderer.onDrawFrame(null);
    }
}
