/*
 * Runs a numbered tutorial as a state machine kept entirely in static fields. update is called
 * once per tick and moves through the timed steps. handleClick blocks touches outside the allowed
 * screen regions and moves the press-driven steps forward. drawScene adds hint graphics for steps
 * 11 and 12. Every transition goes through changeStatus, which logs how long the previous step
 * lasted, resets the tick counter and builds widgets for steps 4, 5 and 16. Once
 * VillageScene.tutorialManagerActive is cleared by finishTutorial, finish or the step-16 press
 * path, getStatus returns -1 and update and handleClick do nothing.
 */
package com.calvora.game.coc.tutorial;

import com.calvora.analytics.EventLogger;
import com.calvora.gl.Clock;
import com.calvora.gl.DrawCommand;
import com.calvora.core.account.AccountManager;
import com.calvora.batch.Image;
import com.calvora.batch.Renderer;
import com.calvora.batch.SpriteUtil;
import com.calvora.core.ui.Button;
import com.calvora.core.ui.ClickListener;
import com.calvora.core.ui.TextWidget;
import com.calvora.core.ui.UIPanel;
import com.calvora.core.ui.UITextField;
import com.calvora.gesture.Device;
import com.calvora.game.coc.GameContext;
import com.calvora.game.coc.GameFlags;
import com.calvora.game.coc.ServerCommandHandler;
import com.calvora.game.coc.TextTable;
import com.calvora.game.coc.VillageScene;
import com.calvora.game.coc.building.GameConstants;
import com.calvora.game.coc.gae.cmd.UserInfoEntity;
import com.calvora.game.coc.scene.BaseScene;
import com.calvora.game.coc.scene.ChatButton;
import com.calvora.game.coc.scene.GameStatusScreen;
import com.calvora.game.coc.scene.HomeMenuButtons;
import com.calvora.game.coc.scene.MainScene;

import java.util.HashMap;

/**
 * 引导剧情的控制类
 */
public class TutorialManager {

    /**
     * Clock time in milliseconds of the last changeStatus call; the next transition subtracts it
     * to get the seconds spent in the step being left.
     */
    private static long statusStartTime;
    /**
     * Counts update calls since the last changeStatus, which resets it to 0. Timed steps wait for
     * an exact count, e.g. step 0 moves to step 1 on the 100th tick.
     */
    public static int ticks;
    /**
     * Set to 1 by both completion paths; finish leaves it unchanged.
     */
    public static int tutorialComplete;
    /**
     * Step that was current when changeStatus(201) was called; update restores it on the next tick
     * while status is 201.
     */
    private static int savedStatus;

    public static short[][] cityTiles;        
    /**
     * Banner graphic drawn by drawBanner; its height also sets how much of the banner is clipped
     * when the bounce is clamped.
     */
    public static short[][] bannerFrames;
    public static short[][] backgroundFrames;
    public static short[][] scrollFrames;
    public static short[][] skipFrames;
    /**
     * Supplies the width and height of the name field and is assigned as its glyphs.
     */
    public static short[][] buttonFrames;
    /**
     * Backs the naming panel, and its anchor points -102, -10 and -12 place the message box, the
     * name field and the two naming buttons.
     */
    public static short[][] sceneFrames;

    /**
     * Texture given to enterNameButton when the naming panel is built.
     */
    public static Image buttonImage;
    public static boolean inputLocked;
    /**
     * Makes sure a name starting with "Guest" is blanked only the first time step 4 starts, so
     * re-entering step 4 keeps what the player typed.
     */
    private static boolean nameChanged;
    /**
     * Current tutorial step. It is only meaningful while VillageScene.tutorialManagerActive is set, and
     * getStatus reports -1 otherwise.
     */
    private static int status;

    /**
     * Shared by steps 5 and 16, each of which sets its own listener: at step 5 it calls
     * onSkipPressed, at step 16 finishTutorial.
     */
    public static Button skipButton;

