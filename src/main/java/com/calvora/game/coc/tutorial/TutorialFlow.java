/*
 * Runs a scripted tutorial as a static state machine keyed by an integer status.
 * setStatusAndReport is the one place the status changes: it logs an analytics event for the step
 * being left, restarts the step timer and tick counter, and sets up the skip button on step 3.
 * update advances timed steps once per tick, handleTouch filters touches to an allowed area and
 * advances click-driven steps, and draw renders the hint for the current step. update,
 * handleTouch, isHintActive and draw (through getStatus) do nothing while
 * VillageScene.tutorialFlowActive is false.
 */
package com.calvora.game.coc.tutorial;

import com.calvora.gl.Clock;
import com.calvora.gl.DrawCommand;
import com.calvora.analytics.EventLogger;
import com.calvora.batch.Image;
import com.calvora.batch.Renderer;
import com.calvora.core.ui.Button;
import com.calvora.core.ui.ClickListener;
import com.calvora.game.coc.GameContext;
import com.calvora.game.coc.TextTable;
import com.calvora.game.coc.VillageScene;
import com.calvora.game.coc.scene.GameStatusScreen;
import com.calvora.game.coc.scene.HomeMenuButtons;
import com.calvora.gesture.Device;

import java.util.HashMap;

public class TutorialFlow
{
    /**
     * Current step number, assigned only in setStatusAndReport.
     */
    private static int status;

    public static int tutorialDone; //set to 1 when the tutorial is finished
    /**
     * Clock time in milliseconds when the current step began, used to time the step being left.
     */
    private static long statusStartTime;
    /**
     * Step that was current when step 201 was entered; update switches back to it on the next
     * tick.
     */
    private static int savedStatus;
    /**
     * Ticks spent in the current step: reset to 0 on every transition and incremented at the end
     * of each active update. The timed steps compare against it.
     */
    public static int tickCount;
    public static byte[] pendingData;

    private static Renderer screenInfo = Renderer.getInstance();
    public static Image[] panels = new Image[2];

    /**
     * Added to the status screen each time step 3 begins; its click handler jumps straight to the
     * training step.
     */
    public static Button skipButton = new Button("Skip");

    /**
     * Transition to the given status and log the tracking event.
     */
    public static void setStatusAndReport(int step) {
        HashMap params = new HashMap();
        params.put("NextStatus", "" + step);
        // Seconds spent in the step being left; for example, 4500 ms elapsed gives 4.5.
        float duration = (Clock.currentTimeMillis() - statusStartTime) / 1000f;

        // These checks use the old status, so each event names the step being finished, and
        // NextStatus records where it goes. Statuses not listed, such as 12, 14 or 15, change
        // without logging.
        if (status == 3) {
            EventLogger.logEventWithParamsValue("T4a Well done", params, duration);
        }
        else if (status == 4) {
            EventLogger.logEventWithParamsValue("T4b Time to fight back", params, duration);
        }
        else if (status == 5) {
            EventLogger.logEventWithParamsValue("T4c You need troops", params, duration);
        }
        else if (status == 6) {
            EventLogger.logEventWithParamsValue("T4d This is shooter", params, duration);
        }
        else if (status == 7) {
            EventLogger.logEventWithParamsValue("T4e Shooter speaks", params, duration);
        }
        else if (status == 8) {
            EventLogger.logEventWithParamsValue("T4f Lets train some troops", params, duration);
        }
        else if (status == 9) {
            EventLogger.logEventWithParamsValue("T4g Select training button MM", params, duration);
        }
        else if (status == 10) {
            EventLogger.logEventWithParamsValue("T4h Select the sniper MM", params, duration);
        }
        else if (status == 11) {
            EventLogger.logEventWithParamsValue("T4i Use gems to speed up training MM", params, duration);
        }
        else if (status == 13) {
            EventLogger.logEventWithParamsValue("T4j Select attack button MM", params, duration);
        }
        else if (status == 16) {
            EventLogger.logEventWithParamsValue("T4k Find a Match MM", params, duration);
        }
        else if (status == 18) {
            EventLogger.logEventWithParamsValue("T4L Attack MM", params, duration);
        }
        else if (status == 20) {
            EventLogger.logEventWithParamsValue("T4m Click Card to drop troops MM", params, duration);
        }
        else if (status == 22) {
            EventLogger.logEventWithParamsValue("T4n Nice battle", params, duration);
        }
        else if (status == 201) {
            EventLogger.logEventWithParamsValue("T4z enterForeground", params, duration);
        }

        // Entering step 8 starts the same skip-button fade that advanceToTraining starts.
        if (step == 8) {
            skipButton.startFade(1, 10);
        }

        //update status
        statusStartTime = Clock.currentTimeMillis();
        // Must run before status is overwritten below, or the step to return to after 201 would be
        // lost.
        if (step == 201) {
            savedStatus = status;
        }
        status = step;
        // Resetting here makes the timed steps in update always count from the moment of entry.
        tickCount = 0;
        switch (status) {
            case 3:
                //show a skip button
                skipButton.texture = TutorialState.skipTexture;
                // Placed a fixed distance in from the right edge and down from the top of the
                // view, further on tall screens (220 and 240 instead of 200 and 100), with a 100
                // by 30 frame.
                skipButton.drawFrame(Renderer.getInstance().getViewRight() - (screenInfo.isTallScreen() ? 220 : 200), (screenInfo.isTallScreen() ? 240 : 100) + Renderer.getInstance().getViewTop(), 100, 30);
                skipButton.setText(TextTable.getText(375), 100);
                GameStatusScreen.getInstance().addWidget(skipButton);
                skipButton.setClickListener(new ClickListener() {
                    @Override
                    public void onClick(int mouseX, int mouseY) {
                        advanceToTraining();
                    }
                });
                break;
            default:
                break;
        }
    }

