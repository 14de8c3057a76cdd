package com.calvora.android;

import android.app.Activity;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.widget.EditText;

import com.calvora.core.net.GaeClient;
import com.calvora.core.net.HttpRequest;
import com.calvora.core.ui.UISlidingXPanel;
import com.calvora.core.ui.UiManager;
import com.calvora.core.ui.Widget;
import com.calvora.game.coc.GameContext;
import com.calvora.game.coc.VillageScene;
import com.calvora.game.coc.gae.cmd.ResourceEntity;
import com.calvora.game.coc.load.AccountState;
import com.calvora.game.coc.scene.GameStatusScreen;
import com.calvora.game.coc.scene.MainScene;
import com.calvora.stubs.server.GameServer;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;

/**
 * Starts the program as its host would: the stand-in server on loopback, then UwanActivity under
 * Robolectric on a 1536x2730 surface (one pixel per design unit), drawing 60 frames a second while
 * it works. Reads lines from standard input (tap x y, drag x1 y1 x2 y2, pinch half toHalf, type TEXT,
 * back, frames n, restart) and after each prints what the screen holds and the buttons a finger can
 * tap; once the program has finished its Activity, it closes and ends. Not a test: main runs it
 * through Robolectric's runner. The job tests drive the program through the same methods.
 */
@RunWith(RobolectricTestRunner.class)
public class Play {
    public static final int WIDTH = 1536, HEIGHT = 2730;
    public UwanActivity activity;
    public GameServer server;
    /** Requests seen in flight; the frame loop hands each reply over and drops it. */
    private final ArrayList<HttpRequest> requests = new ArrayList<HttpRequest>();
    public String lastReply = "none";

    public static void main(String[] args) {
        // Exit status 0 only when the run succeeded.
        System.exit(new JUnitCore().run(Play.class).wasSuccessful() ? 0 : 1);
    }

    /** The stand-in server, then the Activity and its surface. */
    public static Play start() throws Exception {
        Play play = new Play();
        // Every media source gets an empty info, so the game's players accept any sound under
        // Robolectric.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
        // A path relative to the working directory, so the run must start from the module's
        // folder.
        play.server = GameServer.start(new File("src/main/assets"));
        play.restart();
        return play;
    }

    /**
     * start(), then the first run of a new guest on a device whose settings hold tutorials 2-4 as
     * played, so the new village opens without them: the story's Skip, the guest sign-in (the
     * login screen's Guest where it shows), the village.
     */
    public static Play village() throws Exception {
        tutorialsPlayed();
        Play play = start();
        AccountState root = (AccountState) play.activity.root;
        // State 27 is the story; 30 frames into it, before Skip is tapped.
        play.frames(() -> root.sceneState.getState() == 27 && root.sceneState.getFrame() >= 30);
        play.tap("Skip");
        // The village, once faded in (10 frames): till then its fade hands its alpha to the popups
        // on it, and one closed meanwhile stays (Widget.setAlpha), as for a player that quick.
        BooleanSupplier home = () -> root.sceneState.getState() == 4 && GameContext.audioPlayer.getState() == 0
                && MainScene.gameScene.getAlpha() == 255;
        // Either the village comes straight up, or the login screen does and Guest is tapped.
        if (play.frames(() -> home.getAsBoolean() || root.sceneState.getState() == 5) && !home.getAsBoolean()) {
            play.tap("Guest");
        }
        if (!play.frames(home)) {
            throw new AssertionError("the village did not load");
        }
        return play;
    }