    /**
     * Naming dialog panel for step 4; it is faded after the name is confirmed.
     */
    private static UIPanel mainScene;
    /**
     * Backdrop added under the name field; a click on it clears the editor's focus.
     */
    private static UIPanel blankScene;

    public static Button enterNameButton;
    public static Button randomizeButton;
    public static TextWidget messageBox;
    public static UITextField nameField;

    private static Button loginButton;
    /**都用于自动生成的角色名字*/
    private static String[][] nameWords;
    /**
     * Renderer singleton used for screen edges, the tall-screen check and drawing.
     */
    private static Renderer screen;

    static {
        // Every widget is created once here and reused, so each entry into a step replaces
        // listeners and positions rather than making new widgets.
        skipButton = new Button("Skip");
        mainScene = new UIPanel("Scene");
        blankScene = new UIPanel("Blank");
        enterNameButton = new Button("Enter Name OK");
        randomizeButton = new Button("Randomize");
        messageBox = new TextWidget("Message");
        nameField = new UITextField("");
        loginButton = new Button("Login");
        // Each row holds a first word, a second word and a suffix. The randomize button picks a
        // separate row for each column, so a name combines three unrelated rows.
        nameWords = new String[][]{{"Brown", "Arrow", "10"}, {"Sepia", "Verity", "11"}, {"Orange", "Season", "12"}, {"Copper", "Bloom", "13"}, {"Beaver", "Lark", "14"}, {"Tan", "Ever", "15"}, {"Peach", "Haven", "16"}, {"Almond", "Heaven", "17"}, {"Gold", "Sailor", "18"}, {"Shadow", "Sunday", "19"}, {"Yellow", "Twain", "20"}, {"Canary", "Flood", "21"}, {"Fern", "Blitzar", "22"}, {"Green", "Friday", "23"}, {"Denim", "Slate", "24"}, {"Blue", "North", "25"}, {"Indigo", "South", "26"}, {"Plum", "West", "27"}, {"Orchid", "East", "28"}, {"Cerise", "One", "29"}, {"Blush", "Two", "30"}, {"Maroon", "Three", "31"}, {"Red", "Four", "32"}, {"Salmon", "Five", "33"}, {"White", "Six", "34"}, {"Silver", "Seven", "35"}, {"Gray", "Eight", "36"}, {"Black", "Nine", "37"}, {"Neon", "Ten", "38"}, {"Alert", "Archer", "39"}, {"Alive", "Breaker", "40"}, {"Amused", "Night", "41"}, {"Angry", "Shadow", "42"}, {"Awful", "Dawn", "43"}, {"Bad", "Snow", "44"}, {"Better", "Crew", "45"}, {"Bloody", "Ash", "46"}, {"Bored", "Alder", "47"}, {"Brainy", "Lake", "48"}, {"Brave", "Brave", "49"}, {"Bright", "Machine", "50"}, {"Busy", "Drought", "51"}, {"Calm", "Pain", "52"}, {"Clean", "Sorrow", "53"}, {"Clear", "Life", "54"}, {"Clever", "Gage", "55"}, {"Cloudy", "Cage", "56"}, {"Clumsy", "Horror", "57"}, {"Crazy", "Honor", "58"}, {"Creepy", "Shield", "59"}, {"Cruel", "Hammer", "60"}, {"Cute", "Laser", "61"}, {"Dark", "Spear", "62"}, {"Dead", "Gun", "63"}, {"Dizzy", "Shotgun", "64"}, {"Drab", "Knife", "65"}, {"Dull", "Sword", "66"}, {"Eager", "Katana", "67"}, {"Easy", "Cannon", "68"}, {"Elated", "Lance", "69"}, {"Evil", "Axe", "70"}, {"Fair", "Gladius", "71"}, {"Famous", "Battle", "72"}, {"Fancy", "Club", "73"}, {"Fierce", "War", "74"}, {"Filthy", "Voulge", "75"}, {"Fine", "Bow", "76"}, {"Frail", "Longbow", "77"}, {"Funny", "Sling", "78"}, {"Gentle", "Mortar", "79"}, {"Gifted", "Siege", "80"}, {"Good", "Tower", "81"}, {"Grumpy", "Fire", "82"}, {"Happy", "Junk", "83"}, {"Homely", "Ship", "84"}, {"Hungry", "Arsenal", "85"}, {"Hurt", "Helmet", "86"}, {"Ill", "Cat", "87"}, {"Itchy", "Dog", "88"}, {"Jolly", "Duck", "89"}, {"Joyous", "Chicken", "90"}, {"Kind", "Space", "91"}, {"Lazy", "Light", "92"}, {"Light", "Tornado", "93"}, {"Lively", "Sugar", "94"}, {"Lonely", "Spray", "95"}, {"Long", "Prince", "96"}, {"Lovely", "King", "97"}, {"Lucky", "Queen", "98"}, {"Misty", "Warrior", "99"}, {"Modern", "Knight", "X"}, {"Muddy", "Ape", "Y"}, {"Mushy", "Baboon", "Z"}, {"Nasty", "Eagle", "XY"}, {"Nice", "Wasp", "XZ"}, {"Nutty", "Buffalo", "XX"}, {"Odd", "Bobcat", "YY"}, {"Open", "Lion", "ZZ"}, {"Plain", "Tiger", "XI"}, {"Poised", "Wolf", "YI"}, {"Poor", "Jaguar", "ZI"}, {"Proud", "Panther", "Z1"}, {"Quaint", "Bear", "Z2"}, {"Real", "Cobra", "Z3"}, {"Rich", "Condor", "Z4"}, {"Scary", "Beaver", "Z5"}, {"Shiny", "Beetle", "Z6"}, {"Shy", "Cougar", "Z7"}, {"Silly", "Frog", "Z8"}, {"Sleepy", "Dingo", "Z9"}, {"Smoggy", "Dragon", "X1"}, {"Sore", "Gorilla", "X2"}, {"Stormy", "Firefly", "X3"}, {"Stupid", "Gecko", "X4"}, {"Super", "Fox", "X5"}, {"Tame", "Emu", "X6"}, {"Tender", "Goat", "X7"}, {"Tense", "Monster", "X8"}, {"Testy", "Hawk", "X9"}, {"Tired", "Hare", "Y1"}, {"Tough", "Crab", "Y2"}, {"Ugly", "Hyena", "Y3"}, {"Upset", "Hornet", "Y4"}, {"Vast", "Jackal", "Y5"}, {"Weary", "Jay", "Y6"}, {"Wicked", "Iguana", "Y7"}, {"Wild", "Impala", "Y8"}, {"Witty", "Koala", "Y9"}, {"Wrong", "Lizard", "X0"}, {"Zany", "Lemur", "Z0"}};
        screen = Renderer.getInstance();
    }

