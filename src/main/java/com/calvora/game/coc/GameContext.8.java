package com.calvora.game.coc;

import com.calvora.core.anim.Curve;
import com.calvora.batch.Sprite;
import com.calvora.gesture.Device;
import com.calvora.gesture.ResourceLoader;
import com.calvora.core.ui.Button;
import com.calvora.core.ui.ClickListener;
import com.calvora.core.ui.MessageBuffer;
import com.calvora.game.GameBase;
import com.calvora.game.coc.load.AccountState;
import com.calvora.game.coc.attack.TroopDragStateMachine;
import com.calvora.game.coc.unit.BattleUnit;
import com.calvora.game.coc.building.GameConstants;
import com.calvora.game.coc.combat.ai.Giant;
import com.calvora.game.coc.combat.ai.Goblin;
import com.calvora.game.coc.combat.ai.WallBreaker;
import com.calvora.game.coc.config.CategoryIds;
import com.calvora.game.coc.gae.cmd.BuildingEntity;
import com.calvora.game.coc.gae.cmd.FighterEntity;
import com.calvora.game.coc.gae.cmd.TroopEntry;
import com.calvora.game.coc.util.ConfigTables;
import com.calvora.game.coc.weapon.BaseWeapon;
import com.calvora.game.coc.tutorial.TutorialFlow;
import com.calvora.game.coc.tutorial.TutorialManager;
import com.calvora.game.coc.tutorial.TutorialState;
import com.calvora.game.coc.ui.TroopBar;
import com.calvora.game.coc.scene.GameStatusScreen;
import com.calvora.game.coc.scene.SceneManager;
import com.calvora.gl.Clock;
import com.calvora.analytics2.EventLogger;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;

/**
 * The central game context for the village game.
 *
 * <p>GameContext drives the per-frame update of the village and attack scenes,
 * building placement, troop bar contents and the resource collect icons.</p>
 */
public final class GameContext extends GameBase implements GameCallback {
    public static Sprite collectDialog;
    private static int focusX;
    private static int focusY;
    public static AccountState accountState;
    public static long lastIdleNudge;
    public static long pendingTimeA;
    public static long pendingTimeB;
    public static TroopDragStateMachine buildingMover = new TroopDragStateMachine();
    public static SceneManager audioPlayer = new SceneManager();
    public static VillageScene attackerView = new VillageScene();
    public static VillageScene attackView = new VillageScene();
    public boolean hideUnits;
    public boolean needsRefresh;
    public float scrollAngle;
    public long lastCheckTime;
    public GameConstants selectedBuilding;
    private int healthBonus;
    private int touchY;
    private int highlightAlpha;
    private int dragCol;
    private int dragRow;
    private int pinchStartX;
    private int pinchStartY;
    private int frameCount;
    public TroopBar battleMap;
    private boolean dragging;
    private float dragElapsed;
    private int idleFrames;
    private Curve dragTimer = new Curve();
    private Curve dragTween = new Curve();
    private Hashtable<BattleUnit, Button> buildingViews = new Hashtable<>();
    private FpsGovernor resourceTable = FpsGovernor.getInstance();
    private ResourceHud effectManager = ResourceHud.getInstance();
    private ResourceLoader resourceLoader = ResourceLoader.getInstance();
    private ServerCommandHandler effectManager2 = ServerCommandHandler.getInstance();
    private CampState animationManager = CampState.getInstance();
    private MessageBuffer messageBox = MessageBuffer.getInstance();

    public void resetTroops() {
        refreshTroops(0L, 0L);
    }

