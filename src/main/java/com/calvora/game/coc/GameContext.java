/*
 * Runs the game screen for both the home village and attacks. init loads the shared images, tile
 * tables, data tables and sound players in stages, and tick is the per-frame update: tutorial
 * timers, idle and flush commands to the server, collect icons, builder and raid units, the scene
 * step and the per-state work. renderBaseLayer, renderOverlay and drawHud draw the frame.
 * onPointerDown, onPointerMove and endTouch drag the camera, move the selected building, or drag
 * the hero and deploy cards, depending on VillageScene.gameState. attackerView holds the player's
 * own village and attackView the village under attack; setCanvas and then startBattle must run
 * before tick, because they create the card bar and install the state listeners everything else
 * relies on.
 */
package com.calvora.game.coc;

import com.calvora.audio.MusicPlayer;
import com.calvora.batch.EffectRenderer;
import com.calvora.batch.FrameSet;
import com.calvora.batch.Image;
import com.calvora.batch.Point;
import com.calvora.batch.Renderer;
import com.calvora.batch.Sprite;
import com.calvora.batch.SpriteSorter;
import com.calvora.batch.SpriteUtil;
import com.calvora.cache.SoundPlayer;
import com.calvora.curve.BezierCurve;
import com.calvora.gesture.Device;
import com.calvora.gesture.StateListener;
import com.calvora.gesture.StringTable;
import com.calvora.core.ui.Button;
import com.calvora.core.ui.ClickListener;
import com.calvora.core.ui.UiManager;
import com.calvora.core.ui.Widget;
import com.calvora.gl.Clock;
import com.calvora.gl.DrawCommand;
import com.calvora.game.GameBase;
import com.calvora.game.coc.attack.TroopDragStateMachine;
import com.calvora.game.coc.unit.BattleUnit;
import com.calvora.game.coc.building.GameConstants;
import com.calvora.game.coc.combat.ai.CombatUnit;
import com.calvora.game.coc.combat.ai.Giant;
import com.calvora.game.coc.combat.ai.Goblin;
import com.calvora.game.coc.combat.ai.PathNode;
import com.calvora.game.coc.combat.ai.WallBreaker;
import com.calvora.game.coc.combat.ai.behavior.BuildingStats;
import com.calvora.game.coc.combat.ai.behavior.Crawler;
import com.calvora.game.coc.combat.ai.behavior.Dasher;
import com.calvora.game.coc.combat.ai.behavior.Lurker;
import com.calvora.game.coc.combat.ai.behavior.Runner;
import com.calvora.game.coc.combat.ai.behavior.Seeker;
import com.calvora.game.coc.combat.ai.behavior.Spinner;
import com.calvora.game.coc.combat.ai.behavior.Sprinter;
import com.calvora.game.coc.combat.ai.behavior.Stalker;
import com.calvora.game.coc.combat.ai.behavior.Wanderer;
import com.calvora.game.coc.effect.Burst;
import com.calvora.game.coc.effect.Flash;
import com.calvora.game.coc.effect.Fountain;
import com.calvora.game.coc.effect.Spray;
import com.calvora.game.coc.turret.BuilderCannon;
import com.calvora.game.coc.turret.BuilderMortar;
import com.calvora.game.coc.turret.Cannon;
import com.calvora.game.coc.turret.LockOnTowerA;
import com.calvora.game.coc.turret.LockOnTowerB;
import com.calvora.game.coc.turret.MissileLauncher;
import com.calvora.game.coc.turret.MultiCannon;
import com.calvora.game.coc.turret.RotatingTurret;
import com.calvora.game.coc.turret.ShockLauncher;
import com.calvora.game.coc.turret.SniperTower;
import com.calvora.game.coc.entity.aura.Shield;
import com.calvora.game.coc.entity.building.LabAssets;
import com.calvora.game.coc.entity.building.ParkingAssets;
import com.calvora.game.coc.entity.halo.Halo;
import com.calvora.game.coc.entity.particle.Spark;
import com.calvora.game.coc.entity.particle.Sparkle;
import com.calvora.game.coc.projectile.ArcherArrow;
import com.calvora.game.coc.projectile.BombProjectile;
import com.calvora.game.coc.trap.BombTrap;
import com.calvora.game.coc.trap.ProximityTrap;
import com.calvora.game.coc.trap.SpikeTrap;
import com.calvora.game.coc.config.CategoryIds;
import com.calvora.game.coc.data.GameData;
import com.calvora.game.coc.gae.cmd.BattleLogEntity;
import com.calvora.game.coc.gae.cmd.BuildingEntity;
import com.calvora.game.coc.gae.cmd.CommandHandler;
import com.calvora.game.coc.gae.cmd.FighterEntity;
import com.calvora.game.coc.gae.cmd.TroopEntry;
import com.calvora.game.coc.gae.cmd.PlayerData;
import com.calvora.game.coc.gae.cmd.TimeOffsets;
import com.calvora.game.coc.packet.PlayerInfo;
import com.calvora.game.coc.packet.ReplayHeader;
import com.calvora.game.coc.util.ConfigTables;
import com.calvora.game.coc.load.AccountState;
import com.calvora.game.coc.tutorial.TutorialFlow;
import com.calvora.game.coc.tutorial.TutorialManager;
import com.calvora.game.coc.tutorial.TutorialState;
import com.calvora.game.coc.ui.BattleCardBar;
import com.calvora.game.coc.ui.panel.ChatWindow;
import com.calvora.game.coc.scene.AccountFlags;
import com.calvora.game.coc.scene.AddBuildingScene;
import com.calvora.game.coc.scene.AlertScreen;
import com.calvora.game.coc.scene.AttackHud;
import com.calvora.game.coc.scene.BaseScene;
import com.calvora.game.coc.scene.BattleLogStore;
import com.calvora.game.coc.scene.BuildingDetailScene;
import com.calvora.game.coc.scene.BuildingUpgradeScreen;
import com.calvora.game.coc.scene.CancelBuildDialog;
import com.calvora.game.coc.scene.ChatButton;
import com.calvora.game.coc.scene.DebugScene;
import com.calvora.game.coc.scene.FinishBuildingGemScene;
import com.calvora.game.coc.scene.GameStatusScreen;
import com.calvora.game.coc.scene.GemCostScene;
import com.calvora.game.coc.scene.HomeMenuButtons;
import com.calvora.game.coc.scene.LabScene;
import com.calvora.game.coc.scene.LanguageScene;
import com.calvora.game.coc.scene.MainScene;
import com.calvora.game.coc.scene.NewsScene;
import com.calvora.game.coc.scene.NotEnoughGemsScene;
import com.calvora.game.coc.scene.NotifyBadge;
import com.calvora.game.coc.scene.OpponentState;
import com.calvora.game.coc.scene.PilotInfoScene;
import com.calvora.game.coc.scene.RemoveObstacleScene;
import com.calvora.game.coc.scene.ResourceImages;
import com.calvora.game.coc.scene.SceneHighScores;
import com.calvora.game.coc.scene.SceneManager;
import com.calvora.game.coc.scene.SceneTrainTroops;
import com.calvora.game.coc.scene.ServerSettings;
import com.calvora.game.coc.scene.SettingsScene;
import com.calvora.game.coc.scene.TopInfoPanel;
import com.calvora.game.coc.weapon.BaseWeapon;
import com.calvora.game.coc.weapon.WeaponManager;
import com.calvora.analytics.EventLogger;
import com.calvora.common.collections.IntSet;
import com.calvora.signin.GamesHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;

/**
 * Process-wide singleton that also carries much shared static state; many fields are static so
 * other classes can reach them without going through getInstance().
 * 游戏上下文
 * 管理游戏状态、生命周期和核心逻辑
 *
 * <p>GameContext drives the per-frame update of the village and attack scenes,
 * building placement, troop bar contents and the resource collect icons.</p>
 *
 * Game screen controller for both the home village and battle. It holds the per-frame updates, tap
 * handling and tutorial progression. Region ids shared with gameContext are 40+slot for troop slots,
 * 70 for the selected building, 71 and 72 for the pair of buttons beside it, and 80+index for
 * building action buttons.
 *
 * Holds the asset slots shared across the game and the two village scenes used for battle. init
 * loads the assets in stages and runBattleSimulation rebuilds the defending scene for each attack.
 * Holds the shared images, tile tables and sound players for the game and loads them. Many of them
 * are static, so loading writes directly into fields that other classes read.
 * Draws the village overlays and units, handles moving a selected building, plays queued sound ids
 * and scrolls the camera by dragging.
 */
public final class GameContext extends GameBase implements GameCallback {
   /**
    * Created lazily by getInstance; the constructor is private, so in the code shown getInstance
    * is the only place an object is made.
    */
   private static GameContext instance;
   /**
    * Squared pixel distance a pointer must travel before dragScroll lets it take over the camera.
    * 2500 is 50 squared, and the test is strictly greater, so a move of 30 across and 40 down (900
    * + 1600 = 2500) is not yet enough, while 31 across and 40 down is.
    */
   private static final float DRAG_THRESHOLD_SQ = 2500.0F;
   /**
    * World position of the latest touch, set on touch-down and while the hero is dragged. endTouch
    * and resetState set both values to -2.1474836E9F when a touch ends or the state is reset.
    */
   public static float lastTouchX;
   public static float lastTouchY;
   /**
    * Images that loadImages writes (collectDialog comes from loadBuildingAssets, fighterLevelIcon
    * from init) and other classes read directly; they remain null until init has loaded them.
    */
   public static com.calvora.batch.Image playImage;
   public static com.calvora.batch.Image crystalButtonImage;
   public static com.calvora.batch.Image fanImage;
   public static com.calvora.batch.Image broadcastImage;
   public static com.calvora.batch.Image recordingImage;
   public static com.calvora.batch.Image badConnectionImage;
   public static com.calvora.batch.Image fighterLevelIcon;
   public static com.calvora.batch.Image collectDialog;
   /**
    * Screen point of the most recent setZoom call. tick passes it back to setZoom during the
    * zoom-back tween, so that zoom keeps the same point of the screen fixed.
    */
   private static int focusX;
   private static int focusY;
   /**
    * 攻击标志
    */
   public static int attackFlag;
   /**
    * 画布实例引用
    * 用于注册和移除触摸区域
    */
   public static com.calvora.game.coc.load.AccountState gameContext;
   /**
    * Tile tables for the accept and cancel buttons drawn beside a building being placed.
    * drawSelectionHighlight sizes both regions 71 and 72 from acceptButtonData alone, so the two
    * buttons get the same hit box.
    */
   public static short[][] acceptButtonData;
   public static short[][] cancelButtonData;
   /**
    * 开始战斗时记录的时间戳
    */
   public static long lastIdleNudge;
   public static boolean devMode;
   public static boolean perfMode;
   public static boolean isSpeedUpEnabled;
   public static int serverId;
   /**
    * Draw command slots handed to the draw calls in this class and to graphics. The constructor
    * allocates 21 of them and init fills them by index, but slots 10 and 12 load only while a
    * tutorial is unfinished, so they may stay null. backupFileNames and restoreFileNames skip null
    * slots for that reason.
    */
   public static com.calvora.gl.DrawCommand[] baseTextures;
   public static com.calvora.batch.Image goldPopupImage;
   public static com.calvora.batch.Image fuelPopupImage;
   /**
    * refreshTroops stores its two arguments here; startSearch sends pendingTimeA to the server
    * with command 4001, and resetSession clears both to 0.
    */
   public static long pendingTimeA;
   public static long pendingTimeB;
   /**
    * Six in-app purchase ids, one per gem pack.
    */
   public static final String[] gemProductIds = {"com.calvora.lightningrangers.gems80", "com.calvora.lightningrangers.gems500",
         "com.calvora.lightningrangers.gems1200", "com.calvora.lightningrangers.gems2500",
         "com.calvora.lightningrangers.gems6500", "com.calvora.lightningrangers.gems14000"};
   public static boolean isPurchasePending = false;
   /**
    * Effect point lists that runBattleSimulation empties before each attack, so no effect carries
    * over from the previous battle.
    */
   public static ArrayList<Point> pendingEffects = new ArrayList<>();
   public static ArrayList<Point> activeEffects = new ArrayList<>();
   /**
    * 建筑拖拽器
    * 管理建筑的拖拽操作
    */
   public static TroopDragStateMachine buildingMover;
   /**
    * 界面面板
    */
   public static SceneManager audioPlayer;
   /**
    * 攻击者视图
    * attackerView supplies the attacker's level and user info for every attack, and its village
    * data is reused as the defender in the fallback branch.
    */
   public static VillageScene attackerView = new VillageScene();
   /**
    * 攻击视图
    */
   public static VillageScene attackView = new VillageScene();
   /**
    * Created in the static block; loadImages sets its sprite, and drawHud draws the player's gold
    * and elixir capacity bars with it.
    */
   public static Sprite barRenderer;
   /**
    * Four life bar frames, loaded by loadImages and shared with BattleUnit.healthBar.
    */
   public static FrameSet lifeBarFrames;
   public boolean uiLocked;
   public boolean soundsRegistered;
   public boolean mapLoaded;
   /**
    * Debug switch. It draws each selectable unit's target cell, pulsing, in drawUnits, and the
    * path-finding cost numbers per cell in drawHud.
    */
   public boolean showAttackRange;
   /**
    * Debug switch. It skips drawUnits' unit passes, dims attacker buildings to 100 brightness,
    * prints ids, collect times and stored amounts over them, and turns off tick's idle nudge.
    */
   public boolean hideUnits;
   /**
    * 即时部署标志
    * 为真时每张卡牌只部署一次
    */
   public boolean instantDeploy;
   public boolean needsRefresh;
   public boolean battleStarted;
   public boolean showPendingPanel;
   public boolean searchFailed;
   /**
    * Home camera position and zoom (savedScale is the zoom times 100). drawBuildings saves them
    * every home frame after the intro zoom ends, and updateCamera restores them on the way back
    * home.
    */
   public float offsetX;
   public float offsetY;
   public float savedScale;
   /**
    * Zoom at the moment a pinch starts (setDragging(true)). handleDrag multiplies the pinch factor
    * by it, so the factor is measured from the start of the pinch.
    */
   public float dragStartScale;
   public float centerX;
   public int gemCount;
   /**
    * Seconds of the last bind-account reminder; drawBuildings shows the next one only more than
    * 604800 seconds later.
    */
   public long lastReminderTime;
   public long lastSyncTime;
   public short[][] removeButtonData;
   public short[][] circleData;
   public short[][] spotLightData;
   public String playerName;
   public String clanName;
   public String clanTag;
   public String villageCode;
   public String leagueName;
   /**
    * 选中的建筑
    * 当前选中的建筑对象
    */
   public GameConstants selectedBuilding;
   /**
    * Camera step for the current fling frame. updateTouch sets the first one from the fling
    * distance divided by the zoom, and tick then reads each later one from dragTimer at
    * frameCount.
    */
   private float dragElapsed;
   /**
    * Pressure of the latest hero-drag move. It enlarges the hero's deploy ring in renderBuildings,
    * and tick zeroes it each frame, so it only lasts while moves keep arriving.
    */
   private int touchPressure;
   /**
    * Offset between the touch and the hero, recorded on touch-down, so the hero keeps its place
    * under the finger instead of jumping to the touch point.
    */
   private int touchOffsetX;
   private int touchOffsetY;
   private int dragStartTime;
   /**
    * Time from Device.getTime() when a card press began. endTouch sets it to Integer.MAX_VALUE, so
    * the frame difference in updateView's auto-deploy test becomes negative and the test fails
    * until the next press.
    */
   private int attackStartTime;
   /**
    * Step into introPath for the zoom-in played on the first home frames.
    */
   private int introStep;
   /**
    * Step into dragTimer for the current fling; updateTouch resets it and tick advances it.
    */
   private int frameCount;
   /**
    * 部署计时器
    */
   private int deployTimer;
   /**
    * 部署锚点 X 坐标
    * 部署操作的 X 轴参考点
    */
   private int deployAnchorX;
   private int deployAnchorY;
   /**
    * 再上一次放下建筑时的列索引
    */
   private int previousDragCol;
   /**
    * 再上一次放下建筑时的行索引
    */
   private int previousDragRow;
   private int highlightIndex;
   // -1 is "no pointer holds a troop"; 0 would block setZoom until pointer 0 first lifts.
   private int dragTargetId = -1;
   /**
    * Offset between the finger and the building, recorded when a building drag starts, so the
    * building keeps its position relative to the finger instead of snapping its anchor cell under
    * it.
    */
   private int grabOffsetX;
   private int grabOffsetY;
   /**
    * Step into dragTween for the zoom-back that follows a touch ending above zoom 2.
    */
   private int idleFrames;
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
    * 高亮透明度
    */
   private int highlightAlpha;
   /**
    * Pointer that pressed the card strip, -1 when none. drawHud and updateView check that
    * pointer's dragDistance to tell a press from a drag.
    */
   private int activeSlot;
   /**
    * Card bar fade used when config 81 is 2; updateView moves it toward 0, 128 or 255.
    */
   private int barAlpha;
   private int touchStartX;
   private int touchStartY;
   private int touchLastX;
   private int touchLastY;
   public String allianceName;
   public String allianceTag;
   public String allianceRole;
   public String allianceBadge;
   public com.calvora.audio.MusicPlayer storyMusic;
   /**
    * 村庄音乐
    */
   public com.calvora.audio.MusicPlayer homeMusic;
   /**
    * 部署卡牌栏
    */
   public com.calvora.game.coc.ui.BattleCardBar battleMap;
   /**
    * Touch-down flags for the home village, all cleared in endTouch. hasTouch is set when one of
    * the building's buttons (regions 80 and up) was hit, buildingsLoaded when the accept or cancel
    * button (71, 72) was hit, and inBattle when the selected building itself (70) was hit and it
    * is not passive. onPointerMove moves the building only in the last case, and scrolls only when
    * none of them is set.
    */
   private boolean hasTouch;
   private boolean viewCentering;
   private boolean buildingsLoaded;
   /**
    * Set after the first hero drag has been logged, so SceneAttackMoveFighter is not sent again.
    */
   private boolean fighterMoveLogged;
   private boolean inBattle;
   private boolean wasHeld;
   /**
    * Set once a held building has moved more than 10 pixels from the touch-down point; from then
    * on each move places it under the finger.
    */
   private boolean wasDragging;
   /**
    * True during a pinch. It stops the zoom-back tween and keeps handleTap from acting on a tap.
    */
   private boolean dragging;
   /**
    * 战斗结束标志
    * 标记当前战斗是否已结束
    */
   private boolean battleEnded;
   private boolean pinching;
   private boolean timeoutSuppressed;
   private boolean deployStarted;
   private boolean troopsReleased;
   private boolean resultShown;
   /**
    * World point of the touch-down. With config 77 the hero moves by the finger's offset from this
    * point rather than to the finger.
    */
   private float dragStartX;
   private float dragStartY;
   private float centerY;
   public float touchX;
   /**
    * Fling direction in degrees from updateTouch; -1 means no fling, which stops tick's fling
    * scroll.
    */
   public float scrollAngle;
   /**
    * Pointer that currently scrolls the camera, -1 when none. handleTap ignores taps while it is
    * set, and resetState and setDragging clear it.
    */
   private int draggingPointer = -1;
   private int brightness;
   private int touchY;
   /**
    * Clock.now() of the last long-interval check in tick (over 7200 units); it is also passed to
    * fpsGovernor.
    */
   public long lastCheckTime;
   /**
    * Time in milliseconds when a pinch ended. handleTap ignores a plain tap on the map for 300 ms
    * after it, so the lifting fingers of a pinch are not taken as a tap.
    */
   private long lastScrollTime;
   /**
    * Footprint tiles drawn under a building being placed: green in states 2 and 5, red otherwise.
    * The red tiles also mark unit target cells in the showAttackRange view.
    */
   private short[][] groundGreenTiles;
   private short[][] groundRedTiles;
   /**
    * 战斗资源
    * 战斗场景的音乐资源
    */
   private MusicPlayer combatMusic;
   /**
    * 攻击声音
    * 攻击操作的音乐资源
    */
   private MusicPlayer scoutMusic;
   private Image restrictRegionImage;
   private Image trophyImage;
   private Image circleImage;
   private Image deployEffectImage;
   /**
    * Defence log entries; resetSession clears them when the account changes.
    */
   public ArrayList<BattleLogEntity> battleLogs = new ArrayList<>();
   /**
    * Type ids whose attacker units renderBuildings draws with two color channels at 100 instead of
    * 255.
    */
   public HashSet<Integer> highlightedIds = new HashSet<>();
   /**
    * Radius for grabbing the hero in onPointerDown and the base size of the deploy ring in
    * renderBuildings. At 272 and no pressure the ring size works out to exactly 150.
    */
   public int deployRange = 272;
   public com.calvora.game.coc.data.DataManager dataManager = com.calvora.game.coc.data.DataManager.getInstance();
   /**
    * 战斗规则管理器
    */
   public WeaponManager battleRules = WeaponManager.getInstance();
   /**
    * True until the home intro zoom finishes. updateCamera clears it at once while a tutorial is
    * unfinished, so the intro does not play then.
    */
   private boolean firstFrame = true;
   /**
    * 教程待处理标志
    */
   private boolean tutorialPending = true;
   /**
    * Curve of zoom values (times 100) for the intro. updateCamera sets it up and drawBuildings
    * steps along it.
    */
   private BezierCurve introPath = new BezierCurve();
   /**
    * Curve of per-frame camera steps for a fling, set up by updateTouch.
    */
   private BezierCurve dragTimer = new BezierCurve();
   /**
    * Curve of zoom values (times 100) that eases back to 200 after a touch ends above zoom 2.
    */
   private BezierCurve dragTween = new BezierCurve();
   /**
    * Camera position at the moment each pointer took over scrolling; dragScroll adds that
    * pointer's offset, divided by zoom, to it.
    */
   private float[] touchXs = new float[50];
   private float[] touchYs = new float[50];
   /**
    * Collect icon for each resource building. tick creates them lazily the first time the building
    * is ready and findCollectIcon looks them up; keys are the building objects themselves.
    */
   private Hashtable<BattleUnit, Button> buildingViews = new Hashtable<>();
   /**
    * Last position of each pointer, -1 after endTouch. These arrays hold 10 entries, so pointer
    * ids must stay below 10.
    */
   private int[] pressX = new int[10];
   private int[] pressY = new int[10];
   /**
    * Touch-down point of each pointer. dragScroll and the building drag move it to the point where
    * a drag took over, so later offsets are measured from there.
    */
   private int[] anchorX = new int[50];
   private int[] anchorY = new int[50];
   /**
    * Horizontal distance summed over a pointer's moves since it touched down. Under 25 counts as a
    * press rather than a drag for card deploys and auto-deploy.
    */
   private int[] dragDistance = new int[10];
   /**
    * Sound players named after what they play. loadSounds gives each one its sound name;
    * processPendingEvents, resetCountersForId and the handlers play them.
    */
   private com.calvora.cache.SoundPlayer angelFighterDeploySound = new com.calvora.cache.SoundPlayer(3, 0, 3);
   private com.calvora.cache.SoundPlayer angelHealingSound = new com.calvora.cache.SoundPlayer(5, 0, 3);
   private com.calvora.cache.SoundPlayer assassinAttackSound = new com.calvora.cache.SoundPlayer(10, 0, 3);
   private com.calvora.cache.SoundPlayer assassinFighterDeploySound = new com.calvora.cache.SoundPlayer(3, 0, 3);
   private com.calvora.cache.SoundPlayer assaultAttackSound = new com.calvora.cache.SoundPlayer(10, 0, 3);
   private com.calvora.cache.SoundPlayer assaultFighterDeploySound = new com.calvora.cache.SoundPlayer(3, 0, 3);
   private com.calvora.cache.SoundPlayer moveBadMoveSound = new com.calvora.cache.SoundPlayer(1, 2, 3);
   private com.calvora.cache.SoundPlayer weaponBarrageSound = new com.calvora.cache.SoundPlayer(3, 1, 3);
   /**
    * 无星结果音效
    */
   private com.calvora.cache.SoundPlayer loseSound = new com.calvora.cache.SoundPlayer(1, 2, 3);
   /**
    * 有星结果音效
    */
   private com.calvora.cache.SoundPlayer winSound = new com.calvora.cache.SoundPlayer(1, 2, 3);
   private com.calvora.cache.SoundPlayer bomberFighterDeploySound = new com.calvora.cache.SoundPlayer(3, 0, 3);
   private com.calvora.cache.SoundPlayer boomCannonSound = new com.calvora.cache.SoundPlayer(3, 2, 3);
   private com.calvora.cache.SoundPlayer buildingDestroyedSound = new com.calvora.cache.SoundPlayer(5, 2, 3);
   private com.calvora.cache.SoundPlayer buildingFinishedSound = new com.calvora.cache.SoundPlayer(1, 2, 3);
   private com.calvora.cache.SoundPlayer buildingConstructSound = new com.calvora.cache.SoundPlayer(1, 2, 3);
   private com.calvora.cache.SoundPlayer moveBuildPickupSound = new com.calvora.cache.SoundPlayer(2, 2, 3);
   private com.calvora.cache.SoundPlayer moveBuildPlacingSound = new com.calvora.cache.SoundPlayer(1, 2, 3);
   private com.calvora.cache.SoundPlayer cannonSound = new com.calvora.cache.SoundPlayer(5, 1, 3);
   private com.calvora.cache.SoundPlayer captainAttackSound = new com.calvora.cache.SoundPlayer(5, 0, 3);
   private com.calvora.cache.SoundPlayer captainFighterDeploySound = new com.calvora.cache.SoundPlayer(1, 0, 3);
   private com.calvora.cache.SoundPlayer diamondSpentSound = new com.calvora.cache.SoundPlayer(3, 1, 3);
   private com.calvora.cache.SoundPlayer droneAttackSound = new com.calvora.cache.SoundPlayer(10, 0, 3);
   private com.calvora.cache.SoundPlayer droneFighterDeploySound = new com.calvora.cache.SoundPlayer(3, 0, 3);
   private com.calvora.cache.SoundPlayer fuelCollectSound = new com.calvora.cache.SoundPlayer(3, 2, 3);
   private com.calvora.cache.SoundPlayer goldCollectSound = new com.calvora.cache.SoundPlayer(3, 2, 3);
   private com.calvora.cache.SoundPlayer headQuarterExplosionSound = new com.calvora.cache.SoundPlayer(1, 2, 3);
   private com.calvora.cache.SoundPlayer headQuarterAttackSound = new com.calvora.cache.SoundPlayer(10, 2, 3);
   private com.calvora.cache.SoundPlayer heavyAttackSound = new com.calvora.cache.SoundPlayer(10, 0, 3);
   private com.calvora.cache.SoundPlayer heavyFighterDeploySound = new com.calvora.cache.SoundPlayer(3, 0, 3);
   private com.calvora.cache.SoundPlayer machinegunAttackSound = new com.calvora.cache.SoundPlayer(10, 0, 3);
   private com.calvora.cache.SoundPlayer hitByMissileSound = new com.calvora.cache.SoundPlayer(4, 0, 5);
   private com.calvora.cache.SoundPlayer weaponMissileSound = new com.calvora.cache.SoundPlayer(3, 1, 3);
   private com.calvora.cache.SoundPlayer mmgMachinegunAttackSound = new com.calvora.cache.SoundPlayer(10, 2, 3);
   private com.calvora.cache.SoundPlayer mortarSound = new com.calvora.cache.SoundPlayer(3, 1, 3);
   private com.calvora.cache.SoundPlayer removePowerCellSound = new com.calvora.cache.SoundPlayer(2, 3, 3);
   private com.calvora.cache.SoundPlayer removeTreeSound = new com.calvora.cache.SoundPlayer(2, 3, 3);
   private com.calvora.cache.SoundPlayer researchFinishedSound = new com.calvora.cache.SoundPlayer(1, 0, 3);
   private com.calvora.cache.SoundPlayer researchSound = new com.calvora.cache.SoundPlayer(1, 0, 3);
   private com.calvora.cache.SoundPlayer rocketLauncherFireSound = new com.calvora.cache.SoundPlayer(8, 2, 11);
   private com.calvora.cache.SoundPlayer shockLauncherSound = new com.calvora.cache.SoundPlayer(2, 3, 3);
   private com.calvora.cache.SoundPlayer shooterAttackSound = new com.calvora.cache.SoundPlayer(10, 0, 3);
   private com.calvora.cache.SoundPlayer shooterFighterDeploySound = new com.calvora.cache.SoundPlayer(3, 0, 3);
   private com.calvora.cache.SoundPlayer sniperAttackSound = new com.calvora.cache.SoundPlayer(10, 0, 3);
   private com.calvora.cache.SoundPlayer stunSound = new com.calvora.cache.SoundPlayer(2, 3, 3);
   private com.calvora.cache.SoundPlayer superMortarSound = new com.calvora.cache.SoundPlayer(2, 3, 3);
   private com.calvora.cache.SoundPlayer supportDamageAmpOffSound = new com.calvora.cache.SoundPlayer(2, 2, 3);
   private com.calvora.cache.SoundPlayer supportShieldOffSound = new com.calvora.cache.SoundPlayer(2, 2, 3);
   private com.calvora.cache.SoundPlayer titanAttackSound = new com.calvora.cache.SoundPlayer(5, 0, 3);
   private com.calvora.cache.SoundPlayer titanFighterDeploySound = new com.calvora.cache.SoundPlayer(3, 0, 3);
   private com.calvora.cache.SoundPlayer trainingFinishedSound = new com.calvora.cache.SoundPlayer(3, 0, 3);
   private com.calvora.cache.SoundPlayer warpInSound = new com.calvora.cache.SoundPlayer(1, 2, 3);
   private com.calvora.cache.SoundPlayer warpOutSound = new com.calvora.cache.SoundPlayer(1, 2, 3);
   private SoundPlayer selectSound = new SoundPlayer(2, 2, 3);
   private FpsGovernor fpsGovernor = FpsGovernor.getInstance();
   /**
    * Pools of numbered variants (0 to 3, and 0 to 2 for bomber hits) set up in loadSounds and
    * played with playRandom.
    */
   private com.calvora.cache.SfxPool angelDeathSounds = new com.calvora.cache.SfxPool(3, 0, 3);
   private com.calvora.cache.SfxPool angelDeploySounds = new com.calvora.cache.SfxPool(3, 0, 3);
   private com.calvora.cache.SfxPool assassinDeathSounds = new com.calvora.cache.SfxPool(3, 0, 3);
   private com.calvora.cache.SfxPool assassinDeploySounds = new com.calvora.cache.SfxPool(3, 0, 3);
   private com.calvora.cache.SfxPool assaultDeathSounds = new com.calvora.cache.SfxPool(3, 0, 3);
   private com.calvora.cache.SfxPool assaultDeploySounds = new com.calvora.cache.SfxPool(3, 0, 3);
   private com.calvora.cache.SfxPool bomberDeathSounds = new com.calvora.cache.SfxPool(3, 0, 3);
   private com.calvora.cache.SfxPool bomberDeploySounds = new com.calvora.cache.SfxPool(3, 0, 3);
   private com.calvora.cache.SfxPool bomberHitSounds = new com.calvora.cache.SfxPool(5, 0, 3);
   private com.calvora.cache.SfxPool captainDeathSounds = new com.calvora.cache.SfxPool(1, 0, 3);
   private com.calvora.cache.SfxPool captainDeploySounds = new com.calvora.cache.SfxPool(1, 0, 3);
   private com.calvora.cache.SfxPool droneDeathSounds = new com.calvora.cache.SfxPool(3, 0, 3);
   private com.calvora.cache.SfxPool droneDeploySounds = new com.calvora.cache.SfxPool(3, 0, 3);
   private com.calvora.cache.SfxPool fighterDestroyedSound = new com.calvora.cache.SfxPool(10, 1, 3);
   private com.calvora.cache.SfxPool heavyDeathSounds = new com.calvora.cache.SfxPool(3, 0, 3);
   private com.calvora.cache.SfxPool heavyDeploySound = new com.calvora.cache.SfxPool(3, 0, 3);
   private com.calvora.cache.SfxPool shooterDeathSounds = new com.calvora.cache.SfxPool(3, 0, 3);
   private com.calvora.cache.SfxPool shooterDeploySounds = new com.calvora.cache.SfxPool(3, 0, 3);
   private com.calvora.cache.SfxPool titanDeathSounds = new com.calvora.cache.SfxPool(3, 0, 3);
   private com.calvora.cache.SfxPool titanDeploySounds = new com.calvora.cache.SfxPool(3, 0, 3);
   /**
    * Singletons cached here at construction.
    */
   private ResourceHud resourceHud = ResourceHud.getInstance();
   private com.calvora.gesture.ResourceLoader resourceLoader = com.calvora.gesture.ResourceLoader.getInstance();
   private ShakeEffect shakeEffect = ShakeEffect.getInstance();
   private ServerCommandHandler commandHandler = ServerCommandHandler.getInstance();
   private CampState campState = CampState.getInstance();
   /**
    * Holds the tutorial2.map bytes that init loads and runBattleSimulation uses for TutorialState
    * status 1.
    */
   private com.calvora.game.coc.tutorial.TutorialState tutorialState = new com.calvora.game.coc.tutorial.TutorialState();
   private com.calvora.core.ui.MessageBuffer messageBox = com.calvora.core.ui.MessageBuffer.getInstance();
   private GameSettings gameSettings = GameSettings.getInstance();
   private CoinSpawner coinSpawner = CoinSpawner.getInstance();