    /**
     * Logs the step being left, then records the new step, resets ticks and builds any widgets it
     * needs. Steps 0, 3, 10 and 15 have no log label, so leaving them logs nothing. For example,
     * leaving step 1 after 2500 ms logs 2.5 seconds with NextStatus "2".
     */
    public static void changeStatus(int inStatus) {
        HashMap<String, String> eventData = new HashMap<String, String>();
        eventData.put("NextStatus", "" + inStatus);
        // Computed before statusStartTime is reset further down; doing it after the reset would
        // always log about zero seconds.
        float statusDuration = ((float) (Clock.currentTimeMillis() - statusStartTime)) / 1000.0f;
        if (status == 1) {
            EventLogger.logTimedEvent("T3a Welcome to the Base", eventData, statusDuration);
        } else if (status == 2) {
            EventLogger.logTimedEvent("T3b Thanks for destroy", eventData, statusDuration);
        } else if (status == 4) {
            EventLogger.logTimedEvent("T3c Enter Name MM", eventData, statusDuration);
        } else if (status == 5) {
            // Leaving step 5 also hides the login button that step 5 may have shown.
            showLogin();
            EventLogger.logTimedEvent("T3d Your addition to our", eventData, statusDuration);
        } else if (status == 6) {
            EventLogger.logTimedEvent("T3e This is HQ", eventData, statusDuration);
        } else if (status == 7) {
            EventLogger.logTimedEvent("T3f The human world", eventData, statusDuration);
        } else if (status == 8) {
            EventLogger.logTimedEvent("T3g Enemies will seek", eventData, statusDuration);
        } else if (status == 9) {
            EventLogger.logTimedEvent("T3h To dend off enemies", eventData, statusDuration);
        } else if (status == 11) {
            EventLogger.logTimedEvent("T3i Press building button MM", eventData, statusDuration);
        } else if (status == 12) {
            EventLogger.logTimedEvent("T3j Select Sniper Turret MM", eventData, statusDuration);
        } else if (status == 13) {
            EventLogger.logTimedEvent("T3k Place on a location MM", eventData, statusDuration);
        } else if (status == 14) {
            EventLogger.logTimedEvent("T3L Speed up by Gems MM", eventData, statusDuration);
        } else if (status == 16) {
            EventLogger.logTimedEvent("T3m You have set up", eventData, statusDuration);
        } else if (status == 17) {
            EventLogger.logTimedEvent("T3n Incoming enemies attack", eventData, statusDuration);
        } else if (status == 18) {
            EventLogger.logTimedEvent("T3o Enemies have located", eventData, statusDuration);
        } else if (status == 201) {
            EventLogger.logTimedEvent("T3z enterForeground", eventData, statusDuration);
        }
        // Entering step 9 or 18 fades the skip button.
        if (inStatus == 9) {
            skipButton.startFade(1, 10);
        } else if (inStatus == 18) {
            skipButton.startFade(1, 10);
        }
        statusStartTime = Clock.currentTimeMillis();
        // savedStatus must be taken before status is overwritten. Otherwise it would hold 201, and
        // update would keep restoring 201 and never leave it.
        if (inStatus == 201) {
            savedStatus = status;
        }
        status = inStatus;
        ticks = 0;
        // Only steps 4, 5 and 16 build widgets; every other step only changes status.
        switch (inStatus) {
            case 4:
                mainScene.setTiles(sceneFrames);
                GameStatusScreen.getInstance().addChild(mainScene);
                messageBox.draw(SpriteUtil.getPointX(sceneFrames, -102), SpriteUtil.getPointY(sceneFrames, -102), 100);
                messageBox.setText(TextTable.getText(379), 100);
                mainScene.addChild(messageBox);
                // The size values 1536 and 2730 are twice the 768 and 1365 passed before them.
                blankScene.setBounds(768, 1365, 200, 0, 1536, 2730);
                blankScene.setListener(new ClickListener() {
                    @Override
                    public void onClick(int x, int y) {
                        TutorialManager.nameField.editor.clearFocus();
                    }
                });
                mainScene.addChild(blankScene);
                nameField.setSpriteBounds(sceneFrames, -10, 100, 0, SpriteUtil.getWidth(buttonFrames), SpriteUtil.getHeight(buttonFrames));
                // The field is initialised only once. Step 4 can be entered again, for example
                // when status 201 restores it, and the later lines only reposition and re-add it.
                if (!nameField.isInitialized()) {
                    nameField.init(SpriteUtil.getPointX(sceneFrames, -10), SpriteUtil.getPointY(sceneFrames, -10), SpriteUtil.getWidth(buttonFrames), SpriteUtil.getHeight(buttonFrames), TextTable.getText(379), false, true);
                }
                nameField.glyphs = buttonFrames;
                mainScene.addChild(nameField);
                nameField.setListener(new ClickListener() {
                    @Override
                    public void onClick(int x, int y) {
                        // Writes the editor's own text back into it before opening the keyboard.
                        TutorialManager.nameField.editor.setText(TutorialManager.nameField.editor.getText());
                        TutorialManager.nameField.editor.showKeyboard();
                    }
                });
                enterNameButton.texture = buttonImage;
                enterNameButton.draw(443, SpriteUtil.getPointY(sceneFrames, -12) - 100, 100);
                enterNameButton.setText(TextTable.getText(374), 100);
                mainScene.addChild(enterNameButton);
                // On confirm the name is sanitised, the editor is hidden and unfocused, command
                // 4006 is sent with the name, and the step moves to 5 before the dialog fades.
                enterNameButton.setListener(new ClickListener() {
                    @Override
                    public void onClick(int x, int y) {
                        String newName = UserInfoEntity.sanitizeName(TutorialManager.nameField.editor.getText());
                        TutorialManager.nameField.editor.hide();
                        TutorialManager.nameField.editor.clearFocus();
                        ServerCommandHandler.getInstance().sendNamed(4006, newName);
                        TutorialManager.changeStatus(5);
                        TutorialManager.mainScene.startFade(1, 10);
                    }
                });
                randomizeButton.texture = BaseScene.buttonImage;
                randomizeButton.draw(1093, SpriteUtil.getPointY(sceneFrames, -12) - 100, 100);
                randomizeButton.setText(TextTable.getText(598), 100);
                mainScene.addChild(randomizeButton);
                randomizeButton.setListener(new ClickListener() {
                    @Override
                    public void onClick(int x, int y) {
                        // Three independent indices, each reduced modulo the row count. For
                        // example, indices 0, 1 and 2 give "Brown Verity 12".
                        int noun1 = Device.getInstance().nextInt() % TutorialManager.nameWords.length;
                        int noun2 = Device.getInstance().nextInt() % TutorialManager.nameWords.length;
                        int adj = Device.getInstance().nextInt() % TutorialManager.nameWords.length;
                        String name = TutorialManager.nameWords[noun1][0] + " " + TutorialManager.nameWords[noun2][1] + " " + TutorialManager.nameWords[adj][2];
                        // Sets both the editor and the field label, so the shown name matches
                        // before the next update re-sanitises it.
                        TutorialManager.nameField.editor.setText(name);
                        TutorialManager.nameField.setText(name);
                    }
                });
                return;
            // Step 5 places the skip button near the top right. It sits 220 units in from the
            // right edge on tall screens and 200 otherwise, at 240 or 100 below the top.
            case 5:
                skipButton.texture = TutorialState.buttonImage;
                Button button = skipButton;
                int x = Renderer.getInstance().getRight() - (screen.isTallScreen() ? 220 : 200);
                int y = Renderer.getInstance().getTop();
                button.drawFrame(x, (screen.isTallScreen() ? 240 : 100) + y, 100, 30);
                skipButton.setText(TextTable.getText(375), 100);
                GameStatusScreen.getInstance().addChild(skipButton);
                skipButton.setListener(new ClickListener() {
                    @Override
                    public void onClick(int x, int y) {
                        TutorialManager.onSkipPressed();
                    }
                });
                // When TutorialState.skipRequested is set, a login button is mirrored on the left
                // edge with the same offsets; otherwise it stays hidden.
                if (TutorialState.skipRequested) {
                    TutorialState.showLogin();
                    loginButton.texture = TutorialState.buttonImage;
                    button = loginButton;
                    x = Renderer.getInstance().getLeft() + (screen.isTallScreen() ? 220 : 200);
                    y = Renderer.getInstance().getTop();
                    button.drawFrame(x, (screen.isTallScreen() ? 240 : 100) + y, 100, 30);
                    loginButton.setText(TextTable.getText(510), 100);
                    GameStatusScreen.getInstance().addChild(loginButton);
                    // Login ends this tutorial directly. It signs in, resets the session, clears
                    // the skip request and the active flag, sets the audio state to 0, sends
                    // command 4004, moves the scene state to 30 and hides the game scene.
                    loginButton.setListener(new ClickListener() {
                        @Override
                        public void onClick(int x, int y) {
                            AccountManager.signIn();
                            GameContext.getInstance().resetSession();
                            TutorialState.skipRequested = false;
                            VillageScene.tutorialManagerActive = false;
                            GameContext.audioPlayer.setState(0);
                            ServerCommandHandler.getInstance().sendSimple(4004);
                            GameContext.gameContext.sceneState.setState(30);
                            MainScene.gameScene.setHidden(true);
                        }
                    });
                    loginButton.setHidden(false);
                    return;
                }
                loginButton.setHidden(true);
                return;
            // Step 16 reuses the step-5 placement, but here a skip finishes the tutorial outright.
            case 16:
                skipButton.texture = TutorialState.buttonImage;
                button = skipButton;
                x = Renderer.getInstance().getRight() - (screen.isTallScreen() ? 220 : 200);
                y = Renderer.getInstance().getTop();
                button.drawFrame(x, (screen.isTallScreen() ? 240 : 100) + y, 100, 30);
                skipButton.setText(TextTable.getText(375), 100);
                GameStatusScreen.getInstance().addChild(skipButton);
                skipButton.setListener(new ClickListener() {
                    @Override
                    public void onClick(int x, int y) {
                        TutorialManager.finishTutorial();
                    }
                });
                // In this mode the button is hidden, and a press on step 16 in handleClick ends
                // the tutorial instead.
                if (GameFlags.modeNone == GameFlags.modeMulti) {
                    skipButton.setHidden(true);
                    return;
                } else {
                    skipButton.setHidden(false);
                    return;
                }
            default:
                return;
        }
    }

