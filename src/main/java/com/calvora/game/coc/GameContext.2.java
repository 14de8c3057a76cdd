package com.calvora.game.coc;

import com.calvora.core.audio.SoundEffect;
import com.calvora.gesture.ResourceLoader;
import com.calvora.gesture.StateListener;
import com.calvora.game.GameScreen;
import com.calvora.game.coc.battle.BattleRules;
import com.calvora.game.coc.battle.TroopTracker;
import com.calvora.game.coc.util.ConfigTables;
import com.calvora.game.coc.entity.GameObject;
import com.calvora.game.coc.entity.building.Building;
import com.calvora.game.coc.entity.building.defense.BuilderCannon;
import com.calvora.game.coc.entity.building.defense.BuilderMortar;
import com.calvora.game.coc.b.a.turret.Cannon;
import com.calvora.game.coc.b.a.turret.LockOnTowerA;
import com.calvora.game.coc.b.a.turret.LockOnTowerB;
import com.calvora.game.coc.entity.building.defense.MissileLauncher;
import com.calvora.game.coc.b.a.turret.MultiCannon;
import com.calvora.game.coc.b.a.turret.RotatingTurret;
import com.calvora.game.coc.entity.building.defense.ShockLauncher;
import com.calvora.game.coc.entity.building.defense.SniperTower;
import com.calvora.game.coc.trap.BombTrap;
import com.calvora.game.coc.entity.building.support.DamageAmplifier;
import com.calvora.game.coc.trap.ProximityTrap;
import com.calvora.game.coc.entity.obstacle.PowerCell;
import com.calvora.game.coc.entity.obstacle.Tree;
import com.calvora.game.coc.entity.projectile.Missile;
import com.calvora.game.coc.unit.BattleUnit;
import com.calvora.game.coc.combat.ai.behavior.BuildingStats;
import com.calvora.game.coc.input.DragController;
import com.calvora.game.coc.screen.GameCanvas;
import com.calvora.game.coc.tutorial.Tutorial2;
import com.calvora.game.coc.tutorial.Tutorial3;
import com.calvora.game.coc.tutorial.Tutorial4;
import com.calvora.game.coc.ui.CardBar;
import com.calvora.game.coc.ui.panel.ChatWindow;
import com.calvora.game.coc.ui.panel.HudPanel;
import com.calvora.game.coc.ui.panel.PopupFlags;
import com.calvora.game.coc.ui.panel.SceneRoot;
import com.calvora.gl.Clock;
import com.calvora.audio.MusicPlayer;
import com.calvora.service.analytics.Analytics;
import com.calvora.service.settings.ServiceSettings;
import com.calvora.social.signin.SignInManager;
import java.util.HashMap;

/**
 * 游戏上下文
 * 管理游戏状态、生命周期和核心逻辑
 */
public final class GameContext extends GameScreen implements GameListener {
    /**
     * 攻击标志
     */
    public static int attackFlag;

    /**
     * 画布实例引用
     * 用于注册和移除触摸区域
     */
    public static GameCanvas gameContext;

    /**
     * 开始战斗时记录的时间戳
     */
    public static long lastIdleNudge;

    /**
     * 建筑拖拽器
     * 管理建筑的拖拽操作
     */
    public static DragController buildingMover = new DragController();

    /**
     * 界面面板
     */
    public static HudPanel audioPlayer = new HudPanel();

    /**
     * 攻击者视图
     */
    public static VillageScene attackerView = new VillageScene();

    /**
     * 攻击视图
     */
    public static VillageScene attackView = new VillageScene();

    /**
     * 即时部署标志
     * 为真时每张卡牌只部署一次
     */
    public boolean instantDeploy;

    /**
     * 选中的建筑
     * 当前选中的建筑对象
     */
    public Building selectedBuilding;

    /**
     * 高亮透明度
     */
    private int highlightAlpha;

    /**
     * 部署计时器
     */
    private int deployTimer;

    /**
     * 部署锚点 X 坐标
     * 部署操作的 X 轴参考点
     */
    private int deployAnchorX;

    /**
     * 拖拽列
     * 上次放下建筑时的列索引
     */
    private int dragCol;

    /**
     * 拖拽行
     * 上次放下建筑时的行索引
     */
    private int dragRow;