    static {
        // These three objects are created when the class loads, so they exist before loadImages
        // writes into barRenderer and lifeBarFrames and before it calls audioPlayer.devOptions.
        // Moving them into loadImages after those lines would fail with null references.
        GameContext.audioPlayer = new SceneManager();
        GameContext.barRenderer = new Sprite();
        GameContext.lifeBarFrames = new FrameSet(4);
    }

	static {
		// Creates the mover that the stateManager alias below refers to and that startBattle gives
		// its listener.
		buildingMover = new TroopDragStateMachine();
	}

   // Other names under which callers reach the one scene manager above.
   public static final SceneManager sceneManager = audioPlayer;
   public static final SceneManager dialogManager = audioPlayer;
   public static final SceneManager sceneNav = audioPlayer;
   public static final SceneManager screenManager = audioPlayer;
   public static final SceneManager dialogs = audioPlayer;
   public static final SceneManager screens = audioPlayer;
   // Other names for the building mover and the resource bar sprite.
   public static final TroopDragStateMachine stateManager = buildingMover;
   public static final Sprite barSprite = barRenderer;

   /**
    * The shared slot array is static, so constructing a second object would replace the array that
    * graphics and the loaders use.
    */
   private GameContext() {
      baseTextures = new com.calvora.gl.DrawCommand[21];
   }

   /**
    * Prefix for texture file names: "2x-" when the device reports double speed, else empty. For
    * example, texture 3 loads as "2x-3.png" or "3.png".
    */
   public static String getSpeedPrefix() {
      return Device.getInstance().isDoubleSpeed() ? "2x-" : "";
   }

   // Maps an object code to its icon; the code's type is its value divided by 10000.
   public static com.calvora.batch.Image getIconByCode(int code) {
      // For example, code 30090005 gives 3009 and Sprinter's card image, and 40010000 gives 4001
      // and one of the weapon images stored in Dasher's direction fields. Codes outside these
      // cases return null, and renderBuildings passes that result straight to a draw call.
      switch (code / 10000) {
         case 3007:
            return Dasher.sprite;
         case 3008:
            // Language id 13 picks the alternate card images that loadCardAssets loads from the
            // files ending in _arabic.
            return Device.getInstance().getLanguageId() == 13 ? Wanderer.spriteAlt : Wanderer.sprite;
         case 3009:
            return Sprinter.sprite;
         case 3010:
            return Stalker.sprite;
         case 3011:
            return Spinner.sprite;
         case 3012:
            return Device.getInstance().getLanguageId() == 13 ? Runner.spriteAlt : Runner.sprite;
         case 3013:
            return Seeker.sprite;
         case 3014:
            return Device.getInstance().getLanguageId() == 13 ? Crawler.spriteAlt : Crawler.sprite;
         case 3015:
            return Lurker.sprite;
         case 4000:
            return Dasher.spriteNorth;
         case 4001:
            return Dasher.spriteEast;
         case 4002:
            return Dasher.spriteWest;
         case 4003:
            return Dasher.spriteSouth;
         default:
            return null;
      }
   }

   /**
    * Creates the object on the first call and returns the same one on later calls.
    */
   public static GameContext getInstance() {
      if (instance == null) {
         instance = new GameContext();
      }

      return instance;
   }

   // Other names callers use for getInstance() and areAllFlagsSet().
   public static GameContext getPlayer() {
      return getInstance();
   }

   public static boolean isAnalyticsEnabled() {
      return areAllFlagsSet();
   }

   /**
    * Screen width scaled to a height of 2730 with integer math. For example, a 1080 by 1920 screen
    * gives 1080 * 2730 / 1920 = 1535 (1535.6 truncated).
    */
   public static int getScaledWidth() {
      return graphics.getScreenWidth() * 2730 / graphics.getScreenHeight();
   }

   /**
    * Half the difference between 1536 and the scaled width. A 1080 by 2340 screen scales to 1260
    * and gives (1536 - 1260) / 2 = 138; a screen wider than 1536 in scaled terms gives a negative
    * offset, such as (1536 - 2047) / 2 = -255.
    */
   public static int getScaledOffsetX() {
      return (1536 - getScaledWidth()) / 2;
   }

   /**
    * True only when all three tutorial stages hold exactly 1. It gates analytics events and the
    * idle nudge. Other checks test for 0, so a value other than 0 or 1 counts as unfinished here
    * but finished there.
    */
   public static boolean areAllFlagsSet() {
      return com.calvora.game.coc.tutorial.TutorialState.tutorialComplete == 1 && TutorialManager.tutorialComplete == 1 && TutorialFlow.tutorialDone == 1;
   }

   /**
    * Sends command 1002 for every 360000-type building in the current scene while the player's
    * gold is below capacity, whether or not that building is ready. It queues the gold-collect
    * sound (id 100003 in processPendingEvents), starts Fountain particles and fades the building's
    * collect icon. The gold check reads attackerView while the buildings come from
    * VillageScene.instance, and the two are the same scene at home.
    */
   public void collectGoldReward() {
      for(int i = 0; i < VillageScene.instance.getBuildingCount(); ++i) {
         BattleUnit unit = VillageScene.instance.getBuilding(i);
         if (unit.isType(360000)) {
            // Gold does not change inside this loop, so the test has the same result for every
            // building in one call.
            if (attackerView.resourceData.getGold() < attackerView.resourceData.getGoldCapacity()) {
               if (unit instanceof Fountain) {
                  ((Fountain)unit).initParticles();
               }

               // The building's unit id and the current time go to the server; the local gold
               // amount is not changed here.
               ServerCommandHandler.getInstance().sendWithTwoLongs(1002, unit.getUnitId(), Clock.now());
               PendingIdList.getInstance().addId(100003);
               Button icon = this.findCollectIcon(unit);
               if (icon != null) {
                  icon.startFade(1, 10);
               }
            }
         }
      }

   }

   /**
    * Same walk as collectGoldReward, for 380000-type buildings: command 1003, the fuel-collect
    * sound (id 100002) and Spray particles.
    */
   public void collectElixirReward() {
      for(int i = 0; i < VillageScene.instance.getBuildingCount(); ++i) {
         BattleUnit unit = VillageScene.instance.getBuilding(i);
         if (unit.isType(380000)) {
            if (attackerView.resourceData.getElixir() < attackerView.resourceData.getElixirCapacity()) {
               if (unit instanceof Spray) {
                  ((Spray)unit).initParticles();
               }

               ServerCommandHandler.getInstance().sendWithTwoLongs(1003, unit.getUnitId(), Clock.now());
               PendingIdList.getInstance().addId(100002);
               Button icon = this.findCollectIcon(unit);
               if (icon != null) {
                  icon.startFade(1, 10);
               }
            }
         }
      }

   }

   @Override
   public void onStart() {
      // Resets the idle timer and restarts the deploy effect under attackView's selected troop,
      // which must already exist.
      lastIdleNudge = Clock.now();
      this.deployTimer = 0;
      // The same screen mapping the draw code uses: 768 plus (view offset + unit screen key) times
      // zoom.
      this.deployAnchorX = (int)(768.0F + (attackView.getOffsetX(false) + attackView.selectedTroop.getScreenKeyA()) * attackView.getScale());
   }

   /**
    * Starts placing a new building of typeId. Any held building is put down first. The new one
    * gets the next building id and an order equal to the count of lower-level buildings of its
    * type, starts at the cell under screen point 768,1365, and is moved outward to a free
    * footprint. The mover then enters 5 (free) or 6 (blocked), and the accept and cancel regions
    * are laid out.
    */
   public void selectBuilding(int typeId) {
      if (this.selectedBuilding != null) {
         this.releaseSelectedBuilding();
      }

      this.selectedBuilding = attackerView.createBuilding(typeId, 0, 0L);
      this.selectedBuilding.setUnitId(attackerView.villageData.getNextBuildingId());
      this.selectedBuilding.order = attackerView.countLowerLevelOf(this.selectedBuilding.getTypeId(), this.selectedBuilding.getUnitId());
      this.selectedBuilding.setCoordinates(attackerView.cellXFromScreen(768, 1365), attackerView.cellYFromScreen(768, 1365));
      this.moveSelectedToFreeSpot();
      if (attackerView.isAreaFree(this.selectedBuilding.getColumn(), this.selectedBuilding.getRow(), this.selectedBuilding.getTileWidth())) {
         buildingMover.setState(5);
      } else {
         buildingMover.setState(6);
      }

      this.drawSelectionHighlight();
   }