    /**
     * The -1 sentinel lets drawScene and other callers treat an inactive tutorial like an unknown
     * step without checking the flag.
     */
    public static int getStatus() {
        if (!VillageScene.tutorialManagerActive) {
            return -1;
        }
        return status;
    }

    /** Returns true when the touch is blocked by the tutorial. */
    public static boolean handleClick(boolean press, int x, int y) {
        if (!VillageScene.tutorialManagerActive) {
            return false;
        }
        switch (status) {
            // Steps 3 and 10 are timed pauses that update ends, so every touch is blocked while
            // they run.
            case 3:
            case 10:
                return true;
            case 11:
                // Only touches inside the region passed to Device.isInside pass. On tall screens
                // the point is shifted by 27 and 132 first, matching the 27-unit banner offset in
                // drawScene.
                if (screen.isTallScreen()) {
                    if (!Device.isInside(x - screen.getLeft() - 27, y - 132, 38, 2173, 284, 2430)) {
                        return true;
                    }
                } else if (!Device.isInside(x - screen.getLeft(), y, 38, 2173, 284, 2430)) {
                    return true;
                }
                break;
            case 12:
                // The small region 11,1769 to 134,1902 is blocked even though it lies inside the
                // larger allowed region 16,1794 to 526,2329.
                if (Device.isInside(x, y, 11, 1769, 134, 1902)) {
                    return true;
                } else if (!Device.isInside(x, y, 16, 1794, 526, 2329)) {
                    return true;
                }
                break;
        }
        // Steps 11 and 12 have no case below, so touches that pass the check above never advance
        // them here.
        if (press) {
            switch (status) {
                case 1:
                    GameConstants.upgradeCompleted = false;
                    changeStatus(2);
                    break;
                case 2:
                    // A shieldTier above 0 skips steps 3 and 4, so the naming panel never appears;
                    // otherwise step 3 pauses 45 ticks and then opens it.
                    if (ServerCommandHandler.getInstance().village.getUserInfo(true).shieldTier > 0) {
                        changeStatus(5);
                        break;
                    } else {
                        changeStatus(3);
                        break;
                    }
                case 5:
                    // Only presses with y above 216 advance; other presses stay on step 5 without
                    // being blocked.
                    if (y > 216) {
                        changeStatus(6);
                        break;
                    }
                    break;
                case 6:
                    changeStatus(7);
                    break;
                case 7:
                    changeStatus(8);
                    break;
                case 8:
                    changeStatus(9);
                    break;
                case 9:
                    // A press on step 9 does the same as the skip button.
                    onSkipPressed();
                    break;
                case 16:
                    // This ends the tutorial without calling finishTutorial, so GameContext.onStop
                    // is not called and the reported status is 7, not 0.
                    if (GameFlags.modeNone == GameFlags.modeMulti) {
                        skipButton.setHidden(true);
                        tutorialComplete = 1;
                        VillageScene.tutorialManagerActive = false;
                        inputLocked = false;
                        VillageScene.tutorialJustEnded = true;
                        TutorialFlow.setStatusAndReport(7);
                        break;
                    } else {
                        changeStatus(17);
                        break;
                    }
                case 17:
                    // Step 17 moves to 18, and a press on 18 completes the tutorial.
                    changeStatus(18);
                    break;
                case 18:
                    finishTutorial();
                    break;
            }
        }
        return false;
    }

