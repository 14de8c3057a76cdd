package com.calvora.game.coc;

import com.calvora.batch.FrameSet;
import com.calvora.batch.Point;
import com.calvora.batch.Sprite;
import com.calvora.curve.BezierCurve;
import com.calvora.gesture.Device;
import com.calvora.core.ui.Button;
import com.calvora.gl.Clock;
import com.calvora.game.GameBase;
import com.calvora.game.coc.attack.TroopDragStateMachine;
import com.calvora.game.coc.unit.BattleUnit;
import com.calvora.game.coc.combat.ai.behavior.Crawler;
import com.calvora.game.coc.combat.ai.behavior.Dasher;
import com.calvora.game.coc.combat.ai.behavior.Lurker;
import com.calvora.game.coc.combat.ai.behavior.Runner;
import com.calvora.game.coc.combat.ai.behavior.Seeker;
import com.calvora.game.coc.combat.ai.behavior.Spinner;
import com.calvora.game.coc.combat.ai.behavior.Sprinter;
import com.calvora.game.coc.combat.ai.behavior.Stalker;
import com.calvora.game.coc.combat.ai.behavior.Wanderer;
import com.calvora.game.coc.building.GameConstants;
import com.calvora.game.coc.b.a.effect.Fountain;
import com.calvora.game.coc.b.a.effect.Spray;
import com.calvora.game.coc.gae.cmd.BattleLogEntity;
import com.calvora.game.coc.tutorial.TutorialFlow;
import com.calvora.game.coc.tutorial.TutorialManager;
import com.calvora.game.coc.scene.SceneManager;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Hashtable;

/**
 * Process-wide singleton that also carries much shared static state; many fields are static so
 * other classes can reach them without going through getInstance().
 */