    public void refreshTroops(long j, long j2) {
        boolean z = false;
        pendingTimeA = j;
        pendingTimeB = j2;
        int[] iArr = new int[FighterEntity.getTypeCount()];
        List<TroopEntry> queue = attackerView.fighterData.getTroopQueue(CampState.sharedCount);
        for (int i = 0; i < queue.size(); i++) {
            TroopEntry troopEntry = queue.get(i);
            int i2 = 0;
            while (true) {
                if (i2 >= FighterEntity.getTypeCount()) {
                    i2 = -1;
                    break;
                } else if (troopEntry.row / 10000 == attackerView.fighterData.getUnitTotal(i2) / 10000) {
                    break;
                } else {
                    i2++;
                }
            }
            if (i2 != -1) {
                iArr[i2] = iArr[i2] + 1;
            }
        }
        // Slot 0 always holds the hero card with count 1, so the type cards use slots 1 to
        // getTypeCount().
        battleMap.setCardType(0, 30070000 + attackerView.fighterData.hero3007Level);
        battleMap.setCardCount(0, 1);
        int i3 = 0;
        for (int i4 = 0; i4 < FighterEntity.getTypeCount(); i4++) {
            battleMap.setCardType(i4 + 1, 0);
            battleMap.setCardCount(i4 + 1, 0);
            if (BaseWeapon.isWeaponId(attackerView.fighterData.getUnitTotal(i4))) {
                // Weapon types get the count 777 so they pass the non-zero filter below and always
                // get a card. i3 counts them so they can be left out of the troop total.
                iArr[i4] = 777;
                i3++;
            }
        }
        int i5 = 0;
        // Packs the non-empty types into consecutive slots from 1, in type order. Leftover slots
        // keep the zeros written above.
        for (int i6 = 0; i6 < FighterEntity.getTypeCount(); i6++) {
            if (iArr[i6] > 0) {
                battleMap.setCardType(i5 + 1, attackerView.fighterData.getUnitTotal(i6));
                battleMap.setCardCount(i5 + 1, iArr[i6]);
                i5++;
            }
        }
        // i7 counts only the non-weapon cards. The second argument subtracts one less than the
        // number of cards that fit across the screen: with a scaled width of 800 and a spacing of
        // 100 (8 cards), 10 cards give 10 - 7 = 3.
        int i7 = i5 - i3;
        battleMap.setPageIndex(i7, i7 - ((getScaledWidth() / battleMap.getSpacing()) - 1));
        this.needsRefresh = false;
        // When there are no troop cards and neither flag is set, a red message is shown and the
        // search does not start. Weapon cards alone still leave i7 at 0.
        if (i7 == 0 && !VillageScene.zoomed && !VillageScene.soundOn) {
            messageBox.addRedMessage(TextTable.getText(118));
        } else {
            z = true;
        }
        if (z) {
            startSearch();
        }
    }

    public void placeSelected(int i) {
        VillageScene.instance.clearFootprint((BattleUnit) selectedBuilding);
        effectManager2.sendWithFourLongs(i, selectedBuilding.getTypeId(), selectedBuilding.getColumn(), selectedBuilding.getRow(), Clock.now());
        PendingIdList.getInstance().addId(50000);
        releaseHeldTroop();
        // 254 starts the fade in tick(), which takes 4 off each tick and stops at 0, so 254
        // reaches 0 after 64 ticks.
        highlightAlpha = 254;
        // A frozen building is replaced by a copy on a nearby tile. The drag direction is tried
        // first, but only when the drag moved exactly one tile. Then come one row down, one row
        // up, one column left and one column right. Last, the copy is forced onto the current
        // tile. Each try runs only if every earlier one failed.
        if (selectedBuilding.isFrozen()) {
            boolean tryMoveSelected = false;
            if ((Math.abs(dragCol - pinchStartX) + Math.abs(dragRow - pinchStartY)) == 1) {
                tryMoveSelected = tryMoveSelected(selectedBuilding.getColumn() + (dragCol - pinchStartX), selectedBuilding.getRow() + (dragRow - pinchStartY), false);
            }
            if (!tryMoveSelected) {
                tryMoveSelected = tryMoveSelected(selectedBuilding.getColumn(), selectedBuilding.getRow() + 1, false);
            }
            if (!tryMoveSelected) {
                tryMoveSelected = tryMoveSelected(selectedBuilding.getColumn(), selectedBuilding.getRow() - 1, false);
            }
            if (!tryMoveSelected) {
                tryMoveSelected = tryMoveSelected(selectedBuilding.getColumn() - 1, selectedBuilding.getRow(), false);
            }
            if (!tryMoveSelected) {
                tryMoveSelected = tryMoveSelected(selectedBuilding.getColumn() + 1, selectedBuilding.getRow(), false);
            }
            if (!tryMoveSelected) {
                tryMoveSelected(selectedBuilding.getColumn(), selectedBuilding.getRow(), true);
            }
        }
        // After a successful move, selectedBuilding is the new building from tryMoveSelected, so
        // the copy is what gets selected here.
        selectBuilding(selectedBuilding);
    }