    public static void showLogin() {
        loginButton.setHidden(true);
    }

    /**
     * Draws nothing unless the tutorial is active and on step 11 or 12, because getStatus returns
     * -1 otherwise.
     */
    public static void drawScene(DrawCommand[] command) {
        switch (getStatus()) {
            case 11:
                if (screen.isTallScreen()) {
                    // The tall-screen banner uses the same extra 27-unit offset as the step-11
                    // check in handleClick.
                    drawBanner(command, screen.getLeft() + 160 + 27, 2112);
                    return;
                } else {
                    drawBanner(command, screen.getLeft() + 160, 1980);
                    return;
                }
            case 12:
                screen.drawSprite(command, TutorialState.hintFrames, 768.0f, 1150.0f, 0);
                // Step 12 draws a hint panel with text entry 386 at 768,1150 and a banner at
                // 250,1630.
                screen.drawText(768, 1150, TextTable.getText(386), 100.0f, 1300);
                drawBanner(command, 250, 1630);
                return;
            default:
                return;
        }
    }

    /**
     * Bounces the banner by 100 times Device.wave(4) below y+190 and clamps it at y+229. For
     * example, a wave of 0.5 gives an offset of 50, which is 11 past the clamp. With a banner
     * height of 110, bottomCap becomes 99*100/110 = 90, so the lower edge is trimmed instead of
     * moving further. Blend factors 770 and 771 are the OpenGL source-alpha and
     * one-minus-source-alpha constants.
     */
    public static void drawBanner(DrawCommand[] DrawList, int x, int y) {
        int by = (int) (y + 190 + Device.getInstance().wave(4) * 100.0f);
        int by0 = (y + 190) + 39;
        float bottomCap = 100.0f;
        if (by > by0) {
            bottomCap = ((float) (SpriteUtil.getHeight(bannerFrames) - (by - by0))) * 100.0f;
            bottomCap /= (float) SpriteUtil.getHeight(bannerFrames);
            by = by0;
        }
        screen.drawSpriteBlended(DrawList, bannerFrames, x, by, 255, 255, 255, 255, 770, 771, 0, 100.0f, bottomCap, false);
    }