    /**
     * 再上一次放下建筑时的列索引
     */
    private int prevDragCol;

    /**
     * 再上一次放下建筑时的行索引
     */
    private int prevDragRow;

    /**
     * 放置列
     * 建筑放置的列索引
     */
    private int dropCol;

    /**
     * 放置行
     * 建筑放置的行索引
     */
    private int dropRow;

    /**
     * 战斗音乐
     */
    public MusicPlayer battleMusic;

    /**
     * 部署卡牌栏
     */
    public CardBar battleMap;

    /**
     * 战斗结束标志
     * 标记当前战斗是否已结束
     */
    private boolean battleEnded;

    /**
     * 战斗资源
     * 战斗场景的音乐资源
     */
    private MusicPlayer combatAsset;

    /**
     * 攻击声音
     * 攻击操作的音乐资源
     */
    private MusicPlayer attackSound;

    /**
     * 战斗规则管理器
     */
    public BattleRules battleRules = BattleRules.getInstance();

    /**
     * 教程待处理标志
     */
    private boolean tutorialPending = true;

    /**
     * 战斗状态对象
     * 管理战斗状态
     */
    private BattleState battleState = BattleState.getInstance();

    /**
     * 无星结果音效
     */
    private SoundEffect lootCounterA = new SoundEffect(1, 2, 3);

    /**
     * 有星结果音效
     */
    private SoundEffect lootCounterB = new SoundEffect(1, 2, 3);

    /**
     * 资源加载器
     * 管理游戏资源的加载
     */
    private ResourceLoader resourceLoader = ResourceLoader.getInstance();

    /**
     * This is initialized on entering state 2.
     */
    private OffsetCalculator offsetCalc = OffsetCalculator.getInstance();

    /**
     * This is reset on entering state 0.
     */
    private CampState animationManager = CampState.getInstance();

