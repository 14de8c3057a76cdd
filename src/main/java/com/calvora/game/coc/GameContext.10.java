package com.calvora.game.coc;

import com.calvora.engine.anim.Curve;
import com.calvora.engine.audio.Sound;
import com.calvora.engine.graphics.Animation;
import com.calvora.engine.graphics.FrameMetrics;
import com.calvora.engine.ui.MessageQueue;
import com.calvora.engine.util.AssetLoader;
import com.calvora.engine.util.Randomizer;
import com.calvora.engine.util.StoredValue;
import com.calvora.game.GameBase;
import com.calvora.game.coc.data.GameData;
import com.calvora.game.coc.entity.MapObject;
import com.calvora.game.coc.entity.building.Building;
import com.calvora.game.coc.config.BuildingTypes;
import com.calvora.game.coc.gae.config.Settings;
import com.calvora.game.coc.layer.UiLayer;
import com.calvora.game.coc.state.SelectionState;
import com.calvora.game.coc.tutorial.BattleTutorial;
import com.calvora.game.coc.tutorial.BuildTutorial;
import com.calvora.game.coc.tutorial.IntroTutorial;
import com.calvora.game.coc.ui.TroopBar;
import com.calvora.game.coc.ui.dialog.BindAccountDialog;
import com.calvora.game.coc.ui.dialog.ChoiceDialog;
import com.calvora.game.coc.ui.dialog.DialogManager;
import com.calvora.game.coc.ui.dialog.InfoDialog;
import com.calvora.game.coc.ui.dialog.NewsDialog;
import com.calvora.game.coc.ui.dialog.SpeedUpDialog;
import com.calvora.game.coc.ui.dialog.TrainDialog;
import com.calvora.gl.Clock;
import com.calvora.tracking.analytics.Analytics;
import java.util.HashMap;

/**
 * Game screen controller for both the home village and battle. It holds the per-frame updates, tap
 * handling and tutorial progression. Region ids shared with uiLayer are 40+slot for troop slots,
 * 70 for the selected building, 71 and 72 for the pair of buttons beside it, and 80+index for
 * building action buttons.
 */
public final class GameContext extends GameBase implements GameCallback {
    public static float anchorX;
    public static float anchorY;
    public static UiLayer uiLayer;
    // 确认/取消按钮的图像帧数据
    public static short[][] buttonFrame;
    public static SelectionState buildingSelection = new SelectionState();
    public static DialogManager dialogs = new DialogManager();
    public static Village homeVillage = new Village();
    public static Village battleVillage = new Village();
    public boolean showPendingPanel;
    public float cameraX;
    public float cameraY;
    public float cameraZoom;
    public long lastBindReminderTime;
    public Building selectedBuilding;
    private int highlightSlot;
    private int highlightAlpha;
    private int autoDeploySlot;
    private int placementAlpha;
    private int effectFrame;
    private int barAlpha;
    private int zoomStep;
    private int touchStartX;
    private int touchStartY;
    private int battleStartFrame;
    private int touchLastX;
    private int touchLastY;
    private int selectedSlot;
    private int activePointer;
    public TroopBar troopBar;
    private boolean timeoutSuppressed;
    private boolean dragging;
    private boolean cameraFollowing;
    private boolean deployStarted;
    private boolean troopsReleased;
    private boolean resultShown;
    private boolean multiTouch;
    private long lastDragEndTime;
    private Animation effectAnimation;
    private boolean introZoomPlaying = true;
    private Curve introZoomCurve = new Curve();
    private int[] deployCounts = new int[10];
    private Sound pickUpSound = new Sound(1, 2, 3);
    private Sound selectSound = new Sound(2, 2, 3);
    private Sound placeSound = new Sound(1, 2, 3);
    private Sound boostEndSound = new Sound(1, 0, 3);
    private AssetLoader assets = AssetLoader.getInstance();
    private ServerCommandHandler server = ServerCommandHandler.getInstance();
    private MessageQueue messages = MessageQueue.getInstance();
    private BattleReplay replay = BattleReplay.getInstance();