    /**
     * 在指定格子部署当前卡牌对应的部队
     */
    public void deployTroops(int col, int row, boolean validPosition) {
        // Only config 80 value 1 deploys anything. Inside there are three paths by card: card 0
        // (the hero, or the tutorial's fixed units), a weapon card when battleRules has an active
        // weapon and a hero is active, and any other card, which spawns troops.
        switch (ConfigTables.getConfigValue(80)) {
            case 1:
                // A card state of 0 means the card has nothing left to use, and nothing happens.
                if (battleMap.getCurrentCardState() != 0) {
                    if (battleMap.getCurrentCardIndex() == 0) {
                        // While TutorialFlow is below 17 with sound on, the chosen card is never
                        // deployed. Only status 0 spawns three fixed-type units, and statuses 1 to
                        // 16 just break.
                        if (VillageScene.tutorialFlowActive && TutorialFlow.getStatus() < 17) {
                            // Only status 0 acts. It reports status 1 and spawns three units of
                            // type 30090000 near the tapped cell.
                            if (TutorialFlow.getStatus() == 0) {
                                TutorialFlow.setStatusAndReport(1);
                                // The camera is parked at 0,-1000 while the units are created and
                                // placed, then restored, and a camera path from 0,-1000 over 40
                                // steps starts. engine.nextRandom() % 500 moves each unit by at
                                // most 499 in each axis; Java's remainder keeps the sign of
                                // nextRandom.
                                float originalCameraX = attackView.getCameraX();
                                float originalCameraY = attackView.getCameraY();
                                attackView.setCamera(0.0f, -1000.0f);
                                for (int i = 0; i < 3; i++) {
                                    CombatUnit battleUnit = CombatUnit.createUnit(attackView, 30090000, 0);
                                    battleUnit.setPosition(attackView.cellToIsoX(col, row) + engine.nextRandom() % 500, attackView.cellToIsoY(col, row) + engine.nextRandom() % 500);
                                    attackView.addPending(battleUnit);
                                }
                                attackView.setCamera(originalCameraX, originalCameraY);
                                attackView.startCameraPath(0, -1000, 40);
                            }
                            break;
                        }
                        // Hero card. Except in mode 3, the camera is parked at 0,-2000 while the
                        // hero is created and restored afterwards, and a path from 0,-2000 then
                        // starts. The position is set from the tapped cell and recorded only in
                        // mode 1.
                        float originalCameraX = attackView.getCameraX();
                        float originalCameraY = attackView.getCameraY();
                        if (attackView.attackState.getMode() != 3) {
                            attackView.setCamera(0.0f, -2000.0f);
                        }
                        CombatUnit battleUnit = CombatUnit.createUnit(attackView, battleMap.getCurrentCardType(), 0);
                        if (battleUnit != null) {
                            if (attackView.attackState.getMode() == 1) {
                                short isoX = (short) ((int) attackView.cellToIsoX(col, row));
                                short isoY = (short) ((int) attackView.cellToIsoY(col, row));
                                battleUnit.setPosition(isoX, isoY);
                                attackView.attackState.recordBuilding(battleUnit.getTypeId(), isoX, isoY);
                            }
                            // The new hero becomes the selected troop that drags, deploys and the
                            // camera follow read, and the owner of the weapons. The card is used
                            // and the hero's deploy sounds play.
                            VillageScene.instance.selectedTroop = battleUnit;
                            BaseWeapon.setOwner(VillageScene.instance.selectedTroop);
                            attackView.addPending(battleUnit);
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
                    // Weapon card. Firing needs a valid position and an active hero, and, during
                    // the TutorialState tutorial, status 6 or 7.
                    if (VillageScene.instance.selectedTroop != null && VillageScene.instance.selectedTroop.isActive() && battleRules.getActiveWeapon() != null) {
                        if (validPosition && VillageScene.instance.selectedTroop.isActive()) {
                            boolean allowed = false;
                            // While tutorialStateActive, firing is allowed only at TutorialState status 6 or 7.
                            if (VillageScene.tutorialStateActive) {
                                if (TutorialState.getStatus() == 6 || TutorialState.getStatus() == 7) {
                                    allowed = true;
                                }
                            } else {
                                allowed = true;
                            }
                            if (allowed) {
                                // The card is used whether or not firing succeeds. TutorialState moves
                                // from 6 to 7 only on a successful shot.
                                if (battleRules.fireActiveWeapon() && TutorialState.getStatus() == 6) {
                                    TutorialState.setStatus(7);
                                    TutorialState.skipLabel.startFade(1, 10);
                                }
                                battleMap.useCurrentCard();
                            }
                        }
                        break;
                    }
                    // Troop card. loopCount units come from BuildingStats for the card type (1
                    // with instantDeploy), and each can grow to getSplashRadius copies. For
                    // example, 3 with a radius of 4 places 12 units and uses the card 3 times,
                    // stopping early once the card state reaches 0.
                    if (VillageScene.instance.selectedTroop != null && VillageScene.instance.selectedTroop.isActive()) {
                        short unitX = 0;
                        short unitY = 0;
                        int loopCount = BuildingStats.getCategoryValue(battleMap.getCurrentCardType());
                        if (this.instantDeploy) {
                            loopCount = 1;
                        }
                        // The first troop deploy moves TutorialFlow from 20 to 21.
                        if (TutorialFlow.getStatus() == 20) {
                            TutorialFlow.setStatusAndReport(21);
                        }
                        boolean countersReset = false;
                        int totalDeployCount = 0;
                        for (int index = 0; index < loopCount && battleMap.getCurrentCardState() > 0; index++) {
                            CombatUnit battleUnit2 = CombatUnit.createUnit(attackView, battleMap.getCurrentCardType(), 0);
                            if (battleUnit2 != null) {
                                // A radius of 0 still places the unit once.
                                int splashRadius = battleUnit2.getSplashRadius();
                                if (splashRadius == 0) {
                                    splashRadius = 1;
                                }
                                for (int i2 = 0; i2 < splashRadius; i2++) {
                                    totalDeployCount++;
                                    // Once the hero card is used and a hero is selected, units
                                    // spawn near the hero instead of at the tapped cell. Invisible
                                    // units go on the hero's column 500 below targetHeight; others
                                    // go 100 screen pixels above the hero. Each gets a random
                                    // offset of at most 99, and the deploy effect restarts at the
                                    // hero's screen x.
                                    if (isTroopBarReady()) {
                                        if (battleUnit2.isInvisible()) {
                                            int spawnColumn = (int) (768.0f + ((attackView.getOffsetX(false) + VillageScene.instance.selectedTroop.getScreenKeyA()) * attackView.getScale()));
                                            float isoX2 = attackView.toIsoX(attackView.selectedTroop.getScreenKeyA(), ((int) attackView.targetHeight) + 500);
                                            float isoY2 = attackView.toIsoY(attackView.selectedTroop.getScreenKeyA(), ((int) attackView.targetHeight) + 500);
                                            unitX = (short) ((int) (isoX2 + (engine.nextRandom() % 100)));
                                            unitY = (short) ((int) ((engine.nextRandom() % 100) + isoY2));
                                            battleUnit2.setPosition(unitX, unitY);
                                            // The deploy sounds play once per tap, not once per
                                            // unit.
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
                                        // Before the hero card is used, troops land on the tapped
                                        // cell.
                                        unitX = (short) ((int) attackView.cellToIsoX(col, row));
                                        unitY = (short) ((int) attackView.cellToIsoY(col, row));
                                        battleUnit2.setPosition(unitX, unitY);
                                    }
                                    // In mode 1 each unit's spawn point is written to the attack
                                    // recording.
                                    if (attackView.attackState.getMode() == 1) {
                                        attackView.attackState.recordBuilding(battleUnit2.getTypeId(), unitX, unitY);
                                    }
                                    attackView.addPending(battleUnit2);
                                    // A new copy is created after every copy except the last, so
                                    // no unit is made without being placed.
                                    if (splashRadius > 1 && i2 != splashRadius - 1) {
                                        battleUnit2 = CombatUnit.createUnit(attackView, battleMap.getCurrentCardType(), 0);
                                    }
                                }
                                // The card is used once per created unit in the outer loop, not
                                // once per splash copy.
                                battleMap.useCurrentCard();
                            }
                        }
                        // The logged value is totalDeployCount, the units placed including splash
                        // copies, with the card type and its group (type / 10000).
                        if (areAllFlagsSet()) {
                            HashMap hashMap = new HashMap();
                            hashMap.put("fighterIndex", battleMap.getCurrentCardType() + "");
                            hashMap.put("fighterGroup", (battleMap.getCurrentCardType() / 10000) + "");
                            EventLogger.logEventWithParamsValue("SceneAttackDeployTroops", hashMap, totalDeployCount);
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
        // TutorialState moves from 4 to 5 only when pausing while tutorialStateActive, with the coin count exactly
        // 3.
        if (VillageScene.tutorialStateActive && TutorialState.getStatus() == 4 && this.coinSpawner.coinCounter.getCount() == 3 && z) {
            TutorialState.setStatus(5);
        }
    }

    /**
     * 放下选中的建筑
     * 并记录本次与上一次放下的位置
     */
    public void releaseSelectedBuilding() {
        // placeAt writes the building onto its current cells. The last two drop cells are kept so
        // that placeSelected can tell which way the last one-cell move went.
        if (this.selectedBuilding != null) {
            this.selectedBuilding.placeAt(this.selectedBuilding.getColumn(), this.selectedBuilding.getRow(), this.selectedBuilding.getTypeId());
            this.previousDragCol = this.dragCol;
            this.previousDragRow = this.dragRow;
            this.dragCol = this.selectedBuilding.getColumn();
            this.dragRow = this.selectedBuilding.getRow();
        }
        // Runs even when nothing is held.
        VillageScene.instance.refreshLootTraps();
    }

    /**
     * 重置战斗
     * 刷新建筑并切换到状态 4
     */
    public void resetBattle() {
        // Game state 4 runs the listener case installed in startBattle, which saves the attack
        // actions and disarms the weapons; mode 2 is set after that.
        attackView.updateBuildings();
        VillageScene.gameState.setState(4);
        attackView.attackState.setMode(2);
    }

    /**
     * 获取最大部署数量
     * 根据当前大本营等级读取配置值
     */
    public int getMaxDeploy() {
        // Town hall level 1 reads index 0, so the level must be at least 1. startSearch requires
        // this much gold, and startBattle compares the gold with three times this amount.
        return ConfigTables.getBuildingBaseValue(18, attackerView.villageData.getTownHallLevel() - 1);
    }

    /**
     * 恢复从等待状态
     * 状态为 1 时切回状态 0
     */
    public void resumeFromWait() {
        if (VillageScene.gameState.getState() == 1) {
            VillageScene.gameState.setState(0);
        }
    }

    /**
     * 设置画布并创建部署卡牌栏
     */
    public void setCanvas(AccountState gameContext) {
        // The card bar receives this object as its GameCallback, which is how onPointer is
        // reached.
        GameContext.gameContext = gameContext;
        battleMap = new BattleCardBar(gameContext, this);
    }

    /**
     * 初始化攻击上下文
     * 处理攻击场景初始化和相关状态设置
     */
    public void startBattle() {
        // Runs before the first tick. It settles the tutorial skip, signs in when allowed, resets
        // the scene and installs the two state listeners that the rest of the class relies on.
        this.tutorialPending = false;
        this.battleMap.init();

        if (TutorialState.tutorialComplete == 0 || TutorialManager.tutorialComplete == 0 || TutorialFlow.tutorialDone == 0) {
            EventLogger.logEvent("TutorialSkip234Check");
            boolean canSkipTutorial;
            // With less gold than three maximum deploys the skip is granted. For example, with a
            // maximum deploy of 500, 1200 gold skips, while 1500 gold goes on to the checks below.
            if (attackerView.resourceData.getGold() < getMaxDeploy() * 3) {
                canSkipTutorial = true;
            } else {
                // Above the threshold, skip is refused for a town hall at level 1 or below with no
                // 290000 building. It is also refused while TutorialState.tutorialReset is set.
                canSkipTutorial = !(attackerView.villageData.getTownHallLevel() <= 1 && attackerView.villageData.getBuildingIdAt(290000, 0) == 0
                        || TutorialState.tutorialReset != 0);
            }
            if (canSkipTutorial) {
                // Skipping marks all three tutorials done together and unlocks TutorialManager input.
                TutorialState.tutorialComplete = 1;
                TutorialManager.tutorialComplete = 1;
                TutorialManager.inputLocked = false;
                TutorialFlow.tutorialDone = 1;
                EventLogger.logEvent("TutorialSkip234Yes");
            } else {
                EventLogger.logEvent("TutorialSkip234No");
            }
        }

        // Sign-in happens only when all three stages are done, the login method is 1 and
        // Settings.enabled is set.
        if (TutorialState.tutorialComplete == 1 && TutorialManager.tutorialComplete == 1 && TutorialFlow.tutorialDone == 1 &&
            AccountState.getLoginMethod() == 1 && com.calvora.ui.config.Settings.enabled) {
            GamesHelper.getInstance().signIn();
        }

        lastIdleNudge = Clock.now();
        BattleUnit.initNodeGrid();
        MainScene.gameScene.destroyChildren();
        MainScene.gameScene.setHidden(false);
        // Game state 6 makes the next tick run resetState, which starts or resumes a tutorial and
        // then moves to state 0. The listeners are set after this call.
        VillageScene.gameState.setState(6);
        audioPlayer.stopCurrentScene();
        // Forced, so scene 0 starts even when the manager is still in its initial state 0.
        audioPlayer.forceState(0);

        // When the mover returns to 0 from state 1, the building is put down where it stands; from
        // state 4 it first goes back to the cell it was selected from. Other changes keep
        // selectedBuilding.
        buildingMover.setListener(new StateListener() {
            @Override
            public void onStateChanged(int i, int i2) {
                switch (i2) {
                    case 0:
                        if (i == 1) {
                            GameContext.this.releaseSelectedBuilding();
                            GameContext.this.selectedBuilding = null;
                            return;
                        } else if (i == 4) {
                            if (GameContext.this.selectedBuilding != null) {
                                GameContext.this.selectedBuilding.setCoordinates(GameContext.this.dropCol, GameContext.this.dropRow);
                            }
                            GameContext.this.releaseSelectedBuilding();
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

        // Reacts to each new game state. 0 restores home, 1 follows startSearch, 2 sets up the
        // card strip, 3 starts the fight's music and touch regions, 4 saves the actions and 5
        // plays the result.
        VillageScene.gameState.setListener(new StateListener() {
            @Override
            public void onStateChanged(int i, int i2) {
                switch (i2) {
                    case 0:
                        // Home again: attackerView becomes current, the camera and camp are reset,
                        // and the mover returns to 0, which puts down any held building.
                        GameContext.attackerView.setAsInstance();
                        // Back home, the next battle is a reported one again (see onBattleEnd).
                        GameContext.attackFlag = 0;
                        GameContext.this.updateCamera();
                        GameContext.this.campState.reset();
                        GameContext.buildingMover.setState(0);

                        // 39 is the card strip and 40 onward are the card slots that updateView
                        // adds.
                        for (int i3 = 39; i3 <= 59; i3++) {
                            GameContext.gameContext.removeRegion(i3);
                        }

                        // Home music starts only if it is not already playing, so entering state 0
                        // twice does not restart it.
                        if (!GameContext.this.homeMusic.isPlaying()) {
                            MusicPlayer.stopCurrent();
                            GameContext.this.homeMusic.play();
                        }
                        // While ChatWindow.chatLocked is set, the current scene stays up; with
                        // compactFlag set, scene 34 is opened once instead of scene 0.
                        if (!ChatWindow.chatLocked) {
                            if (AlertScreen.compactFlag) {
                                AlertScreen.compactFlag = false;
                                GameContext.audioPlayer.setState(34);
                            } else {
                                GameContext.audioPlayer.setState(0);
                            }
                        }

                        // Closes a recording (mode 1) or a playback (mode 3) that was still
                        // running when the game came home.
                        if (GameContext.attackView.attackState.getMode() == 1) {
                            GameContext.attackView.attackState.stopRecording();
                        } else if (GameContext.attackView.attackState.getMode() == 3) {
                            GameContext.attackView.attackState.finishPlayback();
                        }

                        // resetTroops rebuilds the cards and, if any troops are found or a
                        // tutorial is active, starts a new search.
                        if (TutorialState.getStatus() == 1 || TutorialFlow.getStatus() == 0) {
                            GameContext.getInstance().resetTroops();
                        }
                        return;
                    case 1:
                        // Only when coming from home (0): the camera is lifted by config 62 / 100,
                        // the scout music starts outside mode 3, the highlight is set steady and
                        // coins are added. A building still held goes back to its original cell.
                        GameContext.audioPlayer.setState(17);
                        if (i == 0) {
                            GameContext.attackView.setCamera(GameContext.attackView.getCameraX(), GameContext.attackView.getCameraY() + ConfigTables.getConfigValue(62) / 100.0f);
                            if (!GameContext.this.scoutMusic.isPlaying()) {
                                MusicPlayer.stopCurrent();
                                if (GameContext.attackView.attackState.getMode() != 3) {
                                    GameContext.this.scoutMusic.play();
                                }
                            }

                            // 255 holds steady; tick fades only the values between 1 and 254.
                            GameContext.this.highlightAlpha = 255;
                            if (VillageScene.tutorialStateActive) {
                                GameContext.this.coinSpawner.addCount(0);
                            } else {
                                // tutorialStateActive adds nothing to the count. Otherwise the amount comes
                                // from the fighter level.
                                GameContext.this.coinSpawner.addCount(ConfigTables.getTrainingStat(GameContext.attackerView.fighterData.hero3007Level, 23));
                            }

                            if (GameContext.this.selectedBuilding != null) {
                                GameContext.this.selectedBuilding.setCoordinates(GameContext.this.dropCol, GameContext.this.dropRow);
                                GameContext.this.releaseSelectedBuilding();
                                GameContext.this.selectedBuilding = null;
                            }
                        }
                        return;
                    case 2:
                        // The card strip region 39 starts at the scaled offset, 170 above the bar
                        // (285 on wide screens), is 400 high and pageIndex times spacing wide,
                        // such as 5 cards at 256 giving 1280.
                        GameContext.audioPlayer.setState(16);
                        GameContext.this.shakeEffect.init();

                        if (ConfigTables.getConfigValue(81) == 0 || ConfigTables.getConfigValue(81) == 2) {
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
                        // Combat music, and the unit object cache is cleared for the fight.
                        if (!GameContext.this.combatMusic.isPlaying()) {
                            MusicPlayer.stopCurrent();
                            GameContext.this.combatMusic.play();
                        }
                        BattleUnit.objectCache.clear();

                        // If every page fits within the scaled width the bar is locked, otherwise
                        // unlocked. For example, 5 cards at 256 (1280) is below 1535 and locks it,
                        // while 7 cards (1792) unlock it.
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

                        // Region 11 is the coin button that drawHud draws; it sits 630 above the
                        // view bottom, 400 higher when config 81 is 1.
                        int yOffset = ConfigTables.getConfigValue(81) == 1 ? -400 : 0;
                        GameContext.gameContext.addTouchRegion(11, 1226, yOffset + (GameContext.graphics.getViewHeight() - 630), 290, 150);
                        return;
                    case 4:
                        // The attack actions are saved into PlayerInfo.sharedLabel.
                        PlayerInfo.sharedLabel = GameContext.attackView.attackState.saveActions(true, null);
                        GameContext.audioPlayer.attack.disarmWeapons();
                        return;
                    case 5:
                        // Result: the recording or playback is closed, the music stops, and the
                        // win sound plays for at least one star, the lose sound otherwise.
                        GameContext.this.battleEnded = true;
                        if (GameContext.attackView.attackState.getMode() == 1) {
                            GameContext.attackView.attackState.stopRecording();
                        } else if (GameContext.attackView.attackState.getMode() == 3) {
                            GameContext.attackView.attackState.finishPlayback();
                        }
                        MusicPlayer.stopCurrent();
                        // One star or more counts as a win here.
                        if (GameContext.attackView.starCount > 0) {
                            GameContext.this.winSound.playDefault();
                        } else {
                            GameContext.this.loseSound.playDefault();
                        }
                        GameContext.audioPlayer.setState(14);

                        // Command 2006 is sent only without tutorialStateActive, with attackFlag 0, in any mode
                        // but 4.
                        if (!VillageScene.tutorialStateActive && GameContext.attackFlag == 0 && GameContext.attackView.attackState.getMode() != 4) {
                            ServerCommandHandler.getInstance().sendWithLong(2006, CampState.selectedIndex);
                        }

                        // Any TutorialState status of 100 or more becomes 150 at battle end.
                        if (VillageScene.tutorialStateActive && TutorialState.getStatus() >= 100) {
                            TutorialState.setStatus(150);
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
        // Each turret gets one base image and one image per slot of the array its class declares.
        // Some file names count from 1 (boom_cannon_lv1) and others from 0, and the names must
        // match the files that exist.
        BuilderCannon.baseImage = this.resourceLoader.loadTileMap("bbcannon_base.uif");
        for (int i = 0; i < BuilderCannon.barrelImages.length; i++) {
            BuilderCannon.barrelImages[i] = this.resourceLoader.loadTileMap("bbcannon_lv" + (i + 1) + ".uif");
        }

        // BuilderMortar's files are numbered from 0 despite the lv in their names, e.g.
        // bbmortar_lv0.uif.
        BuilderMortar.baseImage = this.resourceLoader.loadTileMap("bbmortar_base.uif");
        for (int i2 = 0; i2 < BuilderMortar.barrelImages.length; i2++) {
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

        BombProjectile.rotatingSprite = this.resourceLoader.loadTileMap("missiles.uif");
        LockOnTowerB.baseTexture = this.resourceLoader.loadTileMap("machine_gun_base.uif");
        for (int i5 = 0; i5 < LockOnTowerB.frameTextures.length; i5++) {
            LockOnTowerB.frameTextures[i5] = this.resourceLoader.loadTileMap("machine_gun" + i5 + ".uif");
        }

        SniperTower.baseImage = this.resourceLoader.loadTileMap("sniper_tower_base.uif");
        for (int i6 = 0; i6 < SniperTower.barrelImages.length; i6++) {
            SniperTower.barrelImages[i6] = this.resourceLoader.loadTileMap("sniper_tower" + i6 + ".uif");
        }

        LockOnTowerA.baseTexture = this.resourceLoader.loadTileMap("mmg9000_base.uif");
        for (int i7 = 0; i7 < LockOnTowerA.frameTextures.length; i7++) {
            LockOnTowerA.frameTextures[i7] = this.resourceLoader.loadTileMap("mmg9000_" + i7 + ".uif");
        }

        MultiCannon.baseImage = this.resourceLoader.loadTileMap("head_quarter_base.uif");
        for (int i8 = 0; i8 < MultiCannon.barrelImages.length; i8++) {
            MultiCannon.barrelImages[i8] = this.resourceLoader.loadTileMap("head_quarter_lv" + (i8 + 1) + ".uif");
        }

        ShockLauncher.baseImage = this.resourceLoader.loadTileMap("shock_launcher_base.uif");
        for (int i9 = 0; i9 < ShockLauncher.barrelImages.length; i9++) {
            ShockLauncher.barrelImages[i9] = this.resourceLoader.loadTileMap("shock_launcher_" + i9 + ".uif");
        }

        // Several classes take images whose file names differ from the class name, such as
        // SpikeTrap getting damage_amplifier.uif; the pairing is set only here.
        RotatingTurret.baseSprite = this.resourceLoader.loadTileMap("super_mortar_base.uif");
        RotatingTurret.turretSprite = this.resourceLoader.loadTileMap("super_mortar.uif");
        SpikeTrap.baseSprite = this.resourceLoader.loadTileMap("damage_amplifier.uif");
        SpikeTrap.animatedSprite = this.resourceLoader.loadTileMap("energy_ball.uif");
        BombTrap.baseSprite = this.resourceLoader.loadTileMap("shield_generator.uif");
        ProximityTrap.baseSprite = this.resourceLoader.loadTileMap("stealth_generator.uif");
        com.calvora.game.coc.entity.aura.Flash.idleTexture = this.resourceLoader.loadTileMap("power_cell.uif");
        com.calvora.game.coc.entity.aura.Flash.loopTexture = this.resourceLoader.loadTileMap("remove_power_cell_a.uif");
        com.calvora.game.coc.entity.aura.Flash.overlayTexture = this.resourceLoader.loadTileMap("remove_power_cell_b.uif");
        Shield.shieldTexture = this.resourceLoader.loadTileMap("tree.uif");
        Shield.pulseTexture = this.resourceLoader.loadTileMap("recycle_tree.uif");
    }

    public void loadBuildingAssets() {
        // Loads the building decorations, the ground tiles and the resource building images. init
        // calls it after loadImages.
        GameConstants.upgradeSprite = resourceLoader.loadTileMap("barrier.uif");
        collectDialog = resourceLoader.loadTileMap("collect_dialog.uif");
        GameConstants.glowSprite = resourceLoader.loadTileMap("shield.uif");
        VillageScene.tileMapA = resourceLoader.loadTiles("background_player0.ung");
        VillageScene.tileMapB = resourceLoader.loadTiles("background_player1.ung");
        VillageScene.rangeImage = resourceLoader.loadTileMap("range.uif");
        groundGreenTiles = resourceLoader.loadTiles("ground_green_unit.ung");
        groundRedTiles = resourceLoader.loadTiles("ground_red_unit.ung");
        BattleUnit.spriteTableD = resourceLoader.loadTiles("ground_unit2_grass.ung");
        BattleUnit.spriteTableC = resourceLoader.loadTiles("ground_unit3_grass.ung");
        BattleUnit.spriteTableB = resourceLoader.loadTiles("ground_unit4_grass.ung");
        BattleUnit.spriteTableA = resourceLoader.loadTiles("ground_unit5_grass.ung");
        GameConstants.fireSprite = resourceLoader.loadTileMap("broken_base.uif");
        GameConstants.debrisSprite = resourceLoader.loadTileMap("debris.uif");
        // The two upgrade icon tables go into smokeEmitter slots 0 and 1.
        GameConstants.smokeEmitter.set(0, resourceLoader.loadTiles("upgrade_icon1.ung"));
        GameConstants.smokeEmitter.set(1, resourceLoader.loadTiles("upgrade_icon2.ung"));
        for (int i = 0; i < Fountain.sprites.length; i++) {
            Fountain.sprites[i] = resourceLoader.loadTileMap("bb_gold_mine" + i + ".uif");
        }
        goldPopupImage = resourceLoader.loadTileMap("gold_popup.uif");
        for (int i = 0; i < Burst.sprites.length; i++) {
            Burst.sprites[i] = resourceLoader.loadTileMap("bb_gold_storage" + i + ".uif");
        }
        Burst.frameSprite = resourceLoader.loadTileMap("bb_gold_storage_coin.uif");
        for (int i = 0; i < Spray.sprites.length; i++) {
            Spray.sprites[i] = resourceLoader.loadTileMap("water_collecter" + i + ".uif");
        }
        fuelPopupImage = resourceLoader.loadTileMap("fuel_popup.uif");
        for (int i = 0; i < Flash.sprites.length; i++) {
            Flash.sprites[i] = resourceLoader.loadTileMap("water_storage" + i + ".uif");
        }
        LabAssets.lab = resourceLoader.loadTileMap("lab.uif");
        ParkingAssets.parkingApron = resourceLoader.loadTileMap("parking_apron.uif");
        ParkingAssets.parkingApronCaptain = resourceLoader.loadTileMap("parking_apron_captain.uif");
        ParkingAssets.parkingFighters = resourceLoader.loadTileMap("parking_fighters.uif");
    }

    /**
     * The defender village comes from the first matching source: tutorial2.map bytes, then
     * tutorial4.map bytes, then TimeOffsets, and otherwise a copy of attackerView's data. Both
     * map byte arrays are filled in init, so init must have finished first.
     */
    public void runBattleSimulation() {
        // Only the TimeOffsets branch fills result; the other branches read its default reward
        // values.
        PlayerData result = new PlayerData();
        if (TutorialState.getStatus() == 1) {
            attackView = new VillageScene();
            attackView.loadBuildings(tutorialState.dataBytes);
        } else if (TutorialFlow.getStatus() == 17) {
            attackView = new VillageScene();
            attackView.loadBuildings(TutorialFlow.pendingData);
        } else if (!VillageScene.tutorialFlowActive && attackFlag <= 0) {
            // Mode 2 builds the village named in the replay header and adds the header's map size
            // to the coin count. Any other mode asks TimeOffsets for a village under clanName at
            // the attacker's town hall level.
            if (attackView.attackState.getMode() == 2) {
                ReplayHeader header = attackView.attackState.getHeader();
                TimeOffsets.getInstance().writePlayerData(false, result, header.getMapName(), header.getMapLevel(), 0, true);
                coinSpawner.addCount(header.getMapSize());
            } else {
                // The last argument differs from the replay call (false here, true there).
                TimeOffsets.getInstance().writePlayerData(false, result, clanName, attackerView.villageData.getTownHallLevel(), 0, false);
            }
            // This branch keeps the existing attackView and only swaps its data, so its
            // attackState and mode carry over. The other branches create a new VillageScene, whose
            // attackState the mode checks below then read.
            attackView.villageData = result.getBase();
            attackView.fighterData = result.getFighter();
            attackView.resourceData = result.getResources();
            attackView.userInfo = result.getUserInfo();
        } else {
            // Fallback: the attacker's own village data is shared with the new scene, not copied.
            attackView = new VillageScene();
            attackView.villageData = attackerView.villageData;
            attackView.fighterData = attackerView.fighterData;
            attackView.resourceData = attackerView.resourceData;
            attackView.userInfo = attackerView.userInfo;
        }
        // Only the TimeOffsets branch passes result to a loader. On every other path these two
        // fields come from the PlayerData constructed at the top of the method.
        attackView.trophyGain = result.goldReward;
        attackView.trophyLoss = result.elixirReward;
        // attackView becomes VillageScene.instance, which the draw code and tick use from now on.
        attackView.setAsInstance();
        attackView.attackState.battleView = this;
        // Mode 2 plays the recording back with the live-battle HUD off. Mode 0 starts a new
        // recording with both players' level, name and tag and the coin count, then records every
        // card slot that has troops.
        if (attackView.attackState.getMode() == 2) {
            attackView.attackState.startPlayback();
            resourceHud.liveBattle = false;
        } else if (attackView.attackState.getMode() == 0) {
            // clanName and the attacker's level are the same two values passed to TimeOffsets
            // above.
            attackView.attackState.startRecording(clanName, attackerView.villageData.getTownHallLevel(), coinSpawner.getCount(),
                    attackerView.userInfo.townHallLevel, attackerView.userInfo.name, attackerView.userInfo.rawTag,
                    attackView.userInfo.townHallLevel, attackView.userInfo.name, attackView.userInfo.rawTag);
            // Only slots with a positive count are recorded.
            for (int i = 0; i < FighterEntity.getTypeCount(); i++) {
                if (battleMap.getCardCount(i) > 0) {
                    attackView.attackState.recordUnitMove(i, battleMap.getCardType(i), battleMap.getCardCount(i));
                }
            }
            resourceHud.liveBattle = true;
        }
        attackView.startBattle(false);
        // Mode 3 rewinds and restarts playback before stepping the scene, at most 3600 times.
        if (attackView.attackState.getMode() == 3) {
            attackView.attackState.rewind();
            attackView.attackState.startPlayback();
            // Fast-forward the recorded scouting up to the tick before the attack starts
            for (int i = 0; i < 3600; i++) {
                attackView.update(-1, 0.0F, 0.0F);
                if (VillageScene.getTick() == attackView.attackState.getStartTime() - 1) {
                    break;
                }
            }
        }
        // Effect lists and the purple and green counters start empty for each battle.
        activeEffects.clear();
        pendingEffects.clear();
        gameSettings.purpleCount = 0;
        gameSettings.greenCount = 0;
    }

    public void loadCardAssets() {
        // Loads each troop's level images (numbered from 1) and its card image. Three troops also
        // get alternate cards from the _arabic files, and Dasher's four direction fields receive
        // the weapon images that getIconByCode returns for codes 4000 to 4003.
        for (int count = 0; count < Dasher.sprites.length; count++) {
            Dasher.sprites[count] = resourceLoader.loadTileMap("captain_lv"
                    + (count + 1) + ".uif");
        }
        Dasher.sprite = resourceLoader.loadTileMap("card_captain.uif");
        for (int count = 0; count < Wanderer.sprites.length; count++) {
            Wanderer.sprites[count] = resourceLoader.loadTileMap("shooter_lv"
                    + (count + 1) + ".uif");
        }
        Wanderer.sprite = resourceLoader.loadTileMap("card_shooter.uif");
        // Alternate card for language 13, as chosen in getIconByCode.
        Wanderer.spriteAlt = resourceLoader
                .loadTileMap("card_shooter_arabic.uif");
        for (int count = 0; count < Sprinter.sprites.length; count++) {
            Sprinter.sprites[count] = resourceLoader
                    .loadTileMap("assault_lv" + (count + 1) + ".uif");
        }
        Sprinter.sprite = resourceLoader.loadTileMap("card_assault.uif");
        for (int count = 0; count < Stalker.sprites.length; count++) {
            Stalker.sprites[count] = resourceLoader
                    .loadTileMap("heavy_lv" + (count + 1) + ".uif");
        }
        Stalker.sprite = resourceLoader.loadTileMap("card_heavy.uif");
        for (int count = 0; count < Spinner.sprites.length; count++) {
            Spinner.sprites[count] = resourceLoader
                    .loadTileMap("drone_lv" + (count + 1) + ".uif");
        }
        Spinner.sprite = resourceLoader.loadTileMap("card_drone.uif");
        for (int count = 0; count < Runner.sprites.length; count++) {
            Runner.sprites[count] = resourceLoader
                    .loadTileMap("angel_lv"
                            + (count + 1) + ".uif");
        }
        Runner.sprite = resourceLoader.loadTileMap("card_angel.uif");
        Runner.spriteAlt = resourceLoader
                .loadTileMap("card_angel_arabic.uif");
        for (int count = 0; count < Seeker.sprites.length; count++) {
            Seeker.sprites[count] = resourceLoader.loadTileMap("bomber_lv" + (count + 1) + ".uif");
        }
        Seeker.sprite = resourceLoader.loadTileMap("card_breaker.uif");
        for (int count = 0; count < Crawler.sprites.length; count++) {
            Crawler.sprites[count] = resourceLoader.loadTileMap("assassin_lv" + (count + 1) + ".uif");
        }
        Crawler.sprite = resourceLoader.loadTileMap("card_assassin.uif");
        Crawler.spriteAlt = resourceLoader.loadTileMap("card_assassin_arabic.uif");
        for (int count = 0; count < Lurker.sprites.length; count++) {
            Lurker.sprites[count] = resourceLoader.loadTileMap("titan_lv" + (count + 1) + ".uif");
        }
        Lurker.sprite = resourceLoader.loadTileMap("card_titan.uif");
        ArcherArrow.arrowSprite = resourceLoader.loadTileMap("bullet.uif");
        // North, south, east and west hold the lock missile, big range missile, shock bomb and
        // barrage images, returned for 4000, 4003, 4001 and 4002.
        Dasher.spriteNorth = resourceLoader.loadTileMap("weaponry_lock_missile.uif");
        Dasher.spriteSouth = resourceLoader.loadTileMap("weaponry_big_range_missile.uif");
        Dasher.spriteEast = resourceLoader.loadTileMap("weaponry_shock_bomb.uif");
        Dasher.spriteWest = resourceLoader.loadTileMap("weaponry_barrage.uif");
    }

    /**
     * Loading in steps. Call 1 begins the LoadingGame batch. Each later call, while the loader
     * accepts, repeats every load call below, then starts loading in loader state 1, or stops it
     * and returns true in state 4. A count of 0 or below does nothing and returns false.
     */
    public boolean init(int count) {
        if (count == 1) {
            resourceLoader.begin("LoadingGame");
        } else if (count > 1) {
            if (resourceLoader.isAccepting()) {

                // In debug mode a "z" goes before the names of textures 0, 13 and 19. For example,
                // texture 0 loads as z0.png, or 2x-z0.png at double speed.
                String layer = "";
                if (GameFlags.debugMode) {
                    layer = "z";
                }
                // Slots 10 to 20 load files named 9a to 9k instead of their index. Slots 10 and 12
                // load only while a tutorial is unfinished. Slots 14 and 19 skip the speed prefix,
                // and slot 7 uses loadImage on engine version 2012 or older and loadTextureWith
                // otherwise.
                for (int tex = 0; tex < 21; tex++) {
                    if (tex == 0) {
                        baseTextures[tex] = resourceLoader.loadTexture(getSpeedPrefix() + layer + tex + ".png", true);
                        continue;
                    }
                    if (tex == 8) {
                        baseTextures[tex] = resourceLoader.loadTexture(getSpeedPrefix() + "" + tex + ".png", true);
                        continue;
                    }
                    if (tex == 10) {
                        if (TutorialState.tutorialComplete == 0 || TutorialManager.tutorialComplete == 0 || TutorialFlow.tutorialDone == 0) {
                            baseTextures[tex] = resourceLoader.loadImage(getSpeedPrefix() + "9a" + ".png");
                        }
                        continue;
                    }
                    if (tex == 11) {
                        baseTextures[tex] = resourceLoader.loadImage(getSpeedPrefix() + "9b" + ".png");
                        continue;
                    }
                    if (tex == 12) {
                        if (TutorialState.tutorialComplete == 0 || TutorialManager.tutorialComplete == 0 || TutorialFlow.tutorialDone == 0) {
                            baseTextures[tex] = resourceLoader.loadImage(getSpeedPrefix() + "9c" + ".png");
                        }
                        continue;
                    }
                    if (tex == 13) {
                        baseTextures[tex] = resourceLoader.loadImage(getSpeedPrefix() + layer + "9d" + ".png");
                        continue;
                    }
                    if (tex == 14) {
                        baseTextures[tex] = resourceLoader.loadTextureWith("9e" + ".png", false, true);
                        continue;
                    }
                    if (tex == 15) {
                        baseTextures[tex] = resourceLoader.loadImage(getSpeedPrefix() + "9f" + ".png");
                        continue;
                    }
                    if (tex == 16) {
                        baseTextures[tex] = resourceLoader.loadImage(getSpeedPrefix() + "9g" + ".png");
                        continue;
                    }
                    if (tex == 17) {
                        baseTextures[tex] = resourceLoader.loadImage(getSpeedPrefix() + "9h" + ".png");
                        continue;
                    }
                    if (tex == 18) {
                        baseTextures[tex] = resourceLoader.loadImage(getSpeedPrefix() + "9i" + ".png");
                        continue;
                    }
                    if (tex == 19) {
                        baseTextures[tex] = resourceLoader.loadTextureWith(layer + "9j" + ".png", true, true);
                        continue;
                    }
                    if (tex == 20) {
                        baseTextures[tex] = resourceLoader.loadImage(getSpeedPrefix() + "9k" + ".png");
                        continue;
                    }
                    if (tex == 21) {
                        baseTextures[tex] = resourceLoader.loadImage(getSpeedPrefix() + "9l" + ".png");
                        continue;
                    }
                    if (tex == 7) {
                        if (engine.getVersion() <= 2012) {
                            baseTextures[tex] = resourceLoader.loadImage(tex + ".png");
                        } else {
                            baseTextures[tex] = resourceLoader.loadTextureWith(tex + ".png", false, true);
                        }
                    } else {
                        baseTextures[tex] = resourceLoader.loadImage(getSpeedPrefix() + tex + ".png");
                    }
                }
                // The data tables, then the battle music streams, then the two tutorial map byte
                // arrays that runBattleSimulation loads as defender villages.
                loadCsvTables();
                combatMusic = resourceLoader.loadStream("combat" + Device.getSoundSuffix(), -1);
                scoutMusic = resourceLoader.loadStream(
                        "scout" + Device.getSoundSuffix(), -1);
                // TutorialState status 1 in runBattleSimulation builds its village from these
                // bytes.
                tutorialState.dataBytes = resourceLoader.loadBytes("tutorial2.map");
                TutorialState.classicSkipButton = resourceLoader.loadTileMap("tutorial_dialog.uif");
                TutorialState.tileGrid = resourceLoader.loadTiles("point.ung");
                TutorialState.skipButton = resourceLoader.loadTileMap("tutorial_skip_button.uif");
                TutorialState.tileGridAlt = resourceLoader.loadTiles("tutorial_black_bottom.ung");
                TutorialManager.cityTiles = resourceLoader.loadTiles("tutorial_black.ung");
                TutorialManager.bannerFrames = resourceLoader.loadTiles("arrow.ung");
                TutorialManager.scrollFrames = resourceLoader.loadTiles("helper.ung");
                TutorialManager.skipFrames = resourceLoader.loadTiles("helper_arabic.ung");
                TutorialManager.backgroundFrames = resourceLoader.loadTiles("tutorial_hq.ung");
                TutorialManager.buttonFrames = resourceLoader.loadTiles("text_field.ung");
                TutorialManager.sceneFrames = resourceLoader.loadTiles("scene_type_name.ung");
                TutorialManager.buttonImage = resourceLoader.loadTileMap("button_done.uif");
                TutorialFlow.panels[0] = resourceLoader.loadTileMap("tutorial_characters.uif");
                TutorialFlow.panels[1] = resourceLoader.loadTileMap("tutorial_characters_arabic.uif");
                // TutorialFlow status 17 in runBattleSimulation builds its village from these
                // bytes.
                TutorialFlow.pendingData = resourceLoader.loadBytes("tutorial4.map");
                TutorialState.shareAssets();
                loadImages();
                loadBuildingAssets();
                GameConstants.shadowSprite = resourceLoader.loadTileMap("target.uif");
                circleImage = resourceLoader.loadTileMap("circle.uif");
                deployEffectImage = resourceLoader.loadTileMap("deploy_effect.uif");
                loadCardAssets();
                loadBuildingImages();
                Halo.haloTexture = resourceLoader.loadTileMap("black_smoke.uif");
                GameConstants.timerSprite = resourceLoader.loadTileMap("build_complete.uif");
                BattleUnit.spriteSetA = resourceLoader.loadTileMap("building_explode.uif");
                Spark.sparkTexture = resourceLoader.loadTileMap("particles.uif");
                BattleUnit.spriteSetB = resourceLoader.loadTileMap("fighter_explode.uif");
                OpponentState.warpInSprite = resourceLoader.loadTileMap("warp_travel_in.uif");
                OpponentState.warpLightSprite = resourceLoader.loadTileMap("warp_travel_light.uif");
                OpponentState.warpOutSprite = resourceLoader.loadTileMap("warp_travel_out.uif");
                OpponentState.searchBackButtons[0] = resourceLoader.loadTileMap("button_search_back.uif");
                OpponentState.searchBackButtons[1] = resourceLoader.loadTileMap("button_search_back_arabic.uif");
                fighterLevelIcon = resourceLoader.loadTileMap("fighter_level_icon.uif");
                Sparkle.baseTexture = resourceLoader.loadTileMap("hit_spark_captain.uif");
                Sparkle.texture1 = resourceLoader.loadTileMap("hit_spark_shooter.uif");
                Sparkle.texture2 = resourceLoader.loadTileMap("hit_spark_assault.uif");
                Sparkle.texture3 = resourceLoader.loadTileMap("hit_spark_heavy.uif");
                Sparkle.texture4 = resourceLoader.loadTileMap("hit_spark_drone.uif");
                Sparkle.texture5 = resourceLoader.loadTileMap("hit_spark_medic.uif");
                Sparkle.texture6 = resourceLoader.loadTileMap("hit_spark_assassin.uif");
                Sparkle.blankTexture = resourceLoader.loadTileMap("hit_spark_titan.uif");
                Sparkle.noneTexture = resourceLoader.loadTileMap("hit_spark_captain_missile.uif");
                Sparkle.texture8 = resourceLoader.loadTileMap("hit_spark_captain_bomb.uif");
                // The loader state decides the result. 1 starts loading, 4 stops it and ends init;
                // any other state returns false so the caller tries again.
                if (resourceLoader.getState() == 1) {
                    resourceLoader.startLoading();
                } else if (resourceLoader.getState() == 4) {
                    resourceLoader.stopLoading();
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Loads the shared HUD, button, scene layout and ambient unit images into static fields of the
     * classes that draw them. Some of those classes share a single object, such as the end battle
     * and retreat buttons. It also gives graphics the baseTextures array, so it must run after the
     * constructor.
     */
    public void loadImages() {
        GameContext.badConnectionImage     = this.resourceLoader.loadTileMap("bad_connection.uif");
        this.restrictRegionImage     = this.resourceLoader.loadTileMap("restrict_region.uif");
        GameContext.playImage         = this.resourceLoader.loadTileMap("play.uif");
        GameContext.broadcastImage      = this.resourceLoader.loadTileMap("broadcast.uif");
        GameContext.recordingImage        = this.resourceLoader.loadTileMap("recording.uif");
        AttackHud.common    = this.resourceLoader.loadTileMap("stars.uif");
        ChatButton.endBattleButton.texture     = this.resourceLoader.loadTileMap("button_end_battle.uif");
        AttackHud.retreatButton.texture    = ChatButton.endBattleButton.texture;
        GameConstants.scaffoldSprite = this.resourceLoader.loadTileMap("moving_arrow.uif");
        GameContext.fanImage = this.resourceLoader.loadTileMap("fan.uif");
        this.circleData = this.resourceLoader.loadTiles("circle.ung");
        GameContext.acceptButtonData = this.resourceLoader.loadTiles("button_accept.ung");
        GameContext.cancelButtonData = this.resourceLoader.loadTiles("button_cancel.ung");
        this.removeButtonData = this.resourceLoader.loadTiles("button_remove.ung");
        BattleUnit.spriteTableE = this.resourceLoader.loadTiles("one_pixel.ung");
        this.spotLightData = this.resourceLoader.loadTiles("spot_light.ung");
        graphics.lineTexture = this.resourceLoader.loadTileMap("line.uif");
        graphics.lineHTexture = this.resourceLoader.loadTileMap("lineh.uif");
        // graphics holds this same array object, so the per-slot reloads in restoreFileNames are
        // visible to it as well.
        graphics.baseTextures = GameContext.baseTextures;
        GameContext.lifeBarFrames.setFrame(0, this.resourceLoader.loadTileMap("life_bar1.uif"));
        GameContext.lifeBarFrames.setFrame(1, this.resourceLoader.loadTileMap("life_bar2.uif"));
        GameContext.lifeBarFrames.setFrame(2, this.resourceLoader.loadTileMap("life_bar3.uif"));
        GameContext.lifeBarFrames.setFrame(3, this.resourceLoader.loadTileMap("life_bar4.uif"));
        // BattleUnit health bars share the four frames loaded just above.
        BattleUnit.healthBar.frames = GameContext.lifeBarFrames;
        GameContext.barRenderer.sprite = this.resourceLoader.loadTileMap("resource_bar.uif");
        TopInfoPanel.gemIcon = this.resourceLoader.loadTileMap("award_bar.uif");
        TopInfoPanel.countIcon = this.resourceLoader.loadTileMap("lv_circle.uif");
        TopInfoPanel.nameIcon = this.resourceLoader.loadTileMap("player_name_frame.uif");
        TopInfoPanel.buyGemButton.texture = this.resourceLoader.loadTileMap("gem_plus.uif");
        BattleCardBar.cardTexture = this.resourceLoader.loadTileMap("cards.uif");
        GameConstants.dustSprite = this.resourceLoader.loadTileMap("button_content.uif");
        TimeFormatter.labelFont = this.resourceLoader.loadTileMap("clock.uif");
        TimeFormatter.valueFont = this.resourceLoader.loadTileMap("instant.uif");
        ResourceHud.images[0] = this.resourceLoader.loadTileMap("currency_gold.uif");
        ResourceHud.images[1] = this.resourceLoader.loadTileMap("currency_water.uif");
        ResourceHud.images[2] = this.resourceLoader.loadTileMap("currency_gem.uif");
        ResourceHud.images[3] = this.resourceLoader.loadTileMap("currency_energy.uif");
        ResourceHud.images[4] = this.resourceLoader.loadTileMap("currency_exp.uif");
        ResourceHud.images[5] = this.resourceLoader.loadTileMap("currency_trophy.uif");
        ResourceHud.fallbackImage = this.resourceLoader.loadTileMap("currency_energy_grey.uif");
        GameContext.crystalButtonImage = this.resourceLoader.loadTileMap("crystal_button_in_battle.uif");
        BaseScene.fullBlackLayout = this.resourceLoader.loadTiles("scene_black100.ung");
        BaseScene.halfBlackLayout = this.resourceLoader.loadTiles("scene_black50.ung");
        BaseScene.quarterBlackLayout = this.resourceLoader.loadTiles("scene_black25.ung");
        BaseScene.fullWhiteLayout = this.resourceLoader.loadTiles("scene_white100.ung");
        BaseScene.iconSprites = this.resourceLoader.loadTileMap("button_back.uif");
        BaseScene.sprites = this.resourceLoader.loadTileMap("button_close.uif");
        BaseScene.buttonSprites = this.resourceLoader.loadTileMap("button_blue.uif");
        BaseScene.spriteSheet = this.resourceLoader.loadTileMap("button_green.uif");
        BaseScene.shareAssets();
        SceneHighScores.load();
        MainScene.load();
        MainScene.layout = this.resourceLoader.loadTiles("scene_main_5tabs.ung");
        MainScene.homeLayout = this.resourceLoader.loadTiles(graphics.isIphoneX() ? "scene_main_black_panel_iphonex.ung" : "scene_main_black_panel.ung");
        MainScene.homeButtonSkin = this.resourceLoader.loadTileMap("button_1home.uif");
        MainScene.clanLayout = this.resourceLoader.loadTiles("button_spark.ung");
        NotifyBadge.badgeTexture = this.resourceLoader.loadTileMap("red_notify.uif");
        MainScene.trainButtonSkin = this.resourceLoader.loadTileMap("button_2troops.uif");
        MainScene.pvpButtonSkin = this.resourceLoader.loadTileMap("button_3attack.uif");
        MainScene.clanButtonSkin = this.resourceLoader.loadTileMap("button_4rank.uif");
        MainScene.storeButtonSkin = this.resourceLoader.loadTileMap("button_5gem_box.uif");
        MainScene.trainLayout = this.resourceLoader.loadTiles("scene_main_tab1_troops.ung");
        MainScene.pvpLayout = this.resourceLoader.loadTiles("scene_main_tab2_find_a_match.ung");
        MainScene.clanFrameSkin = this.resourceLoader.loadTileMap("clan_frame.uif");
        MainScene.clanIconSkin = this.resourceLoader.loadTileMap("clan_icon.uif");
        MainScene.troopFrameSkin = this.resourceLoader.loadTileMap("find_a_match_troop_frame.uif");
        MainScene.troopStatusSkin = this.resourceLoader.loadTileMap("troops_status_mark.uif");
        ResourceImages.layoutData = this.resourceLoader.loadTiles("scene_achievements.ung");
        ResourceImages.gameServicesImage = this.resourceLoader.loadTileMap("google_play_game_services_achievement.uif");
        ResourceImages.achievementImage = this.resourceLoader.loadTileMap("achievement_frame.uif");
        ResourceImages.badgeImage = this.resourceLoader.loadTileMap("achievement_bar.uif");
        ResourceImages.lockedImage = this.resourceLoader.loadTileMap("achievement_stars.uif");
        ResourceImages.sliderImage = this.resourceLoader.loadTileMap("claim_button.uif");
        ChatButton.layoutTiles = this.resourceLoader.loadTiles("scene_scout.ung");
        // The attack HUD layout is the same object as the scout layout.
        AttackHud.layoutTiles = ChatButton.layoutTiles;
        AttackHud.leftPanelFrame = this.resourceLoader.loadTiles("replay_return_back.ung");
        AttackHud.rightPanelFrame = this.resourceLoader.loadTiles("replay_back.ung");
        AttackHud.weaponSkin = this.resourceLoader.loadTileMap("button_weapon.uif");
        AttackHud.buttonSkin = this.resourceLoader.loadTileMap("button_replay.uif");
        AttackHud.lockMissileSkin = this.resourceLoader.loadTileMap("button_weapon_lock_missile.uif");
        AttackHud.shockBombSkin = this.resourceLoader.loadTileMap("button_weapon_shock_bomb.uif");
        AttackHud.barrageSkin = this.resourceLoader.loadTileMap("button_weapon_barrage.uif");
        ChatButton.load();
        // trophyImage is the same image as ResourceHud.images[5], the trophy currency image, which
        // must be loaded first.
        this.trophyImage = ResourceHud.images[5];
        DebugScene.anchors = this.resourceLoader.loadTiles("scene_dev_options.ung");
        BuildingDetailScene.layoutTable = this.resourceLoader.loadTiles("scene_info.ung");
        BuildingDetailScene.iconTexture = this.resourceLoader.loadTileMap("ability_icons.uif");
        BuildingDetailScene.backgroundTexture = this.resourceLoader.loadTileMap("builder_info.uif");
        PilotInfoScene.layoutTable = this.resourceLoader.loadTiles("scene_fighter_info.ung");
        PilotInfoScene.rowFrame = this.resourceLoader.loadTiles("ability_gray_bar.ung");
        PilotInfoScene.footerImage = this.resourceLoader.loadTiles("fighter_info_frame.ung");
        // The pilot row icons reuse the ability icon image loaded a few lines above.
        PilotInfoScene.rowIcon = BuildingDetailScene.iconTexture;
        PilotInfoScene.pilotImages = this.resourceLoader.loadTileMap("fighter_info.uif");
        PilotInfoScene.pilotImagesHd = this.resourceLoader.loadTileMap("fighter_info_arabic.uif");
        SettingsScene.layoutOffsets = this.resourceLoader.loadTiles("scene_settings.ung");
        SettingsScene.uiTexture = this.resourceLoader.loadTileMap("button_setting_content.uif");
        SettingsScene.iconTexture = this.resourceLoader.loadTileMap("google_play_game_services.uif");
        AlertScreen.defaultLayout = this.resourceLoader.loadTiles("scene_battle_log.ung");
        AlertScreen.tabletLayout = this.resourceLoader.loadTiles("scene_battle_log_arabic.ung");
        LanguageScene.layout = this.resourceLoader.loadTiles("scene_languages.ung");
        SceneTrainTroops.load();
        LabScene.layout = this.resourceLoader.loadTiles("scene_lab.ung");
        LabScene.fighterFrame = this.resourceLoader.loadTileMap("lab_frame.uif");
        BuildingUpgradeScreen.layoutTable = this.resourceLoader.loadTiles("scene_upgrade_building.ung");
        BuildingUpgradeScreen.iconFrames = this.resourceLoader.loadTiles("unlock_building_frame.ung");
        GemCostScene.layoutOffsets = this.resourceLoader.loadTiles("scene_spend_gems_when_missing_resource.ung");
        FinishBuildingGemScene.layoutOffsets = this.resourceLoader.loadTiles("scene_spend_gems.ung");
        // The remove obstacle scene reuses the spend gems layout.
        RemoveObstacleScene.positions = FinishBuildingGemScene.layoutOffsets;
        NotEnoughGemsScene.positions = this.resourceLoader.loadTiles("scene_not_enough_gems.ung");
        CancelBuildDialog.cancelLayout = this.resourceLoader.loadTiles("scene_stop_building.ung");
        CancelBuildDialog.buttonSkin = this.resourceLoader.loadTileMap("button_stop_cancel.uif");
        AddBuildingScene.buildingLayout = this.resourceLoader.loadTiles("scene_add_new_building_bottom.ung");
        AddBuildingScene.buildingLayoutMain = this.resourceLoader.loadTiles("scene_add_new_building_slider.ung");
        AddBuildingScene.buildingImageAlt = this.resourceLoader.loadTileMap("building_item.uif");
        AddBuildingScene.buildingImage = this.resourceLoader.loadTileMap("building_tabs.uif");
        NewsScene.positions = this.resourceLoader.loadTiles("scene_news.ung");
        NewsScene.newsPositions = this.resourceLoader.loadTiles("scene_news_slider.ung");
        NewsScene.backgroundImage = this.resourceLoader.loadTileMap("news_social_area.uif");
        NewsScene.newsImage = this.resourceLoader.loadTileMap("news_tab1.uif");
        NewsScene.tabImage = this.resourceLoader.loadTileMap("news_tab2.uif");
        NewsScene.panelImage = this.resourceLoader.loadTileMap("news_tab3.uif");
        ServerSettings.layoutOffsets = this.resourceLoader.loadTiles("scene_score.ung");
        ServerSettings.homeButtonImage = this.resourceLoader.loadTileMap("button_return.uif");
        ServerSettings.panelImage = this.resourceLoader.loadTileMap("victory_defeat.uif");
        ServerSettings.starImage = this.resourceLoader.loadTileMap("single_star.uif");
        ServerSettings.playAgainButtonImage = this.resourceLoader.loadTileMap("replay_button.uif");
        AccountFlags.googleSkin = this.resourceLoader.loadTileMap("google_sign_in_button.uif");
        AccountFlags.facebookSkin = this.resourceLoader.loadTileMap("facebook_sign_in_button.uif");
        final Image minusImage = this.resourceLoader.loadTileMap("button_minus.uif");
        final Image plusImage = this.resourceLoader.loadTileMap("button_plus.uif");
        GameContext.audioPlayer.devOptions.addButtons(minusImage, plusImage);
        CombatUnit.shadowTexture = this.resourceLoader.loadTileMap("shadow.uif");
        CombatUnit.selectionTexture = this.resourceLoader.loadTileMap("spark_captain.uif");
        WallBreaker.deadSprite = this.resourceLoader.loadTileMap("builder_spark.uif");
        WallBreaker.spinSprites = this.resourceLoader.loadTileMap("builder_moving.uif");
        for (int i = 0; i < WallBreaker.idleSprites.length; ++i) {
            WallBreaker.idleSprites[i] = this.resourceLoader.loadTileMap("builder_stop_angle_" + i + ".uif");
        }
        for (int i = 0; i < WallBreaker.walkSprites.length; ++i) {
            WallBreaker.walkSprites[i] = this.resourceLoader.loadTileMap("builder_working_" + i + ".uif");
        }
        Goblin.idleSprite = this.resourceLoader.loadTileMap("passerby_idle.uif");
        for (int i = 0; i < Goblin.walkSprites.length; ++i) {
            Goblin.walkSprites[i] = this.resourceLoader.loadTileMap("passerby" + i + ".uif");
        }
        Giant.idleSprite = this.resourceLoader.loadTileMap("female_staff_idle.uif");
        for (int i = 0; i < Giant.walkSprites.length; ++i) {
            Giant.walkSprites[i] = this.resourceLoader.loadTileMap("female_staff_walk_" + i + ".uif");
        }
    }

    /**
     * Passes every sound player its sound name through play and then sets soundsRegistered. Pools
     * receive numbered variants, 0 to 3, or 0 to 2 for bomber hits. The AccountState sync times
     * are stamped before and after.
     */
    public void loadSounds() {
        AccountState.lastSyncTime = Clock.now();
        this.boomCannonSound.play("lr_boom_cannon");
        this.cannonSound.play("lr_cannon");
        this.headQuarterAttackSound.play("lr_head_quarter_attack");
        this.machinegunAttackSound.play("lr_machinegun_attack");
        this.mmgMachinegunAttackSound.play("lr_mmg_machinegun_attack");
        this.mortarSound.play("lr_mortar");
        this.rocketLauncherFireSound.play("lr_rocket_launcher_fire");
        this.stunSound.play("lr_stun");
        this.sniperAttackSound.play("lr_sniper_attack");
        this.superMortarSound.play("lr_super_mortar");
        this.shockLauncherSound.play("lr_shock_launcher");
        this.removePowerCellSound.play("lr_remove_power_cell");
        this.removeTreeSound.play("lr_remove_tree");
        this.hitByMissileSound.play("lr_hit_by_missile");
        Widget.clickSound.play("lr_button_click");
        this.warpInSound.play("lr_warp_in");
        this.warpOutSound.play("lr_warp_out");
        this.diamondSpentSound.play("lr_diamond_spent");
        this.moveBadMoveSound.play("lr_move_bad_move");
        this.moveBuildPickupSound.play("lr_move_build_pickup");
        this.moveBuildPlacingSound.play("lr_move_build_placing");
        this.fuelCollectSound.play("lr_fuel_collect");
        this.goldCollectSound.play("lr_gold_collect");
        this.buildingConstructSound.play("lr_building_construct");
        this.buildingFinishedSound.play("lr_building_finished");
        this.trainingFinishedSound.play("lr_training_finished");
        this.buildingDestroyedSound.play("lr_building_destroyed");
        this.headQuarterExplosionSound.play("lr_head_quarter_explosion");
        this.supportDamageAmpOffSound.play("lr_support_damage_amp_off");
        this.supportShieldOffSound.play("lr_support_shield_off");
        // Four variants each for the captain's deaths and deploys, matching the playRandom calls
        // in processPendingEvents and resetCountersForId.
        for (int i = 0; i < 4; ++i) {
            this.captainDeathSounds.play("lr_captain_death" + i);
        }
        this.researchSound.play("lr_research");
        this.researchFinishedSound.play("lr_research_finished");
        for (int i = 0; i < 4; ++i) {
            this.captainDeploySounds.play("lr_captain_deploy" + i);
        }
        this.captainAttackSound.play("lr_captain_attack");
        this.captainFighterDeploySound.play("lr_captain_fighter_deploy");
        for (int i = 0; i < 4; ++i) {
            this.shooterDeploySounds.play("lr_shooter_deploy" + i);
        }
        for (int i = 0; i < 4; ++i) {
            this.shooterDeathSounds.play("lr_shooter_death" + i);
        }
        this.shooterAttackSound.play("lr_shooter_attack");
        this.shooterFighterDeploySound.play("lr_shooter_fighter_deploy");
        for (int i = 0; i < 4; ++i) {
            this.assaultDeathSounds.play("lr_assault_death" + i);
        }
        for (int i = 0; i < 4; ++i) {
            this.assaultDeploySounds.play("lr_assault_deploy" + i);
        }
        this.assaultAttackSound.play("lr_assault_attack");
        this.assaultFighterDeploySound.play("lr_assault_fighter_deploy");
        for (int i = 0; i < 4; ++i) {
            this.heavyDeathSounds.play("lr_heavy_death" + i);
        }
        for (int i = 0; i < 4; ++i) {
            this.heavyDeploySound.play("lr_heavy_deploy" + i);
        }
        this.heavyAttackSound.play("lr_heavy_attack");
        this.heavyFighterDeploySound.play("lr_heavy_fighter_deploy");
        for (int i = 0; i < 4; ++i) {
            this.angelDeploySounds.play("lr_angel_deploy" + i);
        }
        for (int i = 0; i < 4; ++i) {
            this.angelDeathSounds.play("lr_angel_death" + i);
        }
        this.angelHealingSound.play("lr_angel_healing");
        this.angelFighterDeploySound.play("lr_angel_fighter_deploy");
        for (int i = 0; i < 4; ++i) {
            this.droneDeploySounds.play("lr_drone_deploy" + i);
        }
        for (int i = 0; i < 4; ++i) {
            this.droneDeathSounds.play("lr_drone_death" + i);
        }
        this.droneAttackSound.play("lr_drone_attack");
        this.droneFighterDeploySound.play("lr_drone_fighter_deploy");
        for (int i = 0; i < 4; ++i) {
            this.bomberDeathSounds.play("lr_bomber_death" + i);
        }
        for (int i = 0; i < 4; ++i) {
            this.bomberDeploySounds.play("lr_bomber_deploy" + i);
        }
        for (int i = 0; i < 3; ++i) {
            this.bomberHitSounds.play("lr_bomber_hit" + i);
        }
        this.bomberFighterDeploySound.play("lr_bomber_fighter_deploy");
        for (int i = 0; i < 4; ++i) {
            this.assassinDeploySounds.play("lr_assassin_deploy" + i);
        }
        for (int i = 0; i < 4; ++i) {
            this.assassinDeathSounds.play("lr_assassin_death" + i);
        }
        this.assassinAttackSound.play("lr_assassin_attack");
        this.assassinFighterDeploySound.play("lr_assassin_fighter_deploy");
        for (int i = 0; i < 4; ++i) {
            this.titanDeploySounds.play("lr_titan_deploy" + i);
        }
        for (int i = 0; i < 4; ++i) {
            this.titanDeathSounds.play("lr_titan_death" + i);
        }
        this.titanAttackSound.play("lr_titan_attack");
        this.titanFighterDeploySound.play("lr_titan_fighter_deploy");
        this.fighterDestroyedSound.play("lr_fighter_destroyed");
        this.weaponBarrageSound.play("lr_weapon_barrage");
        this.weaponMissileSound.play("lr_weapon_missile");
        this.winSound.play("lr_win");
        this.loseSound.play("lr_lose");
        // Language state is reset only after every sound has been handed its name.
        this.soundsRegistered = true;
        SettingsScene.resetLanguageState();
        AccountState.nextSyncTime = Clock.now();
    }

    /**
     * Resets each unit flagged 10060000 whose target is the selected building. Every unit with
     * that flag must be a WallBreaker, or the cast fails; tick creates them with that type.
     */
    public void resetSpecialBuildings() {
        for (int i = 0; i < VillageScene.instance.getBuildingCount(); i++) {
            BattleUnit   building = VillageScene.instance.getBuilding(i);
            // The flag check comes first, so the cast runs only on flagged units.
            if (building.hasFlag(10060000) && ((WallBreaker) building).getTarget() == selectedBuilding) {
                ((WallBreaker) building).reset();
            }
        }
    }

    /**
     * Pinch zoom while the status screen is pressed. setZoom ignores it while a pointer holds the
     * hero.
     */
    public void handleDrag(float scale, int offsetX, int offsetY) {
        if (VillageScene.instance != null && GameStatusScreen.getInstance().isPressed()) {
            // The drag scale is relative to the current zoom. For example, dragStartScale 2.0 with a
            // scale of 0.5 asks for a zoom of 1.0, and 1.0 with 1.1 asks for 1.1.
            this.setZoom(this.dragStartScale * scale, offsetX, offsetY);
        }
    }


	/**
	 * Starts a fling for pointer id. moveX is divided by the zoom to give the first camera step,
	 * and dragTimer eases the steps down while tick moves along angle. touchX and scrollAngle are
	 * stored even when the method returns early.
	 */
	public void updateTouch(int id, float moveX, float angle) {
		this.touchX = moveX;
		this.scrollAngle = angle;
		// Ignored while a building drag is possible (inBattle) or for a pointer other than the one
		// holding the hero.
		if(inBattle || dragTargetId != id) {
			return;
		}

		if(VillageScene.instance == null) return;

		dragElapsed = 0.0F;
		frameCount = 0;
		dragTimer.reset();
		// an angle of -1 means no drag curve is set up
		if(angle != -1.0F) {

			// For example, a fling of 900 at zoom 1.5 gives a first step of 600 world units.
			dragElapsed = moveX / VillageScene.instance.getScale();
			centerX = VillageScene.instance.getCameraX();
			centerY = VillageScene.instance.getCameraY();

			// Control points (0, step), (5, step / 100), (18, 0) and (45, 0) over 45 steps, so the
			// step decays quickly toward 0.
			dragTimer.setControls(0.0F, dragElapsed, 5.0F, dragElapsed / 100.0F, 18.0F, 0.0F, 45.0F, 0.0F, 45);
		}
	}

	/**
	 * Draws the UI layer and then at most one tutorial overlay, checking TutorialState,
	 * TutorialManager and TutorialFlow in that order.
	 */
	public void renderBaseLayer() {

		UiManager.getInstance().render(baseTextures);

		graphics.disableCounter(2);

		if(VillageScene.tutorialStateActive) {
			TutorialState.drawStep(baseTextures);
		} else if(VillageScene.tutorialManagerActive) {
			TutorialManager.drawScene(baseTextures);
		} else if(VillageScene.tutorialFlowActive) {
			TutorialFlow.draw(baseTextures);
		}
	}

	/**
	 * Draws each unit whose speed-factor bits overlap layer, either normally or as an overlay in
	 * building mode. It skips the building being moved unless the mover is at 0, and adds health
	 * bars in state 3. For layer bit 2 at home it then draws training progress and collect
	 * particles. drawOverlays calls it once per bit, and showDeployMode with mask 3.
	 */
	public void renderBuildings(int layer, boolean buildingMode) {

		for(int i = 0; i < VillageScene.instance.getBuildingCount(); i++) {
			BattleUnit b = VillageScene.instance.getBuilding(i);

			if((b.getSpeedFactor() & layer) != 0) {
				if(b != selectedBuilding || buildingMover.getState() == 0) {
					// Attacker units are dimmed to 100 only in the hideUnits debug view.
					int bright;
					if(hideUnits && b.isAttacker()) {
						bright = 100;
					} else {
						bright = 255;
					}
					int step;
					int color;
					// Attacker units whose type is in highlightedIds draw with two color channels
					// at 100.
					if(highlightedIds.size() > 0
							&& b.isAttacker()
							&& highlightedIds.contains(new Integer(b.getTypeId()))) {
						step = 100;
						color = 100;
					} else {
						step = 255;
						color = 255;
					}

					// The hero's deploy ring appears only when config 81 is 2. The effect batch is
					// flushed before it and restarted after the rotated draw.
					if((ConfigTables.getConfigValue(81) == 2) && (b == VillageScene.instance.selectedTroop)) {
						int ai = brightness;
						EffectRenderer.getInstance().flushBatch();
						// During the touch-waiting tutorial step 3 the ring is at full alpha and
						// layoutC is drawn at zoom 1.
						if(TutorialState.isWaitingForTouch() && TutorialState.getStatus() == 3) {
							ai = 255;
							graphics.setScale(1.0F);
							graphics.drawImage(baseTextures, BaseScene.layoutC, 768.0F, 1365.0F);
							graphics.setScale(VillageScene.instance.getScale());
						}
						// 48.59 degrees is the same angle whose sine, 0.75, onPointerDown divides
						// by.
						graphics.setRotation(48.590378F);
						// Ring size uses integer math left to right, e.g. deployRange 272 and
						// touchPressure 100 give 272*150/272 = 150, then 150*130/100 = 195.
						graphics.drawImageBlended(baseTextures, circleImage,
								768.0F + (VillageScene.instance.getOffsetX(false) + b.getScreenKeyA()) * VillageScene.instance.getScale(),
								1365.0F + (VillageScene.instance.getOffsetY(false) + b.getScreenKeyB()) * VillageScene.instance.getScale(),
								0, ai, ai, ai, ai, 1, 769, 0,
								deployRange * 150 / 272 * (touchPressure * 30 / 100 + 100) / 100);
						graphics.resetRotation();
						EffectRenderer.getInstance().beginBatch();
					}

					// Building mode draws the overlay pass in place of the normal render, with the
					// same position and colors.
					if(buildingMode) {
						b.drawOverlay(baseTextures,
								(VillageScene.instance.getOffsetX(b.isAttacker()) + b.getScreenKeyA()) * VillageScene.instance
										.getScale() + 768.0F,
								(VillageScene.instance.getOffsetY(b.isAttacker()) + b.getScreenKeyB()) * VillageScene.instance
										.getScale() + 1365.0F,
								255, color, step, bright);
					} else {
						b.render(baseTextures,
								(VillageScene.instance.getOffsetX(b.isAttacker()) + b.getScreenKeyA()) * VillageScene.instance.getScale() + 768.0F,
								(VillageScene.instance.getOffsetY(b.isAttacker()) + b.getScreenKeyB()) * VillageScene.instance.getScale() + 1365.0F,
								255, color, step, bright);
					}

					// Health bars only during the fight (game state 3).
					if(VillageScene.gameState.getState() == 3) {
						b.drawHealthBar(baseTextures,
								768.0F
										+ (VillageScene.instance.getOffsetX(b.isAttacker()) + b.getScreenKeyA())
										* VillageScene.instance.getScale(),
								1365.0F
										+ (VillageScene.instance.getOffsetY(b.isAttacker()) + b.getScreenKeyB())
										* VillageScene.instance.getScale());
					}

					// debug information drawn over each building
					if(hideUnits) {
						// Debug text: the unit id, and for resource buildings the collect time and
						// stored amount, each modulo 10000 where shown.
						float u = 768.0F + (VillageScene.instance.getOffsetX(false) + b.getScreenKeyA()) * VillageScene.instance.getScale();
						float v = 1365.0F + (VillageScene.instance.getOffsetY(false) + b.getScreenKeyB()) * VillageScene.instance.getScale();
						graphics.drawText((int)u, (int)v, "id: " + b.getUnitId(), 30.0F);

						if(CategoryIds.isCategoryThirtySix(b.getTypeId()) || CategoryIds.isCategoryThirtyEight(b.getTypeId())) {
							BuildingEntity buildingEntity = VillageScene.instance.villageData.findBuildingById(
									b.getUnitId());

							if(buildingEntity != null) {
								graphics.drawText((int)u, (int)(v + 50.0F), "collectTime: " + buildingEntity.getLastCollectTime() % 10000L, 30.0F);

								if(CategoryIds.isCategoryThirtySix(buildingEntity.buildingType)) {

									graphics.drawText((int)u, (int)(v + 100.0F), "storage: " + buildingEntity.getStoredGold(), 30.0F);
								} else {
									graphics.drawText((int)u, (int)(v + 100.0F), "storage: " + buildingEntity.getStoredElixir(), 30.0F);
								}
							}
						}
						graphics.drawText(768, 273, "System time: " + Clock.currentTime() % 10000L, 30.0F);
					}
				} else {
					// The moved building is drawn here only in mover state 1, at its cell;
					// drawOverlays draws it in states 2 to 6.
					if(buildingMover.getState() == 1) {
						selectedBuilding.render(baseTextures,
								VillageScene.instance.isoToPixelX(selectedBuilding.getColumn(), selectedBuilding.getRow()),
								VillageScene.instance.isoToPixelY(selectedBuilding.getColumn(), selectedBuilding.getRow()),
								255, 255, 255, 255);
					}
				}
			}
		}

		// Home-only status pass after the layer-2 units have been drawn.
		if((layer & 2) == 2 && VillageScene.gameState.getState() == 0) {
			for(int i = 0; i < VillageScene.instance.getBuildingCount(); i++) {
				BattleUnit b = VillageScene.instance.getBuilding(i);
				if((b.getSpeedFactor() & 2) != 0) {
					if(b != selectedBuilding || buildingMover.getState() == 0) {
						float x = 768.0F + (VillageScene.instance.getOffsetX(b.isAttacker()) + b.getScreenKeyA()) * VillageScene.instance.getScale();
						float y = 1365.0F + (VillageScene.instance.getOffsetY(b.isAttacker()) + b.getScreenKeyB()) * VillageScene.instance.getScale();

						// A 410000 building shows the first queue entry for its order: icon,
						// progress bar and remaining time, or text 228 when its camp slot is full.
						// The entry's startTime is used as the finish time and amount as the
						// total, so with amount 60 and 20 left the bar shows 40 of 60.
						if(b.isOfType(410000)) {
							float sw = attackerView.getScale();
							float sh = b.getTileWidth() * 84 / 2 * sw;
							List<TroopEntry> activeTroops = attackerView.fighterData.getTrainingQueue(
									b.order);
							if(activeTroops.size() > 0) {
								TroopEntry troop = activeTroops.get(0);
								// The frame sits left of the building by 37% of half the frame
								// width plus 90, scaled by zoom.
								int sx = (int)(x - (graphics.getImageWidth(SceneTrainTroops.troopFrameImage, 0) / 2 * 37 / 100 + 90) * sw);
								int sy = (int)(y + sh - 35.0F * sw);
								graphics.drawScaledImage(baseTextures, SceneTrainTroops.troopFrameImage, sx, sy, 0, 0, 37.0F);
								Image aiIcon = getIconByCode(troop.row);

								graphics.drawScaledImage(baseTextures, aiIcon, sx, sy + 60.31F * sw, 0, 0, 68.0F);

								// A full slot replaces the progress bar with text 228.
								if(!CampState.getInstance().isSlotFull(b.order)) {
									long finishTime = troop.startTime;
									long totalTime = troop.amount;
									BattleUnit.healthBar.draw(baseTextures, (int)(x - 100.0F * sw), sy, sw, 1, 0, 200, 40,
											(int)(totalTime - (finishTime - Clock.currentTime())), (int)totalTime, 255, 255, 255, 255, 3);
									TimeFormatter.getInstance().drawTime((int)(finishTime - Clock.currentTime()), (int)x, sy, 78);
								} else {
									graphics.drawTextAligned((int)(x - 100.0F * sw), sy, TextTable.getText(228), 78.0F, 255, 18);
								}

							}
						} else if(b.isOfType(400000)) {
							float sw = attackerView.getScale();
							float sh = b.getTileWidth() * 84 / 2 * sw;

							if(attackerView.fighterData.unitCount == 1) {
								int sx = (int)(x - (graphics.getImageWidth(SceneTrainTroops.troopFrameImage, 0) / 2 * 37 / 100 + 90) * sw);
								int sy = (int)(sh + y - 35.0F * sw);
								graphics.drawScaledImage(baseTextures, SceneTrainTroops.troopFrameImage, sx, sy, 0, 0, 37.0F);
								Image aiIcon = getIconByCode(attackerView.fighterData.unitLevel);
								// Weapon ids draw their icon without the 60.31 downward shift used
								// for troops.
								if(BaseWeapon.isWeaponId(attackerView.fighterData.unitLevel)) {
									graphics.drawScaledImage(baseTextures, aiIcon, sx, sy + 0.0F * sw, 0, 0, 68.0F);
								} else {
									graphics.drawScaledImage(baseTextures, aiIcon, sx, sy + 60.31F * sw, 0, 0, 68.0F);
								}

								if(!CampState.getInstance().isSlotFull(b.order)) {
									long finishTime = attackerView.fighterData.trainingEndTime;
									long reloadTime = attackerView.fighterData.trainingStartTime;
									BattleUnit.healthBar.draw(baseTextures, (int)(x - 100.0F * sw), sy, sw, 1, 0, 200, 40,
											(int)(reloadTime - (finishTime - Clock.currentTime())), (int)reloadTime, 255, 255, 255, 255, 3);
									TimeFormatter.getInstance().drawTime((int)(finishTime - Clock.currentTime()), (int)x, sy, 78);
								} else {
									graphics.drawTextAligned((int)(x - 100.0F * sw), sy, TextTable.getText(228), 78.0F, 255, 18);
								}
							}
						} else if(b.isOfType(360000)) {
							// Gold particles: each of the 100 rows with row[3] above -1 is live.
							// Below 15 it fades in, so 6 gives an alpha of 6 * 255 / 15 = 102. The
							// frame is row[3] modulo the popup length.
							int[][] s = ((Fountain)b).getParticles();

							for(int j = 0; j < 100; j++) {
								if(s[j][3] > -1) {
									float deltaX = VillageScene.gridToScreenX(s[j][0], s[j][1]) * VillageScene.instance.getScale();
									float burstY = VillageScene.gridToScreenY(s[j][0], s[j][1], s[j][2]) * VillageScene.instance.getScale();
									int mColorA = 255;
									// Rows 0 to 2 are the grid position and height converted
									// through gridToScreenX and gridToScreenY.
									if(s[j][3] < 15) {
										mColorA = s[j][3] * 255 / 15;
									}

									Renderer.getInstance().drawFrame(baseTextures, goldPopupImage, deltaX + x, burstY + y, s[j][3] % goldPopupImage.getLength(), 255, 255, 255, mColorA, 770, 771, s[j][5], 100.0F);
								}
							}
						} else if(b.isOfType(380000)) {

							int[][] s = ((Spray)b).getParticles();

							for(int j = 0; j < 100; j++) {
								if(s[j][3] > -1) {
									float deltaX = VillageScene.gridToScreenX(s[j][0], s[j][1]) * VillageScene.instance.getScale();
									float burstY = VillageScene.gridToScreenY(s[j][0], s[j][1], s[j][2]) * VillageScene.instance.getScale();
									int mu = 255;
									if(s[j][3] < 15) {
										mu = s[j][3] * 255 / 15;
									}
									// Elixir particles are also scaled to 134/255 of that alpha,
									// so full alpha 255 draws at 134.
									int sprayAlpha = mu * 134 / 255;
									Renderer.getInstance().drawFrame(baseTextures, fuelPopupImage, deltaX + x, burstY + y, s[j][3] % fuelPopupImage.getLength(), 255, 255, 255, sprayAlpha, 770, 771, 0, 100.0F);
								}
							}
						}
					}
				}
			}
		}
	}

	/**
	 * Draws the world. At TutorialState status 100, for its first three frames (0 to 2), only
	 * layoutA is drawn. Otherwise it draws the units and overlays at the scene zoom, flushes
	 * sorted sprites, then the restricted deploy line and the deploy effect. Exceptions are logged
	 * with the current scene instead of being thrown.
	 */
	public void renderOverlay() {
		if(VillageScene.instance == null) return;

		// The tutorial frames replace the whole world drawing.
		if(VillageScene.tutorialStateActive && TutorialState.getStatus() == 100 && TutorialState.frameCount <= 2) {
			graphics.drawImage(baseTextures, BaseScene.layoutA, 768.0F, 1365.0F);
			return;
		}
		try {
			graphics.setScale(VillageScene.instance.getScale());
			drawUnits();
			drawOverlays();
			// Zoom goes back to 1 before the screen-space overlays.
			graphics.setScale(1.0F);
			SpriteSorter.getInstance().flush();

			// The restricted region line is drawn 10 below targetHeight at the scene's fade alpha.
			if(VillageScene.instance.selectedTroop != null) {
				int da = VillageScene.instance.fadeAlpha;
				graphics.drawImageBlended(baseTextures, restrictRegionImage, 768.0F, (attackView.getOffsetY(false) + VillageScene.instance.targetHeight + 10.0F) * attackView.getScale() + 1365.0F, 0, da, da, da, da, 1, 1, 0, 100.0F);
			}

			// The frame is deployTimer / 2, so each effect frame is shown for two ticks.
			if(deployTimer != -1) {
				float dy = 1365.0F + (attackView.getOffsetY(false) + VillageScene.instance.targetHeight + 400.0F) * attackView.getScale();
				graphics.drawImageBlended(baseTextures, deployEffectImage, deployAnchorX, dy, deployTimer / 2, 255, 255, 255, 255, 1, 1, 0, 130.0F);
			}
		} catch(Exception e) {
			Clock.log("Base.currentBase: " + VillageScene.instance);
			Clock.logException(e);
		}
	}


    /**
     * Draws the battle HUD in game states 1 to 5. That covers the coins and coin button with
     * config 85, the loot percent and stars, both sides' resources, names and levels, and the card
     * bar; state 2 draws only the panels. Nothing is drawn while uiCleanEnabled is set. The
     * showAttackRange debug grid comes last.
     */
    public void drawHud() {
        if (DebugScene.uiCleanEnabled) {
            return;
        }
        // At the result screen during an attack the HUD is left out.
        if (VillageScene.gameState.getState() == 5 && VillageScene.instance.attackState.isAttacking()) {
            return;
        }
        int i = graphics.getBaseY();
        // States 1, 3, 4 and 5 fall through into the panel code of state 2.
        switch (VillageScene.gameState.getState()) {
            case 1:
            case 3:
            case 4:
            case 5:
                // Coins and the coin button appear outside state 1, only when config 85 is on.
                if (VillageScene.gameState.getState() != 1 && ConfigTables.isConfigEnabled(85)) {
                    Renderer canvasObject = Renderer.acquire();
                    // Coins spin with Device.getTime() / 2 modulo the frame count of the energy
                    // image.
                    for (int i2 = 0; i2 < coinSpawner.coins.size(); i2++) {
                        Coin obj = coinSpawner.coins.get(i2);
                        canvasObject.drawFrame(baseTextures, ResourceHud.images[3], (attackView.getOffsetX(false) + obj.shadowX) * attackView.getScale() + (768F), (attackView.getOffsetY(false) + obj.shadowY) * attackView.getScale() + (1365F), (Device.getTime() / 2) % ResourceHud.images[3].getLength(), 0, obj.radius);
                    }

                    // The button is drawn only once region 11 has a nonzero center x, and not
                    // during the early TutorialFlow steps below 18.
                    if ((!VillageScene.tutorialFlowActive || TutorialFlow.getStatus() >= 18) && gameContext.getRegionCenterX(11) != 0) {
                        int i3 = gameContext.getRegionCenterX(11) + canvasObject.getOffsetX(false);
                        int j = gameContext.getRegionCenterY(11);
                        // Modes 3 and 4 raise the button by 100, the same shift tick applies to
                        // the world point under it.
                        if (attackView.attackState.getMode() == 3 || attackView.attackState.getMode() == 4) {
                            j -= 100;
                        }
                        canvasObject.drawImage(baseTextures, crystalButtonImage, i3, j, 0);
                        canvasObject.drawImage(baseTextures, ResourceHud.images[3], i3, j - 25, (Device.getTime() / 2) % ResourceHud.images[3].getLength(), 61.0F);
                        canvasObject.drawText(i3, j + 50, (new StringBuilder()).append("").append(coinSpawner.coinCounter.getCount()).toString(), 90.0F);
                    }
                }
                // Loot percent and stars, hidden during tutorials.
                if (VillageScene.gameState.getState() != 1 && !VillageScene.tutorialStateActive && (!VillageScene.tutorialFlowActive || TutorialFlow.getStatus() >= 18)) {
                    graphics.drawText(SpriteUtil.frameEndX(AttackHud.layoutTiles, -60) + graphics.getOffsetX(true), SpriteUtil.frameEndY(AttackHud.layoutTiles, -60) + 110, (new StringBuilder()).append(attackView.lootPercent).append("%").toString(), 60.0F);
                    graphics.drawImageColored(baseTextures, AttackHud.common, SpriteUtil.frameEndX(AttackHud.layoutTiles, -60) + graphics.getOffsetX(true), SpriteUtil.frameEndY(AttackHud.layoutTiles, -60), attackView.starCount, 0, 30.0F);
                }
                // fall through: the loot panels are drawn in these states as well
            case 2:
                if (!VillageScene.tutorialStateActive && (!VillageScene.tutorialFlowActive || TutorialFlow.getStatus() >= 18)) {
                    int j1 = 0;
                    // When attacking, headings 521 and 520 are drawn and both panels move down
                    // 100.
                    if (attackView.attackState.isAttacking()) {
                        j1 = 100;
                        graphics.drawTextColored(graphics.getLeft() + 20, (SpriteUtil.frameEndY(ChatButton.layout, -15) - 120) + i, TextTable.getText(521), 90.0F, 254, 198, 77, 18);
                        graphics.drawTextColored(graphics.getRight() - 20, (SpriteUtil.frameEndY(ChatButton.layout, -15) - 120) + i, TextTable.getText(520), 90.0F, 254, 198, 77, 34);
                    }
                    graphics.drawTextColored(graphics.getLeft() + 20, ((SpriteUtil.frameEndY(ChatButton.layout, -15) + j1) + i), TextTable.getText(125), 90.0F, 18);
                    // One side shows attackView's gold and elixir minus getGoldAmount and
                    // getElixirAmount, and the other side, under text 519, those two amounts.
                    resourceHud.drawResourceTiered(baseTextures, 0, attackView.resourceData.getGold() - attackView.getGoldAmount(), true, graphics.getLeft() + 40, (SpriteUtil.frameEndY(ChatButton.layout, -16) + j1) + i, 90, 255, 100, 18, true);
                    resourceHud.drawResourceTiered(baseTextures, 1, attackView.resourceData.getElixir() - attackView.getElixirAmount(), true, graphics.getLeft() + 40, (SpriteUtil.frameEndY(ChatButton.layout, -17) + j1) + i, 90, 255, 100, 18, true);
                    if (attackView.attackState.isAttacking()) {
                        graphics.drawImage(baseTextures, TopInfoPanel.countIcon, graphics.getLeft() + 80, (SpriteUtil.frameEndY(MainScene.layout, -60) + j1) + i, 1);
                        graphics.drawText(graphics.getLeft() + 80, (SpriteUtil.frameEndY(MainScene.layout, -60) + j1) + i, (new StringBuilder()).append("").append(attackView.attackState.mapTheme).toString(), 100.0F);
                        int k1 = graphics.getLeft() + 150;
                        if (allianceBadge != null) {
                            k1 = graphics.drawText(Renderer.defaultFont, graphics.getLeft() + 150, (SpriteUtil.frameEndY(ChatButton.layout, -11) + j1) - 65 + i, allianceBadge, 78.0F) + 20;
                        }
                        graphics.drawTextColored(Renderer.defaultFont, k1, (SpriteUtil.frameEndY(ChatButton.layout, -11) + j1) - 65 + i, StringTable.getInstance().translate(allianceRole), 78.0F, 49, 49, 49, 18);
                        graphics.drawText(graphics.getLeft() + 150, (SpriteUtil.frameEndY(ChatButton.layout, -11) + j1) + i, attackView.attackState.opponentClanName, 90.0F, 255, 18);
                    } else {
                        // Outside an attack the panel shows trophy loss and gain, which
                        // runBattleSimulation set, and the defender's level, name and tag.
                        graphics.drawImage(baseTextures, trophyImage, graphics.getLeft() + 70, (SpriteUtil.frameEndY(ChatButton.layout, -61) + j1) + i, 0, 80.0F);
                        graphics.drawTextColored(graphics.getLeft() + 120, (SpriteUtil.frameEndY(ChatButton.layout, -61) + j1) + i, (new StringBuilder()).append("").append(attackView.trophyLoss).toString(), 78.0F, 18);
                        graphics.drawImage(baseTextures, trophyImage, graphics.getLeft() + 70, (SpriteUtil.frameEndY(ChatButton.layout, -62) + j1) + i, 0, 80.0F);
                        graphics.drawTextColored(graphics.getLeft() + 120, (SpriteUtil.frameEndY(ChatButton.layout, -62) + j1) + i, (new StringBuilder()).append("").append(attackView.trophyGain).toString(), 78.0F, 255, 180, 180, 18);
                        graphics.drawText(graphics.getLeft() + 200, (SpriteUtil.frameEndY(ChatButton.layout, -62) - 50) + i, TextTable.getText(116), 78.0F);
                        graphics.drawImage(baseTextures, TopInfoPanel.countIcon, graphics.getLeft() + 80, (SpriteUtil.frameEndY(MainScene.layout, -60) + j1) + i, 1);
                        graphics.drawText(graphics.getLeft() + 80, (SpriteUtil.frameEndY(MainScene.layout, -60) + j1) + i, (new StringBuilder()).append("").append((int) attackView.userInfo.townHallLevel).toString(), 100.0F);
                        int l1 = graphics.getLeft() + 150;
                        if (attackView.userInfo.decodedName != null) {
                            l1 = graphics.drawText(Renderer.defaultFont, graphics.getLeft() + 150, (SpriteUtil.frameEndY(ChatButton.layout, -11) - 65) + i, attackView.userInfo.decodedName, 78.0F) + 20;
                        }
                        graphics.drawTextColored(Renderer.defaultFont, l1, (SpriteUtil.frameEndY(ChatButton.layout, -11) - 65) + i, StringTable.getInstance().translate(attackView.userInfo.rawTag), 78.0F, 49, 49, 49, 18);
                        graphics.drawText(graphics.getLeft() + 150, SpriteUtil.frameEndY(ChatButton.layout, -11) + i, attackView.userInfo.name, 90.0F, 255, 18);
                    }
                    // The second side shows the attackState player and clan when attacking,
                    // otherwise the player's own storage bars.
                    if (attackView.attackState.isAttacking()) {
                        graphics.drawTextColored(graphics.getRight() - 20, (SpriteUtil.frameEndY(ChatButton.layout, -15) + j1) + i, TextTable.getText(519), 90.0F, 34);
                        resourceHud.drawResourceTiered(baseTextures, 0, attackView.getGoldAmount(), true, graphics.getRight() - 40, (SpriteUtil.frameEndY(ChatButton.layout, -16) + j1) + i, 90, 255, 100, 34, true);
                        resourceHud.drawResourceTiered(baseTextures, 1, attackView.getElixirAmount(), true, graphics.getRight() - 40, (SpriteUtil.frameEndY(ChatButton.layout, -17) + j1) + i, 90, 255, 100, 34, true);
                        graphics.drawImage(baseTextures, TopInfoPanel.countIcon, graphics.getRight() - 80, (SpriteUtil.frameEndY(MainScene.layout, -60) + j1) + i, 1);
                        graphics.drawText(graphics.getRight() - 80, (SpriteUtil.frameEndY(MainScene.layout, -60) + j1) + i, (new StringBuilder()).append("").append(attackView.attackState.mapType).toString(), 100.0F);
                        int i2 = graphics.getRight() - 150;
                        if (allianceTag != null) {
                            i2 = graphics.drawText(Renderer.defaultFont, graphics.getRight() - 150, (SpriteUtil.frameEndY(ChatButton.layout, -11) + j1) - 65 + i, allianceTag, 78.0F) + 20;
                        }
                        // the name is right-aligned: mirror the tag's width to the left of the anchor
                        graphics.drawTextColored(Renderer.defaultFont, graphics.getRight() - 150 - (i2 - (graphics.getRight() - 150)), (SpriteUtil.frameEndY(ChatButton.layout, -11) + j1) - 65 + i, StringTable.getInstance().translate(allianceName), 78.0F, 49, 49, 49, 34);
                        graphics.drawText(graphics.getRight() - 150, SpriteUtil.frameEndY(ChatButton.layout, -11) + j1 + i, attackView.attackState.playerName, 90.0F, 255, 34);
                    } else {
                        // The value from resourceHud is clamped to attackerView's capacity before
                        // the 470-wide bar is drawn, so 12000 against a capacity of 10000 draws
                        // 10000 of 10000.
                        int i1 = resourceHud.getGoldCapacity();
                        if (i1 > attackerView.resourceData.getGoldCapacity()) {
                            i1 = attackerView.resourceData.getGoldCapacity();
                        }
                        barRenderer.drawBar(baseTextures, graphics.getRight() - 500, (SpriteUtil.frameEndY(ChatButton.layout, -12) - 40) + i, 1, 0, 470, 80, i1, attackerView.resourceData.getGoldCapacity(), 34);
                        resourceHud.drawResourceAlphaCentered(baseTextures, 0, i1, true, graphics.getRight() - 30, SpriteUtil.frameEndY(ChatButton.layout, -12) + i, 90, 90, 34);

                        i1 = resourceHud.getElixirCapacity();
                        if (i1 > attackerView.resourceData.getElixirCapacity()) {
                            i1 = attackerView.resourceData.getElixirCapacity();
                        }
                        barRenderer.drawBar(baseTextures, graphics.getRight() - 500, (SpriteUtil.frameEndY(ChatButton.layout, -13) - 40) + i, 2, 0, 470, 80, i1, attackerView.resourceData.getElixirCapacity(), 34);
                        resourceHud.drawResourceAlphaCentered(baseTextures, 1, i1, true, graphics.getRight() - 30, SpriteUtil.frameEndY(ChatButton.layout, -13) + i, 90, 90, 34);
                    }
                    // The bar's flag is true only while a card pointer is down and has moved less
                    // than 25 pixels.
                    if (ConfigTables.getConfigValue(81) == 0 || ConfigTables.getConfigValue(81) == 2) {
                        battleMap.draw(baseTextures, !(activeSlot == -1 || dragDistance[activeSlot] >= 25));
                    }
                }
                break;
            default:
                break;
        }
        if (showAttackRange) {
            // debug overlay of the path-finding costs per grid cell
            PathNode nodes[][] = CombatUnit.getNodeGrid();
            if (nodes != null) {
                // Text size and offsets scale with the integer part of the zoom, so zoom 1.8 uses
                // 1.
                int z = (int) VillageScene.instance.getScale();
                for (int i4 = 0; i4 < nodes.length; i4++) {
                    for (int j4 = 0; j4 < nodes[i4].length; j4++) {
                        // Cells whose G cost is 0 or below, or Integer.MAX_VALUE, are skipped; the
                        // others show F, G and H costs and any bonus, 17 units apart.
                        if (nodes[i4][j4].getGCost() <= 0 || nodes[i4][j4].getGCost() == 0x7fffffff) {
                            continue;
                        }
                        graphics.drawText(VillageScene.instance.isoToPixelX((float) i4 - 0.5F, (float) j4 + 0.5F), VillageScene.instance.isoToPixelY((float) i4 - 0.5F, (float) j4 + 0.5F) + z * -17, String.valueOf(nodes[i4][j4].getFCost()), z * 15);
                        graphics.drawTextColored(VillageScene.instance.isoToPixelX((float) i4 - 0.5F, (float) j4 + 0.5F), VillageScene.instance.isoToPixelY((float) i4 - 0.5F, (float) j4 + 0.5F) + z * 0, String.valueOf(nodes[i4][j4].getGCost()), z * 15, 200, 255, 255, 3);
                        graphics.drawTextColored(VillageScene.instance.isoToPixelX((float) i4 - 0.5F, (float) j4 + 0.5F), VillageScene.instance.isoToPixelY((float) i4 - 0.5F, (float) j4 + 0.5F) + z * 17, String.valueOf(nodes[i4][j4].getHCost()), z * 15, 255, 200, 255, 3);
                        if (nodes[i4][j4].getBonus() > 0) {
                            graphics.drawTextColored(VillageScene.instance.isoToPixelX((float) i4 - 0.5F, (float) j4 + 0.5F), VillageScene.instance.isoToPixelY((float) i4 - 0.5F, (float) j4 + 0.5F) + z * 34, String.valueOf(nodes[i4][j4].getBonus()), z * 15, 255, 255, 200, 3);
                        }
                    }

                }

            }
        }
    }

    /**
     * Draws layer bits 1 and 2 (mask 3) in building mode, as overlays.
     */
    public void showDeployMode() {
        renderBuildings(3, true);
    }

    /**
     * Routes a pointer move by game state. At home it moves the held building or scrolls; in the
     * fight it scrolls the card bar, scrolls the camera or drags the hero. Every move first adds
     * its horizontal travel to dragDistance and stores the position.
     */
    public void onPointerMove(int id, int id1, int type, int x, int y, int pressure) {
        // Only x travel is summed, so a purely vertical drag still counts as a press.
        dragDistance[id] += Math.abs(x - pressX[id]);
        pressX[id] = x;
        pressY[id] = y;
        switch (VillageScene.gameState.getState()) {
            case 0:
            case 2:
                // At home only pointer 0 acts, and not when its touch began on a button.
                if (id == 0 && !buildingsLoaded && !hasTouch) {
                    if (inBattle) {
                        // Once dragging, the building follows the cell under the finger plus the
                        // grab offset.
                        if (wasDragging) {
                            selectedBuilding.setCoordinates(attackerView.cellXWithOffset(x, y, grabOffsetX, grabOffsetY), attackerView.cellYWithOffset(x, y, grabOffsetX, grabOffsetY));
                            // New buildings (5, 6) re-lay their accept and cancel regions and flip
                            // between free and blocked. A moved existing building goes to 2 on
                            // free cells and 3 on blocked ones.
                            switch (buildingMover.getState()) {
                                case 5:
                                case 6:
                                    {
                                        drawSelectionHighlight();
                                        if (VillageScene.instance.isAreaFree(selectedBuilding.getColumn(), selectedBuilding.getRow(), selectedBuilding.getTileWidth())) {
                                            buildingMover.setState(5);
                                        } else {
                                            buildingMover.setState(6);
                                        }
                                    }
                                    break;

                                default:
                                    if (VillageScene.instance.isAreaFree(selectedBuilding.getColumn(), selectedBuilding.getRow(), selectedBuilding.getTileWidth())) {
                                        buildingMover.setState(2);
                                    } else {
                                        buildingMover.setState(3);
                                    }
                                    break;
                            }
                        }
                        else {
	                        // The drag begins after more than 10 pixels of Manhattan distance, for
	                        // example 6 across and 5 down. The anchor then moves to the current
	                        // point.
	                        if (Math.abs(x - anchorX[id]) + Math.abs(y - anchorY[id]) > 10) {
	                            anchorX[id] = x;
	                            anchorY[id] = y;
	                            wasDragging = true;
	                            // In state 1 the offset is taken from the building's screen point;
	                            // in state 4 from its grid cell at height -70.
	                            if (buildingMover.getState() == 1) {
	                                grabOffsetX = (int) (selectedBuilding.getScreenX() - attackerView.cellXToWorld(x));
	                                grabOffsetY = (int) (selectedBuilding.getScreenY() - attackerView.cellYToWorld(y));
	                            } 
	                            else if (buildingMover.getState() == 4) {
	                                int j1 = selectedBuilding.getColumn() * 100;
	                                int k1 = selectedBuilding.getRow() * 100;
	                                grabOffsetX = (int) (VillageScene.gridToScreenX(j1, k1) - attackerView.cellXToWorld(x));
	                                grabOffsetY = (int) (VillageScene.gridToScreenY(j1, k1, -70F) - attackerView.cellYToWorld(y));
	                            }
	                        }
                        }
                    } 
                    else {
                        // Off the building the camera scrolls, and a new building's regions are
                        // moved to match.
                        dragScroll(id, x, y);
                        if (buildingMover.getState() == 5 || buildingMover.getState() == 6)
                            drawSelectionHighlight();
                    }
                }
                break;

            case 3:
                // On the card strip region 39 a move scrolls the card bar.
                if ((ConfigTables.getConfigValue(81) == 0 || ConfigTables.getConfigValue(81) == 2)
                        && gameContext.hitTestRegion(x, y, 39)) {
                    battleMap.onDragStart(id, x, y);
                } else if (ConfigTables.getConfigValue(80) != 2 || !wasHeld) {
                    // Other pointers, a stunned hero outside mode 3, and mode 3 itself only scroll
                    // the camera.
                    if (id != dragTargetId
                            || VillageScene.instance.selectedTroop.isStunned() && attackView.attackState.getMode() != 3) {
                        dragScroll(id, x, y);
                    } else if (attackView.attackState.getMode() == 3) {
                        dragScroll(id, x, y);
                    } else {
                        if (areAllFlagsSet() && !fighterMoveLogged) {
                            fighterMoveLogged = true;
                            EventLogger.logEvent("SceneAttackMoveFighter");
                        }
                        // With config 77 the hero target moves by the finger's offset from
                        // touch-down; otherwise it is the touched point.
                        if (ConfigTables.isConfigEnabled(77)) {
                            lastTouchX = Dasher.heroX + (attackView.cellToIsoX(pressX[id], pressY[id]) - dragStartX);
                            lastTouchY = Dasher.heroY + (attackView.cellToIsoY(pressX[id], pressY[id]) - dragStartY);
                        } 
                        else {
                            lastTouchX = attackView.cellToIsoX(pressX[id], pressY[id]);
                            lastTouchY = attackView.cellToIsoY(pressX[id], pressY[id]);
                        }
                        // The hero is kept within a horizontal band and at most at targetHeight.
                        // For example, config 60 = 800 and config 63 = 600 give x from 800 - 300 -
                        // 95 = 405 to 800 + 300 = 1100.
                        if (VillageScene.instance.selectedTroop != null) {
                            int troopX = attackView.cellXToWorld(x) - touchOffsetX;
                            int troopY = attackView.cellYToWorld(y) - touchOffsetY;
                            if (troopX < ConfigTables.getConfigValue(60) - ConfigTables.getConfigValue(63) / 2 - 95) {
                                troopX = ConfigTables.getConfigValue(60) - ConfigTables.getConfigValue(63) / 2 - 95;
                            }
                            if (troopX > ConfigTables.getConfigValue(60) + ConfigTables.getConfigValue(63) / 2) {
                                troopX = ConfigTables.getConfigValue(60) + ConfigTables.getConfigValue(63) / 2;
                            }
                            if (troopY > VillageScene.instance.targetHeight) {
                                troopY = (int) VillageScene.instance.targetHeight;
                            }
                            VillageScene.instance.selectedTroop.onCellPressed(troopX, troopY);
                            touchPressure = pressure;
                        }
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * Records the touch for pointerId and resets its drag counters. At home it notes which region
     * of the selected building was hit. In the fight it stores the hero grab offset and, when
     * config 80 is 1, either handles a card-strip press or decides whether this pointer holds the
     * hero.
     */
    public void onPointerDown(int pointerId, int pressure, int bounce, int x, int y, int deviceType) {
        if (VillageScene.instance != null) {
            anchorX[pointerId] = x;
            anchorY[pointerId] = y;
            pressX[pointerId] = x;
            pressY[pointerId] = y;
            dragDistance[pointerId] = 0;
            dragElapsed = 0F;
            dragTimer.reset();
            // With config 77 the hero is marked departed and the touch start is kept for offset
            // dragging.
            if (ConfigTables.isConfigEnabled(77)) {
                Dasher.markHeroDeparted();
                dragStartX = VillageScene.instance.cellToIsoX(pressX[pointerId], pressY[pointerId]);
                dragStartY = VillageScene.instance.cellToIsoY(pressX[pointerId], pressY[pointerId]);
            } 
            else {
                lastTouchX = VillageScene.instance.cellToIsoX(pressX[pointerId], pressY[pointerId]);
                lastTouchY = VillageScene.instance.cellToIsoY(pressX[pointerId], pressY[pointerId]);
            }
            switch (VillageScene.gameState.getState()) {
                case 0:
                    if (selectedBuilding != null) {
                        // Hit tests use regions laid out on earlier frames by drawBuildings and
                        // drawSelectionHighlight.
                        buildingsLoaded = gameContext.hitTestRegion(x, y, 71) || gameContext.hitTestRegion(x, y, 72);
                        inBattle = gameContext.hitTestRegion(x, y, 70) && !selectedBuilding.isPassive();
                        // hasTouch is OR-ed over every button and cleared only by endTouch.
                        for (int i = 0; i < selectedBuilding.getButtonCount(); i++) {
                        	hasTouch |= gameContext.hitTestRegion(x, y, i + 80);
                        }
                    }
                    break;

                case 3:
                    // The offset includes the hero's height through gridToScreenY at its z, so the
                    // grab matches where the hero is drawn.
                    if (VillageScene.instance.selectedTroop != null && (pointerId == dragTargetId || dragTargetId == -1)) {
                        touchOffsetX = (int) (attackView.cellXToWorld(x) - VillageScene.instance.selectedTroop.getScreenX());
                        touchOffsetY = (int) (attackView.cellYToWorld(y) - VillageScene.instance.selectedTroop.getScreenY() + VillageScene.gridToScreenY(0F, 0F, VillageScene.instance.selectedTroop.getZ()));
                    }
                    switch (ConfigTables.getConfigValue(80)) {
                        default:
                            break;

                        case 1:
                            if ((ConfigTables.getConfigValue(81) == 0 || ConfigTables.getConfigValue(81) == 2)
                                    && gameContext.hitTestRegion(x, y, 39)) {
                                // While the hero card is unused, a press on the strip only goes to
                                // the bar. Once it is used, and outside mode 3, the press also
                                // selects the card under the finger and arms its weapon, deploys
                                // at once when config 79 is on, and starts the auto-deploy clock.
                                if (battleMap.getCardCount(0) > 0) {
                                    battleMap.onDragEnd(pointerId, x, y);
                                } 
                                else if (attackView.attackState.getMode() != 3) {
                                    battleMap.onDragEnd(pointerId, x, y);
                                    battleMap.selectCardAt(pointerId, x, y);
                                    // With config 81 at 2 weapon 0 is armed; otherwise the card
                                    // type is armed and, for weapon ids, given that level and one
                                    // tick.
                                    if (ConfigTables.getConfigValue(81) == 2) {
                                        battleRules.setActiveWeapon(0);
                                    } 
                                    else {
                                        battleRules.setActiveWeapon(battleMap.getCurrentCardType());
                                        if (BaseWeapon.isWeaponId(battleMap.getCurrentCardType())) {
                                            battleRules.getActiveWeapon().setLevel(battleMap.getCurrentCardType());
                                            battleRules.getActiveWeapon().onTick();
                                        }
                                    }
                                    // With config 79 on, a press deploys at once as an invalid
                                    // position; endTouch then skips its own deploy.
                                    if (ConfigTables.isConfigEnabled(79))
                                        deployTroops(x, y, false);
                                    attackStartTime = Device.getTime();
                                }
                                // Both strip paths take the card pointer, even when the press fed
                                // only the bar.
                                activeSlot = pointerId;
                                break;
                            }
                            // Off the strip, any pointer grabs the hero when config 81 is not 2.
                            // With 2, only a touch within deployRange of a living hero does.
                            if (ConfigTables.getConfigValue(81) != 2) {
                                dragTargetId = pointerId;
                            } 
                            else if (VillageScene.instance.selectedTroop != null && !VillageScene.instance.selectedTroop.isDead()) {
                                // only grab the troop when the touch lands inside its isometric deploy range
                                float f = attackView.cellXToWorld(x) - VillageScene.instance.selectedTroop.getScreenX();
                                // Dividing by sin(0.848) (0.75) stretches the vertical offset, so
                                // 150 counts as 200. For example, offsets of 150 across and 150 up
                                // give about 250, inside the radius of 272.
                                float f1 = (float) ((attackView.cellYToWorld(y) - VillageScene.instance.selectedTroop.getScreenY()) / Math.sin(0.8480620775309038));
                                if (Math.sqrt(f * f + f1 * f1) < deployRange) {
                                    dragTargetId = pointerId;
                                }
                            }
                            break;
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Ends a touch. At home it is a tap. In the fight, a release on the card strip by the card
     * pointer deploys there if it was a short press, not auto-deployed and not in mode 3, then
     * selects the card. A zoom above 2 then eases back, and the pointer's drag state is cleared.
     */
    public void endTouch(int pointerId, int touchX, int touchY, int x, int y, int z) {

        // Marks no active touch with a float at the low end of the int range.
        lastTouchX = -2.1474836E9F;
        lastTouchY = -2.1474836E9F;
        switch (VillageScene.gameState.getState()) {
            case 0:
                handleTap(x, y);
                break;
            case 2:
                handleTap(x, y);
                break;
            case 3:

                // The hero must be placed, and with config 81 at 2 weapon cards are not deployed
                // by a release.
                if (ConfigTables.getConfigValue(80) == 1 && (ConfigTables.getConfigValue(81) == 0 || ConfigTables.getConfigValue(81) == 2)
                        && gameContext.hitTestRegion(x, y, 39)) {
                    if (pointerId == activeSlot) {
                        if (isTroopBarReady() && (ConfigTables.getConfigValue(81) == 0
                                || !BaseWeapon.isWeaponId(battleMap.getCurrentCardType()))) {
                            if (ConfigTables.isConfigEnabled(79) == false && (dragDistance[pointerId] < 25)
                                    && attackView.attackState.getMode() != 3) {
                                deployTroops(x, y, true);
                            }
                        }
                        battleMap.selectCardAt(pointerId, x, y);
                    }
                }
                else if (ConfigTables.getConfigValue(80) == 2 && !gameContext.hitTestRegion(x, y, 39)
                        && (wasHeld == true)
                        && attackView.attackState.getMode() != 3) {
                    // Config 80 at 2 deploys a held card released off the strip.
                    deployTroops(x, y, true);
                }
                break;
        }

        if (VillageScene.instance != null) {
            // touchY here is the parameter, not the field. When it is 0 and the zoom is above 2,
            // dragTween eases to 200 over 40 steps; zoom 2.4 gives points 240, 200 + 40 / 100 =
            // 200, 200 and 200.
            if ((touchY == 0) && (VillageScene.instance.getScale() > 2.0F)){
                int zoomPercent = (int)(VillageScene.instance.getScale() * 100.0F);
                this.dragTween.setControls(0.0F, zoomPercent, 5.0F, 200 + (zoomPercent - 200) / 100, 16.0F, 200, 40.0F, 200, 40);

                this.idleFrames = 0;
            }
        }

        // Only this pointer's position and drag flags are cleared; other pointers keep theirs.
        int pressIndex = pointerId;
        this.pressX[pressIndex] = -1;
        this.pressY[pressIndex] = -1;

        // The home touch flags and wasHeld are shared, so they clear when any pointer lifts.
        this.buildingsLoaded = false;
        this.inBattle = false;
        this.wasHeld = false;
        if (this.draggingPointer == pointerId) {
            this.draggingPointer = -1;
        }
        if (this.dragTargetId == pointerId) {
            this.dragTargetId = -1;
        }
        this.wasDragging = false;
        this.hasTouch = false;

        // Integer.MAX_VALUE keeps updateView's auto-deploy test false until the next card press.
        this.attackStartTime = Integer.MAX_VALUE;

        // The bar receives every release position, on or off the strip.
        battleMap.onScrollFling(x, y);
    }

    @Override
    public void onStop() {
        // Resets the add-building scene and refreshes the home menu buttons.
        audioPlayer.addNewBuilding.init();
        HomeMenuButtons.instance.refresh();
    }

    /**
     * Hands the engine the file names of every non-null slot with a non-empty name, in slot order.
     * restoreFileNames walks the slots with the same test, so entry n lines up with the nth valid
     * slot.
     */
    public void backupFileNames() {
        // 方法描述：把当前有效资源的文件名交给引擎保存。

        int baseTextureCount = baseTextures.length;
        int validEntries = 0;

        // The first pass only counts, so the array can be sized exactly.
        for (int i = 0; i < baseTextureCount; i++) {
            if ((baseTextures[i] != null) && (!baseTextures[i].getFileName().equals(""))) {
                validEntries++;
            }
        }
        //申请保存文件名的数组
        String[] storedFileNames = new String[validEntries];

        int storageIndex = 0;
        for (int i = 0; i < baseTextureCount; i++) {
            //检查当前资源是否有效
            if ((baseTextures[i] == null) || (baseTextures[i].getFileName().equals(""))) {
                //无效，跳过本次循环
                continue;
            }
            //否则当前文件名有效，则存储到文件名字符串数组里
            storedFileNames[storageIndex] = baseTextures[i].getFileName();
            storageIndex++;
        }
        //将所有有效文件名交给引擎保存
        engine.saveFileNames("Android reload game", storedFileNames);
    }

    /**
     * Reloads each non-null slot with a name from the saved names and data, using a counter that
     * advances only on such slots. For example, valid slots 0, 1 and 3 read entries 0, 1 and 2.
     * The slots must be valid in the same way as when backupFileNames ran.
     */
    public void restoreFileNames() {
        // 方法描述：按保存的文件名和数据重新载入有效资源。
        String[] restoredFileNames = engine.loadFileNames();
        //获取保存的文件名系列
        byte[][] restoredFileData = engine.fileData;
        //获取保存的文件数据系列

        int baseTextureCount = baseTextures.length;
        int storageIndex = 0;

        for (int i = 0; i < baseTextureCount; i++) {
            //检查游戏资源编号 i 的基本贴图及其文件名
            if ((baseTextures[i] != null) && (!baseTextures[i].getFileName().equals(""))) {

                // The loaded texture replaces the slot in the same array that graphics holds.
                baseTextures[i] = random.loadTexture(restoredFileNames[storageIndex], restoredFileData[storageIndex]);

                storageIndex++;
            }
        }
        random.gc();
    }

    /**
     * Resets to config 61's zoom and camera 0,150. At home it then skips the intro (unfinished
     * tutorial), sets up the intro zoom, or restores the saved zoom and position.
     */
    public void updateCamera()
    {
        // setZoom returns without acting while a pointer holds the hero.
        setZoom(ConfigTables.getConfigValue(61) / 100.0F, 0, 0);
        VillageScene.instance.setCamera(0.0F, 150.0F);
        // Only the home scene uses the saved camera and the intro.
        if (VillageScene.instance == attackerView) {
            if ((TutorialState.tutorialComplete == 0) || (TutorialManager.tutorialComplete == 0) || (TutorialFlow.tutorialDone == 0)) {
                firstFrame = false;
            } else if (firstFrame) {
                // The intro starts 50 below savedScale but not under the screen minimum; for
                // example, 150 starts at 100 (screen scale 1) and rises to 150.
                float z = savedScale - 50.0F;
                if (z < 100.0F * VillageScene.getScreenScale()) {
                    z = 100.0F * VillageScene.getScreenScale();
                }
                setZoom(z / 100.0F, 0, 0);
                attackerView.setCamera(offsetX, offsetY);
                introStep = 0;
                // Control points (0, z), (10, z), (59, saved - 1) and (60, saved) over 60 steps,
                // which drawBuildings steps through.
                introPath.setControls(0.0F, z, 10.0F, z, 59.0F, savedScale - 1.0F, 60.0F, savedScale, 60);
            } else {
                setZoom(savedScale / 100.0F, 0, 0);
                attackerView.setCamera(offsetX, offsetY);
            }
        }
    }

    /**
     * Clears the search flags and starts a search. Mode 2 goes straight to game state 1. Otherwise
     * it needs gold for one maximum deploy and is skipped while already searching; it stops any
     * recording, enters state 1 and, outside tutorials, sends 4007 with the last opponent's id
     * when known and 4001.
     */
    public void startSearch() {
        OpponentState.opponentFound = false;
        OpponentState.searchDone = false;
        CommandHandler.offset = 0;
        this.battleEnded = false;
        // Playback needs no gold and sends nothing.
        if (attackView.attackState.getMode() == 2) {
            VillageScene.gameState.setState(1);
        } else if (!attackerView.resourceData.canAfford(0, getMaxDeploy())) {
            messageBox.addRedMessage("No enough gold to search!");
        } else if (VillageScene.gameState.getState() != 1) {

            attackView.attackState.stopRecording();
            VillageScene.gameState.setState(1);

            // The server is asked only outside both tutorials.
            if ((!VillageScene.tutorialStateActive) && (!VillageScene.tutorialFlowActive)) {
                if ((attackView != null) && (attackView.userInfo != null) && (attackView.userInfo.getID() != 0L)) {
                    commandHandler.sendWithLong(4007, attackView.userInfo.getID());
                }
                // pendingTimeA, set by refreshTroops, goes with the server id.
                commandHandler.sendWithTwoLongs(4001, serverId, pendingTimeA);
            }
        }
    }

    @Override
    public void onPointer(int cardIndex, int cardType, int cardCount) {
        // 特殊类型值：选中并直接使用该卡牌
        if (cardType == 12345) {
            // The card is chosen and used at once instead of being stored.
            battleMap.setCurrentCardIndex(cardIndex);
            battleMap.useCurrentCard();
        } else {
            battleMap.setCardType(cardIndex, cardType);
            battleMap.setCardCount(cardIndex, cardCount);
        }
    }

    /**
     * Zooms around a screen point. The world point under it is measured before and after the scale
     * change, and the camera moves by the difference so that point stays in place: if it moves
     * from x 100 to 80, the camera moves by -20. It also re-lays the building's accept and cancel
     * regions.
     */
    public void setZoom(float zoom, int screenX, int screenY) {
        // No zoom while a pointer holds the hero.
        if (this.dragTargetId != -1) {
            return;
        }
        // The zoom is clamped between the screen scale and 2.6.
        float minScale = VillageScene.getScreenScale();
        if (zoom < minScale) {
            zoom = minScale;
        } else if (zoom > 2.6F) {
            zoom = 2.6F;
        }
        float anchorX = VillageScene.instance.screenXToWorld(screenX);
        float anchorY = VillageScene.instance.screenYToWorld(screenY);
        VillageScene.instance.setScale(zoom);
        float unscaledX = VillageScene.instance.screenXToWorld(screenX);
        float nudgeX = VillageScene.instance.getCameraX() + unscaledX - anchorX;
        float unscaledY = VillageScene.instance.screenYToWorld(screenY);
        float nudgeY = VillageScene.instance.getCameraY() + unscaledY - anchorY;
        // The camera is truncated to int, so a zoom can shift the view by under one unit.
        VillageScene.instance.setCamera((int)nudgeX, (int)nudgeY);
        focusX = screenX;
        focusY = screenY;
        // Regions 70 to 72 follow the new zoom.
        drawSelectionHighlight();
    }

    /**
     * Begins or ends a pinch. Starting records the zoom for handleDrag, cancels the zoom-back
     * tween and any scrolling pointer; ending stamps lastScrollTime so that a tap right after is
     * ignored.
     */
    public void setDragging(boolean flag) {
        if (VillageScene.instance == null) {
            return;
        }
        // While the hero is held a pinch does not start.
        if (this.dragTargetId != -1) {
            this.dragging = false;
            return;
        }

        this.dragging = flag;
        if (flag) {
            this.dragStartScale = VillageScene.instance.getScale();
            this.dragTween.reset();
            this.draggingPointer = -1;
        } else {
            this.lastScrollTime = Clock.currentTimeMillis();
        }
    }

    /**
     * Enters game state 3 (in mode 3 it only starts a camera path) and opens scene 18. It reports
     * the card types and counts with 7001 unless in a tutorial, attackFlag is set, or mode 3. Both
     * strings join all slots with a slash, such as "30070003/30080001" and "1/5".
     */
    public void endAttack()
    {
        // Playback does not change the game state here.
        if (attackView.attackState.getMode() == 3) {
            attackView.startCameraPath(0, -2000, 40);
        }
        else {
            VillageScene.gameState.setState(3);
        }
        // sceneManager is the same object as audioPlayer.
        sceneManager.setState(18);
        String battleTroops = new String();
        String battleNumbers = new String();
        // The trailing slash is cut below by lastIndexOf.
        for (int i = 0; i < BattleCardBar.getSlotCount(); i++) {
            battleTroops = battleTroops + battleMap.cardTypes[i] + "/";
            battleNumbers = battleNumbers + battleMap.cardCounts[i] + "/";
        }
        String newBattleTroops = battleTroops.substring(0, battleTroops.lastIndexOf("/"));
        String newBattleNumbers = battleNumbers.substring(0, battleNumbers.lastIndexOf("/"));
        // Tutorials and unreported battles (attackFlag not 0) send nothing.
        if ((!VillageScene.tutorialStateActive) && (!VillageScene.tutorialFlowActive)) {
            if ((attackFlag == 0) && (attackView.attackState.getMode() != 3)) {
                commandHandler.sendTroopInfo(7001, attackView.userInfo.getID(), attackView.resourceData.getGold(), attackView.resourceData.getGoldCapacity(), newBattleTroops, newBattleNumbers);

                ServerSettings.errorMessage = null;
            }
        }

        // With config 80 at 1 and the hero card still unused in mode 1, the hero is deployed at
        // once at screen 768,3000.
        if ((ConfigTables.getConfigValue(80) == 1) && (battleMap.getCardCount(0) == 1) &&
                (attackView.attackState.getMode() == 1)) {
            battleMap.setCurrentCardIndex(0);
            deployTroops(768, 3000, true);
        }
    }


    /**
     * Rebuilds the troop cards with both pending times at 0.
     */
    public void resetTroops() {
        refreshTroops(0L, 0L);
    }

    /**
     * Rebuilds the card bar. Card 0 is the hero (type 30070000 plus its level, one use); then
     * comes one card per unit type with troops queued in the selected camp. It shows message 118
     * when there are no troop cards outside tutorials, and otherwise starts a search.
     */
    public void refreshTroops(long j, long j2) {
        boolean z = false;
        pendingTimeA = j;
        pendingTimeB = j2;
        int[] iArr = new int[FighterEntity.getTypeCount()];
        // Entries from the selected camp's queue are counted per unit type.
        List<TroopEntry> queue = attackerView.fighterData.getTroopQueue(CampState.selectedIndex);
        for (int i = 0; i < queue.size(); i++) {
            TroopEntry troopEntry = queue.get(i);
            int i2 = 0;
            // Finds the type slot whose unit total shares the entry's type (value / 10000), -1 if
            // none; for example, entry 30090002 matches a slot holding 30090005.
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
        // The hero card type is 30070000 plus hero3007Level.
        battleMap.setCardType(0, 30070000 + attackerView.fighterData.hero3007Level);
        battleMap.setCardCount(0, 1);
        int i3 = 0;
        for (int i4 = 0; i4 < FighterEntity.getTypeCount(); i4++) {
            battleMap.setCardType(i4 + 1, 0);
            battleMap.setCardCount(i4 + 1, 0);
            // Weapons get 777 so they get a card; i3 counts them so they are left out of i7.
            if (BaseWeapon.isWeaponId(attackerView.fighterData.getUnitTotal(i4))) {
                iArr[i4] = 777;
                i3++;
            }
        }
        // Cards are packed from slot 1 in type order, with empty types skipped.
        int i5 = 0;
        for (int i6 = 0; i6 < FighterEntity.getTypeCount(); i6++) {
            if (iArr[i6] > 0) {
                battleMap.setCardType(i5 + 1, attackerView.fighterData.getUnitTotal(i6));
                battleMap.setCardCount(i5 + 1, iArr[i6]);
                i5++;
            }
        }
        // i7 is the number of troop cards, excluding weapons.
        int i7 = i5 - i3;
        // The second argument is i7 minus the cards that fit on screen, less one; for example, 6
        // cards with 1535 / 256 = 5 fitting give 6 - 4 = 2.
        battleMap.setPageIndex(i7, i7 - ((getScaledWidth() / battleMap.getSpacing()) - 1));
        this.needsRefresh = false;
        // A search starts whenever there are troop cards or a tutorial is running.
        if (i7 == 0 && !VillageScene.tutorialStateActive && !VillageScene.tutorialFlowActive) {
            messageBox.addRedMessage(TextTable.getText(118));
        } else {
            z = true;
        }
        if (z) {
            startSearch();
        }
    }

    /**
     * Commits a new building. It is added to the scene, command i goes out with its type, cell and
     * time, the construct sound is queued, and the building is written onto its cells. Afterwards
     * the building in selectedBuilding is selected.
     */
    public void placeSelected(int i) {
        VillageScene.instance.addPending(selectedBuilding);
        commandHandler.sendWithFourLongs(i, selectedBuilding.getTypeId(), selectedBuilding.getColumn(), selectedBuilding.getRow(), Clock.now());
        // 50000 plays the building-construct sound in processPendingEvents.
        PendingIdList.getInstance().addId(50000);
        releaseSelectedBuilding();
        highlightAlpha = 254;
        // For a frozen building a fresh one of the same type is placed next to it. The direction
        // of the last one-cell move is tried first, then below, above, left and right, and as a
        // last resort the same cell.
        if (selectedBuilding.isFrozen()) {
            boolean tryMoveSelected = false;
            // Two consecutive drops one cell apart, such as (5,7) then (6,7), repeat that step to
            // (col + 1, row).
            if ((Math.abs(dragCol - previousDragCol) + Math.abs(dragRow - previousDragRow)) == 1) {
                tryMoveSelected = tryMoveSelected(selectedBuilding.getColumn() + (dragCol - previousDragCol), selectedBuilding.getRow() + (dragRow - previousDragRow), false);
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
                // The forced try always succeeds, so a next building always exists.
                tryMoveSelected(selectedBuilding.getColumn(), selectedBuilding.getRow(), true);
            }
        }
        // selectBuilding(BattleUnit) puts the mover into state 1 with the current building.
        selectBuilding(selectedBuilding);
    }

    /**
     * Collects first for gold (1004) or elixir (1005) buildings, then sends command i for the
     * building and queues the construct sound.
     */
    public void finishSelected(int i) {
        if (selectedBuilding.isType(360000)) {
            ServerCommandHandler.getInstance().sendWithTwoLongs(1004, selectedBuilding.getUnitId(), Clock.now());
        } else if (selectedBuilding.isType(380000)) {
            ServerCommandHandler.getInstance().sendWithTwoLongs(1005, selectedBuilding.getUnitId(), Clock.now());
        }
        commandHandler.sendWithTwoLongs(i, selectedBuilding.getUnitId(), Clock.now());
        PendingIdList.getInstance().addId(50000);
    }

    /**
     * One frame of the game. Tutorials update first and a waiting tutorial stops the rest. Then
     * come idle and periodic server commands, subsystem ticks, the zoom and fling tweens, collect
     * icons, builder and raid units, the scene step (several per frame in fast playback), the
     * per-state work, the card bar and the queued sounds.
     */
    public void tick() {
        updateTimers();
        // A tutorial waiting for a touch or showing a hint freezes everything after this point,
        // including server flushes.
        if (TutorialState.isWaitingForTouch() || TutorialFlow.isHintActive()) {
            return;
        }
        // Once a second, nudge the server if the player has been idle too long
        if (Device.getFrame() % 60 == 0 && areAllFlagsSet() && !getInstance().hideUnits && VillageScene.gameState.getState() != 1 && VillageScene.gameState.getState() != 3 && VillageScene.gameState.getState() != 4 && VillageScene.gameState.getState() != 6) {
            // Only at home, in state 2, in state 5, or while the mover screens are up, never
            // during states 1, 3, 4 or 6.
            boolean check = false;
            // Scene 40 allows 300 units of idle before a nudge, other scenes 120. A nudge backs
            // out of scene 40, sends 4004 and shows sceneState 24.
            if (audioPlayer.getState() == 40) {
                if (Clock.now() - lastIdleNudge > 300L) {
                    audioPlayer.rename.onBackPressed();
                    commandHandler.sendSimple(4004);
                    lastIdleNudge = Clock.now();
                    gameContext.sceneState.setState(24);
                    check = true;
                }
            } else if (Clock.now() - lastIdleNudge > 120L) {
                commandHandler.sendSimple(4004);
                lastIdleNudge = Clock.now();
                gameContext.sceneState.setState(24);
                check = true;
            }
            // Separately, every 7200 units 4004 is sent and sceneState 26 is shown.
            if (Clock.now() - lastCheckTime > 7200L) {
                commandHandler.sendSimple(4004);
                lastCheckTime = Clock.now();
                gameContext.sceneState.setState(26);
                check = true;
            }
            // After a nudge, state 2 returns home and the result screen (5) returns through state
            // 6.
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
        // 99002 goes out when the last flush is more than 60 units old.
        if (Clock.now() - commandHandler.getLastFlushTime() > 60L) {
            commandHandler.sendSimple(99002);
        }
        // Game state, mover, scenes, HUD, camp and commands each tick once per frame in this
        // order.
        VillageScene.gameState.tick();
        buildingMover.tick();
        audioPlayer.tick();
        resourceHud.updateHud();
        campState.update();
        commandHandler.update();
        fpsGovernor.adjustFrameRate(lastCheckTime);
        // The fade runs only between 1 and 254, clamped at 0.
        if (highlightAlpha != 255 && highlightAlpha != 0) {
            int i = highlightAlpha - 4;
            highlightAlpha = i;
            if (i < 0) {
                highlightAlpha = 0;
            }
        }
        // Zoom-back tween: while not pinching and above zoom 2, idleFrames steps along dragTween,
        // never below 2, around the last focus point.
        if (VillageScene.instance.getScale() > 2.0d && !dragging && dragTween.getSteps() != 0 && idleFrames <= dragTween.getSteps()) {
            float y = dragTween.getY(idleFrames) / 100.0f;
            if (y < 2.0f) {
                y = 2.0f;
            }
            setZoom(y, focusX, focusY);
            idleFrames++;
        }
        // Fling: the camera moves by dragElapsed along scrollAngle, so 30 degrees with a step of
        // 10 moves 8.66 in x and 5 in y; the next step comes from dragTimer.
        if (scrollAngle != -1.0f && frameCount <= dragTimer.getSteps()) {
            VillageScene.instance.setCamera((float) (dragElapsed * Math.cos(scrollAngle * 3.141592653589793d / 180.0d)) + VillageScene.instance.getCameraX(), (float) (dragElapsed * Math.sin(scrollAngle * 3.141592653589793d / 180.0d)) + VillageScene.instance.getCameraY());
            dragElapsed = dragTimer.getY(frameCount);
            frameCount++;
            if (buildingMover.getState() == 5 || buildingMover.getState() == 6) {
                drawSelectionHighlight();
            }
        }
        // A held building updates while the scene reports attack mode.
        if (selectedBuilding != null && VillageScene.instance.isAttackMode()) {
            selectedBuilding.update(true, -1);
        }
        // Pressure and touchY last one frame.
        this.touchPressure = 0;
        this.touchY = 0;
        Device.getProfiler().begin(5);
        // f ends as the smallest screen key B of the active side-1 units, or Float.MAX_VALUE if
        // none; updateView receives it.
        float f = Float.MAX_VALUE;
        for (int i2 = 0; i2 < VillageScene.instance.getBuildingCount(); i2++) {
            BattleUnit building = VillageScene.instance.getBuilding(i2);
            if (building != selectedBuilding) {
                if (building.isActive() && building.getSide() == 1 && f > building.getScreenKeyB()) {
                    f = building.getScreenKeyB();
                }
                // Collect icons appear only at home in attack mode.
                if (VillageScene.gameState.getState() == 0 && VillageScene.instance.isAttackMode()) {
                    // Status 200 fades the building's icon out.
                    if (building.getStatus() == 200) {
                        Button findCollectIcon = findCollectIcon(building);
                        if (findCollectIcon != null) {
                            findCollectIcon.startFade(1, 10);
                        }
                    } else if (building.getStatus() == 0) {
                        if (building.isType(360000)) {
                            GameConstants gameConstants = (GameConstants) building;
                            if (gameConstants.isGoldReady() && !VillageScene.tutorialStateActive && !VillageScene.tutorialManagerActive && !VillageScene.tutorialFlowActive) {
                                Button findCollectIcon2 = findCollectIcon(building);
                                // Each building creates its icon once, named by its order.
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
                                // Position and size scale with the current zoom.
                                findCollectIcon2.draw(VillageScene.instance.isoToPixelX(building.getColumn(), building.getRow()), VillageScene.instance.isoToPixelY(building.getColumn(), building.getRow()) - ((int) (30.0f * VillageScene.instance.getScale())), (int) (70.0f * VillageScene.instance.getScale()));
                                // Full storage changes the icon's corner radius.
                                if (VillageScene.instance.resourceData.getGold() >= VillageScene.instance.resourceData.getGoldCapacity()) {
                                    findCollectIcon2.setCornerRadius(3);
                                } else {
                                    findCollectIcon2.setCornerRadius(2);
                                }
                                // The icon is added to the status screen on every frame it is
                                // shown.
                                GameStatusScreen.getInstance().addChild(findCollectIcon2);
                            }
                        } else if (building.isType(380000)) {
                            GameConstants gameConstants2 = (GameConstants) building;
                            if (gameConstants2.isWaterReady() && !VillageScene.tutorialStateActive && !VillageScene.tutorialManagerActive && !VillageScene.tutorialFlowActive) {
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
        // At home, for each of the 3 builder slots with an active building and no 10060000 unit of
        // that order, a WallBreaker targeting that building is placed near the 420000 building.
        if (VillageScene.instance == attackerView) {
            for (int i3 = 0; i3 < 3; i3++) {
                int buildingSlot = attackerView.villageData.getActiveBuilderBuildingId(i3);
                // A unit already present for the slot's order prevents a second one.
                if (buildingSlot != -1 && attackerView.findBuildingByTypeOrder(10060000, i3) == null) {
                    GameConstants gameConstants3 = (GameConstants) attackerView.findBuildingById(buildingSlot);
                    if (gameConstants3 != null) {
                        BattleUnit findBuildingByTypeOrder = attackerView.findBuildingByTypeOrder(420000, 0);
                        if (findBuildingByTypeOrder != null) {
                            // For example, a 420000 building of width 4 at (1000, 2000) puts the
                            // unit at x 1000 - 200 = 800 and y 200 + 2000 - 150 = 2050.
                            float x = findBuildingByTypeOrder.getX() - findBuildingByTypeOrder.getTileWidth() * 100 / 2;
                            float y2 = findBuildingByTypeOrder.getY();
                            float tileWidth = findBuildingByTypeOrder.getTileWidth() * 100 / 2 + y2 - 150.0f;
                            WallBreaker wallBreaker = new WallBreaker(attackerView, 10060000, 0, gameConstants3);
                            wallBreaker.order = i3;
                            wallBreaker.setPosition(x, tileWidth);
                            attackerView.addPending(wallBreaker);
                        }
                    }
                }
            }
            if (attackerView.raidUnitCount == 0 && TutorialState.tutorialComplete == 1 && TutorialManager.tutorialComplete == 1 && (TutorialFlow.tutorialDone == 1 || TutorialFlow.getStatus() >= 21)) {
                int i4 = 0;
                for (BuildingEntity next : attackerView.villageData.buildings) {
                    if (!CategoryIds.isSixThousandRange(next.buildingType)) {
                        i4++;
                    }
                }
                // A zero raidUnitCount marks the raid units as not yet spawned, and setting it here
                // blocks a second spawn. The total is half the buildings outside the six-thousand
                // range, plus 3, plus a random term. For example, 10 such buildings and a random
                // term of 2 give 10 / 2 + 3 + 2 = 10. That total is then split between goblins and
                // giants.
                attackerView.raidUnitCount = (i4 / 2) + 3 + (Clock.random().nextInt() % 5);
                // Giants take a random remainder up to the total and goblins the rest; for
                // example, a total of 10 and a draw of 4 gives 6 goblins and 4 giants.
                int nextInt = Clock.random().nextInt() % (attackerView.raidUnitCount + 1);
                int goblinCount = attackerView.raidUnitCount - nextInt;
                for (int i5 = 0; i5 < goblinCount; i5++) {
                    Goblin goblin = new Goblin(attackerView, 10070000, 0);
                    goblin.order = i5;
                    // The spawn point packs column * 10000 + row, so 120034 gives x 12 * 100 - 50
                    // = 1150 and y 34 * 100 + 50 = 3450.
                    int pickSpawnPoint = goblin.pickSpawnPoint();
                    goblin.setPosition(pickSpawnPoint / 10000 * 100 - 50, pickSpawnPoint % 10000 * 100 + 50);
                    attackerView.addPending(goblin);
                }
                for (int i6 = 0; i6 < nextInt; i6++) {
                    Giant giant = new Giant(attackerView, 10070000, 0);
                    giant.order = i6;
                    int pickSpawnPoint2 = giant.pickSpawnPoint();
                    giant.setPosition(pickSpawnPoint2 / 10000 * 100 - 50, pickSpawnPoint2 % 10000 * 100 + 50);
                    attackerView.addPending(giant);
                }
            }
        }
        // The scene step gets the held building id (-1 when none) and the world point under region
        // 11.
        int unitId = selectedBuilding != null ? selectedBuilding.getUnitId() : -1;
        VillageScene.instance.cursorEffect = this;
        // In modes 3 and 4 the point is raised by 100, as drawHud raises the button.
        int regionCenterX = gameContext.getRegionCenterX(11) + graphics.getOffsetX(false);
        int regionCenterY = gameContext.getRegionCenterY(11);
        if (VillageScene.instance.attackState.getMode() == 3 || VillageScene.instance.attackState.getMode() == 4) {
            regionCenterY -= 100;
        }
        float cellToIsoX = VillageScene.instance.cellToIsoX(regionCenterX, regionCenterY);
        float cellToIsoY = VillageScene.instance.cellToIsoY(regionCenterX, regionCenterY);
        // In mode 3 the scene steps only while wallsDirty: once, twice or four times per frame for
        // speeds 1, 2 or 4, and on even frames for any other speed.
        if (attackView.attackState.getMode() == 3) {
            if (attackView.wallsDirty) {
                if (attackView.attackState.speedMultiplier == 1) {
                    VillageScene.instance.update(unitId, cellToIsoX, cellToIsoY);
                } else if (attackView.attackState.speedMultiplier == 2) {
                    VillageScene.instance.update(unitId, cellToIsoX, cellToIsoY);
                    VillageScene.instance.update(unitId, cellToIsoX, cellToIsoY);
                } else if (attackView.attackState.speedMultiplier == 4) {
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
        // Per-state work: home (0), the fight view (3), the result timeout (4) and the reset after
        // a battle (6).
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
        // The card bar updates only when config 81 is 0 or 2.
        if (ConfigTables.getConfigValue(81) == 0 || ConfigTables.getConfigValue(81) == 2) {
            battleMap.update();
        }
        // Sounds queued during this frame play at its end.
        processPendingEvents();
    }

    /**
     * A lighter loader: step 0 initialises the resource loader, and each later step loads only the
     * data tables and returns true once the loader reaches state 4.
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
        // The original cell is kept so that each ring can restart from it.
        int column = selectedBuilding.getColumn();
        int row = selectedBuilding.getRow();
        // Directions up, left, down, right as (column, row) steps. The first blocked check jumps
        // straight to ring 1 at (c+1, r+1), and each ring walks 2 times its radius per direction.
        // Ring 1 therefore visits (c+1,r), (c+1,r-1), (c,r-1), (c-1,r-1), (c-1,r), (c-1,r+1),
        // (c,r+1) and (c+1,r+1) before ring 2 starts at (c+2, r+2).
        int[][] iArr = {new int[]{0, -1}, new int[]{-1, 0}, new int[]{0, 1}, new int[]{1, 0}};
        int i = 3;
        int i2 = 1;
        int i3 = 0;
        // The loop ends only when a free footprint is found.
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
     * Returns the icon stored for the unit, or null. Hashtable.get throws on a null key, and the
     * catch turns that into null.
     */
    private Button findCollectIcon(BattleUnit mapBattleCard) {
        Button button = null;
        try {
            button = buildingViews.get(mapBattleCard);
        } catch (Exception e) {
        }
        return button;
    }

    /**
     * True once the hero card (slot 0) is used up and a hero is selected; troop cards then spawn
     * near the hero.
     */
    private boolean isTroopBarReady() {
        return battleMap.getCardCount(0) == 0 && VillageScene.instance.selectedTroop != null;
    }

    /**
     * Places a fresh building of the same type at (i, i2) when z forces it or that one cell is
     * free, and returns whether it did.
     */
    private boolean tryMoveSelected(int i, int i2, boolean z) {
        boolean z2 = false;
        if (z || attackerView.isAreaFree(i, i2, 1)) {
            // The camera shifts by the pixel step between the two cells, so the new building
            // appears where the old one was on screen.
            attackerView.setCamera((attackerView.getCameraX() - attackerView.isoToPixelX(i, i2)) + attackerView.isoToPixelX(selectedBuilding.getColumn(), selectedBuilding.getRow()), (attackerView.getCameraY() - attackerView.isoToPixelY(i, i2)) + attackerView.isoToPixelY(selectedBuilding.getColumn(), selectedBuilding.getRow()));
            // The new building gets the next free building id; the placed one stays in the scene.
            selectedBuilding = attackerView.createBuilding(selectedBuilding.getTypeId(), 0, 0L);
            selectedBuilding.setUnitId(attackerView.villageData.getNextBuildingId());
            selectedBuilding.setCoordinates(i, i2);
            z2 = true;
        }
        return z2;
    }

	/**
	 * Draws the unit layers by speed-factor bits (1 and 2, then 4, 8, 16, 32, 64), turning sprite
	 * sorting off for 8, 16 and 64 and flushing effect batches between them so each finishes
	 * before the next. Then it draws attacker buildings' names and levels and, while placing or
	 * moving, the footprint tiles, the building and the accept and cancel buttons.
	 */
	private void drawOverlays() {
		renderBuildings(3, false);
		SpriteSorter.getInstance().flush();
		renderBuildings(4, false);
		SpriteSorter.getInstance().flush();
		// Layers 8 and 16 draw unsorted, each in its own effect batch.
		SpriteSorter.getInstance().setEnabled(false);
		EffectRenderer.getInstance().flushBatch();
		EffectRenderer.getInstance().beginBatch();
		renderBuildings(8, false);
		EffectRenderer.getInstance().flushBatch();
		EffectRenderer.getInstance().beginBatch();
		renderBuildings(16, false);
		EffectRenderer.getInstance().flushBatch();
		SpriteSorter.getInstance().setEnabled(true);
		renderBuildings(32, false);
		SpriteSorter.getInstance().setEnabled(false);
		EffectRenderer.getInstance().flushBatch();
		EffectRenderer.getInstance().beginBatch();
		renderBuildings(64, false);
		EffectRenderer.getInstance().flushBatch();
		SpriteSorter.getInstance().setEnabled(true);

		// Names and levels for attacker units; the held building gets its button fan in state 1.
		for (int unitIndex = 0; unitIndex < VillageScene.instance.getBuildingCount(); ++unitIndex) {
			BattleUnit unit = VillageScene.instance.getBuilding(unitIndex);
			if (unit.isAttacker()) {
				if (unit == selectedBuilding) {
					if (buildingMover.getState() == 1) {
						selectedBuilding.drawNameAndLevel(baseTextures, VillageScene.instance.isoToPixelX(selectedBuilding.getColumn(), selectedBuilding.getRow()), VillageScene.instance.isoToPixelY(selectedBuilding.getColumn(), selectedBuilding.getRow()));
						drawSelectedBuilding(baseTextures, VillageScene.instance.isoToPixelX(selectedBuilding.getColumn(), selectedBuilding.getRow()), VillageScene.instance.isoToPixelY(selectedBuilding.getColumn(), selectedBuilding.getRow()));
					}
				} else {
					try {
						// The cast assumes every attacker unit is a GameConstants; a failure is
						// printed and that unit is skipped.
						GameConstants building = (GameConstants) unit;
						DrawCommand[] baseTextures = GameContext.baseTextures;
						float x = 768.0F + (VillageScene.instance.getOffsetX(false) + unit.getScreenKeyA()) * VillageScene.instance.getScale();
						float offsetY = VillageScene.instance.getOffsetY(false);
						building.drawNameAndLevel(baseTextures, x, (unit.getScreenKeyB() + offsetY) * VillageScene.instance.getScale() + 1365.0F);
					} catch (Exception ex) {
						ex.printStackTrace();
					}
				}
			}
		}

		// States 2 to 6 draw the held building over its footprint.
		if (selectedBuilding != null) {
			switch (buildingMover.getState()) {
				case 2:
				case 3:
				case 4:
				case 5:
				case 6:
					selectedBuilding.drawEffects(baseTextures, VillageScene.instance.isoToPixelX(selectedBuilding.getColumn(), selectedBuilding.getRow()), VillageScene.instance.isoToPixelY(selectedBuilding.getColumn(), selectedBuilding.getRow()));
					// Green for 2 and 5, red otherwise.
					short[][] tiles = buildingMover.getState() != 2 && buildingMover.getState() != 5 ? groundRedTiles : groundGreenTiles;

					// The footprint runs from the column down and the row up by the tile width;
					// width 2 at (10, 5) covers columns 10 and 9 and rows 5 and 6.
					for (int col = selectedBuilding.getColumn(); col > selectedBuilding.getColumn() - selectedBuilding.getTileWidth(); --col) {
						for (int row = selectedBuilding.getRow(); row < selectedBuilding.getRow() + selectedBuilding.getTileWidth(); ++row) {
							graphics.drawFrame(baseTextures, tiles, VillageScene.instance.isoToPixelX(col, row), VillageScene.instance.isoToPixelY(col, row));
						}
					}

					selectedBuilding.render(baseTextures, VillageScene.instance.isoToPixelX(selectedBuilding.getColumn(), selectedBuilding.getRow()), VillageScene.instance.isoToPixelY(selectedBuilding.getColumn(), selectedBuilding.getRow()), 255, 255, 255, 255);
					selectedBuilding.drawNameAndLevel(baseTextures, VillageScene.instance.isoToPixelX(selectedBuilding.getColumn(), selectedBuilding.getRow()), VillageScene.instance.isoToPixelY(selectedBuilding.getColumn(), selectedBuilding.getRow()));
					// The buttons appear only in attack mode. State 5 draws accept scaled by its
					// press, and state 6 draws it greyed at 155.
					if (VillageScene.instance.isAttackMode()) {
						if (buildingMover.getState() == 5) {
							graphics.drawFrameScaled(baseTextures, acceptButtonData, gameContext.getRegionCenterX(71), gameContext.getRegionCenterY(71), 0, 100 - gameContext.getRegionHighlight(71) * 2);
							int pressDepth = gameContext.getRegionHighlight(72);
							// With tutorialManagerActive, region 72 draws unpressed under effect 1. The effect
							// is reset to 0 right after so later draws are not tinted.
							if (VillageScene.tutorialManagerActive) {
								graphics.setEffect(1, new int[]{255, 255, 255});
								pressDepth = 0;
							}

							graphics.drawFrameScaled(baseTextures, cancelButtonData, gameContext.getRegionCenterX(72), gameContext.getRegionCenterY(72), 0, 100 - pressDepth * 2);
							if (VillageScene.tutorialManagerActive) {
								graphics.setEffect(0, null);
							}
						} else if (buildingMover.getState() == 6) {
							// A blocked spot shows accept greyed, while cancel stays pressable.
							graphics.drawFrameTinted(baseTextures, acceptButtonData, gameContext.getRegionCenterX(71), gameContext.getRegionCenterY(71), 155, 155, 155, 255, 770, 771, 0, 100.0F);
							int pressDepth = gameContext.getRegionHighlight(72);
							if (VillageScene.tutorialManagerActive) {
								graphics.setEffect(1, new int[]{255, 255, 255});
								pressDepth = 0;
							}

							graphics.drawFrameScaled(baseTextures, cancelButtonData, gameContext.getRegionCenterX(72), gameContext.getRegionCenterY(72), 0, 100 - pressDepth * 2);
							if (VillageScene.tutorialManagerActive) {
								graphics.setEffect(0, null);
							}
						}
					}
				default:
					break;
			}
		}

	}

	/**
	 * Draws the background tiles, tileMapB under effect 4 when the effect type is not 2 and then
	 * tileMapA, offset by the camera and the shake. Then come the debug target cells and, unless
	 * hideUnits, the held building's effects, attacker buildings' effects and the extra layer of
	 * every unit that is not dying.
	 */
	private void drawUnits() {
		Device.getInstance().beginLayer(3);
		// The frame count is passed as the effect's third value.
		int[] colors = new int[]{90, 15, Device.getFrameCount()};
		if (graphics.getEffectType() != 2) {
			graphics.setWaterTexture(baseTextures[14]);
			graphics.setEffect(4, colors);
		}

		// tileMapB sits 180 lower than tileMapA.
		graphics.drawFrame(baseTextures, VillageScene.tileMapB, 768.0F + (VillageScene.instance.getCameraX() + this.shakeEffect.getOffsetX()) * VillageScene.instance.getScale(), 1365.0F + (VillageScene.instance.getCameraY() + 180.0F + this.shakeEffect.getOffsetY()) * VillageScene.instance.getScale());
		if (graphics.getEffectType() != 2) {
			graphics.setEffect(0, null);
		}

		Device.getInstance().endLayer(3);
		// Both maps move with the camera plus the shake offset, scaled by zoom.
		graphics.drawFrame(baseTextures, VillageScene.tileMapA, 768.0F + (VillageScene.instance.getCameraX() + this.shakeEffect.getOffsetX()) * VillageScene.instance.getScale(), 1365.0F + (VillageScene.instance.getCameraY() + this.shakeEffect.getOffsetY()) * VillageScene.instance.getScale());
		// Debug: the target cell of each selectable unit, cast to CombatUnit.
		if (showAttackRange) {
			for (int unitIndex = 0; unitIndex < VillageScene.instance.getBuildingCount(); ++unitIndex) {
				BattleUnit unit = VillageScene.instance.getBuilding(unitIndex);
				if (unit.isSelectable()) {
					int targetCol = ((CombatUnit) unit).getTargetCol();
					int targetRow = ((CombatUnit) unit).getTargetRow();
					// Cell to screen: x is (col + row) * 56 and y is (row - col) * 42, so (3, 5)
					// gives 448 and 84.
					float x = 768.0F + (VillageScene.instance.getOffsetX(false) + (targetCol + targetRow) * 112 / 2) * VillageScene.instance.getScale();
					float offsetY = VillageScene.instance.getOffsetY(false);
					// Alpha pulses between 1 and 255 with the frame counter
					graphics.drawFrameAlpha(baseTextures, groundRedTiles, x, ((targetRow - targetCol) * 84 / 2 + offsetY) * VillageScene.instance.getScale() + 1365.0F, (int) (127.0 * Math.sin(Device.getFrameCount() * 7 * 3.141592653589793 / 180.0)) + 128);
				}
			}
		}

		// Effects first for buildings, then the extra layer for all units, so the extras draw on
		// top.
		if (!hideUnits) {
			int unitIndex;
			for (unitIndex = 0; unitIndex < VillageScene.instance.getBuildingCount(); ++unitIndex) {
				BattleUnit unit = VillageScene.instance.getBuilding(unitIndex);
				if (unit == selectedBuilding) {
					if (buildingMover.getState() == 1) {
						selectedBuilding.drawEffects(baseTextures, VillageScene.instance.isoToPixelX(selectedBuilding.getColumn(), selectedBuilding.getRow()), VillageScene.instance.isoToPixelY(selectedBuilding.getColumn(), selectedBuilding.getRow()));
					}
				} else if (unit.isAttacker() && unit instanceof GameConstants) {
					GameConstants building = (GameConstants) unit;
					DrawCommand[] baseTextures = GameContext.baseTextures;
					float x = 768.0F + (VillageScene.instance.getOffsetX(true) + unit.getScreenKeyA()) * VillageScene.instance.getScale();
					float offsetY = VillageScene.instance.getOffsetY(true);
					building.drawEffects(baseTextures, x, (unit.getScreenKeyB() + offsetY) * VillageScene.instance.getScale() + 1365.0F);
				}
			}

			// Dying units and the held building are left out.
			for (unitIndex = 0; unitIndex < VillageScene.instance.getBuildingCount(); ++unitIndex) {
				BattleUnit unit = VillageScene.instance.getBuilding(unitIndex);
				if (unit != selectedBuilding && !unit.isDying()) {
					unit.renderExtra(baseTextures, 768.0F + (VillageScene.instance.getOffsetX(true) + unit.getScreenKeyA()) * VillageScene.instance.getScale(), 1365.0F + (VillageScene.instance.getOffsetY(true) + unit.getScreenKeyB()) * VillageScene.instance.getScale());
				}
			}
		}

	}

	/**
	 * Draws the fan behind the button row and each button panelHeight apart, centred on x; 3
	 * buttons at 170 sit at -170, 0 and 170 before zoom. Collect buttons 11 and 12 with nothing
	 * stored fade to 150, and gem buttons 5 and 15 show the gem cost.
	 */
	private void drawSelectedBuilding(DrawCommand[] commands, float x, float y) {
		// pulseTable row entries 0 and 4 give the fan tint and the alpha multiplier.
		int startFrame = GameConstants.pulseTable[selectedBuilding.getPulseIndex()][0];
		int pulseAlpha = GameConstants.pulseTable[selectedBuilding.getPulseIndex()][4];
		int overlapHeight = selectedBuilding.getOverlapHeight();
		int lastIndex = selectedBuilding.getButtonCount() - 1;
		// The fan frame is the button count less one, capped at its last frame.
		int clampedIndex = lastIndex >= fanImage.getLength() ? fanImage.getLength() - 1 : lastIndex;
		graphics.drawImageTinted(commands, fanImage, x, y + (float) overlapHeight * VillageScene.instance.getScale(), clampedIndex, startFrame, startFrame, startFrame, startFrame, 1, 771, 0, 100.0F);
		int panelHeight = selectedBuilding.getPanelHeight();

		for (int i = 0; i < selectedBuilding.getButtonCount(); ++i) {
			// The same spacing drawBuildings uses for regions 80 onward.
			int iconX = (int) ((float) (panelHeight * i - (selectedBuilding.getButtonCount() - 1) * panelHeight / 2) * VillageScene.instance.getScale() + x);
			int iconY = (int) ((float) (overlapHeight + 10) * VillageScene.instance.getScale() + y);
			// An empty collect button draws at 150 of 255.
			int alpha = selectedBuilding.getButtonId(i) == 11 && selectedBuilding.getClanGold() == 0 || selectedBuilding.getButtonId(i) == 12 && selectedBuilding.getClanWater() == 0 ? 150 : 255;
			// The press depth comes from region 80 + i's highlight; during the build tutorial
			// button 4 draws unpressed under effect 1, which is reset right after.
			int maxLevel = gameContext.getRegionHighlight(i + 80);
			if (VillageScene.tutorialManagerActive && selectedBuilding.getButtonId(i) == 4) {
				graphics.setEffect(1, new int[]{255, 255, 255});
				maxLevel = 0;
			}

			graphics.drawSprite(commands, GameConstants.dustSprite, (float) iconX, (float) iconY, selectedBuilding.getButtonId(i), alpha * pulseAlpha / 255, 0, (float) (100 - maxLevel * 2));
			if (VillageScene.tutorialManagerActive && selectedBuilding.getButtonId(i) == 4) {
				graphics.setEffect(0, null);
			}

			// Gem cost text with the gem icon 55 to its right.
			if (selectedBuilding.getButtonId(i) == 5 || selectedBuilding.getButtonId(i) == 15) {
				int labelX = graphics.drawNumber((int) ((float) iconX + 0.0F * VillageScene.instance.getScale()), (int) ((float) iconY + 65.0F * VillageScene.instance.getScale()), "" + selectedBuilding.getGemCost(), 100.0F);
				Renderer.getInstance().drawImage(commands, ResourceHud.images[2], (int) ((float) labelX + 55.0F * VillageScene.instance.getScale()), (int) ((float) iconY + 65.0F * VillageScene.instance.getScale()), 0, 100.0F);
			}
		}

	}

	/**
	 * Picks up an existing building. A frozen building clears its bonus cell, the footprint cells
	 * are cleared on the grid, the mover enters 1 and the building's cell is kept in dropCol and
	 * dropRow. The unit must be a GameConstants.
	 */
	private void selectBuilding(BattleUnit unit) {
		// Frozen buildings also clear the bonus value at their cell.
		if (unit.isFrozen()) {
			VillageScene.instance.setBonusValue(unit.getColumn(), unit.getRow(), 0);
		}

		// Clearing the footprint lets the building move onto its own cells.
		for (int col = unit.getColumn(); col > unit.getColumn() - unit.getTileWidth(); --col) {
			for (int row = unit.getRow(); row < unit.getRow() + unit.getTileWidth(); ++row) {
				VillageScene.instance.setGridValue(col, row, 0);
			}
		}

		// State 1 shows the building's buttons.
		buildingMover.setState(1);
		selectedBuilding = (GameConstants) unit;
		selectedBuilding.updateButtons();
		// The cell to return to if the move is cancelled.
		dropCol = unit.getColumn();
		dropRow = unit.getRow();

		// Old button regions go; drawBuildings adds the new building's regions on the next frame.
		for (int i = 0; i < 10; ++i) {
			gameContext.removeRegion(i + 80);
		}

	}

	/**
	 * Plays the deploy voice (a random variant) and the deploy sound for the unit type; other
	 * types play nothing.
	 */
	private void resetCountersForId(int id) {
		// The unit type sits above the last four digits of the id
		switch (id / 10000) {
			case 3007:
				captainDeploySounds.playRandom();
				captainFighterDeploySound.playDefault();
				break;
			case 3008:
				shooterDeploySounds.playRandom();
				shooterFighterDeploySound.playDefault();
				break;
			case 3009:
				assaultDeploySounds.playRandom();
				assaultFighterDeploySound.playDefault();
				break;
			case 3010:
				heavyDeploySound.playRandom();
				heavyFighterDeploySound.playDefault();
				break;
			case 3011:
				droneDeploySounds.playRandom();
				droneFighterDeploySound.playDefault();
				break;
			case 3012:
				angelDeploySounds.playRandom();
				angelFighterDeploySound.playDefault();
				break;
			case 3013:
				bomberDeploySounds.playRandom();
				bomberFighterDeploySound.playDefault();
				break;
			case 3014:
				assassinDeploySounds.playRandom();
				assassinFighterDeploySound.playDefault();
				break;
			case 3015:
				titanDeploySounds.playRandom();
				titanFighterDeploySound.playDefault();
				break;
			default:
		}

	}

	/**
	 * Plays one sound for each id queued in PendingIdList since the last tick, then clears the
	 * list; unknown ids are ignored. This class queues 50000 after placing and 100002 or 100003
	 * after collecting.
	 */
	private void processPendingEvents() {

		// The iterator reads the list directly, and clear runs only after the whole loop.
		Iterator<Integer> iterator = PendingIdList.getInstance().getIds().iterator();
		while (iterator.hasNext()) {
			switch (iterator.next().intValue()) {

				case 100 : captainDeathSounds.playRandom(); break;
				case 101 : captainAttackSound.playDefault(); break;
				case 200 : shooterDeathSounds.playRandom(); break;
				case 201 : shooterAttackSound.playDefault(); break;
				case 300 : assaultDeathSounds.playRandom(); break;
				case 301 : assaultAttackSound.playDefault(); break;
				case 400 : heavyDeathSounds.playRandom(); break;
				case 401 : heavyAttackSound.playDefault(); break;
				case 500 : angelDeathSounds.playRandom(); break;
				case 501 : angelHealingSound.playDefault(); break;
				case 600 : droneDeathSounds.playRandom(); break;
				case 601 : droneAttackSound.playDefault(); break;
				case 700 : bomberDeathSounds.playRandom(); break;
				case 701 : bomberHitSounds.playRandom(); break;
				case 800 : assassinDeathSounds.playRandom(); break;
				case 801 : assassinAttackSound.playDefault(); break;
				case 900 : titanDeathSounds.playRandom(); break;
				case 901 : titanAttackSound.playDefault(); break;
				case 5100 : weaponBarrageSound.playDefault(); break;
				case 5101 : weaponMissileSound.playDefault(); break;
				case 10000 : fighterDestroyedSound.playRandom(); break;
				case 10001 : buildingDestroyedSound.playDefault(); break;
				case 10002 : headQuarterExplosionSound.playDefault(); break;
				case 10003 : supportDamageAmpOffSound.playDefault(); break;
				case 10004 : supportShieldOffSound.playDefault(); break;
				case 10005 : hitByMissileSound.playDefault(); break;
				case 10006 : stunSound.playDefault(); break;
				case 20000 : removePowerCellSound.playDefault(); break;
				case 20001 : removeTreeSound.playDefault(); break;
				case 50000 : buildingConstructSound.playDefault(); break;
				case 50001 : buildingFinishedSound.playDefault(); break;
				case 60001 : boomCannonSound.playDefault(); break;
				case 60002 : cannonSound.playDefault(); break;
				case 60003 : headQuarterAttackSound.playDefault(); break;
				case 60004 : machinegunAttackSound.playDefault(); break;
				case 60005 : mmgMachinegunAttackSound.playDefault(); break;
				case 60006 : mortarSound.playDefault(); break;
				case 60007 : rocketLauncherFireSound.playDefault(); break;
				case 60008 : shockLauncherSound.playDefault(); break;
				case 60009 : sniperAttackSound.playDefault(); break;
				case 60010 : superMortarSound.playDefault(); break;
				case 100000 : diamondSpentSound.playDefault(); break;
				case 100001 : trainingFinishedSound.playDefault(); break;
				case 100002 : fuelCollectSound.playDefault(); break;
				case 100003 : goldCollectSound.playDefault(); break;
				case 100004 : researchSound.playDefault(); break;
				case 100005 : researchFinishedSound.playDefault(); break;
				case 100006 : warpInSound.playDefault(); break;
				case 100007 : warpOutSound.playDefault(); break;
			}
		}

		// Cleared every tick, so ids queued while a tutorial is waiting keep until the next full
		// tick.
		PendingIdList.getInstance().clear();
	}

	/**
	 * Moves the camera for the pointer that owns scrolling. Another pointer takes ownership only
	 * once it is more than 50 pixels from its anchor, recording the camera and moving its anchor
	 * there, so the view does not jump.
	 */
	private void dragScroll(int pointerId, int x, int y) {
		if (VillageScene.instance != null && !dragging) {
			// Offsets divide by zoom, so 120 pixels at zoom 2 move the camera 60 units.
			if (draggingPointer == pointerId) {
				VillageScene.instance.setCamera((int) (touchXs[pointerId] + (float) (x - anchorX[pointerId]) / VillageScene.instance.getScale()), (int) (touchYs[pointerId] + (float) (y - anchorY[pointerId]) / VillageScene.instance.getScale()));
			} else {
				// Take over the camera only once the pointer has moved more than 50 pixels
				float dx = (float) (x - anchorX[pointerId]);
				float dy = (float) (y - anchorY[pointerId]);
				if (dx * dx + dy * dy > DRAG_THRESHOLD_SQ) {
					touchXs[pointerId] = VillageScene.instance.getCameraX();
					touchYs[pointerId] = VillageScene.instance.getCameraY();
					anchorX[pointerId] = x;
					anchorY[pointerId] = y;
					draggingPointer = pointerId;
				}
			}
		}

	}


    /** 处理村庄中的点击（建筑按钮、放置确认/取消、选择建筑、收集资源） */
    private void handleTap(int x, int y) {
        // New building on free cells (5). Accept needs an idle builder and the resource cost, and
        // running short opens the gem scene. Cancel works except at build tutorial step 13.
        if (selectedBuilding != null && buildingMover.getState() == 5) {
            if (gameContext.hitTestRegion(x, y, 71)) {
                // Without an idle builder, message 148 is shown.
                if (attackerView.villageData.hasIdleBuilder()) {
                    if (attackerView.resourceData.hasEnoughResource(GameData.getBuildResourceType(selectedBuilding.getTypeId()), GameData.getBuildCost(selectedBuilding.getTypeId()))) {
                        if (areAllFlagsSet()) {
                            EventLogger.logEvent("StartConstructNewBuilding");
                        }
                        placeSelected(1101);
                        if (TutorialManager.getStatus() == 13) {
                            TutorialManager.changeStatus(14);
                        }
                    } else {
                        // Missing resources open the gem spend scene (state 4) with the type and
                        // cost.
                        audioPlayer.spendGemsAddBuilding.show(GameData.getBuildResourceType(selectedBuilding.getTypeId()), GameData.getBuildCost(selectedBuilding.getTypeId()));
                        audioPlayer.setState(4);
                    }
                } else {
                    messageBox.show(TextTable.getText(148));
                }
            } else if (gameContext.hitTestRegion(x, y, 72) && TutorialManager.getStatus() != 13) {
                buildingMover.setState(0);
                selectedBuilding = null;
            }
        } else if (selectedBuilding != null && buildingMover.getState() == 6) {
            if (gameContext.hitTestRegion(x, y, 72) && TutorialManager.getStatus() != 13) {
                buildingMover.setState(0);
                selectedBuilding = null;
            }
        } else {
            // Held building: a hit on region 80 + index runs that button's action, by button id.
            if (selectedBuilding != null) {
                int index = 0;
                int handled;
                while (true) {
                    // handled stays 0 when no button region was hit.
                    if (index >= selectedBuilding.getButtonCount()) {
                        handled = 0;
                        break;
                    }
                    if (!gameContext.hitTestRegion(x, y, index + 80)) {
                        index++;
                        continue;
                    }
                    // Each id opens a scene or runs a collect; 4 and 5 have tutorial special
                    // cases.
                    switch (selectedBuilding.getButtonId(index)) {
                        case 0:
                            {
                                audioPlayer.setState(1);
                                break;
                            }
                        case 1:
                            {
                                CampState.selectedIndex = 0;
                                audioPlayer.setState(12);
                                break;
                            }
                        case 3:
                            {
                                audioPlayer.setState(6);
                                break;
                            }
                        case 4:
                            // Stopping a build is blocked while the build tutorial waits at step 14.
                            if (TutorialManager.getStatus() != 14) {
                                audioPlayer.setState(9);
                            }
                            break;
                        case 5:
                            {
                                // 新手引导中直接完成建造
                                if (VillageScene.tutorialManagerActive && TutorialManager.getStatus() == 14 && selectedBuilding.getLevel() == 1) {
                                    audioPlayer.setState(0);
                                    // The tutorial finishes a level 1 build at once with command
                                    // 1105, queues the finish and gem sounds, marks status 202 as
                                    // 203, saves and drops the building.
                                    ServerCommandHandler.getInstance().sendWithThreeLongs(1105, selectedBuilding.getUnitId(), selectedBuilding.getLevel() - 1, Clock.currentTimeSeconds());
                                    PendingIdList.getInstance().addId(50001);
                                    PendingIdList.getInstance().addId(100000);
                                    if (selectedBuilding.getStatus() == 202) {
                                        selectedBuilding.setStatus(203);
                                    }
                                    getInstance().saveVillage();
                                    buildingMover.setState(0);
                                    getInstance().selectedBuilding = null;
                                    break;
                                }
                                audioPlayer.setState(10);
                                break;
                            }
                        // Collect buttons run only with room in storage and something stored.
                        case 11:
                            // The room check uses the village totals; the stored check uses this
                            // building.
                            if (attackerView.resourceData.getGold() < attackerView.resourceData.getGoldCapacity() && selectedBuilding.getClanGold() > 0) {
                                collectGoldReward();
                                HashMap<String, String> map = new HashMap<>();
                                map.put("From", "Button");
                                EventLogger.logEventWithParams("CollectGold", map);
                            }
                            break;
                        case 12:
                            if (attackerView.resourceData.getElixir() < attackerView.resourceData.getElixirCapacity() && selectedBuilding.getClanWater() > 0) {
                                collectElixirReward();
                                HashMap<String, String> map = new HashMap<>();
                                map.put("From", "Button");
                                EventLogger.logEventWithParams("CollectWater", map);
                            }
                            break;
                        case 13:
                            {
                                audioPlayer.setState(25);
                                break;
                            }
                        case 14:
                            {
                                audioPlayer.setState(27);
                                break;
                            }
                        case 15:
                            {
                                audioPlayer.setState(28);
                                break;
                            }
                        // Remove obstacle buttons set action 1 or 2 before opening scene 38.
                        case 16:
                            {
                                RemoveObstacleScene.action = 1;
                                audioPlayer.setState(38);
                                break;
                            }
                        case 17:
                            {
                                RemoveObstacleScene.action = 2;
                                audioPlayer.setState(38);
                                break;
                            }
                        default:
                            break;
                    }
                    handled = 1;
                    break;
                }
                // A tap off the buttons, when not pinching or scrolling, acts by mover state.
                if (handled == 0 && !dragging && draggingPointer == -1) {
                    switch (buildingMover.getState()) {
                        // State 1 drops the building and picks the tapped building, if it is a
                        // different one, except at tutorial step 14.
                        case 1:
                            if (TutorialManager.getStatus() != 14) {
                                buildingMover.setState(0);
                                BattleUnit picked = attackerView.getBuildingAtCell(x, y);
                                if (picked != null && picked != selectedBuilding) {
                                    selectBuilding(picked);
                                    selectSound.playDefault();
                                    return;
                                }
                            }
                            return;
                        // State 2 confirms the move with 1001, saves and selects the building
                        // again.
                        case 2:
                            commandHandler.sendWithThreeLongs(1001, selectedBuilding.getUnitId(), selectedBuilding.getColumn(), selectedBuilding.getRow());
                            saveVillage();
                            highlightAlpha = 254;
                            selectBuilding(selectedBuilding);
                            moveBuildPlacingSound.playDefault();
                            return;
                        // State 3 (a blocked drop) lifts the building back up into 4.
                        case 3:
                            {
                                moveBuildPickupSound.playDefault();
                                buildingMover.setState(4);
                                return;
                            }
                        // State 4 returns to 0, which moves the building back to its original cell
                        // through the listener, then picks the tapped building if any.
                        case 4:
                            {
                                buildingMover.setState(0);
                                BattleUnit picked = attackerView.getBuildingAtCell(x, y);
                                if (picked != null) {
                                    selectBuilding(picked);
                                }
                                return;
                            }
                        default:
                            return;
                    }
                }
                return;
            }
            // Nothing held: a tap, not while scrolling or pinching and more than 300 ms after a
            // pinch, collects from a ready resource building with room, or else selects the
            // building, except at tutorial step 14.
            if (draggingPointer == -1 && !pinching && Clock.currentTimeMillis() - lastScrollTime > 300L) {
                // getBuildingAtCell works from screen coordinates, as the other taps do.
                BattleUnit picked = attackerView.getBuildingAtCell(x, y);
                if (picked != null) {
                    // The cast requires every object returned by findObjectAt to be a Building;
                    // any other BattleUnit throws ClassCastException.
                    GameConstants building = (GameConstants) picked;
                    // Collection needs the building ready and room in storage; otherwise the
                    // building is selected.
                    if (CategoryIds.isCategoryThirtySix(building.getTypeId()) && building.isGoldReady() && attackerView.resourceData.getGold() < attackerView.resourceData.getGoldCapacity()) {
                        collectGoldReward();
                        HashMap<String, String> map = new HashMap<>();
                        map.put("From", "Building");
                        EventLogger.logEventWithParams("CollectGold", map);
                    } else if (CategoryIds.isCategoryThirtyEight(building.getTypeId()) && building.isWaterReady() && attackerView.resourceData.getElixir() < attackerView.resourceData.getElixirCapacity()) {
                        collectElixirReward();
                        HashMap<String, String> map = new HashMap<>();
                        map.put("From", "Building");
                        EventLogger.logEventWithParams("CollectWater", map);
                    } else if (TutorialManager.getStatus() != 14) {
                        selectBuilding(picked);
                        selectSound.playDefault();
                    }
                }
            }
        }
    }

    /** 加载所有数据表 */
    private void loadCsvTables() {
        // Every table is reloaded on each call.
        GameData.loadDefenses(resourceLoader.loadBytes("defenses.csv"));
        GameData.loadUnits(resourceLoader.loadBytes("fighters.csv"));
        GameData.loadHqLevels(resourceLoader.loadBytes("hq_levels.csv"));
        GameData.loadExperienceLevels(resourceLoader.loadBytes("experience_levels.csv"));
        GameData.loadSettings(resourceLoader.loadBytes("settings.csv"));
        // weaponry.csv goes through loadUnits as fighters.csv does.
        GameData.loadUnits(resourceLoader.loadBytes("weaponry.csv"));
        GameData.loadAchievements(resourceLoader.loadBytes("Achievements.csv"));
        // Device takes the random table.
        Device.load(resourceLoader.loadBytes("random.csv"));
    }

    /** 战斗中的每帧更新：镜头跟随、自动出兵、结束判定 */
    private void updateView(float viewX) {
        // gameSettings updates before the timers and end checks.
        gameSettings.update();
        // deployTimer of -1 means no effect is running. Otherwise it plays for twice the animation
        // length, e.g. length 12 gives 24 frames, then resets to -1.
        if (deployTimer != -1) {
            // The effect runs twice the animation length, so length 12 gives 24 frames, and then
            // becomes -1.
            deployTimer++;
            if (deployTimer >= deployEffectImage.getLength() * 2) {
                deployTimer = -1;
            }
        }
        if (!gameSettings.active && draggingPointer == -1) {
            attackView.getOffsetX(false);
            int baseOffset = (ConfigTables.getConfigValue(60) - ConfigTables.getConfigValue(59) / 2)
                    * (ConfigTables.getConfigValue(63) - ConfigTables.getConfigValue(64))
                    / (ConfigTables.getConfigValue(63) - ConfigTables.getConfigValue(59));
            if (VillageScene.instance.selectedTroop != null) {
                float targetX = -((VillageScene.instance.selectedTroop.getX() - ConfigTables.getConfigValue(59) / 2)
                        * (ConfigTables.getConfigValue(63) - ConfigTables.getConfigValue(64))
                        / (ConfigTables.getConfigValue(63) - ConfigTables.getConfigValue(59)) - baseOffset);
                if (viewCentering) {
                    if (Math.abs(attackView.getOffsetX(false) - targetX) < 3.0F) {
                        attackView.getOffsetX(false);
                        viewCentering = false;
                    } else if (attackView.getOffsetX(false) < targetX) {
                        float nextX = attackView.getOffsetX(false) + 3.0F;
                        if (attackView.getOffsetX(false) >= nextX) {
                            attackView.getOffsetX(false);
                            viewCentering = false;
                        }
                    } else if (attackView.getOffsetX(false) > targetX) {
                        float nextX = attackView.getOffsetX(false) - 3.0F;
                        if (attackView.getOffsetX(false) <= nextX) {
                            attackView.getOffsetX(false);
                            viewCentering = false;
                        }
                    } else {
                        viewCentering = false;
                    }
                }
            }
        }
        // Arrival is recorded once (action 3), when the hero's y drops below 2800; the weapon
        // buttons show from then on. Playback (mode 3) also stops auto-deploy below.
        if (!VillageScene.instance.buildingsLoaded && VillageScene.instance.selectedTroop != null && VillageScene.instance.selectedTroop.getY() < 2800.0F) {
            // Runs once per scene: buildingsLoaded guards it, and the weapon buttons are armed
            // then.
            VillageScene.instance.buildingsLoaded = true;
            attackView.attackState.setMode(3);
            audioPlayer.attack.armWeapons();
        }
        // 按设定间隔自动出兵
        if (ConfigTables.isConfigEnabled(79) && (ConfigTables.getConfigValue(81) == 0 || ConfigTables.getConfigValue(81) == 2)
                && attackView.attackState.getMode() != 3 && Device.getFrame() - attackStartTime > ConfigTables.getConfigValue(89)
                && (Device.getFrame() - attackStartTime) % ConfigTables.getConfigValue(88) == 0 && activeSlot != -1 && dragDistance[activeSlot] < 25) {
            // Fires when config 79 is on outside mode 3, the card pointer is still a press, more
            // than config 89 frames have passed since the press, and the elapsed frames are a
            // multiple of config 88. With 89 = 30 and 88 = 10 it deploys at 40, 50, 60 and so on.
            deployTroops(0, 0, false);
        }
        // Card slot regions 40 onward are re-added each frame at the bar's scroll offset, 256 by
        // 320, so slot 2 at spacing 256 sits 512 right of slot 0.
        if (ConfigTables.getConfigValue(81) == 0 || ConfigTables.getConfigValue(81) == 2) {
            for (int slot = 0; slot < BattleCardBar.getSlotCount(); slot++) {
                if (graphics.isWideScreen()) {
                    gameContext.addRegion(slot + 40, -battleMap.getScrollOffset() + battleMap.getStartX() - 128 + battleMap.getSpacing() * slot, battleMap.getY() - 160 - 115, 256, 320, false,
                            true);
                } else {
                    gameContext.addRegion(slot + 40, -battleMap.getScrollOffset() + battleMap.getStartX() - 128 + battleMap.getSpacing() * slot, battleMap.getY() - 160, 256, 320, false, true);
                }
            }
        }
        if (!gameSettings.active) {
            int ended;
            // End conditions are checked only while frameCount is 0, and the first match
            // wins: tutorial step, hero death (1), no targets left (0), time limit (-1).
            if (VillageScene.frameCount == 0) {
                // A TutorialFlow status of 1 with more than 110 ticks and hero state 0 reports
                // status 2 without ending.
                if (VillageScene.instance.getHeroState() == 0 && TutorialFlow.getStatus() == 1 && TutorialFlow.tickCount > 110) {
                    TutorialFlow.setStatusAndReport(2);
                    ended = 0;
                } else if (VillageScene.instance.getHeroState() == 0 && VillageScene.instance.selectedTroop != null && !VillageScene.instance.selectedTroop.isAlive()) {
                    // Result 1: the hero is dead.
                    attackView.battleResult = 1;
                    ended = 1;
                } else if (VillageScene.instance.getRemainingTargets() == 0) {
                    attackView.battleResult = 0;
                    ended = 1;
                } else if (ConfigTables.getConfigValue(90) * 60 - attackView.getElapsedSeconds() == 0) {
                    attackView.battleResult = -1;
                    ended = 1;
                } else if (TutorialState.getStatus() != 8 && TutorialFlow.getStatus() != 2) {
                    ended = 0;
                } else {
                    ended = 1;
                }
                // Any ending calls resetBattle, which enters game state 4.
                if (ended != 0) {
                    resetBattle();
                }
            } else {
                ended = 0;
            }
            // After 20 seconds with no ending, the battle also ends when the hero card is still
            // unused in hero state 0, or when viewX is past targetHeight - 220 while the hero is
            // alive in state 1, with message 119.
            if (attackView.getElapsedSeconds() > 20 && ended == 0) {
                // The hero card still unused after 20 seconds ends the battle.
                if (VillageScene.instance.getHeroState() == 0 && battleMap.getCardCount(0) == 0) {
                    resetBattle();
                } else if (attackView.targetHeight - 220.0F < viewX && VillageScene.instance.getHeroState() == 1 && VillageScene.instance.selectedTroop.isAlive()) {
                    resetBattle();
                    messageBox.show(TextTable.getText(119));
                }
            }
        }
        // With config 81 at 2, barAlpha fades out when the hero is dead or the battle is ending,
        // in while a card pointer is down, and to 128 otherwise, which also fades the highlight.
        if (ConfigTables.getConfigValue(81) == 2) {
            if (VillageScene.instance.selectedTroop != null && !VillageScene.instance.selectedTroop.isAlive() || VillageScene.gameState.getState() == 4 || VillageScene.gameState.getState() == 5) {
                barAlpha = engine.approach(barAlpha, 0, 10);
            } else if (activeSlot != -1) {
                barAlpha = engine.approach(barAlpha, 255, 10);
            } else {
                barAlpha = engine.approach(barAlpha, 128, 15);
                highlightAlpha = engine.approach(highlightAlpha, 0, 10);
                highlightIndex = -1;
            }
        }
    }

    /** 村庄中的每帧更新：加速结束、提醒、开场缩放、建筑按钮区域 */
    private void drawBuildings() {
        int index = 0;
        // The verify queue advances on each home frame.
        PendingVerifyQueue.getInstance().update();
        // When the single unit's end time has passed, 1202 is sent, the held building's buttons
        // refresh and the research-finished sound plays.
        if (attackerView.fighterData.unitCount == 1 && Clock.currentTimeSeconds() >= attackerView.fighterData.trainingEndTime) {
            commandHandler.sendWithLong(1202, Clock.currentTimeSeconds());
            if (buildingMover.getState() == 1 && selectedBuilding != null) {
                selectedBuilding.updateButtons();
            }
            researchFinishedSound.playDefault();
        }
        // The news tab refreshes every 180 frames.
        if (Device.getFrame() % 180 == 0) {
            BattleLogStore.newsTabButton.refresh();
        }
        // 提醒绑定账号（最多每周一次）
        if (AccountState.getLoginMethod() == 3) {
            if (lastReminderTime < 0L) {
                lastReminderTime = 0L;
            }
            // At most once per 7200 game ticks, above town hall 20, and more than a week after the
            // last reminder.
            if (VillageScene.gameState.getTicks() % 7200 == 0 && attackerView.userInfo.townHallLevel > 20 && Clock.currentTimeSeconds() - lastReminderTime > 604800L) {
                lastReminderTime = Clock.currentTimeSeconds();
                AccountFlags.returnToSettings = true;
                audioPlayer.setState(39);
                EventLogger.logEvent("RemindBindAccount");
            }
        }
        // The pending panel opens once the home scene has run more than 60 ticks.
        if (showPendingPanel && audioPlayer.getState() == 0 && audioPlayer.getTicks() > 60) {
            gameContext.sceneState.setState(14);
            MainScene.gameScene.setHidden(true);
            showPendingPanel = false;
        }
        // At home the intro zoom runs from introPath; after it, the camera and zoom are saved
        // every frame for updateCamera.
        if (VillageScene.instance == attackerView) {
            // Each intro step applies one curve value as the zoom.
            if (firstFrame) {
                setZoom(introPath.getY(introStep) / 100.0F, 0, 0);
                attackerView.setCamera(offsetX, offsetY);
                introStep++;
                if (introStep >= introPath.getSteps()) {
                    firstFrame = false;
                }
            } else {
                // savedScale is kept times 100, as updateCamera and introPath expect.
                offsetX = attackerView.getCameraX();
                offsetY = attackerView.getCameraY();
                savedScale = attackerView.getScale() * 100.0F;
            }
        }
        // Touch regions by mover state. 1 adds the building region 70 and its buttons; 2 to 4 keep
        // 70 and remove the buttons; 5 and 6 leave the regions to drawSelectionHighlight; any
        // other state removes them all.
        switch (buildingMover.getState()) {
            case 1:
                {
                    // Button boxes are 170 square and start 85 left of each centre, so 3 buttons
                    // at 170 spacing start at -255, -85 and 85, centred on -170, 0 and 170.
                    int spacing = selectedBuilding.getPanelHeight();
                    int width = (int) (selectedBuilding.getTileWidth() * 112 * attackerView.getScale());
                    int height = (int) (selectedBuilding.getTileWidth() * 84 * attackerView.getScale());
                    gameContext.addRegion(70, attackerView.isoToPixelX(selectedBuilding.getColumn(), selectedBuilding.getRow()) - width / 2, attackerView.isoToPixelY(selectedBuilding.getColumn(), selectedBuilding.getRow()), width, height, false,
                            true);
                    // index carries on from 0 here; the other cases reuse it for the removal
                    // loops.
                    for (; index < selectedBuilding.getButtonCount(); index++) {
                        gameContext.addTouchRegion(index + 80,
                                attackerView.isoToPixelX(selectedBuilding.getColumn(), selectedBuilding.getRow())
                                + (int) ((spacing * index - (selectedBuilding.getButtonCount() - 1) * spacing / 2 - 85) * attackerView.getScale()),
                                attackerView.isoToPixelY(selectedBuilding.getColumn(), selectedBuilding.getRow()) + (int) ((selectedBuilding.getOverlapHeight() - 80) * attackerView.getScale()),
                                (int) (attackerView.getScale() * 170.0F), (int) (attackerView.getScale() * 170.0F));
                    }
                    break;
                }
            case 2:
            case 3:
            case 4:
                {
                    // While dragging only the footprint region stays.
                    int width = (int) (selectedBuilding.getTileWidth() * 112 * attackerView.getScale());
                    int height = (int) (selectedBuilding.getTileWidth() * 84 * attackerView.getScale());
                    gameContext.addRegion(70, attackerView.isoToPixelX(selectedBuilding.getColumn(), selectedBuilding.getRow()) - width / 2, attackerView.isoToPixelY(selectedBuilding.getColumn(), selectedBuilding.getRow()), width, height, false,
                            true);
                    for (; index < 10; index++) {
                        gameContext.removeRegion(index + 80);
                    }
                    break;
                }
            // New buildings keep the regions that drawSelectionHighlight set.
            case 5:
            case 6:
                break;
            // Nothing held: regions 70 to 72 and 80 to 89 are removed.
            default:
                gameContext.removeRegion(70);
                gameContext.removeRegion(71);
                gameContext.removeRegion(72);
                for (; index < 10; index++) {
                    gameContext.removeRegion(index + 80);
                }
                break;
        }
    }

    /** 战斗超时检查，超时后进入结算状态 */
    private void checkIdleTimeout() {
        // A battle that ran out of time (result -1) waits twice config 82 before the result
        // screen.
        if (attackView.battleResult == -1) {
            if (Device.getTime() - VillageScene.frameCount > ConfigTables.getConfigValue(82) * 2 && !timeoutSuppressed) {
                messageBox.clear();
                VillageScene.gameState.setState(5);
            }
        } else if (Device.getTime() - VillageScene.frameCount > ConfigTables.getConfigValue(82) && !timeoutSuppressed) {
            messageBox.clear();
            VillageScene.gameState.setState(5);
        }
    }

    /** 进入战斗前重置状态并推进新手引导 */
    private void resetState() {
        // The battle flags, pointers and timers reset before the return home.
        VillageScene.frameCount = 0;
        deployStarted = false;
        troopsReleased = false;
        draggingPointer = -1;
        viewCentering = true;
        resultShown = false;
        dragging = false;
        activeSlot = -1;
        touchStartX = 0;
        touchStartY = 0;
        touchLastX = 0;
        touchLastY = 0;
        lastScrollTime = 0L;
        highlightAlpha = 254;
        deployTimer = -1;
        // A building still held goes back onto its cells (the mover's listener) before it is dropped.
        if (buildingMover.getState() == 1) {
            buildingMover.setState(0);
        }
        // The cell-return logic has already run, so clearing selectedBuilding loses nothing.
        selectedBuilding = null;
        lastTouchX = -2.1474836E09F;
        lastTouchY = -2.1474836E09F;
        messageBox.clear();
        battleMap.init();
        PendingIdList.getInstance().clear();
        // Tutorial progression. An unfinished first stage restarts at 1 after a status above 100,
        // completes and hands over to TutorialManager if it was active, and starts otherwise. Then
        // TutorialManager, and then TutorialFlow, each start at 0.
        if (TutorialState.tutorialComplete == 0) {
            // A status above 100 came from the battle end (150).
            if (TutorialState.getStatus() > 100) {
                TutorialState.setStatus(1);
            } else if (VillageScene.tutorialStateActive) {
                TutorialState.tutorialComplete = 1;
                TutorialState.tutorialReset = 0;
                VillageScene.tutorialStateActive = false;
                VillageScene.tutorialManagerActive = true;
                TutorialManager.changeStatus(0);
            } else {
                VillageScene.tutorialStateActive = true;
                TutorialState.setStatus(1);
            }
        } else if (TutorialManager.tutorialComplete == 0) {
            VillageScene.tutorialManagerActive = true;
            TutorialManager.changeStatus(0);
        } else if (TutorialFlow.tutorialDone == 0 && !VillageScene.tutorialFlowActive) {
            TutorialState.finish();
            TutorialManager.finish();
            VillageScene.tutorialFlowActive = true;
            TutorialFlow.setStatusAndReport(0);
        }
        // State 0 runs the home listener.
        VillageScene.gameState.setState(0);
        // Mode 4 returns to idle; other modes send 7003 with the session value.
        if (attackView.attackState.getMode() == 4) {
            attackView.attackState.setIdle();
        } else {
            // The session value comes from GameData.
            IntSet value = GameData.getSessionValue();
            ServerCommandHandler.getInstance().sendWithLong(7003, value.get());
        }
    }

    /** 布置选中建筑的区域及确认/取消按钮区域 */
    private void drawSelectionHighlight() {
        // Lays out region 70 as the footprint (tile width times 112 by 84, scaled), with accept
        // (71) to the right and cancel (72) to the left.
        if (selectedBuilding != null) {
            int width = (int) (selectedBuilding.getTileWidth() * 112 * VillageScene.instance.getScale());
            int height = (int) (selectedBuilding.getTileWidth() * 84 * VillageScene.instance.getScale());
            gameContext.addRegion(70, VillageScene.instance.isoToPixelX(selectedBuilding.getColumn(), selectedBuilding.getRow()) - width / 2, VillageScene.instance.isoToPixelY(selectedBuilding.getColumn(), selectedBuilding.getRow()), width, height, false,
                    true);
            // Accept sits 100 right of the building and 105 up, centred; a 120-wide button at zoom
            // 1 starts at x + 40.
            gameContext.addRegion(71,
                    (int) (VillageScene.instance.isoToPixelX(selectedBuilding.getColumn(), selectedBuilding.getRow()) + (100 - SpriteUtil.totalWidth(acceptButtonData) / 2) * VillageScene.instance.getScale()),
                    (int) (VillageScene.instance.isoToPixelY(selectedBuilding.getColumn(), selectedBuilding.getRow()) + (-105 - SpriteUtil.totalHeight(acceptButtonData) / 2) * VillageScene.instance.getScale()),
                    (int) (SpriteUtil.totalWidth(acceptButtonData) * VillageScene.instance.getScale()),
                    (int) (SpriteUtil.totalHeight(acceptButtonData) * VillageScene.instance.getScale()), false, true);
            // Cancel mirrors accept 100 to the left, so a 120-wide button starts at x - 160 and
            // uses accept's size.
            gameContext.addRegion(72,
                    (int) (VillageScene.instance.isoToPixelX(selectedBuilding.getColumn(), selectedBuilding.getRow()) - (SpriteUtil.totalWidth(acceptButtonData) / 2 + 100) * VillageScene.instance.getScale()),
                    (int) (VillageScene.instance.isoToPixelY(selectedBuilding.getColumn(), selectedBuilding.getRow()) + (-105 - SpriteUtil.totalHeight(acceptButtonData) / 2) * VillageScene.instance.getScale()),
                    (int) (SpriteUtil.totalWidth(acceptButtonData) * VillageScene.instance.getScale()),
                    (int) (SpriteUtil.totalHeight(acceptButtonData) * VillageScene.instance.getScale()), false, true);
        }
    }

    /**
     * Tutorial stages update first, so tick can stop when one is waiting.
     */
    private void updateTimers() {
        TutorialState.update();
        TutorialManager.update();
        TutorialFlow.update();
    }

    /**
     * The server keeps the village, so saving sends the queued commands now rather than at the
     * next timed flush.
     */
    public void saveVillage() {
        // Flushes the pending commands immediately.
        commandHandler.flushCommands();
    }

    /**
     * Plays a recorded attack from the attack log: the recording is loaded into attackView, the
     * village comes from its header (mode 2) and the battle is not reported.
     */
    public void playReplay(String replayData) {
        // The recording string is loaded into attackView's attackState.
        attackView.attackState.saveActions(false, replayData);
        // Preparation is finished before the search reads the mode.
        attackView.attackState.setPrepared();
        // -2 keeps attackFlag at or below 0, so runBattleSimulation takes the header branch and
        // nothing is reported.
        onBattleEnd(-2L);
        // startSearch with mode 2 goes straight to game state 1.
        startSearch();
    }

    /**
     * Marks the next battle as one that is not reported to the server (no 7001, 7002 or 2006).
     * -2 plays a recording on the village named in its header (Play Again, the first tutorial
     * battle); a defence log's id plays on a copy of the home village. Game state 0 clears it.
     */
    public void onBattleEnd(long battleId) {
        // For example, id 57 gives 1, -2 stays -2 and 0 stays 0.
        attackFlag = battleId > 0L ? 1 : (int) battleId;
    }

    /**
     * Drops what belongs to the signed-in account before another one signs in: the held
     * building, the revenge target and the defence logs, which a load without logs would keep.
     */
    public void resetSession() {
        // The mover goes to 0 before the building is dropped, so the listener can still reach it.
        buildingMover.setState(0);
        selectedBuilding = null;
        pendingTimeA = 0L;
        pendingTimeB = 0L;
        // The defence logs clear with the account.
        battleLogs.clear();
    }
}