    /**
     * Advances only the timed steps. Each waits for an exact tick count since entry or for an
     * external flag; press-driven steps return at once.
     */
    public static void update() {
        if (VillageScene.tutorialManagerActive) {
            ticks++;
            switch (status) {
                case 0:
                    if (ticks != 100) {
                        return;
                    }
                    // The skip labels are faded only if they are still visible when step 0 ends.
                    if (TutorialState.skipLabel.getAlpha() > 0) {
                        TutorialState.skipLabel.startFade(1, 10);
                    }
                    if (TutorialState.skipClassicLabel.getAlpha() > 0) {
                        TutorialState.skipClassicLabel.startFade(1, 10);
                    }
                    changeStatus(1);
                    return;
                case 3:
                    if (ticks != 45) {
                        return;
                    }
                    changeStatus(4);
                    return;
                case 4:
                    // On tick 5 the editor is filled with the current name and the keyboard opens.
                    // After that, every tick sanitises the editor text, mirrors it into the field
                    // and enables the confirm button only when the result is non-empty.
                    if (ticks == 5) {
                        if (!nameChanged && GameContext.attackerView.userInfo.name.startsWith("Guest")) {
                            nameChanged = true;
                            GameContext.attackerView.userInfo.name = "";
                        }
                        nameField.editor.setText(GameContext.attackerView.userInfo.name);
                        nameField.editor.showKeyboard();
                        return;
                    } else if (ticks > 5) {
                        String text = UserInfoEntity.sanitizeName(nameField.editor.getText());
                        nameField.setText(text);
                        if (text == null || text.length() <= 0) {
                            enterNameButton.disabled = true;
                            enterNameButton.interactive = true;
                            return;
                        }
                        enterNameButton.disabled = false;
                        enterNameButton.interactive = false;
                        return;
                    } else {
                        return;
                    }
                case 10:
                    if (ticks != 60) {
                        return;
                    }
                    changeStatus(11);
                    return;
                case 14:
                    // Step 14 waits for GameConstants.upgradeCompleted, which the press on step 1
                    // cleared. It then moves to 15, which waits 60 ticks before entering 16.
                    if (!GameConstants.upgradeCompleted) {
                        return;
                    }
                    changeStatus(15);
                    return;
                case 15:
                    if (ticks != 60) {
                        return;
                    }
                    changeStatus(16);
                    return;
                case 201:
                    // Restoring through changeStatus logs the enterForeground event and reruns the
                    // widget setup of the restored step.
                    changeStatus(savedStatus);
                    return;
                default:
                    return;
            }
        }
    }