public final class GameContext extends GameBase implements GameCallback {
   private static GameContext instance;
   public static float lastTouchX;
   public static float lastTouchY;
   public static com.calvora.batch.Image imageGold;
   public static com.calvora.batch.Image crystalButtonImage;
   public static com.calvora.batch.Image fanImage;
   public static com.calvora.batch.Image broadcastImage;
   public static com.calvora.batch.Image imageTrophies;
   public static com.calvora.batch.Image badConnectionImage;
   public static com.calvora.batch.Image fighterLevelIcon;
   public static com.calvora.batch.Image collectDialog;
   private static int focusX;
   private static int focusY;
   public static int attackFlag;
   public static com.calvora.game.coc.load.AccountState gameContext;
   public static short[][] acceptButtonData;
   public static short[][] barFrameTexture;
   public static long lastIdleNudge;
   public static boolean isTrainingOpen;
   public static boolean isBuilderBusy;
   public static boolean isSpeedUpEnabled;
   public static int serverId;
   public static com.calvora.gl.DrawCommand[] baseTextures;
   public static com.calvora.batch.Image effectSpriteA;
   public static com.calvora.batch.Image effectSpriteB;
   public static long pendingTimeA;
   public static long pendingTimeB;
   public static final String[] gemProductIds = {"com.calvora.lightningrangers.gems80", "com.calvora.lightningrangers.gems500",
         "com.calvora.lightningrangers.gems1200", "com.calvora.lightningrangers.gems2500",
         "com.calvora.lightningrangers.gems6500", "com.calvora.lightningrangers.gems14000"};
   public static boolean isPurchasePending = false;
   public static ArrayList<Point> pendingEffects = new ArrayList<>();
   public static ArrayList<Point> activeEffects = new ArrayList<>();
   public static TroopDragStateMachine buildingMover = new TroopDragStateMachine();
   public static SceneManager audioPlayer = new SceneManager();
   public static VillageScene attackerView = new VillageScene();
   public static VillageScene attackView = new VillageScene();
   public static Sprite barRenderer = new Sprite();
   public static FrameSet frameBuffer = new FrameSet(4);
   public boolean uiLocked;
   public boolean soundsRegistered;
   public boolean mapLoaded;
   public boolean showAttackRange;
   public boolean hideUnits;
   public boolean instantDeploy;
   public boolean needsRefresh;
   public boolean battleStarted;
   public float offsetX;
   public float offsetY;
   public float savedScale;
   public float savedScale2;
   public float centerX;
   public int gemCount;
   public long lastReminderTime;
   public long lastSyncTime;
   public short[][] layoutGridA;
   public short[][] circleData;
   public short[][] layoutGridC;
   public String playerName;
   public String clanName;
   public String clanTag;
   public String villageCode;
   public String leagueName;
   public GameConstants selectedBuilding;
   private float dragElapsed;
   private int touchOffsetX;
   private int touchOffsetY;
   private int dragStartTime;
   private int attackStartTime;
   private int introStep;
   private int frameCount;
   private int deployTimer;
   private int deployAnchorX;
   private int deployAnchorY;
   private int pinchStartX;
   private int pinchStartY;
   private int highlightIndex;
   private int dragTargetId;
   private int grabOffsetX;
   private int grabOffsetY;
   private int idleFrames;
   private int dropCol;
   private int dropRow;
   private int dragCol;
   private int dragRow;
   private int highlightAlpha;
   private int activeSlot;
   public String allianceName;
   public String allianceTag;
   public String allianceRole;
   public String allianceBadge;
   public com.calvora.audio.MusicPlayer subtitleLabel;
   public com.calvora.audio.MusicPlayer battleMusic;
   public com.calvora.game.coc.ui.BattleCardBar battleMap;
   private boolean hasTouch;
   private boolean viewCentering;
   private boolean buildingsLoaded;
   private boolean inBattle;
   private boolean wasHeld;
   private boolean wasDragging;
   private boolean dragging;
   private boolean battleEnded;
   private boolean pinching;
   private float dragStartX;
   private float dragStartY;
   private float centerY;
   private float touchX;
   private float scrollAngle;
   private int draggingPointer;
   private int brightness;
   private int touchY;
   private long lastCheckTime;
   private short[][] layoutGridB;
   private short[][] layoutGridD;
   private com.calvora.audio.MusicPlayer menuMusic;
   private com.calvora.audio.MusicPlayer ambientMusic;
   private com.calvora.batch.Image iconImage;
   private com.calvora.batch.Image frameImage;
   private com.calvora.batch.Image arrowImage;
   private com.calvora.batch.Image markerImage;
   public ArrayList<BattleLogEntity> battleLogs = new ArrayList<>();
   public HashSet<Integer> pendingIds = new HashSet<>();
   public int healthBonus = 272;
   public com.calvora.game.coc.data.DataManager dataManager = com.calvora.game.coc.data.DataManager.getInstance();
   private boolean firstFrame = true;
   private boolean tutorialPending = true;
   private BezierCurve introPath = new BezierCurve();
   private BezierCurve dragTimer = new BezierCurve();
   private BezierCurve dragTween = new BezierCurve();
   private EffectManager effectManager = EffectManager.getInstance();
   private float[] pathX = new float[50];
   private float[] pathY = new float[50];
   private Hashtable<BattleUnit, Button> collectIcons = new Hashtable<>();
   private int[] pressX = new int[10];
   private int[] pressY = new int[10];
   private int[] anchorX = new int[50];
   private int[] anchorY = new int[50];
   private int[] dragDistance = new int[10];
   private com.calvora.cache.SoundPlayer angelFighterDeploySound = new com.calvora.cache.SoundPlayer(3, 0, 3);
   private com.calvora.cache.SoundPlayer angelHealingSound = new com.calvora.cache.SoundPlayer(5, 0, 3);
   private com.calvora.cache.SoundPlayer assassinAttackSound = new com.calvora.cache.SoundPlayer(10, 0, 3);
   private com.calvora.cache.SoundPlayer assassinFighterDeploySound = new com.calvora.cache.SoundPlayer(3, 0, 3);
   private com.calvora.cache.SoundPlayer assaultAttackSound = new com.calvora.cache.SoundPlayer(10, 0, 3);
   private com.calvora.cache.SoundPlayer assaultFighterDeploySound = new com.calvora.cache.SoundPlayer(3, 0, 3);
   private com.calvora.cache.SoundPlayer moveBadMoveSound = new com.calvora.cache.SoundPlayer(1, 2, 3);
   private com.calvora.cache.SoundPlayer weaponBarrageSound = new com.calvora.cache.SoundPlayer(3, 1, 3);
   private com.calvora.cache.SoundPlayer lootCounterA = new com.calvora.cache.SoundPlayer(1, 2, 3);
   private com.calvora.cache.SoundPlayer lootCounterB = new com.calvora.cache.SoundPlayer(1, 2, 3);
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
   private com.calvora.cache.SoundPlayer pendingActionD = new com.calvora.cache.SoundPlayer(1, 0, 3);
   private com.calvora.cache.SoundPlayer researchSound = new com.calvora.cache.SoundPlayer(1, 0, 3);
   private com.calvora.cache.SoundPlayer rocketLauncherFireSound = new com.calvora.cache.SoundPlayer(8, 2, 11);
   private com.calvora.cache.SoundPlayer shockLauncherSound = new com.calvora.cache.SoundPlayer(2, 3, 3);
   private com.calvora.cache.SoundPlayer shooterAttackSound = new com.calvora.cache.SoundPlayer(10, 0, 3);
   private com.calvora.cache.SoundPlayer shooterFighterDeploySound = new com.calvora.cache.SoundPlayer(3, 0, 3);
   private com.calvora.cache.SoundPlayer fighterAttackSound = new com.calvora.cache.SoundPlayer(10, 0, 3);
   private com.calvora.cache.SoundPlayer fighterHitSound = new com.calvora.cache.SoundPlayer(2, 3, 3);
   private com.calvora.cache.SoundPlayer fighterDeathSound = new com.calvora.cache.SoundPlayer(2, 3, 3);
   private com.calvora.cache.SoundPlayer buildingHitSound = new com.calvora.cache.SoundPlayer(2, 2, 3);
   private com.calvora.cache.SoundPlayer buildingRepairSound = new com.calvora.cache.SoundPlayer(2, 2, 3);
   private com.calvora.cache.SoundPlayer troopHitSound = new com.calvora.cache.SoundPlayer(5, 0, 3);
   private com.calvora.cache.SoundPlayer troopDeploySound = new com.calvora.cache.SoundPlayer(3, 0, 3);
   private com.calvora.cache.SoundPlayer troopDeathSound = new com.calvora.cache.SoundPlayer(3, 0, 3);
   private com.calvora.cache.SoundPlayer spellCastSound = new com.calvora.cache.SoundPlayer(1, 2, 3);
   private com.calvora.cache.SoundPlayer spellHitSound = new com.calvora.cache.SoundPlayer(1, 2, 3);
   private FpsGovernor resourceTable = FpsGovernor.getInstance();
   private com.calvora.cache.SfxPool sfxPool1 = new com.calvora.cache.SfxPool(3, 0, 3);
   private com.calvora.cache.SfxPool sfxPool2 = new com.calvora.cache.SfxPool(3, 0, 3);
   private com.calvora.cache.SfxPool sfxPool3 = new com.calvora.cache.SfxPool(3, 0, 3);
   private com.calvora.cache.SfxPool sfxPool4 = new com.calvora.cache.SfxPool(3, 0, 3);
   private com.calvora.cache.SfxPool sfxPool5 = new com.calvora.cache.SfxPool(3, 0, 3);
   private com.calvora.cache.SfxPool sfxPool6 = new com.calvora.cache.SfxPool(3, 0, 3);
   private com.calvora.cache.SfxPool sfxPool7 = new com.calvora.cache.SfxPool(3, 0, 3);
   private com.calvora.cache.SfxPool sfxPool8 = new com.calvora.cache.SfxPool(3, 0, 3);
   private com.calvora.cache.SfxPool sfxPool9 = new com.calvora.cache.SfxPool(5, 0, 3);
   private com.calvora.cache.SfxPool sfxPool10 = new com.calvora.cache.SfxPool(1, 0, 3);
   private com.calvora.cache.SfxPool sfxPool11 = new com.calvora.cache.SfxPool(1, 0, 3);
   private com.calvora.cache.SfxPool sfxPool12 = new com.calvora.cache.SfxPool(3, 0, 3);
   private com.calvora.cache.SfxPool sfxPool13 = new com.calvora.cache.SfxPool(3, 0, 3);
   private com.calvora.cache.SfxPool sfxPool14 = new com.calvora.cache.SfxPool(10, 1, 3);
   private com.calvora.cache.SfxPool sfxPool15 = new com.calvora.cache.SfxPool(3, 0, 3);
   private com.calvora.cache.SfxPool sfxPool16 = new com.calvora.cache.SfxPool(3, 0, 3);
   private com.calvora.cache.SfxPool sfxPool17 = new com.calvora.cache.SfxPool(3, 0, 3);
   private com.calvora.cache.SfxPool sfxPool18 = new com.calvora.cache.SfxPool(3, 0, 3);
   private com.calvora.cache.SfxPool sfxPool19 = new com.calvora.cache.SfxPool(3, 0, 3);
   private com.calvora.cache.SfxPool sfxPool20 = new com.calvora.cache.SfxPool(3, 0, 3);
   private ResourceHud resourceHud = ResourceHud.getInstance();
   private com.calvora.gesture.ResourceLoader resourceLoader = com.calvora.gesture.ResourceLoader.getInstance();
   private ShakeEffect offsetCalc = ShakeEffect.getInstance();
   private ServerCommandHandler effectManager2 = ServerCommandHandler.getInstance();
   private CampState animationManager = CampState.getInstance();
   private com.calvora.game.coc.tutorial.TutorialState gameTimer = new com.calvora.game.coc.tutorial.TutorialState();
   private com.calvora.core.ui.MessageBuffer messageBox = com.calvora.core.ui.MessageBuffer.getInstance();
   private GameSettings cameraController = GameSettings.getInstance();