    public void finishSelected(int i) {
        // Gold and water buildings send an extra command, 1004 or 1005, before the generic command
        // i.
        if (selectedBuilding.isType(360000)) {
            ServerCommandHandler.getInstance().sendWithTwoLongs(1004, selectedBuilding.getUnitId(), Clock.now());
        } else if (selectedBuilding.isType(380000)) {
            ServerCommandHandler.getInstance().sendWithTwoLongs(1005, selectedBuilding.getUnitId(), Clock.now());
        }
        effectManager2.sendWithTwoLongs(i, selectedBuilding.getUnitId(), Clock.now());
        PendingIdList.getInstance().addId(50000);
    }

    public void tick() {
        updateTimers();
        // While the tutorial waits for a touch or shows a hint, only the timers advance. The HUD,
        // scene update and troop bar are all skipped.
        if (TutorialState.isWaitingForTouch() || TutorialFlow.isHintActive()) {
            return;
        }
        // Once a second, nudge the server if the player has been idle too long
        if (Device.getFrame() % 60 == 0 && areAllFlagsSet() && !getInstance().hideUnits && VillageScene.gameState.getState() != 1 && VillageScene.gameState.getState() != 3 && VillageScene.gameState.getState() != 4 && VillageScene.gameState.getState() != 6) {
            boolean check = false;
            if (audioPlayer.getState() == 40) {
                // While audioPlayer is in state 40, the idle nudge waits 300 Clock units and also
                // backs out of that screen. Otherwise it waits 120 units.
                if (Clock.now() - lastIdleNudge > 300L) {
                    audioPlayer.rename.onBackPressed();
                    effectManager2.sendSimple(4004);
                    lastIdleNudge = Clock.now();
                    accountState.sceneState.setState(24);
                    check = true;
                }
            } else if (Clock.now() - lastIdleNudge > 120L) {
                effectManager2.sendSimple(4004);
                lastIdleNudge = Clock.now();
                accountState.sceneState.setState(24);
                check = true;
            }
            // This check is separate from the idle nudge, so both can fire in one pass. In that
            // case 4004 is sent twice and sceneState ends at 26.
            if (Clock.now() - lastCheckTime > 7200L) {
                effectManager2.sendSimple(4004);
                lastCheckTime = Clock.now();
                accountState.sceneState.setState(26);
                check = true;
            }
            // After any nudge, state 2 falls back to 0, and state 5 returns to the village and
            // moves on to 6.
            if (check) {
                switch (VillageScene.gameState.getState()) {
                    case 2:
                        VillageScene.gameState.setState(0);
                        break;
                    case 5:
                        audioPlayer.score.returnToVillage();
                        VillageScene.gameState.setState(6);
                        audioPlayer.setState(0);
                        break;
                    default:
                        break;
                }
            }
        }
        // Sends 99002 once more than 60 Clock units have passed since the last flush.
        if (Clock.now() - effectManager2.getLastFlushTime() > 60L) {
            effectManager2.sendSimple(99002);
        }
        VillageScene.gameState.updateHud();
        buildingMover.updateHud();
        audioPlayer.updateHud();
        effectManager.updateHud();
        animationManager.update();
        effectManager2.update();
        resourceTable.adjustFrameRate(lastCheckTime);
        // 255 and 0 are resting values that never fade. Any other value drops by 4 per tick and is
        // clamped at 0.
        if (highlightAlpha != 255 && highlightAlpha != 0) {
            int i = highlightAlpha - 4;
            highlightAlpha = i;
            if (i < 0) {
                highlightAlpha = 0;
            }
        }
        // The zoom tween runs only above scale 2 and while not dragging, and it stops after its
        // last step. Curve values are in hundredths, and the zoom is never set below 2.0.
        if (VillageScene.instance.getScale() > 2.0d && !dragging && dragTween.getSteps() != 0 && idleFrames <= dragTween.getSteps()) {
            float y = dragTween.getY(idleFrames) / 100.0f;
            if (y < 2.0f) {
                y = 2.0f;
            }
            setZoom(y, focusX, focusY);
            idleFrames++;
        }
        // A scrollAngle of -1 means no scroll. The angle is in degrees, and each tick moves the
        // camera by the distance sampled on the previous tick before sampling the next one.
        if (scrollAngle != -1.0f && frameCount <= dragTimer.getSteps()) {
            VillageScene.instance.setCamera((float) (dragElapsed * Math.cos(scrollAngle * 3.141592653589793d / 180.0d)) + VillageScene.instance.getCameraX(), (float) (dragElapsed * Math.sin(scrollAngle * 3.141592653589793d / 180.0d)) + VillageScene.instance.getCameraY());
            dragElapsed = dragTimer.getY(frameCount);
            frameCount++;
            if (buildingMover.getState() == 5 || buildingMover.getState() == 6) {
                drawSelectionHighlight();
            }
        }
        if (selectedBuilding != null && VillageScene.instance.isAttackMode()) {
            selectedBuilding.update(true, -1);
        }
        this.healthBonus = 0;
        this.touchY = 0;
        Device.getProfiler().begin(5);
        // f ends as the smallest screen key among active side-1 buildings other than the selected
        // one. It stays at Float.MAX_VALUE when there are none, and it is only used in state 3.
        float f = Float.MAX_VALUE;
        for (int i2 = 0; i2 < VillageScene.instance.getBuildingCount(); i2++) {
            BattleUnit building = VillageScene.instance.getBuilding(i2);
            if (building != selectedBuilding) {
                if (building.isActive() && building.getSide() == 1 && f > building.getScreenKeyB()) {
                    f = building.getScreenKeyB();
                }
                if (VillageScene.gameState.getState() == 0 && VillageScene.instance.isAttackMode()) {
                    // Status 200 fades out an existing collect icon. Status 0 shows the icon for a
                    // ready gold (360000) or water (380000) building.
                    if (building.getStatus() == 200) {
                        Button findCollectIcon = findCollectIcon(building);
                        if (findCollectIcon != null) {
                            findCollectIcon.startFade(1, 10);
                        }
                    } else if (building.getStatus() == 0) {
                        if (building.isType(360000)) {
                            GameConstants gameConstants = (GameConstants) building;
                            if (gameConstants.isGoldReady() && !VillageScene.zoomed && !VillageScene.showGrid && !VillageScene.soundOn) {
                                Button findCollectIcon2 = findCollectIcon(building);
                                // Each building gets its icon once and keeps it in buildingViews,
                                // and later ticks reuse it. Tapping collects only while the store
                                // is below capacity.
                                if (findCollectIcon2 == null) {
                                    findCollectIcon2 = new Button("CollectGold" + building.order);
                                    buildingViews.put(gameConstants, findCollectIcon2);
                                    findCollectIcon2.texture = collectDialog;
                                    findCollectIcon2.setListener(new ClickListener() {
                                        @Override
                                        public void onScrolled(int i, int i2) {
                                            if (VillageScene.instance.resourceData.getGold() < VillageScene.instance.resourceData.getGoldCapacity()) {
                                                GameContext.this.collectGoldReward();
                                                HashMap<String, String> hashMap = new HashMap<>();
                                                hashMap.put("From", "Dialog");
                                                EventLogger.logEventWithParams("CollectGold", hashMap);
                                            }
                                        }
                                    });
                                }
                                // The icon is drawn 30 scaled pixels above the building's tile, at
                                // 70 scaled pixels in size.
                                findCollectIcon2.draw(VillageScene.instance.isoToPixelX(building.getColumn(), building.getRow()), VillageScene.instance.isoToPixelY(building.getColumn(), building.getRow()) - ((int) (30.0f * VillageScene.instance.getScale())), (int) (70.0f * VillageScene.instance.getScale()));
                                if (VillageScene.instance.resourceData.getGold() >= VillageScene.instance.resourceData.getGoldCapacity()) {
                                    // Corner radius 3 or 2 marks gold as full or not full. The
                                    // water icon below uses 1 or 0.
                                    findCollectIcon2.setCornerRadius(3);
                                } else {
                                    findCollectIcon2.setCornerRadius(2);
                                }
                                GameStatusScreen.getInstance().addChild(findCollectIcon2);
                            }
                        } else if (building.isType(380000)) {
                            GameConstants gameConstants2 = (GameConstants) building;
                            if (gameConstants2.isWaterReady() && !VillageScene.zoomed && !VillageScene.showGrid && !VillageScene.soundOn) {
                                Button findCollectIcon3 = findCollectIcon(building);
                                if (findCollectIcon3 == null) {
                                    findCollectIcon3 = new Button("CollectWater" + building.order);
                                    buildingViews.put(gameConstants2, findCollectIcon3);
                                    findCollectIcon3.texture = collectDialog;
                                    findCollectIcon3.setListener(new ClickListener() {
                                        @Override
                                        public void onScrolled(int i, int i2) {
                                            if (VillageScene.instance.resourceData.getElixir() < VillageScene.instance.resourceData.getElixirCapacity()) {
                                                GameContext.this.collectElixirReward();
                                                HashMap<String, String> hashMap = new HashMap<>();
                                                hashMap.put("From", "Dialog");
                                                EventLogger.logEventWithParams("CollectWater", hashMap);
                                            }
                                        }
                                    });
                                }
                                findCollectIcon3.draw(VillageScene.instance.isoToPixelX(building.getColumn(), building.getRow()), VillageScene.instance.isoToPixelY(building.getColumn(), building.getRow()) - ((int) (30.0f * VillageScene.instance.getScale())), (int) (70.0f * VillageScene.instance.getScale()));
                                if (VillageScene.instance.resourceData.getElixir() >= VillageScene.instance.resourceData.getElixirCapacity()) {
                                    findCollectIcon3.setCornerRadius(1);
                                } else {
                                    findCollectIcon3.setCornerRadius(0);
                                }
                                GameStatusScreen.getInstance().addChild(findCollectIcon3);
                            }
                        }
                    }
                }
            }
        }
        Device.getProfiler().end(5);
        if (VillageScene.instance == attackerView) {
            for (int i3 = 0; i3 < 3; i3++) {
                int buildingSlot = attackerView.villageData.getBuildingSlot(i3);
                // Each of the three slots gets a wall breaker only when the slot is set and no
                // 10060000 unit with that order exists yet, so existing ones are not spawned again
                // on later ticks.
                if (buildingSlot != -1 && attackerView.findBuildingByTypeOrder(10060000, i3) == null) {
                    GameConstants gameConstants3 = (GameConstants) attackerView.findBuildingById(buildingSlot);
                    if (gameConstants3 != null) {
                        BattleUnit findBuildingByTypeOrder = attackerView.findBuildingByTypeOrder(420000, 0);
                        if (findBuildingByTypeOrder != null) {
                            // Places the wall breaker half the footprint left of the 420000
                            // building and offset vertically by half the footprint minus 150. With
                            // a tile width of 4 (200 pixels of half footprint), x is the building
                            // x minus 200 and y is the building y plus 50.
                            float x = findBuildingByTypeOrder.getX() - findBuildingByTypeOrder.getTileWidth() * 100 / 2;
                            float y2 = findBuildingByTypeOrder.getY();
                            float tileWidth = findBuildingByTypeOrder.getTileWidth() * 100 / 2 + y2 - 150.0f;
                            WallBreaker wallBreaker = new WallBreaker(attackerView, 10060000, 0, gameConstants3);
                            wallBreaker.order = i3;
                            wallBreaker.setPosition(x, tileWidth);
                            attackerView.clearFootprint(wallBreaker);
                        }
                    }
                }
            }
            if (attackerView.elixirLooted == 0 && TutorialState.counter == 1 && TutorialManager.tutorialComplete == 1 && (TutorialFlow.tutorialDone == 1 || TutorialFlow.getStatus() >= 21)) {
                int i4 = 0;
                for (BuildingEntity next : attackerView.villageData.buildingList) {
                    if (!CategoryIds.isSixThousandRange(next.buildingType)) {
                        i4++;
                    }
                }
                // A zero elixirLooted marks the raid units as not yet spawned, and setting it here
                // blocks a second spawn. The total is half the buildings outside the six-thousand
                // range, plus 3, plus a random term. For example, 10 such buildings and a random
                // term of 2 give 10 / 2 + 3 + 2 = 10. That total is then split between goblins and
                // giants.
                attackerView.elixirLooted = (i4 / 2) + 3 + (Clock.random().nextInt() % 5);
                int nextInt = Clock.random().nextInt() % (attackerView.elixirLooted + 1);
                int goblinCount = attackerView.elixirLooted - nextInt;
                for (int i5 = 0; i5 < goblinCount; i5++) {
                    Goblin goblin = new Goblin(attackerView, 10070000, 0);
                    goblin.order = i5;
                    int pickSpawnPoint = goblin.pickSpawnPoint();
                    // Spawn points pack the column times 10000 plus the row. Each unit is placed
                    // at the centre of that tile in pixels (100 per tile): 120034 means column 12
                    // and row 34, which gives x = 1150 and y = 3450.
                    goblin.setPosition(pickSpawnPoint / 10000 * 100 - 50, pickSpawnPoint % 10000 * 100 + 50);
                    attackerView.clearFootprint(goblin);
                }
                for (int i6 = 0; i6 < nextInt; i6++) {
                    Giant giant = new Giant(attackerView, 10070000, 0);
                    giant.order = i6;
                    int pickSpawnPoint2 = giant.pickSpawnPoint();
                    giant.setPosition(pickSpawnPoint2 / 10000 * 100 - 50, pickSpawnPoint2 % 10000 * 100 + 50);
                    attackerView.clearFootprint(giant);
                }
            }
        }
        int unitId = selectedBuilding != null ? selectedBuilding.getUnitId() : -1;
        VillageScene.instance.cursorEffect = this;
        int regionCenterX = accountState.getRegionCenterX(11) + graphics.getOffsetX(false);
        int regionCenterY = accountState.getRegionCenterY(11);
        // In attack modes 3 and 4, the region centre is moved up by 100 pixels before being
        // converted to scene coordinates.
        if (VillageScene.instance.attackState.getMode() == 3 || VillageScene.instance.attackState.getMode() == 4) {
            regionCenterY -= 100;
        }
        float cellToIsoX = VillageScene.instance.cellToIsoX(regionCenterX, regionCenterY);
        float cellToIsoY = VillageScene.instance.cellToIsoY(regionCenterX, regionCenterY);
        // In attack mode 3, the scene updates only while walls are dirty. fireCount sets the
        // number of updates per tick: 1 gives one, 2 gives two, 4 gives four, and any other value
        // gives one on even frames only. Every other mode gets exactly one update per tick.
        if (attackView.attackState.getMode() == 3) {
            if (attackView.wallsDirty) {
                if (attackView.attackState.fireCount == 1) {
                    VillageScene.instance.update(unitId, cellToIsoX, cellToIsoY);
                } else if (attackView.attackState.fireCount == 2) {
                    VillageScene.instance.update(unitId, cellToIsoX, cellToIsoY);
                    VillageScene.instance.update(unitId, cellToIsoX, cellToIsoY);
                } else if (attackView.attackState.fireCount == 4) {
                    VillageScene.instance.update(unitId, cellToIsoX, cellToIsoY);
                    VillageScene.instance.update(unitId, cellToIsoX, cellToIsoY);
                    VillageScene.instance.update(unitId, cellToIsoX, cellToIsoY);
                    VillageScene.instance.update(unitId, cellToIsoX, cellToIsoY);
                } else if (Device.getFrame() % 2 == 0) {
                    VillageScene.instance.update(unitId, cellToIsoX, cellToIsoY);
                }
            }
        } else {
            VillageScene.instance.update(unitId, cellToIsoX, cellToIsoY);
        }
        switch (VillageScene.gameState.getState()) {
            case 0:
                drawBuildings();
                break;
            case 3:
                updateView(f);
                break;
            case 4:
                checkIdleTimeout();
                break;
            case 6:
                resetState();
                break;
            default:
                break;
        }
        // The troop bar is updated only when config 81 is 0 or 2.
        if (ConfigTables.getConfigValue(81) == 0 || ConfigTables.getConfigValue(81) == 2) {
            battleMap.update();
        }
        processPendingEvents();
    }