    /** Leaves this tutorial when a later one starts, without reporting it finished. */
    public static void finish() {
        // Hides both buttons at once instead of fading them, and leaves status, tutorialComplete
        // and tutorialJustEnded as they were.
        skipButton.setHidden(true);
        loginButton.setHidden(true);
        VillageScene.tutorialManagerActive = false;
        inputLocked = false;
    }

    private static void finishTutorial() {
        // Reached from the step-16 skip button and from a press on step 18. It clears the active
        // flag before the notifications below.
        skipButton.startFade(1, 10);
        tutorialComplete = 1;
        VillageScene.tutorialManagerActive = false;
        inputLocked = false;
        VillageScene.tutorialJustEnded = true;
        // Marks the tutorial as done, reports status 0 to the flow, notifies the game context and
        // hands over to the village's state 6, which starts tutorial 4.
        TutorialFlow.setStatusAndReport(0);
        GameContext.getInstance().onStop();
        VillageScene.gameState.setState(6);
    }

    private static void onSkipPressed() {
        // A non-zero building at 290000, 0 jumps to step 15, which enters 16 after 60 ticks.
        // Otherwise step 10 blocks input for 60 ticks, then step 11 guides the player to the
        // buildings button shown here. Both buttons fade either way.
        if (GameContext.attackerView.villageData.getBuildingIdAt(290000, 0) != 0) {
            changeStatus(15);
        } else {
            changeStatus(10);
            HomeMenuButtons.buildingsButton.setHidden(false);
        }
        skipButton.startFade(1, 10);
        loginButton.startFade(1, 10);
    }
}