   /**
    * Private so that getInstance() is the only place an instance is made. The static baseTextures
    * array therefore stays null until the first getInstance() call, and is sized to 21 slots at
    * that point.
    */
   private GameContext() {
      baseTextures = new com.calvora.gl.DrawCommand[21];
   }

   public static String getSpeedPrefix() {
      // Yields "2x-" only while the device reports double speed, and an empty prefix otherwise, so
      // callers can always prepend the result.
      return Device.getInstance().isDoubleSpeed() ? "2x-" : "";
   }

   // Maps an object code to its icon; the code's type is its value divided by 10000.
   public static com.calvora.batch.Image getIconByCode(int code) {
      // Integer division drops the low four digits, so every code within one type maps to the same
      // icon. For example, 30070012 / 10000 = 3007 gives Dasher.sprite. Any type not listed
      // returns null, so callers must handle a missing icon.
      switch (code / 10000) {
         case 3007:
            return Dasher.sprite;
         case 3008:
            // Language id 13 selects the alternate sprite. Only types 3008, 3012 and 3014 have
            // one.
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
    * Lazily creates the single instance on the first call and returns that same instance on every
    * later call.
    */
   public static GameContext getInstance() {
      if (instance == null) {
         instance = new GameContext();
      }

      return instance;
   }

   public static int getScaledWidth() {
      // Screen width rescaled to a virtual height of 2730. Multiplying before dividing keeps
      // integer precision. At 1080x1920 this is 1080*2730/1920 = 1535 (truncated from 1535.5).
      return hudState.getScreenWidth() * 2730 / hudState.getScreenHeight();
   }

   public static int getScaledOffsetX() {
      // Centers the scaled width inside a 1536-wide virtual canvas. At 1080x1920 this is
      // (1536-1535)/2 = 0. At 1200x1920 the scaled width is 1706, so the result is (1536-1706)/2 =
      // -85. The result goes negative whenever the screen is relatively wider than 1536:2730.
      return (1536 - getScaledWidth()) / 2;
   }

   public static boolean areAllFlagsSet() {
      // True only when all three flags are exactly 1. Any other value, including counts above 1,
      // makes this false.
      return com.calvora.game.coc.tutorial.TutorialState.counter == 1 && TutorialManager.tutorialComplete == 1 && TutorialFlow.tutorialDone == 1;
   }

   /**
    * Sends one collect command for each building of type 360000, but only while gold in
    * attackerView is below its capacity. Once gold is full, the loop skips every building,
    * including Fountains, so no particles, commands or icon fades happen.
    */
   public void collectGoldReward() {
      for(int i = 0; i < VillageScene.instance.getBuildingCount(); ++i) {
         BattleUnit unit = VillageScene.instance.getBuilding(i);
         // Buildings of any other type are ignored.
         if (unit.isType(360000)) {
            if (attackerView.resourceData.getGold() < attackerView.resourceData.getGoldCapacity()) {
               // Only Fountain units have particles to start. Other units of this type still send
               // the command.
               if (unit instanceof Fountain) {
                  ((Fountain)unit).initParticles();
               }

               // Command 1002 carries the unit id and the current clock time, so the collection is
               // stamped with the moment of the tap.
               ServerCommandHandler.getInstance().sendWithTwoLongs(1002, unit.getUnitId(), Clock.now());
               // Marks 100003 as pending. pendingIds is a set-like store, so repeated collections
               // may not add duplicates.
               PendingIdList.getInstance().addId(100003);
               // The collect icon may not exist for this unit, which is why the null check
               // follows. The fade runs only when the icon is found.
               Button icon = this.findCollectIcon(unit);
               if (icon != null) {
                  icon.startFade(1, 10);
               }
            }
         }
      }

   }

   /**
    * Same flow as collectGoldReward, but for buildings of type 380000. It checks fuel against fuel
    * capacity and sends command 1003.
    */
   public void collectElixirReward() {
      for(int i = 0; i < VillageScene.instance.getBuildingCount(); ++i) {
         BattleUnit unit = VillageScene.instance.getBuilding(i);
         if (unit.isType(380000)) {
            if (attackerView.resourceData.getFuel() < attackerView.resourceData.getFuelCapacity()) {
               // Only Spray units have particles to start. Other units of this type still send the
               // command.
               if (unit instanceof Spray) {
                  ((Spray)unit).initParticles();
               }

               ServerCommandHandler.getInstance().sendWithTwoLongs(1003, unit.getUnitId(), Clock.now());
               // Marks 100002 as pending, the counterpart of 100003 in the gold path.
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
      // Resets the idle reference point so that idle nudges count from the start of this session.
      lastIdleNudge = Clock.now();
      this.deployTimer = 0;
      // 768 is half of the 1536 virtual width, so the anchor is measured from the screen center.
      // For example, offset -100, key 40 and scale 1.5 give 768 + (-60 * 1.5) = 678.
      this.deployAnchorX = (int)(768.0F + (attackView.getOffsetX(false) + attackView.selectedTroop.getScreenKeyA()) * attackView.getScale());
   }

   /**
    * Replaces any building currently held with a fresh one of typeId. The new building is placed
    * near the view center and marked as placeable or blocked.
    */
   public void selectBuilding(int typeId) {
      // Only one building can be held at a time, so the previous one is released before its
      // reference is overwritten.
      if (this.selectedBuilding != null) {
         this.releaseHeldTroop();
      }

      this.selectedBuilding = attackerView.createBuilding(typeId, 0, 0L);
      // Takes a fresh id from the village data so the new building never reuses an existing unit's
      // id. The id must be set before the next line, which reads it back.
      this.selectedBuilding.setUnitId(attackerView.villageData.nextUnitId());
      // order counts same-type buildings at a lower level, using the id assigned just above.
      this.selectedBuilding.order = attackerView.countLowerLevelOf(this.selectedBuilding.getTypeId(), this.selectedBuilding.getUnitId());
      // (768, 1365) is the center of the 1536x2730 virtual screen, so the building starts at the
      // cell under the view center.
      this.selectedBuilding.setCoordinates(attackerView.screenToCellX(768, 1365), attackerView.screenToCellY(768, 1365));
      // Must run before the free-area check below. Otherwise the state would reflect the raw
      // center position rather than the adjusted spot.
      this.moveSelectedToFreeSpot();
      // State 5 means the footprint at the current cell is free. State 6 means it overlaps
      // something.
      if (attackerView.isAreaFree(this.selectedBuilding.getColumn(), this.selectedBuilding.getRow(), this.selectedBuilding.getTileWidth())) {
         buildingMover.setState(5);
      } else {
         buildingMover.setState(6);
      }

      // Drawn last, so the highlight reflects the final position and the state chosen above.
      this.drawSelectionHighlight();
   }

}