    /**
     * Step 0 only initialises the loader and returns false. Later steps load the CSV tables while
     * the loader accepts input, and only loader state 4 stops it and returns true.
     */
    public boolean stepLoading(int i) {
        boolean z = true;
        if (i == 0) {
            resourceLoader.init();
        } else if (i > 0 && resourceLoader.isAccepting()) {
            loadCsvTables();
            if (resourceLoader.getState() == 1) {
                resourceLoader.startLoading();
            } else if (resourceLoader.getState() == 4) {
                resourceLoader.stopLoading();
                return z;
            }
        }
        z = false;
        return z;
    }

    // Walks outward in a spiral from the building's current tile until its footprint is free.
    private void moveSelectedToFreeSpot() {
        int column = selectedBuilding.getColumn();
        int row = selectedBuilding.getRow();
        int[][] iArr = {new int[]{0, -1}, new int[]{-1, 0}, new int[]{0, 1}, new int[]{1, 0}};
        int i = 3;
        int i2 = 1;
        int i3 = 0;
        while (!attackerView.isAreaFree(selectedBuilding.getColumn(), selectedBuilding.getRow(), selectedBuilding.getTileWidth())) {
            if (i2 > i3 * 2) {
                i++;
                i2 = 1;
            }
            if (i > 3) {
                i3++;
                i = 0;
                selectedBuilding.setCoordinates(column + i3, row + i3);
            } else {
                selectedBuilding.setCoordinates(selectedBuilding.getColumn() + iArr[i][0], selectedBuilding.getRow() + iArr[i][1]);
                i2++;
            }
        }
    }

