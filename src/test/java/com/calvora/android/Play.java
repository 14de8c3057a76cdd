package com.calvora.android;

import android.view.MotionEvent;

import com.calvora.core.net.GaeClient;
import com.calvora.core.net.HttpRequest;
import com.calvora.game.coc.GameContext;
import com.calvora.game.coc.VillageScene;
import com.calvora.game.coc.gae.cmd.ResourceEntity;
import com.calvora.game.coc.load.AccountState;
import com.calvora.stubs.server.GameServer;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * Starts the program as its host would: the stand-in server on loopback, then UwanActivity under
 * Robolectric on a 1536x2730 surface (one pixel per design unit), drawing 60 frames a second while
 * it works. Reads lines from standard input (tap x y, drag x1 y1 x2 y2, back, frames n) and after
 * each prints what the screen holds. Not a test: main runs it through Robolectric's runner.
 */
@RunWith(RobolectricTestRunner.class)
public class Play {
    private UwanActivity activity;
    /** Requests seen in flight; the frame loop hands each reply over and drops it. */
    private final ArrayList<HttpRequest> requests = new ArrayList<HttpRequest>();
    private String lastReply = "none";

    public static void main(String[] args) {
        System.exit(new JUnitCore().run(Play.class).wasSuccessful() ? 0 : 1);
    }

    @Test
    public void play() throws Exception {
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
        GameServer server = GameServer.start(new File("src/main/assets"));
        activity = Robolectric.buildActivity(UwanActivity.class).setup().get();
        activity.renderer.onSurfaceCreated(null, null);
        activity.renderer.onSurfaceChanged(null, 1536, 2730);
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        print();
        for (String line; (line = in.readLine()) != null;) {
            String[] word = line.trim().split("\\s+");
            int[] n = new int[word.length];
            for (int i = 1; i < word.length; i++) {
                n[i] = Integer.parseInt(word[i]);
            }
            if (word[0].equals("tap") && word.length == 3) {
                touch(MotionEvent.ACTION_DOWN, n[1], n[2]);
                touch(MotionEvent.ACTION_UP, n[1], n[2]);
            } else if (word[0].equals("drag") && word.length == 5) {
                touch(MotionEvent.ACTION_DOWN, n[1], n[2]);
                for (int step = 1; step <= 10; step++) {
                    touch(MotionEvent.ACTION_MOVE, n[1] + (n[3] - n[1]) * step / 10, n[2] + (n[4] - n[2]) * step / 10);
                }
                touch(MotionEvent.ACTION_UP, n[3], n[4]);
            } else if (word[0].equals("back")) {
                activity.onBackPressed();
                touch(-1, 0, 0);
            } else if (word[0].equals("frames") && word.length == 2) {
                for (int i = 0; i < n[1]; i++) {
                    frame();
                }
            } else {
                System.out.println("? tap x y | drag x1 y1 x2 y2 | back | frames n");
                continue;
            }
            print();
        }
        server.stop();
    }

    /** A touch through the view (action -1: none), then a frame once the GL thread has queued it. */
    private void touch(int action, int x, int y) throws Exception {
        if (action != -1) {
            activity.view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
        }
        CountDownLatch queued = new CountDownLatch(1);
        activity.view.queueEvent(queued::countDown);
        queued.await(10, TimeUnit.SECONDS);
        frame();
    }

    private void frame() throws Exception {
        activity.renderer.onDrawFrame(null);
        ShadowLooper.idleMainLooper();
        for (HttpRequest request : GaeClient.getInstance().requests) {
            if (!requests.contains(request)) {
                requests.add(request);
            }
        }
        for (HttpRequest request : new ArrayList<HttpRequest>(requests)) {
            if (!request.isConnecting()) {
                lastReply = field(request, "tag") + " -> " + field(request, "result");
                requests.remove(request);
            }
        }
        Thread.sleep(16);
    }

    /** HttpRequest keeps its tag and reply to its own package. */
    private static String field(HttpRequest request, String name) throws Exception {
        Field field = HttpRequest.class.getDeclaredField(name);
        field.setAccessible(true);
        String text = String.valueOf(field.get(request)).replace("\n", "\\n");
        return text.length() > 200 ? text.substring(0, 200) + "..." : text;
    }

    private void print() {
        AccountState root = (AccountState) activity.root;
        ResourceEntity resources = GameContext.attackerView.resourceData;
        System.out.println("flow " + root.sceneState.getState() + ", scene " + GameContext.audioPlayer.getState()
                + ", village " + VillageScene.gameState.getState() + ", gold " + resources.getGold() + ", water "
                + resources.getElixir() + ", gems " + resources.getGems() + ", last reply: " + lastReply);
    }
}