    /**
     * Returns -1 whenever VillageScene.tutorialFlowActive is false, so callers switching on the result fall
     * through to their defaults once the tutorial is over.
     */
    public static int getStatus() {
        if (!VillageScene.tutorialFlowActive) {
            return -1;
        }
        else {
            return status;
        }
    }

    /**
     * Check if the touch is in the correct area for current tutorial status.
     * @param isClicked : if the touch is a click
     * @param x : finger position
     * @param y : finger position
     * @return true if the touch should be blocked
     */
    public static boolean handleTouch(boolean isClicked, int x, int y) {
        // Returns true to swallow the touch. Out-of-area touches return early, so such a click
        // never advances the step; the click-driven transitions further down may also block.
        boolean blockTouch = false;
        if (VillageScene.tutorialFlowActive) {
            int offset = 0;
            // Each guarded step lets touches through only inside one rectangle. Steps 14, 17 and
            // 19 block every touch, and 14 and 19 then advance on the timer in update.
            switch (status) {
                case 9:
                    if (screenInfo.isTallScreen()) {
                        // Tall screens shift the rectangle down 131 (2615 against 2484), the same
                        // shift draw applies to the step 9 banner (2419 against 2288).
                        if (!Device.isInRect(x, y, 295, 2615, 551, 2834)) {
                            return true;
                        }
                    }
                    else {
                        if (!Device.isInRect(x, y, 295, 2484, 551, 2703)) {
                            return true;
                        }
                    }
                    break;
                case 10:
                    // A touch inside this smaller rectangle is blocked, even though it also lies
                    // inside the allowed one checked next.
                    if (Device.isInRect(x, y, 14, 1328, 139, 1470)) {
                        return true;
                    }
                    if (!Device.isInRect(x, y, 31, 1362, 304, 1692)) {
                        return true;
                    }
                    break;
                case 11:
                    if (!Device.isInRect(x, y, 1046, 1111, 1453, 1254)) {
                        return true;
                    }
                    break;
                case 13:
                    if (screenInfo.isTallScreen()) {
                        if (!Device.isInRect(x, y, 580, 2623, 950, 2831)) {
                            return true;
                        }
                    }
                    else {
                        if (!Device.isInRect(x, y, 580, 2492, 950, 2700)) {
                            return true;
                        }
                    }

                    break;
                case 14:
                case 17:
                case 19:
                    return true;
                case 16:
                    if (!Device.isInRect(x, y, 508, 1865, 1043, 2056)) {
                        return true;
                    }
                    break;
                case 18:
                    if (screenInfo.isTallScreen()) {
                        // Uses the same 220 shift and screen-width-based x as draw's banner for
                        // step 18, whose x of width*7/10+210 lies inside this rectangle's span of
                        // +63 to +336. Changing one without the other moves the target away from
                        // the hint.
                        offset = 220;
                    }
                    if (!Device.isInRect(x, y, (screenInfo.getScreenWidth(true)*7 / 10)+63, 1892+offset, (screenInfo.getScreenWidth(true)*7 / 10)+336, 2146+offset)) {
                        return true;
                    }
                    break;
                case 20:
                    // Allowed only when the touch is low (y at least 2391) and at most 426 right
                    // of the view's left edge; the empty branch lets such touches fall through.
                    if (y >= 2391 && x - screenInfo.getViewLeft() <= 426) {}
                    else {
                        return true;
                    }
                    break;
                default:
                    break;
            }
            // advance the tutorial only on a click
            if (isClicked) {
                // Steps 3 to 6 advance without blocking, so the same click also reaches the game.
                // Steps 7, 12, 15, 22 and 23 advance and consume the click.
                switch (status) {
                    case 3:
                        setStatusAndReport(4);
                        break;
                    case 4:
                        setStatusAndReport(5);
                        break;
                    case 5:
                        setStatusAndReport(6);
                        break;
                    case 6:
                        setStatusAndReport(7);
                        break;
                    case 7:
                        setStatusAndReport(8);
                        blockTouch = true;
                        break;
                    case 8:
                        // Clicking through step 8 behaves like pressing the skip button.
                        advanceToTraining();
                        break;
                    case 12:
                        setStatusAndReport(13);
                        blockTouch = true;
                        break;
                    case 15:
                        setStatusAndReport(16);
                        blockTouch = true;
                        break;
                    case 22:
                        setStatusAndReport(23);
                        blockTouch = true;
                        break;
                    case 23:
                        // Ending here clears VillageScene.tutorialFlowActive, and that turns off every other
                        // method in this class.
                        tutorialDone = 1;
                        VillageScene.tutorialFlowActive = false;
                        // Unlike the timed ending in update, this ending also calls
                        // addNewBuilding.init() and refreshes and shows the buildings widget.
                        GameContext.audioPlayer.addNewBuilding.init();
                        HomeMenuButtons.buildingsWidget.refresh();
                        HomeMenuButtons.buildingsWidget.setHidden(false);
                        blockTouch = true;
                        break;
                }
            }
        }
        return blockTouch;
    }