    /** 处理村庄中的点击（建筑按钮、放置确认/取消、选择建筑、收集资源） */
    private void handleTap(int x, int y) {
        // State 5 is new-building placement. Region 71 starts construction, but only when a
        // builder is idle and the build cost can be paid; region 72 drops the selection.
        if (selectedBuilding != null && buildingSelection.getState() == 5) {
            if (uiLayer.hitTest(x, y, 71)) {
                if (homeVillage.builders.hasIdleBuilder()) {
                    if (ResourceBank.getInstance().canAfford(GameData.getBuildResourceType(selectedBuilding.getTypeId()), GameData.getBuildCost(selectedBuilding.getTypeId()))) {
                        if (isTrackingEnabled()) {
                            Analytics.logEvent("StartConstructNewBuilding");
                        }
                        runCommand(1101);
                        // The build tutorial moves from 13 to 14 only after construction has
                        // actually been started here.
                        if (BuildTutorial.getStatus() == 13) {
                            BuildTutorial.setStatus(14);
                        }
                    } else {
                        dialogs.costDialog.show(GameData.getBuildResourceType(selectedBuilding.getTypeId()), GameData.getBuildCost(selectedBuilding.getTypeId()));
                        dialogs.setState(4);
                    }
                } else {
                    MessageQueue.getInstance().show(TextTable.getText(148));
                }
            } else if (uiLayer.hitTest(x, y, 72) && BuildTutorial.getStatus() != 13) {
                buildingSelection.setState(0);
                selectedBuilding = null;
            }
        } else if (selectedBuilding != null && buildingSelection.getState() == 6) {
            if (uiLayer.hitTest(x, y, 72) && BuildTutorial.getStatus() != 13) {
                buildingSelection.setState(0);
                selectedBuilding = null;
            }
        } else {
            if (selectedBuilding != null) {
                // Scans the action buttons in index order and acts on the first one hit. handled
                // stays 0 only when no button region contains the tap.
                int index = 0;
                int handled;
                while (true) {
                    if (index >= selectedBuilding.getButtonCount()) {
                        handled = 0;
                        break;
                    }
                    // Button regions are 80+index. updateVillage clears only ids 80..89, so a
                    // building is expected to have at most ten buttons.
                    if (!uiLayer.hitTest(x, y, index + 80)) {
                        index++;
                        continue;
                    }
                    switch (selectedBuilding.getButtonAction(index)) {
                        case 0:
                            {
                                dialogs.setState(1);
                                break;
                            }
                        case 1:
                            {
                                InfoDialog.setTab(1);
                                dialogs.setState(12);
                                break;
                            }
                        case 3:
                            {
                                dialogs.setState(6);
                                break;
                            }
                        case 4:
                            // Training is blocked while the build tutorial waits at step 14.
                            if (BuildTutorial.getStatus() != 14) {
                                TrainDialog.target = selectedBuilding.getDialogData();
                                dialogs.setState(9);
                            }
                            break;
                        case 5:
                            {
                                SpeedUpDialog.target = selectedBuilding.getDialogData();
                                // 新手引导中直接完成建造
                                if (Village.buildTutorialStarted && BuildTutorial.getStatus() == 14 && selectedBuilding.getLevel() == 0) {
                                    dialogs.setState(0);
                                    ServerCommandHandler.getInstance().send(1105, selectedBuilding.getId(), selectedBuilding.getLevel(), Clock.currentTimeSeconds());
                                    MissionTracker.getInstance().trigger(50001);
                                    MissionTracker.getInstance().trigger(100000);
                                    if (selectedBuilding.getStatus() == 202) {
                                        selectedBuilding.setStatus(203);
                                    }
                                    getInstance().saveVillage();
                                    buildingSelection.setState(0);
                                    getInstance().selectedBuilding = null;
                                    break;
                                }
                                dialogs.setState(10);
                                break;
                            }
                        case 11:
                            // Collecting needs room in storage and something stored in the
                            // building; otherwise the button does nothing.
                            if (homeVillage.storage.getGold() < homeVillage.storage.getGoldCapacity() && selectedBuilding.getStoredGold() > 0) {
                                collectGold();
                                HashMap<String, String> map = new HashMap<>();
                                map.put("From", "Button");
                                Analytics.logEvent("CollectGold", map);
                            }
                            break;
                        case 12:
                            if (homeVillage.storage.getWater() < homeVillage.storage.getWaterCapacity() && selectedBuilding.getStoredWater() > 0) {
                                collectWater();
                                HashMap<String, String> map = new HashMap<>();
                                map.put("From", "Button");
                                Analytics.logEvent("CollectWater", map);
                            }
                            break;
                        case 13:
                            {
                                dialogs.setState(25);
                                break;
                            }
                        case 14:
                            {
                                dialogs.setState(27);
                                break;
                            }
                        case 15:
                            {
                                dialogs.setState(28);
                                break;
                            }
                        case 16:
                            {
                                ChoiceDialog.action = 1;
                                dialogs.setState(38);
                                break;
                            }
                        case 17:
                            {
                                ChoiceDialog.action = 2;
                                dialogs.setState(38);
                                break;
                            }
                        default:
                            break;
                    }
                    handled = 1;
                    break;
                }
                // Map interaction happens only when no action button was hit and no drag or
                // pointer is in progress.
                if (handled == 0 && !dragging && activePointer == -1) {
                    switch (buildingSelection.getState()) {
                        // In state 1 a tap elsewhere ends the selection. A different object under
                        // the tap becomes selected instead, but not during tutorial step 14.
                        case 1:
                            if (BuildTutorial.getStatus() != 14) {
                                buildingSelection.setState(0);
                                MapObject picked = homeVillage.findObjectAt(x, y);
                                if (picked != null && picked != selectedBuilding) {
                                    selectObject(picked);
                                    selectSound.play();
                                    return;
                                }
                            }
                            return;
                        case 2:
                            // State 2 commits a move. The new column and row go to the server as
                            // command 1001 before the village is saved and the building
                            // reselected.
                            server.send(1001, selectedBuilding.getId(), selectedBuilding.getColumn(), selectedBuilding.getRow());
                            saveVillage();
                            placementAlpha = 254;
                            selectObject(selectedBuilding);
                            placeSound.play();
                            return;
                        case 3:
                            {
                                pickUpSound.play();
                                buildingSelection.setState(4);
                                return;
                            }
                        case 4:
                            {
                                buildingSelection.setState(0);
                                MapObject picked = homeVillage.findObjectAt(x, y);
                                if (picked != null) {
                                    selectObject(picked);
                                }
                                return;
                            }
                        default:
                            return;
                    }
                }
                return;
            }
            // Taps within 300 ms of a drag ending are ignored, so lifting a finger after panning
            // does not select or collect.
            if (activePointer == -1 && !multiTouch && Clock.currentTimeMillis() - lastDragEndTime > 300L) {
                MapObject picked = homeVillage.findObjectAt(x, y);
                if (picked != null) {
                    // The cast requires every object returned by findObjectAt to be a Building;
                    // any other MapObject throws ClassCastException.
                    Building building = (Building) picked;
                    // Collecting takes priority over selecting. A mine or collector with something
                    // to collect and room in storage is emptied without being selected.
                    if (BuildingTypes.isGoldMine(building.getTypeId()) && building.hasGoldToCollect() && homeVillage.storage.getGold() < homeVillage.storage.getGoldCapacity()) {
                        collectGold();
                        HashMap<String, String> map = new HashMap<>();
                        map.put("From", "Building");
                        Analytics.logEvent("CollectGold", map);
                    } else if (BuildingTypes.isWaterCollector(building.getTypeId()) && building.hasWaterToCollect() && homeVillage.storage.getWater() < homeVillage.storage.getWaterCapacity()) {
                        collectWater();
                        HashMap<String, String> map = new HashMap<>();
                        map.put("From", "Building");
                        Analytics.logEvent("CollectWater", map);
                    } else if (BuildTutorial.getStatus() != 14) {
                        selectObject(picked);
                        selectSound.play();
                    }
                }
            }
        }
    }