    /**
     * 在指定格子部署当前卡牌对应的部队
     */
    public void deployTroops(int col, int row, boolean validPosition) {
        // Only config value 1 deploys anything. Any other value makes this method do nothing.
        switch (ConfigTables.getConfigValue(80)) {
            case 1:
                if (battleMap.getCurrentCardState() != 0) {
                    // Card index 0 creates the unit that becomes selectedTroop. The later branches
                    // need an active selectedTroop and do nothing without one.
                    if (battleMap.getCurrentCardIndex() == 0) {
                        // While Tutorial4 is below 17 with sound on, the chosen card is never
                        // deployed. Only status 0 spawns three fixed-type units, and statuses 1 to
                        // 16 just break.
                        if (VillageScene.soundOn && Tutorial4.getStatus() < 17) {
                            if (Tutorial4.getStatus() == 0) {
                                Tutorial4.setStatusAndReport(1);
                                float originalCameraX = attackView.getCameraX();
                                float originalCameraY = attackView.getCameraY();
                                // The camera is moved only while the units are created. It is
                                // restored before the camera path starts, so the path runs from
                                // the player's view.
                                attackView.setCamera(0.0f, -1000.0f);
                                for (int i = 0; i < 3; i++) {
                                    BattleUnit battleUnit = BattleUnit.createUnit(attackView, 30090000, 0);
                                    battleUnit.setPosition(attackView.cellToIsoX(col, row) + engine.nextRandom() % 500, attackView.cellToIsoY(col, row) + engine.nextRandom() % 500);
                                    attackView.clearFootprint(battleUnit);
                                }
                                attackView.setCamera(originalCameraX, originalCameraY);
                                attackView.startCameraPath(0, -1000, 40);
                            }
                            break;
                        }
                        float originalCameraX = attackView.getCameraX();
                        float originalCameraY = attackView.getCameraY();
                        // In mode 3, the mode later ended with stopPlayback, the camera is left
                        // where it is.
                        if (attackView.attackState.getMode() != 3) {
                            attackView.setCamera(0.0f, -2000.0f);
                        }
                        BattleUnit battleUnit = BattleUnit.createUnit(attackView, battleMap.getCurrentCardType(), 0);
                        if (battleUnit != null) {
                            if (attackView.attackState.getMode() == 1) {
                                // Iso coordinates are truncated to short, so values outside -32768
                                // to 32767 wrap.
                                short isoX = (short) ((int) attackView.cellToIsoX(col, row));
                                short isoY = (short) ((int) attackView.cellToIsoY(col, row));
                                battleUnit.setPosition(isoX, isoY);
                                // Placements are stored only in mode 1, the mode later ended with
                                // stopRecording.
                                attackView.attackState.placeTroopAt(battleUnit.getTypeId(), isoX, isoY);
                            }
                            VillageScene.instance.selectedTroop = battleUnit;
                            TroopTracker.setOwner(VillageScene.instance.selectedTroop);
                            attackView.clearFootprint(battleUnit);
                            // A card is used only when createUnit returned a unit, so a null
                            // result consumes nothing.
                            battleMap.useCurrentCard();
                            resetCountersForId(battleUnit.getTypeId());
                            VillageScene.instance.targetX = -1770.0f;
                            VillageScene.instance.targetY = 5956.0f;
                            if (attackView.attackState.getMode() != 3) {
                                attackView.setCamera(originalCameraX, originalCameraY);
                                attackView.startCameraPath(0, -2000, 40);
                            }
                        }
                        break;
                    }
                    // This branch is taken whenever an active weapon exists, even for an invalid
                    // position. Such taps never fall through to troop deployment.
                    if (VillageScene.instance.selectedTroop != null && VillageScene.instance.selectedTroop.isActive() && battleRules.getActiveWeapon() != null) {
                        if (validPosition && VillageScene.instance.selectedTroop.isActive()) {
                            boolean allowed = false;
                            // When zoomed, firing is allowed only at Tutorial2 status 6 or 7.
                            if (VillageScene.zoomed) {
                                if (Tutorial2.getStatus() == 6 || Tutorial2.getStatus() == 7) {
                                    allowed = true;
                                }
                            } else {
                                allowed = true;
                            }
                            if (allowed) {
                                // The card is used whether or not firing succeeds. Tutorial2 moves
                                // from 6 to 7 only on a successful shot.
                                if (battleRules.fireActiveWeapon() && Tutorial2.getStatus() == 6) {
                                    Tutorial2.setStatusAndReport(7);
                                    Tutorial2.skipLabel.startFade(1, 10);
                                }
                                battleMap.useCurrentCard();
                            }
                        }
                        break;
                    }
                    if (VillageScene.instance.selectedTroop != null && VillageScene.instance.selectedTroop.isActive()) {
                        short unitX = 0;
                        short unitY = 0;
                        int loopCount = BuildingStats.getCategoryValue(battleMap.getCurrentCardType());
                        if (this.instantDeploy) {
                            loopCount = 1;
                        }
                        if (Tutorial4.getStatus() == 20) {
                            Tutorial4.setStatusAndReport(21);
                        }
                        boolean countersReset = false;
                        int totalDeployCount = 0;
                        // The loop ends early once the card state reaches 0, so loopCount is only
                        // an upper bound. instantDeploy lowers it to a single card use.
                        for (int index = 0; index < loopCount && battleMap.getCurrentCardState() > 0; index++) {
                            BattleUnit battleUnit2 = BattleUnit.createUnit(attackView, battleMap.getCurrentCardType(), 0);
                            if (battleUnit2 != null) {
                                // The splash radius is used here as the number of units one card
                                // use spawns. A radius of 0 is raised to 1, so every card use
                                // yields at least one unit. With a radius of 3, three units are
                                // placed and one card is consumed.
                                int splashRadius = battleUnit2.getSplashRadius();
                                if (splashRadius == 0) {
                                    splashRadius = 1;
                                }
                                for (int i2 = 0; i2 < splashRadius; i2++) {
                                    totalDeployCount++;
                                    // When the troop bar is ready, units spawn near the selected
                                    // troop instead of at the tapped cell. Only this path resets
                                    // deployTimer and records deployAnchorX.
                                    if (isTroopBarReady()) {
                                        if (battleUnit2.isInvisible()) {
                                            // The screen position comes from offset and scale:
                                            // offsetX 100, screen key 20 and scale 0.5 give 768 +
                                            // 60 = 828.
                                            int spawnColumn = (int) (768.0f + ((attackView.getOffsetX(false) + VillageScene.instance.selectedTroop.getScreenKeyA()) * attackView.getScale()));
                                            float isoX2 = attackView.toIsoX(attackView.selectedTroop.getScreenKeyA(), ((int) attackView.targetHeight) + 500);
                                            float isoY2 = attackView.toIsoY(attackView.selectedTroop.getScreenKeyA(), ((int) attackView.targetHeight) + 500);
                                            unitX = (short) ((int) (isoX2 + (engine.nextRandom() % 100)));
                                            unitY = (short) ((int) ((engine.nextRandom() % 100) + isoY2));
                                            battleUnit2.setPosition(unitX, unitY);
                                            // Counters are reset once per call, for the first unit
                                            // placed.
                                            if (!countersReset) {
                                                resetCountersForId(battleUnit2.getTypeId());
                                                countersReset = true;
                                            }
                                            this.deployTimer = 0;
                                            this.deployAnchorX = spawnColumn;
                                        } else {
                                            int spawnColumn2 = (int) (768.0f + ((attackView.getOffsetX(false) + VillageScene.instance.selectedTroop.getScreenKeyA()) * attackView.getScale()));
                                            int spawnRow = (int) (1365.0f + ((attackView.getOffsetY(false) + VillageScene.instance.selectedTroop.getScreenKeyB()) * attackView.getScale()));
                                            float isoX3 = attackView.cellToIsoX(spawnColumn2, spawnRow - 100);
                                            float isoY3 = attackView.cellToIsoY(spawnColumn2, spawnRow - 100);
                                            unitX = (short) ((int) (isoX3 + (engine.nextRandom() % 100)));
                                            unitY = (short) ((int) (isoY3 + (engine.nextRandom() % 100)));
                                            battleUnit2.setPosition(unitX, unitY);
                                            if (!countersReset) {
                                                resetCountersForId(battleUnit2.getTypeId());
                                                countersReset = true;
                                            }
                                            this.deployTimer = 0;
                                            this.deployAnchorX = spawnColumn2;
                                        }
                                    } else {
                                        unitX = (short) ((int) attackView.cellToIsoX(col, row));
                                        unitY = (short) ((int) attackView.cellToIsoY(col, row));
                                        battleUnit2.setPosition(unitX, unitY);
                                    }
                                    // In mode 1 each unit is recorded separately, with its own
                                    // randomized position.
                                    if (attackView.attackState.getMode() == 1) {
                                        attackView.attackState.placeTroopAt(battleUnit2.getTypeId(), unitX, unitY);
                                    }
                                    attackView.clearFootprint(battleUnit2);
                                    // A fresh unit is created on every pass but the last. With a
                                    // radius of 3 this makes exactly three units, counting the one
                                    // created before this loop.
                                    if (splashRadius > 1 && i2 != splashRadius - 1) {
                                        battleUnit2 = BattleUnit.createUnit(attackView, battleMap.getCurrentCardType(), 0);
                                    }
                                }
                                battleMap.useCurrentCard();
                            }
                        }
                        // totalDeployCount counts placed units, not cards, so 2 card uses with a
                        // radius of 3 report 6. The group is the type divided by 10000, so type
                        // 30090000 logs group 3009.
                        if (areAllFlagsSet()) {
                            HashMap hashMap = new HashMap();
                            hashMap.put("fighterIndex", battleMap.getCurrentCardType() + "");
                            hashMap.put("fighterGroup", (battleMap.getCurrentCardType() / 10000) + "");
                            Analytics.logEventCount("SceneAttackDeployTroops", hashMap, totalDeployCount);
                        }
                    }
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onPauseChanged(boolean z) {
        // Tutorial2 moves from 4 to 5 only when pausing while zoomed, with the coin count exactly
        // 3.
        if (VillageScene.zoomed && Tutorial2.getStatus() == 4 && this.battleState.coinCounter.getCount() == 3 && z) {
            Tutorial2.setStatusAndReport(5);
        }
    }

    /**
     * 放下选中的建筑
     * 并记录本次与上一次放下的位置
     */
    public void releaseHeldTroop() {
        if (this.selectedBuilding != null) {
            // The building is committed at its current column and row. Callers that want the drop
            // position set the coordinates first.
            this.selectedBuilding.placeAt(this.selectedBuilding.getColumn(), this.selectedBuilding.getRow(), this.selectedBuilding.getTypeId());
            // The older drop is copied before dragCol and dragRow are overwritten. Swapping these
            // steps would lose it.
            this.prevDragCol = this.dragCol;
            this.prevDragRow = this.dragRow;
            this.dragCol = this.selectedBuilding.getColumn();
            this.dragRow = this.selectedBuilding.getRow();
        }
        // Loot traps are refreshed even when no building is held.
        VillageScene.instance.refreshLootTraps();
    }

    /**
     * 重置战斗
     * 刷新建筑并切换到状态 4
     */
    public void resetBattle() {
        attackView.updateBuildings();
        // Entering state 4 makes the listener capture the village state and refresh the result
        // view, so buildings are updated first.
        VillageScene.gameState.setState(4);
        attackView.attackState.setMode(2);
    }

    /**
     * 获取最大部署数量
     * 根据当前大本营等级读取配置值
     */
    public int getMaxDeploy() {
        // The town hall level is 1-based and the table index 0-based, so level 1 reads index 0.
        return ConfigTables.getBuildingBaseValue(18, attackerView.villageData.getTownHallLevel() - 1);
    }

    /**
     * 恢复从等待状态
     * 状态为 1 时切回状态 0
     */
    public void resumeFromWait() {
        // Only state 1 returns to state 0; any other state is left as it is.
        if (VillageScene.gameState.getState() == 1) {
            VillageScene.gameState.setState(0);
        }
    }

    /**
     * 设置画布并创建部署卡牌栏
     */
    public void setCanvas(GameCanvas gameContext) {
        // The parameter hides the static field, so the class name is needed to assign it. The card
        // bar is built on this canvas, so this must run before startBattle calls battleMap.init.
        GameContext.gameContext = gameContext;
        battleMap = new CardBar(gameContext, this);
    }

    /**
     * 初始化攻击上下文
     * 处理攻击场景初始化和相关状态设置
     */
    public void startBattle() {
        this.tutorialPending = false;
        this.battleMap.init();

        if (Tutorial2.tutorialDone == 0 || Tutorial3.tutorialDone == 0 || Tutorial4.tutorialDone == 0) {
            Analytics.logEvent("TutorialSkip234Check");
            boolean canSkipTutorial;
            // Skip is granted when resources are under three times the maximum deployment, so
            // maxDeploy 100 gives a threshold of 300.
            if (attackerView.resourceData.getAmount() < getMaxDeploy() * 3) {
                canSkipTutorial = true;
            } else {
                // Above the threshold, skip is refused for a town hall at level 1 or below with no
                // 290000 building. It is also refused while Tutorial2 has a nonzero next status.
                canSkipTutorial = !(attackerView.villageData.getTownHallLevel() <= 1 && attackerView.villageData.getCountOf(290000, 0) == 0
                        || Tutorial2.nextStatus != 0);
            }
            if (canSkipTutorial) {
                // Skipping marks all three tutorials done together and unlocks Tutorial3 input.
                Tutorial2.tutorialDone = 1;
                Tutorial3.tutorialDone = 1;
                Tutorial3.inputLocked = false;
                Tutorial4.tutorialDone = 1;
                Analytics.logEvent("TutorialSkip234Yes");
            } else {
                Analytics.logEvent("TutorialSkip234No");
            }
        }

        // Sign-in starts only after all three tutorials are done, for login method 1 with the
        // service enabled.
        if (Tutorial2.tutorialDone == 1 && Tutorial3.tutorialDone == 1 && Tutorial4.tutorialDone == 1 &&
            GameCanvas.getLoginMethod() == 1 && ServiceSettings.enabled) {
            SignInManager.getInstance().signIn();
        }

        // The battle start time is taken before the scene and listeners are set up.
        lastIdleNudge = Clock.now();
        BattleUnit.initNodeGrid();
        SceneRoot.gameScene.destroyChildren();
        SceneRoot.gameScene.setHidden(false);
        VillageScene.gameState.setPhase(6);
        audioPlayer.stopCurrentScene();
        audioPlayer.showScene(0);

        buildingMover.addListener(new StateListener() {
            @Override
            public void onStateChanged(int i, int i2) {
                // Only transitions into state 0 release the held building. From state 4 it first
                // goes back to the drop position; from state 1 it stays where it is.
                switch (i2) {
                    case 0:
                        if (i == 1) {
                            GameContext.this.releaseHeldTroop();
                            GameContext.this.selectedBuilding = null;
                            return;
                        } else if (i == 4) {
                            if (GameContext.this.selectedBuilding != null) {
                                GameContext.this.selectedBuilding.setCoordinates(GameContext.this.dropCol, GameContext.this.dropRow);
                            }
                            GameContext.this.releaseHeldTroop();
                            GameContext.this.selectedBuilding = null;
                            return;
                        } else {
                            return;
                        }
                    default:
                        return;
                }
            }
        });

        VillageScene.gameState.addListener(new StateListener() {
            @Override
            public void onStateChanged(int i, int i2) {
                switch (i2) {
                    case 0:
                        GameContext.attackerView.resetView();
                        GameContext.this.updateCamera();
                        GameContext.this.animationManager.reset();
                        GameContext.buildingMover.setState(0);

                        // Regions 39 to 59 inclusive are removed, which covers region 39 added on
                        // entering states 2 and 3.
                        for (int i3 = 39; i3 <= 59; i3++) {
                            GameContext.gameContext.removeRegion(i3);
                        }

                        // Music is restarted only when not already playing, so re-entering state 0
                        // does not restart the track.
                        if (!GameContext.this.battleMusic.isPlaying()) {
                            MusicPlayer.stopCurrent();
                            GameContext.this.battleMusic.play();
                        }
                        if (!ChatWindow.chatLocked) {
                            // compactFlag is cleared on use, so sound 34 plays once and later
                            // entries show scene 0.
                            if (PopupFlags.compactFlag) {
                                PopupFlags.compactFlag = false;
                                GameContext.audioPlayer.playSound(34);
                            } else {
                                GameContext.audioPlayer.showScene(0);
                            }
                        }

                        // Recording in mode 1 or playback in mode 3 is stopped on return to state
                        // 0, as at battle end.
                        if (GameContext.attackView.attackState.getMode() == 1) {
                            GameContext.attackView.attackState.stopRecording();
                        } else if (GameContext.attackView.attackState.getMode() == 3) {
                            GameContext.attackView.attackState.stopPlayback();
                        }

                        if (Tutorial2.getStatus() == 1 || Tutorial4.getStatus() == 0) {
                            GameContext.getInstance().resetTroops();
                        }
                        return;
                    case 1:
                        GameContext.audioPlayer.playSound(17);
                        // The camera shift, attack music and count apply only when coming from
                        // state 0. Config 62 is in hundredths, so 250 moves the camera by 2.5.
                        if (i == 0) {
                            GameContext.attackView.setCamera(GameContext.attackView.getCameraX(), GameContext.attackView.getCameraY() + ConfigTables.getConfigValue(62) / 100.0f);
                            if (!GameContext.this.attackSound.isPlaying()) {
                                MusicPlayer.stopCurrent();
                                if (GameContext.attackView.attackState.getMode() != 3) {
                                    GameContext.this.attackSound.play();
                                }
                            }

                            GameContext.this.highlightAlpha = 255;
                            if (VillageScene.zoomed) {
                                GameContext.this.battleState.addCount(0);
                            } else {
                                // Zoomed adds nothing to the count. Otherwise the amount comes
                                // from the fighter level.
                                GameContext.this.battleState.addCount(ConfigTables.getTrainingStat(GameContext.attackerView.fighterData.fighterLevel, 23));
                            }

                            // A held building is put back at its drop position before it is
                            // released.
                            if (GameContext.this.selectedBuilding != null) {
                                GameContext.this.selectedBuilding.setCoordinates(GameContext.this.dropCol, GameContext.this.dropRow);
                                GameContext.this.releaseHeldTroop();
                                GameContext.this.selectedBuilding = null;
                            }
                        }
                        return;
                    case 2:
                        GameContext.audioPlayer.playSound(16);
                        GameContext.this.offsetCalc.init();

                        // Region 39 exists only for config 81 values 0 and 2.
                        if (ConfigTables.getConfigValue(81) == 0 || ConfigTables.getConfigValue(81) == 2) {
                            // Wide screens lift the region a further 115, so card bar y 1000 gives
                            // 715 instead of 830. Width is page index times spacing, so 4 × 200 =
                            // 800.
                            if (GameContext.graphics.isWideScreen()) {
                                GameContext.gameContext.addTouchRegion(39, GameContext.getScaledOffsetX(), GameContext.this.battleMap.getY() - 170 - 115,
                                        GameContext.this.battleMap.getPageIndex() * GameContext.this.battleMap.getSpacing(), 400);
                            } else {
                                GameContext.gameContext.addTouchRegion(39, GameContext.getScaledOffsetX(), GameContext.this.battleMap.getY() - 170,
                                        GameContext.this.battleMap.getPageIndex() * GameContext.this.battleMap.getSpacing(), 400);
                            }
                        }
                        return;
                    case 3:
                        if (!GameContext.this.combatAsset.isPlaying()) {
                            MusicPlayer.stopCurrent();
                            GameContext.this.combatAsset.play();
                        }
                        GameObject.objectCache.clear();

                        // The card bar scrolls only when its content, spacing times page index, is
                        // at least the scaled width. Narrower content stays locked.
                        if (GameContext.this.battleMap.getSpacing() * GameContext.this.battleMap.getPageIndex() >= GameContext.getScaledWidth()) {
                            GameContext.this.battleMap.setLocked(false);
                        } else {
                            GameContext.this.battleMap.setLocked(true);
                        }

                        if (ConfigTables.getConfigValue(81) == 0 || ConfigTables.getConfigValue(81) == 2) {
                            if (GameContext.graphics.isWideScreen()) {
                                GameContext.gameContext.addTouchRegion(39, GameContext.getScaledOffsetX(), GameContext.this.battleMap.getY() - 170 - 115,
                                        GameContext.this.battleMap.getPageIndex() * GameContext.this.battleMap.getSpacing(), 400);
                            } else {
                                GameContext.gameContext.addTouchRegion(39, GameContext.getScaledOffsetX(), GameContext.this.battleMap.getY() - 170,
                                        GameContext.this.battleMap.getPageIndex() * GameContext.this.battleMap.getSpacing(), 400);
                            }
                        }

                        // Region 11 sits at viewHeight - 630, raised 400 for config 81 value 1. A
                        // 1536-high view gives 906, or 506.
                        int yOffset = ConfigTables.getConfigValue(81) == 1 ? -400 : 0;
                        GameContext.gameContext.addTouchRegion(11, 1226, yOffset + (GameContext.graphics.getViewHeight() - 630), 290, 150);
                        return;
                    case 4:
                        // The state is captured before the result view refreshes.
                        VillageScene.savedState = VillageScene.captureState();
                        GameContext.audioPlayer.resultView.refresh();
                        return;
                    case 5:
                        // This flag is set before recording stops and the result plays.
                        GameContext.this.battleEnded = true;
                        if (GameContext.attackView.attackState.getMode() == 1) {
                            GameContext.attackView.attackState.stopRecording();
                        } else if (GameContext.attackView.attackState.getMode() == 3) {
                            GameContext.attackView.attackState.stopPlayback();
                        }
                        MusicPlayer.stopCurrent();
                        // The result sound depends on whether any star was earned.
                        if (GameContext.attackView.starCount > 0) {
                            GameContext.this.lootCounterB.playDefault();
                        } else {
                            GameContext.this.lootCounterA.playDefault();
                        }
                        GameContext.audioPlayer.playSound(14);

                        // Command 2006 is sent only outside zoom, with attackFlag 0, in any mode
                        // but 4.
                        if (!VillageScene.zoomed && GameContext.attackFlag == 0 && GameContext.attackView.attackState.getMode() != 4) {
                            ServerCommandHandler.getInstance().sendWithLong(2006, CampState.sharedCount);
                        }

                        // Any Tutorial2 status of 100 or more becomes 150 at battle end.
                        if (VillageScene.zoomed && Tutorial2.getStatus() >= 100) {
                            Tutorial2.setStatusAndReport(150);
                        }
                        return;
                    default:
                        return;
                }
            }
        });
    }

    /**
     * 加载建筑图像资源
     * 初始化所有建筑类型的图像资源
     */
    public void loadBuildingImages() {
        // Builder cannon, boom cannon and head quarter files are numbered from 1, so index 0 loads
        // bbcannon_lv1.uif.
        BuilderCannon.baseImage = this.resourceLoader.loadTileMap("bbcannon_base.uif");
        for (int i = 0; i < BuilderCannon.barrelImages.length; i++) {
            BuilderCannon.barrelImages[i] = this.resourceLoader.loadTileMap("bbcannon_lv" + (i + 1) + ".uif");
        }

        BuilderMortar.baseImage = this.resourceLoader.loadTileMap("bbmortar_base.uif");
        for (int i2 = 0; i2 < BuilderMortar.barrelImages.length; i2++) {
            // Mortar, missile launcher, machine gun, sniper, mmg9000 and shock launcher files are
            // numbered from 0. Each array's length sets how many files are read.
            BuilderMortar.barrelImages[i2] = this.resourceLoader.loadTileMap("bbmortar_lv" + i2 + ".uif");
        }

        Cannon.baseImage = this.resourceLoader.loadTileMap("boom_cannon_base.uif");
        for (int i3 = 0; i3 < Cannon.barrelImages.length; i3++) {
            Cannon.barrelImages[i3] = this.resourceLoader.loadTileMap("boom_cannon_lv" + (i3 + 1) + ".uif");
        }

        MissileLauncher.baseImage = this.resourceLoader.loadTileMap("missile_launcher_base.uif");
        for (int i4 = 0; i4 < MissileLauncher.launcherImages.length; i4++) {
            MissileLauncher.launcherImages[i4] = this.resourceLoader.loadTileMap("missile_launcher_" + i4 + ".uif");
        }

        Missile.rotatingSprite = this.resourceLoader.loadTileMap("missiles.uif");
        LockOnTowerB.baseImage = this.resourceLoader.loadTileMap("machine_gun_base.uif");
        for (int i5 = 0; i5 < LockOnTowerB.frameTextures.length; i5++) {
            LockOnTowerB.frameTextures[i5] = this.resourceLoader.loadTileMap("machine_gun" + i5 + ".uif");
        }

        SniperTower.baseImage = this.resourceLoader.loadTileMap("sniper_tower_base.uif");
        for (int i6 = 0; i6 < SniperTower.barrelImages.length; i6++) {
            SniperTower.barrelImages[i6] = this.resourceLoader.loadTileMap("sniper_tower" + i6 + ".uif");
        }

        LockOnTowerA.baseImage = this.resourceLoader.loadTileMap("mmg9000_base.uif");
        for (int i7 = 0; i7 < LockOnTowerA.turretFrames.length; i7++) {
            LockOnTowerA.turretFrames[i7] = this.resourceLoader.loadTileMap("mmg9000_" + i7 + ".uif");
        }

        MultiCannon.baseImage = this.resourceLoader.loadTileMap("head_quarter_base.uif");
        for (int i8 = 0; i8 < MultiCannon.levelImages.length; i8++) {
            MultiCannon.levelImages[i8] = this.resourceLoader.loadTileMap("head_quarter_lv" + (i8 + 1) + ".uif");
        }

        ShockLauncher.baseImage = this.resourceLoader.loadTileMap("shock_launcher_base.uif");
        for (int i9 = 0; i9 < ShockLauncher.barrelImages.length; i9++) {
            ShockLauncher.barrelImages[i9] = this.resourceLoader.loadTileMap("shock_launcher_" + i9 + ".uif");
        }

        RotatingTurret.baseImage = this.resourceLoader.loadTileMap("super_mortar_base.uif");
        RotatingTurret.turretSprite = this.resourceLoader.loadTileMap("super_mortar.uif");
        DamageAmplifier.baseImage = this.resourceLoader.loadTileMap("damage_amplifier.uif");
        DamageAmplifier.animatedSprite = this.resourceLoader.loadTileMap("energy_ball.uif");
        BombTrap.baseImage = this.resourceLoader.loadTileMap("shield_generator.uif");
        ProximityTrap.baseImage = this.resourceLoader.loadTileMap("stealth_generator.uif");
        PowerCell.idleTexture = this.resourceLoader.loadTileMap("power_cell.uif");
        PowerCell.loopTexture = this.resourceLoader.loadTileMap("remove_power_cell_a.uif");
        PowerCell.overlayTexture = this.resourceLoader.loadTileMap("remove_power_cell_b.uif");
        Tree.shieldTexture = this.resourceLoader.loadTileMap("tree.uif");
        Tree.pulseTexture = this.resourceLoader.loadTileMap("recycle_tree.uif");
    }
}