    @Test
    public void play() throws Exception {
        Play play = start();
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        play.print();
        for (String line; (line = in.readLine()) != null;) {
            // Every word after the first must be a number, except for type; anything else throws
            // NumberFormatException.
            String[] word = line.trim().split("\\s+");
            int[] n = new int[word.length];
            for (int i = 1; i < word.length && !word[0].equals("type"); i++) {
                n[i] = Integer.parseInt(word[i]);
            }
            if (word[0].equals("tap") && word.length == 3) {
                play.tap(n[1], n[2]);
            } else if (word[0].equals("drag") && word.length == 5) {
                play.drag(n[1], n[2], n[3], n[4]);
            } else if (word[0].equals("pinch") && word.length == 3) {
                play.pinch(n[1], n[2]);
            } else if (word[0].equals("type")) {
                // substring(4) drops "type"; spaces inside the text are kept.
                play.type(line.trim().substring(4).trim());
            } else if (word[0].equals("restart")) {
                play.leave();
                play.restart();
            } else if (word[0].equals("back")) {
                play.back();
            } else if (word[0].equals("frames") && word.length == 2) {
                play.frames(n[1]);
            } else {
                System.out.println("? tap x y | drag x1 y1 x2 y2 | pinch half toHalf | type TEXT | back | frames n | restart");
                // Skips both the finish check and the print.
                continue;
            }
            // The program finishing its Activity ends the loop.
            if (play.activity.isFinishing()) {
                play.leave();
                System.out.println("the program closed");
                break;
            }
            play.print();
        }
        play.server.stop();
    }

    public void tap(int x, int y) throws Exception {
        touch(MotionEvent.ACTION_DOWN, x, y);
        touch(MotionEvent.ACTION_UP, x, y);
    }

    /** Taps the centre of the button that buttons() lists under this name, once it shows (100 frames at most). */
    public void tap(String name) throws Exception {
        int[] at = button(name);
        for (int i = 0; i < 100 && at == null; i++) {
            frame();
            at = button(name);
        }
        if (at == null) {
            throw new AssertionError("no button " + name + " on the screen: " + buttons());
        }
        tap(at[0], at[1]);
    }

    /** Taps the last listed button of this name: an inner tab bar's, not the main one's. */
    public void tapLast(String name) throws Exception {
        String[] at = null;
        for (String line : buttons()) {
            // The trailing space keeps "2" from matching "20"; a name never listed leaves at null,
            // which throws below.
            at = line.startsWith(name + " ") ? line.split(" ") : at;
        }
        tap(Integer.parseInt(at[1]), Integer.parseInt(at[2]));
    }

    /** One finger from the first point to the second in ten moves. */
    public void drag(int x1, int y1, int x2, int y2) throws Exception {
        touch(MotionEvent.ACTION_DOWN, x1, y1);
        for (int step = 1; step <= 10; step++) {
            // Integer steps: from 0 to 15, the first move lands on 1.
            touch(MotionEvent.ACTION_MOVE, x1 + (x2 - x1) * step / 10, y1 + (y2 - y1) * step / 10);
        }
        touch(MotionEvent.ACTION_UP, x2, y2);
    }