    /** 加载所有数据表 */
    private void loadTables() {
        GameData.loadDefenses(assets.open("defenses.csv"));
        // Both fighters.csv and weaponry.csv are loaded through loadUnits.
        GameData.loadUnits(assets.open("fighters.csv"));
        GameData.loadHqLevels(assets.open("hq_levels.csv"));
        GameData.loadExperienceLevels(assets.open("experience_levels.csv"));
        GameData.loadSettings(assets.open("settings.csv"));
        GameData.loadUnits(assets.open("weaponry.csv"));
        GameData.loadAchievements(assets.open("Achievements.csv"));
        Randomizer.load(assets.open("random.csv"));
    }

    /** 战斗中的每帧更新：镜头跟随、自动出兵、结束判定 */
    private void updateBattle(float viewX) {
        replay.update();
        // effectFrame of -1 means no effect is running. Otherwise it plays for twice the animation
        // length, e.g. length 12 gives 24 frames, then resets to -1.
        if (effectFrame != -1) {
            effectFrame++;
            if (effectFrame >= effectAnimation.getLength() * 2) {
                effectFrame = -1;
            }
        }
        if (!replay.active && activePointer == -1) {
            battleVillage.getOffsetX();
            // Maps an x position linearly from the span of Settings 59..63 onto a span of width
            // Settings 63 minus 64. This is integer arithmetic, so Settings 63 must differ from 59
            // or the division throws.
            int baseOffset = (Settings.get(60) - Settings.get(59) / 2)
                    * (Settings.get(63) - Settings.get(64))
                    / (Settings.get(63) - Settings.get(59));
            if (Village.current.hero != null) {
                float targetX = -((Village.current.hero.getX() - Settings.get(59) / 2)
                        * (Settings.get(63) - Settings.get(64))
                        / (Settings.get(63) - Settings.get(59)) - baseOffset);
                if (cameraFollowing) {
                    // Following stops once the offset is within 3 units of the hero target.
                    if (Math.abs(battleVillage.getOffsetX() - targetX) < 3.0F) {
                        battleVillage.getOffsetX();
                        cameraFollowing = false;
                    } else if (battleVillage.getOffsetX() < targetX) {
                        float nextX = battleVillage.getOffsetX() + 3.0F;
                        if (battleVillage.getOffsetX() >= nextX) {
                            battleVillage.getOffsetX();
                            cameraFollowing = false;
                        }
                    } else if (battleVillage.getOffsetX() > targetX) {
                        float nextX = battleVillage.getOffsetX() - 3.0F;
                        if (battleVillage.getOffsetX() <= nextX) {
                            battleVillage.getOffsetX();
                            cameraFollowing = false;
                        }
                    } else {
                        cameraFollowing = false;
                    }
                }
            }
        }
        // Arrival is recorded once, when the hero's y drops below 2800. Battle mode 3 also stops
        // auto-deploy below.
        if (!Village.current.heroArrived && Village.current.hero != null && Village.current.hero.getY() < 2800.0F) {
            Village.current.heroArrived = true;
            battleVillage.battle.setMode(3);
            dialogs.battleHud.refresh();
        }
        // 按设定间隔自动出兵
        if (isAutoDeployEnabled() && (Settings.get(81) == 0 || Settings.get(81) == 2)
                && battleVillage.battle.getMode() != 3 && Randomizer.getFrame() - battleStartFrame > Settings.get(89)
                && (Randomizer.getFrame() - battleStartFrame) % Settings.get(88) == 0 && autoDeploySlot != -1 && deployCounts[autoDeploySlot] < 25) {
            deployTroop(0, 0, false);
        }
        if (Settings.get(81) == 0 || Settings.get(81) == 2) {
            // Each troop slot gets a 256×320 hit region centred on the slot. On tall screens it is
            // raised a further 115 pixels.
            for (int slot = 0; slot < TroopBar.getSlotCount(); slot++) {
                if (screen.isTall()) {
                    uiLayer.setRegion(slot + 40, -troopBar.getScrollX() + troopBar.getLeft() - 128 + troopBar.getSlotWidth() * slot, troopBar.getTop() - 160 - 115, 256, 320, false,
                            true);
                } else {
                    uiLayer.setRegion(slot + 40, -troopBar.getScrollX() + troopBar.getLeft() - 128 + troopBar.getSlotWidth() * slot, troopBar.getTop() - 160, 256, 320, false, true);
                }
            }
        }
        if (!BattleReplay.getInstance().active) {
            int ended;
            // End conditions are checked only while battleStartTime is 0, and the first match
            // wins: tutorial step, hero death (1), no targets left (0), time limit (-1).
            if (Village.battleStartTime == 0) {
                if (Village.current.getHeroState() == 0 && BattleTutorial.getStatus() == 1 && BattleTutorial.timer > 110) {
                    // This branch sets step 2 without ending the battle. On a later frame the
                    // final else sees step 2 and ends it.
                    BattleTutorial.setStatus(2);
                    ended = 0;
                } else if (Village.current.getHeroState() == 0 && Village.current.hero != null && !Village.current.hero.isAlive()) {
                    battleVillage.battleResult = 1;
                    ended = 1;
                } else if (Village.current.getRemainingTargets() == 0) {
                    battleVillage.battleResult = 0;
                    ended = 1;
                } else if (Settings.get(90) * 60 - battleVillage.getElapsedSeconds() == 0) {
                    battleVillage.battleResult = -1;
                    ended = 1;
                } else if (IntroTutorial.getStatus() != 8 && BattleTutorial.getStatus() != 2) {
                    ended = 0;
                } else {
                    ended = 1;
                }
                if (ended != 0) {
                    endBattle();
                }
            } else {
                ended = 0;
            }
            // After 20 seconds the battle also ends if hero state is 0 and troop slot 0 is empty.
            // It ends too, with message 119, if an alive hero in state 1 is within 220 units of
            // the finish line. That branch expects hero to be non-null whenever hero state is 1.
            if (battleVillage.getElapsedSeconds() > 20 && ended == 0) {
                if (Village.current.getHeroState() == 0 && troopBar.getTroopCount(0) == 0) {
                    endBattle();
                } else if (battleVillage.finishLineX - 220.0F < viewX && Village.current.getHeroState() == 1 && Village.current.hero.isAlive()) {
                    endBattle();
                    MessageQueue.getInstance().show(TextTable.getText(119));
                }
            }
        }
        // In layout 2 the troop bar fades out when the hero is dead or flow state is 4 or 5. It
        // turns fully opaque while a slot is selected and otherwise settles at half opacity. From
        // 255 at 15 per frame it reaches 128 in 9 frames.
        if (Settings.get(81) == 2) {
            if (Village.current.hero != null && !Village.current.hero.isAlive() || Village.flow.getState() == 4 || Village.flow.getState() == 5) {
                barAlpha = easing.approach(barAlpha, 0, 10);
            } else if (selectedSlot != -1) {
                barAlpha = easing.approach(barAlpha, 255, 10);
            } else {
                barAlpha = easing.approach(barAlpha, 128, 15);
                highlightAlpha = easing.approach(highlightAlpha, 0, 10);
                highlightSlot = -1;
            }
        }
    }