    /**
     * Returns null when no icon is cached. An exception from the lookup, such as the one Hashtable
     * throws for a null key, also yields null.
     */
    private Button findCollectIcon(BattleUnit mapBattleCard) {
        Button button = null;
        try {
            button = buildingViews.get(mapBattleCard);
        } catch (Exception e) {
        }
        return button;
    }

    private boolean isTroopBarReady() {
        return battleMap.getCardCount(0) == 0 && VillageScene.instance.selectedTroop != null;
    }

    /**
     * Unless forced, only the single target tile is tested. On success, the camera is shifted, and
     * selectedBuilding is replaced by a new building of the same type with a fresh unit id at the
     * target.
     */
    private boolean tryMoveSelected(int i, int i2, boolean z) {
        boolean z2 = false;
        if (z || attackerView.isAreaFree(i, i2, 1)) {
            attackerView.setCamera((attackerView.getCameraX() - attackerView.isoToPixelX(i, i2)) - attackerView.isoToPixelX(selectedBuilding.getColumn(), selectedBuilding.getRow()), (attackerView.getCameraY() - attackerView.isoToPixelY(i, i2)) - attackerView.isoToPixelY(selectedBuilding.getColumn(), selectedBuilding.getRow()));
            selectedBuilding = attackerView.createBuilding(selectedBuilding.getTypeId(), 0, 0L);
            selectedBuilding.setUnitId(attackerView.villageData.nextUnitId());
            selectedBuilding.setCoordinates(i, i2);
            z2 = true;
        }
        return z2;
    }
}