    public static boolean isHintActive() {
        boolean hintOn = false;
        if (VillageScene.tutorialFlowActive) {
            // Hints are on for steps 3 to 8 and for step 20.
            if (status >= 3 && status < 9) {
                hintOn = true;
            }
            else if (status == 20) {
                hintOn = true;
            }
        }
        return hintOn;
    }

    /**
     * 根据教程的进度进行文字信息的渲染。<br>
     */
    public static void draw(DrawCommand[] tile) {

        short[][] frame;
        // Device type 13 uses skipFrames for the sprite in steps 12, 15, 22 and 23; all other
        // devices use scrollFrames.
        if (Device.getInstance().getDeviceType() == 13) {
            frame = TutorialManager.skipFrames;
        }
        else {
            frame =  TutorialManager.scrollFrames;
        }

        // Reading through getStatus means nothing is drawn once the tutorial is inactive, since -1
        // matches no case. For every step that calls drawBanner, the banner's x lies inside the x
        // range handleTouch allows for that step; for example, step 13 draws at 768, within 580 to
        // 950.
        switch (getStatus()) {
            case 9:
                if (screenInfo.isTallScreen()) {
                    TutorialManager.drawBanner(tile, 427, 2419);
                }
                else {
                    TutorialManager.drawBanner(tile, 427, 2288);
                }
                break;
            case 10:
                screenInfo.drawFrame(tile, TutorialState.bannerTiles, 768.0F, 850.0F, 0);
                screenInfo.drawText(768, 850, TextTable.getText(399), 100.0F, 1300);
                TutorialManager.drawBanner(tile, 170, 1200);
                break;
            case 11:
                screenInfo.drawFrame(tile, TutorialState.bannerTiles, 768.0F, 1600.0F, 0);
                screenInfo.drawText(768, 1600, TextTable.getText(400), 100.0F, 1300);
                TutorialManager.drawBanner(tile, 1243, 920);
                break;
            case 12:
                // Steps 12, 15, 22 and 23 share one layout: the chosen sprite set, the city sprite
                // and a line of text at y 2350. Only the text id differs.
                screenInfo.drawSprite(tile, frame, 420.0F, 1618.0F);
                screenInfo.drawSprite(tile, TutorialManager.cityTiles, 768.0F, 1365.0F);
                screenInfo.drawText(768, 2350, TextTable.getText(401), 100.0F, 1300);
                break;
            case 13:
                screenInfo.drawFrame(tile, TutorialState.bannerTiles, 768.0F, 1850.0F, 0);
                screenInfo.drawText(768, 1850, TextTable.getText(402), 100.0F, 1300);
                if (screenInfo.isTallScreen()) {
                    TutorialManager.drawBanner(tile, 768, 2431);
                }
                else {
                    TutorialManager.drawBanner(tile, 768, 2300);
                }
                break;
            case 15:
                screenInfo.drawSprite(tile, frame, 420.0F, 1618.0F);
                screenInfo.drawSprite(tile, TutorialManager.cityTiles, 768.0F, 1365.0F);
                screenInfo.drawText(768, 2350, TextTable.getText(403), 100.0F, 1300);
                break;
            case 16:
                screenInfo.drawFrame(tile, TutorialState.bannerTiles, 768.0F, 1150.0F, 0);
                screenInfo.drawText(768, 1150, TextTable.getText(404), 100.0F, 1300);
                TutorialManager.drawBanner(tile, 768, 1670);
                break;
            case 18:
                screenInfo.drawFrame(tile, TutorialState.bannerTiles, 768.0F, 1200.0F, 0);
                screenInfo.drawText(768, 1200, TextTable.getText(405), 100.0F, 1300);
                int offset = 0;
                if (screenInfo.isTallScreen()) {
                    offset = 220;
                }
                TutorialManager.drawBanner(tile, (screenInfo.getScreenWidth(true)*7 / 10)+210, 1700 + offset);

                break;
            case 20:
                screenInfo.drawFrame(tile, TutorialState.bannerTiles, 768.0F, 1600.0F, 0);
                screenInfo.drawText(768, 1600, TextTable.getText(406), 100.0F, 1300);
                if (screenInfo.isTallScreen()) {
                    TutorialManager.drawBanner(tile, screenInfo.getViewLeft() + 150 + 139, 2303);
                }else {
                    TutorialManager.drawBanner(tile, screenInfo.getViewLeft() + 150, 2150);
                }
                break;
            case 22:
                screenInfo.drawSprite(tile, frame, 420.0F, 1618.0F);
                screenInfo.drawSprite(tile, TutorialManager.cityTiles, 768.0F, 1365.0F);
                screenInfo.drawText(768, 2350, TextTable.getText(407), 100.0F, 1300);
                break;
            case 23:
                screenInfo.drawSprite(tile, frame, 420.0F, 1618.0F);
                screenInfo.drawSprite(tile, TutorialManager.cityTiles, 768.0F, 1365.0F);
                screenInfo.drawText(768, 2350, TextTable.getText(408), 100.0F, 1300);
                break;
            default:
                break;
        }
    }