    /** 村庄中的每帧更新：加速结束、提醒、开场缩放、建筑按钮区域 */
    private void updateVillage() {
        // index is shared by the loops in the switch below; only one case runs per call.
        int index = 0;
        EventTimer.getInstance().update();
        if (homeVillage.boost.state == 1 && Clock.currentTimeSeconds() >= homeVillage.boost.endTime) {
            server.sendWithLong(1202, Clock.currentTimeSeconds());
            if (buildingSelection.getState() == 1 && selectedBuilding != null) {
                selectedBuilding.refreshButtons();
            }
            boostEndSound.play();
        }
        // News is refreshed every 180 frames.
        if (Randomizer.getFrame() % 180 == 0) {
            NewsDialog.refresh();
        }
        // 提醒绑定账号（最多每周一次）
        if (UiLayer.getAccountType() == 3) {
            // A negative stored time is clamped to 0 so the weekly comparison below still works.
            if (lastBindReminderTime < 0L) {
                lastBindReminderTime = 0L;
            }
            // Checked every 7200 ticks of flow state time, for players above level 20. 604800
            // seconds is seven days.
            if (Village.flow.getStateTime() % 7200 == 0 && homeVillage.profile.level > 20 && Clock.currentTimeSeconds() - lastBindReminderTime > 604800L) {
                lastBindReminderTime = Clock.currentTimeSeconds();
                BindAccountDialog.fromReminder = true;
                dialogs.setState(39);
                Analytics.logEvent("RemindBindAccount");
            }
        }
        // The pending panel waits until no dialog has been open for more than 60 ticks, then shows
        // once.
        if (showPendingPanel && dialogs.getState() == 0 && dialogs.getStateTime() > 60) {
            uiLayer.panel.setState(14);
            InfoDialog.instance.setVisible(true);
            showPendingPanel = false;
        }
        if (Village.current == homeVillage) {
            // Intro zoom curve values are percentages, e.g. 150 becomes scale 1.5. After the curve
            // ends, the camera fields mirror the village instead of driving it.
            if (introZoomPlaying) {
                zoomTo(introZoomCurve.getY(zoomStep) / 100.0F, 0, 0);
                homeVillage.setOffset(cameraX, cameraY);
                zoomStep++;
                if (zoomStep >= introZoomCurve.size()) {
                    introZoomPlaying = false;
                }
            } else {
                cameraX = homeVillage.getOffsetX();
                cameraY = homeVillage.getOffsetY();
                cameraZoom = homeVillage.getScale() * 100.0F;
            }
        }
        switch (buildingSelection.getState()) {
            case 1:
                {
                    int spacing = selectedBuilding.getButtonSpacing();
                    // Footprint region is size × 112 by size × 84 at the current scale, e.g. size
                    // 3 at scale 1 gives 336×252.
                    int width = (int) (selectedBuilding.getSize() * 112 * homeVillage.getScale());
                    int height = (int) (selectedBuilding.getSize() * 84 * homeVillage.getScale());
                    uiLayer.setRegion(70, homeVillage.toScreenX(selectedBuilding.getColumn(), selectedBuilding.getRow()) - width / 2, homeVillage.toScreenY(selectedBuilding.getColumn(), selectedBuilding.getRow()), width, height, false,
                            true);
                    for (; index < selectedBuilding.getButtonCount(); index++) {
                        // Buttons are 170×170 and centred as a row on the building; the -85 is
                        // half a button width. For 3 buttons at spacing 180 the left edges are
                        // -265, -85 and 95, putting the centres at -180, 0 and 180.
                        uiLayer.setButtonRegion(index + 80,
                                homeVillage.toScreenX(selectedBuilding.getColumn(), selectedBuilding.getRow())
                                + (int) ((spacing * index - (selectedBuilding.getButtonCount() - 1) * spacing / 2 - 85) * homeVillage.getScale()),
                                homeVillage.toScreenY(selectedBuilding.getColumn(), selectedBuilding.getRow()) + (int) ((selectedBuilding.getButtonOffsetY() - 80) * homeVillage.getScale()),
                                (int) (homeVillage.getScale() * 170.0F), (int) (homeVillage.getScale() * 170.0F));
                    }
                    break;
                }
            case 2:
            case 3:
            case 4:
                {
                    int width = (int) (selectedBuilding.getSize() * 112 * homeVillage.getScale());
                    int height = (int) (selectedBuilding.getSize() * 84 * homeVillage.getScale());
                    uiLayer.setRegion(70, homeVillage.toScreenX(selectedBuilding.getColumn(), selectedBuilding.getRow()) - width / 2, homeVillage.toScreenY(selectedBuilding.getColumn(), selectedBuilding.getRow()), width, height, false,
                            true);
                    // Move states 2 to 4 keep the footprint region but drop all action button
                    // regions.
                    for (; index < 10; index++) {
                        uiLayer.removeRegion(index + 80);
                    }
                    break;
                }
            // Placement states 5 and 6 leave the regions untouched here.
            case 5:
            case 6:
                break;
            default:
                uiLayer.removeRegion(70);
                uiLayer.removeRegion(71);
                uiLayer.removeRegion(72);
                for (; index < 10; index++) {
                    uiLayer.removeRegion(index + 80);
                }
                break;
        }
    }