    /** Two fingers on the view, level with the screen's centre and spread apart by twice half. */
    private void fingers(int action, int half) throws Exception {
        MotionEvent.PointerProperties[] ids = new MotionEvent.PointerProperties[2];
        MotionEvent.PointerCoords[] at = new MotionEvent.PointerCoords[2];
        for (int i = 0; i < 2; i++) {
            ids[i] = new MotionEvent.PointerProperties();
            ids[i].id = i;
            at[i] = new MotionEvent.PointerCoords();
            // half 100 puts the fingers at 668 and 868.
            at[i].x = i == 0 ? WIDTH / 2 - half : WIDTH / 2 + half;
            at[i].y = HEIGHT / 2;
            at[i].pressure = 1;
        }
        activity.view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 2, ids, at, 0, 0, 1, 1, 0, 0, 0, 0));
        // Waits for the GL thread and draws a frame, as for a single touch.
        touch(-1, 0, 0);
    }

    /** The first finger down, the second beside it, both moving from half to toHalf, then both up. */
    public void pinch(int half, int toHalf) throws Exception {
        touch(MotionEvent.ACTION_DOWN, WIDTH / 2 - half, HEIGHT / 2);
        // The second finger's index 1 goes in the action's pointer bits.
        fingers(MotionEvent.ACTION_POINTER_DOWN | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT, half);
        for (int step = 1; step <= 10; step++) {
            fingers(MotionEvent.ACTION_MOVE, half + (toHalf - half) * step / 10);
        }
        fingers(MotionEvent.ACTION_POINTER_UP | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT, toHalf);
        touch(MotionEvent.ACTION_UP, WIDTH / 2 - toHalf, HEIGHT / 2);
    }

    /** The keyboard commits text into the shown text field, in place of what it holds. */
    public void type(String text) throws Exception {
        ViewGroup content = activity.findViewById(android.R.id.content);
        // The text field must be the last child of the content view.
        EditText input = (EditText) content.getChildAt(content.getChildCount() - 1);
        InputConnection typing = input.onCreateInputConnection(new EditorInfo());
        // The whole text is selected, so the commit replaces it.
        typing.setSelection(0, input.length());
        typing.commitText(text, 1);
        frames(2);
    }

    /** Back closes a screen that the game started for a result (it answers canceled), else goes to the game. */
    public void back() throws Exception {
        // Taking the started screen here means it is answered only once.
        ShadowActivity.IntentForResult started = Shadows.shadowOf(activity).getNextStartedActivityForResult();
        if (started != null) {
            Shadows.shadowOf(activity).receiveResult(started.intent, Activity.RESULT_CANCELED, null);
        } else {
            activity.onBackPressed();
        }
        touch(-1, 0, 0);
    }

    public void frames(int count) throws Exception {
        for (int i = 0; i < count; i++) {
            frame();
        }
    }

    /** Draws frames until done holds, at most 3000; false if it never did. */
    public boolean frames(BooleanSupplier done) throws Exception {
        // 3000 frames of at least 16 ms each, about 48 seconds.
        for (int i = 0; i < 3000 && !done.getAsBoolean(); i++) {
            frame();
        }
        return done.getAsBoolean();
    }

    /** A touch through the view (action -1: none), then a frame once the GL thread has queued it. */
    public void touch(int action, int x, int y) throws Exception {
        if (action != -1) {
            activity.view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
        }
        CountDownLatch queued = new CountDownLatch(1);
        // queueEvent runs after anything the touch queued on the GL thread, so the frame below
        // sees it; after 10 seconds it goes on regardless.
        activity.view.queueEvent(queued::countDown);
        queued.await(10, TimeUnit.SECONDS);
        frame();
    }

    private void frame() throws Exception {
        // The renderer draws on this thread; the GL argument is not used.
        activity.renderer.onDrawFrame(null);
        // Runs what was posted to the UI thread, such as dialogs and results.
        ShadowLooper.idleMainLooper();
        for (HttpRequest request : GaeClient.getInstance().requests) {
            // Each request is recorded once and kept until its reply is in.
            if (!requests.contains(request)) {
                requests.add(request);
            }
        }
        // Iterates a copy, so finished requests can be removed.
        for (HttpRequest request : new ArrayList<HttpRequest>(requests)) {
            if (!request.isConnecting()) {
                lastReply = field(request, "tag") + " -> " + field(request, "result");
                requests.remove(request);
            }
        }
        // About 60 frames a second, so time-based game logic advances.
        Thread.sleep(16);
    }

    /** HttpRequest keeps its tag and reply to its own package. */
    private static String field(HttpRequest request, String name) throws Exception {
        Field field = HttpRequest.class.getDeclaredField(name);
        field.setAccessible(true);
        // Newlines are escaped so a reply prints on one line, cut at 200 characters.
        String text = String.valueOf(field.get(request)).replace("\n", "\\n");
        return text.length() > 200 ? text.substring(0, 200) + "..." : text;
    }

    /**
     * The buttons a finger can tap now, topmost first, each as "name x y" (its centre): widgets with
     * a click listener, not disabled, whose centre is on the screen and reaches them (no widget above
     * takes that touch first), then the game's touch regions that the touch reaches (no widget but the
     * game's own layer covers their centre) as "region id x y".
     */
    public List<String> buttons() throws Exception {
        List<String> found = new ArrayList<String>();
        Field matrix = UiManager.class.getDeclaredField("matrix");
        matrix.setAccessible(true);
        Widget root = (Widget) matrix.get(UiManager.getInstance());
        collect(root, root, found);
        AccountState game = (AccountState) activity.root;
        // Region ids 1 to 199 are probed, each at its centre.
        for (int id = 1; id < 200; id++) {
            int x = game.getRegionCenterX(id), y = game.getRegionCenterY(id);
            if (x >= 0 && x < WIDTH && y >= 0 && y < HEIGHT && game.hitTestRegion(x, y, id)) {
                Widget over = receiver(root, x, y);
                // GameStatusScreen is the game's own layer, so a region under it still counts.
                if (over == null || over == GameStatusScreen.getInstance()) {
                    found.add("region " + id + " " + x + " " + y);
                }
            }
        }
        return found;
    }

    private static void collect(Widget root, Widget widget, List<String> found) throws Exception {
        // Children are walked from the last, which is drawn on top, so the topmost come first.
        for (int i = widget.children == null ? -1 : widget.children.size() - 1; i >= 0; i--) {
            Widget child = widget.children.get(i);
            if (!child.isHidden() && child.isFocusable()) {
                collect(root, child, found);
            }
        }
        Field listener = Widget.class.getDeclaredField("listener");
        listener.setAccessible(true);
        int x = widget.getX(), y = widget.getY();
        if (listener.get(widget) != null && x >= 0 && x < WIDTH && y >= 0 && y < HEIGHT
                && receiver(root, x, y) == widget) {
            found.add(label(widget) + " " + x + " " + y);
        }
    }

    /** The widget that a touch down at x,y presses, as Widget.handleTouchDown passes it on. */
    private static Widget receiver(Widget widget, int x, int y) {
        for (int i = widget.children == null ? -1 : widget.children.size() - 1; i >= 0; i--) {
            Widget child = widget.children.get(i);
            if (!child.isHidden() && child.isFocusable()
                    && (!(widget instanceof UISlidingXPanel) || widget.disabled || widget.containsPoint(x, y))) {
                Widget found = receiver(child, x, y);
                if (found != null) {
                    return found;
                }
            }
        }
        return !widget.disabled && widget.containsPoint(x, y) ? widget : null;
    }

    /** The widget's own name, without its type and flags. */
    private static String label(Widget widget) {
        String name = widget.getName();
        // Spaces become underscores so a listed line splits into name, x and y: "Button - Play
        // now" gives "Play_now".
        name = name.substring(name.indexOf(" - ") + 3).replace(' ', '_');
        return name.isEmpty() ? widget.getClass().getSimpleName() : name;
    }

    /** The centre of the first listed button of this name, or null. */
    public int[] button(String name) throws Exception {
        for (String line : buttons()) {
            String[] at = line.split(" ");
            // The word count makes the match exact: "region 81" needs a line of four words.
            if (line.startsWith(name + " ") && line.split(" ").length == name.split(" ").length + 2) {
                return new int[] {Integer.parseInt(at[at.length - 2]), Integer.parseInt(at[at.length - 1])};
            }
        }
        return null;
    }

    public void print() throws Exception {
        AccountState root = (AccountState) activity.root;
        ResourceEntity resources = GameContext.attackerView.resourceData;
        System.out.println("flow " + root.sceneState.getState() + ", scene " + GameContext.audioPlayer.getState()
                + ", village " + VillageScene.gameState.getState() + ", name " + GameContext.attackerView.userInfo.name
                + ", gold " + resources.getGold() + ", water " + resources.getElixir() + ", gems " + resources.getGems() + ", last reply: " + lastReply);
        System.out.println("  buttons: " + String.join(" | ", buttons()));
    }

    /** The player leaves the program: its Activity is paused and closed, as the settings are saved. */
    public void leave() {
        activity.onPause();
        activity.onDestroy();
    }

    /** The program starts (again) in this process: the Activity and its surface; the saved settings and the server stay. */
    public void restart() throws Exception {
        // setup runs the Activity through create, start and resume.
        activity = Robolectric.buildActivity(UwanActivity.class).setup().get();
        // The surface callbacks are called directly, since no GL thread drives them here.
        activity.renderer.onSurfaceCreated(null, null);
        activity.renderer.onSurfaceChanged(null, WIDTH, HEIGHT);
    }

    /** Saves the game's settings as a device's where tutorials 2-4 have been played. */
    public static void tutorialsPlayed() {
        // commit stores the values synchronously, before the Activity reads them.
        RuntimeEnvironment.getApplication().getSharedPreferences("settings", 0).edit().putInt("Data", 77)
                .putInt("Tutorial2Completed", 1).putInt("Tutorial3Completed", 1).putInt("Tutorial4Completed", 1).commit();
    }
}