	/**
	 * Called once per tick, it advances the steps that end on time rather than on a touch.
	 * Thresholds count ticks since entry; for example, step 14 moves on at the first update that
	 * sees tickCount above 60.
	 */
	public static void update() {
        if (VillageScene.tutorialFlowActive) {
            switch (status) {
                case 2:
                    // Equality works here because tickCount grows by exactly one per update and is
                    // reset on entry.
                    if (tickCount == 120) {
                        setStatusAndReport(3);
                    }
                    break;
                case 12:
                    if (tickCount == 120) {
                        setStatusAndReport(13);
                    }
                    break;
                case 14:
                    if (tickCount > 60) {
                        setStatusAndReport(15);
                    }
                    break;
                case 15:
                    if (tickCount > 120) {
                        setStatusAndReport(16);
                    }
                    break;
                case 19:
                    if (tickCount > 90) {
                        setStatusAndReport(20);
                    }
                    break;
                case 22:
                    if (tickCount > 120) {
                        setStatusAndReport(23);
                    }
                    break;
                case 23:
                    if (tickCount > 180) {
                        // Timed ending: sets the same two flags as the click ending in
                        // handleTouch, without its widget and addNewBuilding calls.
                        tutorialDone = 1;
                        VillageScene.tutorialFlowActive = false;
                    }
                    break;
                case 201:
                    // Returns to the step saved on entering 201. This call logs the 201 event, and
                    // since the new step is not 201, savedStatus stays as it was.
                    setStatusAndReport(savedStatus);
                    break;
                default:
                    break;
            }
            // Evaluated after the switch, so on the tick the tutorial ends here it is false,
            // because getStatus then returns -1.
            VillageScene.debugMode = getStatus() == 1;
            // A transition made in this update is followed by this increment, so the new step
            // starts counting at 1 rather than 0.
            tickCount++;
        }
    }

    /**
     * Skips ahead to the training step.
     */
    private static void advanceToTraining() {
        // Moving to 9 logs the event for whichever step was current when skipping. The game state
        // and audio state are then set, and the skip-button fade is started.
        setStatusAndReport(9);
        VillageScene.gameState.setState(6);
        GameContext.audioPlayer.setState(0);
        skipButton.startFade(1, 10);
    }

}