    /** 战斗超时检查，超时后进入结算状态 */
    private void checkBattleTimeout() {
        // A time-up result (-1) gets twice Settings 82 before the flow is forced to state 5. For
        // example, with 82=5 it waits 10 instead of 5.
        if (battleVillage.battleResult == -1) {
            if (Village.now() - Village.battleStartTime > Settings.get(82) * 2 && !timeoutSuppressed) {
                MessageQueue.getInstance().clear();
                Village.flow.setState(5);
            }
        } else if (Village.now() - Village.battleStartTime > Settings.get(82) && !timeoutSuppressed) {
            MessageQueue.getInstance().clear();
            Village.flow.setState(5);
        }
    }

    /** 进入战斗前重置状态并推进新手引导 */
    private void prepareBattle() {
        Village.battleStartTime = 0;
        deployStarted = false;
        troopsReleased = false;
        activePointer = -1;
        cameraFollowing = true;
        resultShown = false;
        dragging = false;
        selectedSlot = -1;
        touchStartX = 0;
        touchStartY = 0;
        touchLastX = 0;
        touchLastY = 0;
        lastDragEndTime = 0L;
        placementAlpha = 254;
        effectFrame = -1;
        selectedBuilding = null;
        // Both anchors start at the float nearest Integer.MIN_VALUE.
        anchorX = -2.1474836E09F;
        anchorY = -2.1474836E09F;
        messages.clear();
        troopBar.init();
        MissionTracker.getInstance().clear();
        // The intro runs on one entry and is marked complete on the following entry, which starts
        // the build tutorial. A status above 100 restarts the intro at 1. The battle tutorial is
        // started at most once, guarded by battleTutorialStarted.
        if (IntroTutorial.completed == 0) {
            if (IntroTutorial.getStatus() > 100) {
                IntroTutorial.setStatus(1);
            } else if (Village.introRestarted) {
                IntroTutorial.completed = 1;
                IntroTutorial.step = 0;
                Village.introRestarted = false;
                Village.buildTutorialStarted = true;
                BuildTutorial.setStatus(0);
            } else {
                Village.introRestarted = true;
                IntroTutorial.setStatus(1);
            }
        } else if (BuildTutorial.completed == 0) {
            Village.buildTutorialStarted = true;
            BuildTutorial.setStatus(0);
        } else if (BattleTutorial.completed == 0 && !Village.battleTutorialStarted) {
            IntroTutorial.finish();
            BuildTutorial.finish();
            Village.battleTutorialStarted = true;
            BattleTutorial.setStatus(0);
        }
        Village.flow.setState(0);
        // Mode 4 is finished locally; any other mode reports the session value with command 7003.
        if (battleVillage.battle.getMode() == 4) {
            battleVillage.battle.finish();
        } else {
            StoredValue value = GameData.getSessionValue();
            ServerCommandHandler.getInstance().sendWithLong(7003, value.get());
        }
    }

    /** 布置选中建筑的区域及确认/取消按钮区域 */
    private void layoutConfirmButtons() {
        if (selectedBuilding != null) {
            int width = (int) (selectedBuilding.getSize() * 112 * Village.current.getScale());
            int height = (int) (selectedBuilding.getSize() * 84 * Village.current.getScale());
            uiLayer.setRegion(70, Village.current.toScreenX(selectedBuilding.getColumn(), selectedBuilding.getRow()) - width / 2, Village.current.toScreenY(selectedBuilding.getColumn(), selectedBuilding.getRow()), width, height, false,
                    true);
            // Region 71 is centred 100 units right of the building anchor and region 72 100 units
            // left. Both are centred 105 units above it, with every offset scaled by the current
            // village scale.
            uiLayer.setRegion(71,
                    (int) (Village.current.toScreenX(selectedBuilding.getColumn(), selectedBuilding.getRow()) + (100 - FrameMetrics.getWidth(buttonFrame) / 2) * Village.current.getScale()),
                    (int) (Village.current.toScreenY(selectedBuilding.getColumn(), selectedBuilding.getRow()) + (-105 - FrameMetrics.getHeight(buttonFrame) / 2) * Village.current.getScale()),
                    (int) (FrameMetrics.getWidth(buttonFrame) * Village.current.getScale()),
                    (int) (FrameMetrics.getHeight(buttonFrame) * Village.current.getScale()), false, true);
            uiLayer.setRegion(72,
                    (int) (Village.current.toScreenX(selectedBuilding.getColumn(), selectedBuilding.getRow()) - (FrameMetrics.getWidth(buttonFrame) / 2 + 100) * Village.current.getScale()),
                    (int) (Village.current.toScreenY(selectedBuilding.getColumn(), selectedBuilding.getRow()) + (-105 - FrameMetrics.getHeight(buttonFrame) / 2) * Village.current.getScale()),
                    (int) (FrameMetrics.getWidth(buttonFrame) * Village.current.getScale()),
                    (int) (FrameMetrics.getHeight(buttonFrame) * Village.current.getScale()), false, true);
        }
    }

    private void updateTutorials() {
        IntroTutorial.update();
        BuildTutorial.update();
        BattleTutorial.update();
    }
}
