/*
 * Runs one village battle scene: the placed units, a 44 by 44 occupancy grid with a matching bonus
 * grid, the camera, and the per-tick simulation. loadBuildings parses saved bytes into
 * villageData. startBattle turns those records into live units through createBuilding, and update
 * then advances every unit once per tick, applies queued adds and removes, re-sorts the list,
 * moves the camera and feeds the recorder in attackState. Screen, world and cell positions convert
 * through the gridToScreen and toIso pairs around the offsets that setCamera derives. The static
 * instance, tick counter and gameState are shared with other code, and many branches act only
 * while gameState reports state 3.
 */
package com.calvora.game.coc;

import com.calvora.batch.Image;
import com.calvora.batch.Renderer;
import com.calvora.curve.BezierCurve;
import com.calvora.gesture.Device;
import com.calvora.engine.anim.AnimatedCounter;
import com.calvora.game.coc.attack.AttackStateMachine;
import com.calvora.game.coc.data.BuildTimeTables;
import com.calvora.game.coc.weapon.WeaponManager;
import com.calvora.game.coc.gae.cmd.BaseEntity;
import com.calvora.game.coc.gae.cmd.BuildingEntity;
import com.calvora.game.coc.gae.cmd.CommandState;
import com.calvora.game.coc.gae.cmd.FighterEntity;
import com.calvora.game.coc.gae.cmd.ResourceEntity;
import com.calvora.game.coc.gae.cmd.UserInfoEntity;
import com.calvora.game.coc.gae.cmd.VillageState;
import com.calvora.game.coc.util.ConfigTables;
import com.calvora.game.coc.packet.PlayerInfo;
import com.calvora.game.coc.unit.BattleUnit;
import com.calvora.game.coc.world.GameObjectComparator;
import com.calvora.game.coc.building.types.ArmyCamp;
import com.calvora.game.coc.building.GameConstants;
import com.calvora.game.coc.world.building.Ring;
import com.calvora.game.coc.effect.Burst;
import com.calvora.game.coc.effect.Flash;
import com.calvora.game.coc.effect.Fountain;
import com.calvora.game.coc.effect.Spray;
import com.calvora.game.coc.trap.TrapBase;
import com.calvora.game.coc.trap.SpikeTrap;
import com.calvora.game.coc.trap.BombTrap;
import com.calvora.game.coc.trap.ProximityTrap;
import com.calvora.game.coc.turret.MissileLauncher;
import com.calvora.game.coc.turret.BuilderCannon;
import com.calvora.game.coc.turret.BuilderMortar;
import com.calvora.game.coc.turret.LockOnTowerB;
import com.calvora.game.coc.turret.SniperTower;
import com.calvora.game.coc.turret.Cannon;
import com.calvora.game.coc.turret.ShockLauncher;
import com.calvora.game.coc.turret.LockOnTowerA;
import com.calvora.game.coc.turret.RotatingTurret;
import com.calvora.game.coc.turret.MultiCannon;
import com.calvora.game.coc.entity.aura.Shield;
import com.calvora.game.coc.combat.ai.CombatUnit;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Hashtable;
import java.util.List;

public class VillageScene {
    public static short[][] tileMapA;
    public static short[][] tileMapB;
    /**
     * Set by setAsInstance; update reads selectedTroop through this field rather than through
     * this, so it must point at a scene before update runs in states 3 to 5.
     */
    public static VillageScene instance = null;
    public static boolean paused = false;
    public static boolean tutorialStateActive = false;
    public static boolean tutorialManagerActive = false;
    public static boolean tutorialFlowActive = false;
    public static boolean debugMode = false;
    /** Set when the build tutorial ends. */
    public static boolean tutorialJustEnded = false;
    public static int frameCount = 0;
    public static Image rangeImage = null;
    /**
     * Advanced once per unpaused update and reset only by resetTick; replay timing, the 300-tick
     * recording period, the sort every third tick and camera paths all count in these ticks.
     */
    private static int tickCount = 0;
    /**
     * getElapsedTime subtracts this from the tick in replays and from Device.getTime otherwise.
     */
    public static int battleStartTime = 0;
    /**
     * Orders the buildings list; update re-sorts with it every third tick.
     */
    private static GameObjectComparator comparator = new GameObjectComparator();
    private static Renderer screen = Renderer.getInstance();
    /**
     * Shared by every scene: state 3 gates scoring, resource counters, troop-follow camera and
     * target movement, and states 3 to 5 gate coin spawning.
     */
    public static AttackStateMachine gameState = new AttackStateMachine();
    public boolean wallsDirty;
    public float targetHeight;
    /**
     * A moving point that update shifts on each state-3 tick while a troop is selected;
     * startBattle resets it to -1770 and targetY to 5956.
     */
    public float targetX;

    public float targetY;

    /** Trophies won at three stars (PlayerData goldReward); trophyLoss is the loss. */
    public int trophyGain;

    public int raidUnitCount;

    /**
     * Recomputed by updateBuildings on each state-3 tick from inactive units and lootPercent.
     */
    public int starCount;

    /**
     * Integer percentage, 0 to 100, of buildings with hit points that are no longer active; it is
     * left unchanged in attack mode.
     */
    public int lootPercent;

    public int trophyLoss;

    public int nextUnitKey;

    /**
     * Moved toward 255 or 0 by update; startBattle sets it to 0.
     */
    public int fadeAlpha;

    /**
     * Device time of the last tick when targetHeight was 450 or more away from the troop's iso Y;
     * fading in only happens while less than config value 93 has passed since then.
     */
    public int lastFadeTick;

    public CommandState config = new CommandState();

    public BaseEntity villageData = new BaseEntity();

    public FighterEntity fighterData = new FighterEntity();
    public PlayerInfo attackState = new PlayerInfo();
    /** The battle HUD's name for the recorder. */
    public PlayerInfo battleState = attackState;
    public VillageState villageState = new VillageState();

    /**
     * How the battle ended: 1 the hero died, 0 no target was left, -1 the time ran out.
     */
    public int battleResult;

    /**
     * Hashtable：当前村子里的所有建筑
     */
    public Hashtable<Short, BattleUnit> buildingsById = new Hashtable<>();

    public int selectedIndex;

    /**
     * Starts at 1 in startBattle. The recording pass in update reads buildingsById for every id
     * from 1 to one below this, so each of those ids must be present.
     */
    public short nextBuildingId;

    /**
     * Optional; when set, it is told on each coin tick whether the coin count rose.
     */
    public GameCallback cursorEffect;

    /**
     * Set by startBattle. It chooses villageOrder 0 or 1 for new units, skips star counting and
     * camera drift, and triggers storage distribution.
     */
    private boolean attackMode;
    /**
     * This and resumeMode are recalculated in every update; on recording ticks they mark which
     * recorder stream was cleared, so the matching record call runs at the end of that tick.
     */
    private boolean saveMode;
    private boolean resumeMode;
    /**
     * The followed troop; when it is null or inactive, camera follow, coin spawning at its
     * position and getHeroState are all disabled.
     */
    public CombatUnit selectedTroop;
    public boolean buildingsLoaded;

    /**
     * Set this so the next update rebuilds lootTraps once and clears the flag.
     */
    public boolean needsTargetRefresh;

    public ResourceEntity resourceData = new ResourceEntity();
    public UserInfoEntity userInfo = new UserInfoEntity();

    /**
     * setCamera derives this as cameraX minus 2344, and offsetY as cameraY plus 220; the
     * cell-to-screen methods add them before scaling.
     */
    private float offsetX;
    private float offsetY;
    /**
     * 当前村子的横轴中心点坐标
     */
    private float cameraX;
    /**
     * 当前村子的纵轴中心点坐标
     */
    private float cameraY;
    /**
     * Screen pixels per world unit, set only through setScale; every screen-to-world conversion
     * divides by it, so it must be non-zero before those run.
     */
    private float scale;
    /**
     * This and the counters below are rebuilt in each update: active side-0 units count as ready
     * troops, active side-1 units as gold buildings, dying side-0 units as attackers and dying
     * side-1 units as defenders.
     */
    private int defenderCount;

    private int goldBuildingCount;

    /**
     * Tick at which the current camera path began.
     */
    private int statusStartTick;
    private int attackerCount;
    private int readyTroopCount;

    /**
     * 场景状态
     * 0：正常
     * 1：相机沿路径移动
     */
    private int status;

    /**
     * 当前处于活动状态的陷阱列表
     */
    private ArrayList<TrapBase> lootTraps = new ArrayList<>();

    /**
     * While status is 1, update samples this with the ticks elapsed since statusStartTick.
     */
    private BezierCurve cameraPath = new BezierCurve();

    private CoinSpawner coinSpawner = CoinSpawner.getInstance();

    /**
     * 存放所有的建筑信息
     */
    private List<BattleUnit> buildings = new ArrayList<>();

    /**
     * Units queued by addPending; update merges them into buildings after its per-unit loop, so
     * the list never grows while it is being walked.
     */
    private List<BattleUnit> pendingAdd = new ArrayList<>();

    /**
     * Units queued for removal; update takes them out after its loop for the same reason.
     */
    private List<BattleUnit> pendingRemove = new ArrayList<>();

    /**
     * addGold and addElixir set these counters rather than summing into them, and only during
     * state 3; getGoldMax and getElixirMax read their targets, and update advances both once per
     * tick.
     */
    private AnimatedCounter goldCounter = new AnimatedCounter(5);
    private AnimatedCounter elixirCounter = new AnimatedCounter(5);

    private ShakeEffect shakeEffect = ShakeEffect.getInstance();

    private WeaponManager weaponManager = WeaponManager.getInstance();

    /**
     * 建筑网格
     * 值含义：-2=墙, 0=空地, -1=遮挡物
     */
    private int[][] buildingGrid = new int[44][44];

    /**
     * 地图加成区域
     * 值含义：0=无加成, >0=加成ID
     */
    private int[][] bonusGrid = new int[44][44];

    public VillageScene() {
    }

    /**
     * Rotates a world point by 45 degrees and scales it by 0.79195; for x = 100, y = 100 the sum
     * 141.42 times 0.79195 gives about 112.
     */
    public static float gridToScreenX(float x, float y) {
        return (x * 0.7071f - (-0.7071f * y)) * 79.195f / 100.0f;
    }

    /**
     * Uses the same rotation with y flattened by 0.75, then lifts the result by 0.6614378 per unit
     * of the third argument, which update passes as the troop's Z. For x = 100, y = 100 and no
     * height the rotated term cancels, giving 0.
     */
    public static float gridToScreenY(float x, float y, float offsetY) {
        return (-0.7071f * x + 0.7071f * y) * 79.195f * 0.74999f / 100.0f - 0.6614378f * offsetY;
    }

    public static int getTick() {
        return tickCount;
    }

    /**
     * Computes two aspect ratios against the 2730 by 1536 reference and returns the larger, since
     * the start value is far below either. On a 1536 by 2730 screen the ratios are 0.3556 and
     * 0.3346, so 0.3556 is returned.
     */
    public static float getScreenScale() {
        float ratioW = 0.35555556f * (screen.getScreenWidth() * 2730) / (screen.getScreenHeight() * 1536);
        float ratioH = 0.3345588f * (screen.getScreenHeight() * 1536) / (screen.getScreenWidth() * 2730);
        float scale = -2.1474836E9f;
        if (ratioW > ratioH) {
            if (scale < ratioW) {
                scale = ratioW;
            }
        } else {
            if (scale < ratioH) {
                scale = ratioH;
            }
        }
        return scale;
    }

    /**
     * Checks only against the fixed size 44, the same size as buildingGrid and bonusGrid.
     */
    public static boolean isValidCell(int x, int y) {
        return x >= 0 && x < 44 && y >= 0 && y < 44;
    }

    public static void resetTick() {
        tickCount = 0;
    }

    /**
     * The unit joins buildings and receives its order at the end of the next update, not at once.
     */
    public void addPending(BattleUnit building) {
        pendingAdd.add(building);
    }

    /**
     * 读取建筑信息
     */
    public void loadBuildings(byte[] data) {
        if (data != null) {
            SaveEntry[] buildings = null;
            int checkByte;
            int checkByte1;
            int checkByte2;

            // The shared reader keeps a read position, so it is rewound before the header int is
            // read; each later read continues where the previous one stopped.
            Device reader = Device.getInstance();
            reader.resetReader();
            checkByte = reader.readInt(data);
            // The first int selects one of three record layouts. In this one the count is a short,
            // each record is an int type followed by one byte each for x and y, and slot indexes
            // are numbered from 1 in read order.
            if (checkByte == 0x00FF0004) {
                checkByte1 = reader.readShort(data);
                // A count below zero or larger than the byte length cannot fit in the data, so the
                // method returns without touching villageData.
                if (checkByte1 < 0 || checkByte1 > data.length) {
                    return;
                }
                buildings = new SaveEntry[checkByte1];
                for (int i = 0; i < checkByte1; i++) {
                    // 建筑物ID
                    buildings[i] = new SaveEntry();
                    buildings[i].level = reader.readInt(data);
                    buildings[i].slotIndex = i + 1;
                    buildings[i].stars = (short) reader.readByte(data);
                    buildings[i].flags = (short) reader.readByte(data);
                }
            } else if (checkByte == 0x00FF0003) {
                checkByte1 = reader.readInt(data);// 建筑物数量
                if (checkByte1 < 0 || checkByte1 > data.length) {
                    return;
                }
                buildings = new SaveEntry[checkByte1];
                for (int i = 0; i < checkByte1; i++) {
                    // 建筑物ID
                    buildings[i] = new SaveEntry();
                    buildings[i].level = reader.readInt(data);

                    //创建顺序
                    buildings[i].slotIndex = reader.readShort(data);
                    buildings[i].stars = (short) reader.readByte(data);
                    buildings[i].flags = (short) reader.readByte(data);
                }
            } else if (checkByte == 0x00FF0002) {
                checkByte1 = reader.readInt(data);// 建筑物数量
                if (checkByte1 < 0 || checkByte1 > data.length) {
                    return;
                }
                buildings = new SaveEntry[checkByte1];
                for (int i = 0; i < checkByte1; i++) {
                    checkByte2 = reader.readInt(data);// 建筑物ID
                    short buildingLevel = reader.readShort(data);
                    buildings[i] = new SaveEntry();
                    buildings[i].level = checkByte2;
                    buildings[i].slotIndex = i;
                    buildings[i].stars = (short) (buildingLevel >> 8);
                    buildings[i].flags = (short) (buildingLevel & 255);
                }
            }

            // An unrecognised header leaves the array null, so the existing building list is kept.
            if (buildings == null) {
                return;
            }
            villageData.buildings.clear();
            for (int i = 0; i < buildings.length; i++) {
                BuildingEntity unit = new BuildingEntity();
                unit.buildingType = buildings[i].level;
                unit.instanceId = buildings[i].slotIndex;
                unit.posX = buildings[i].stars;
                unit.posY = buildings[i].flags;
                villageData.buildings.add(unit);

                // Adds the ConfigTables field 30 value for every level from the unit's level down
                // to 0; type 420003 adds the values for 420003, 420002, 420001 and 420000.
                for (int j = 0; j <= unit.buildingType % 10000; j++) {
                    userInfo.addExperience(ConfigTables.getField(BuildTimeTables.getBaseId(unit.buildingType - j), 30));
                }

                // Types in the 42 group also set villageData.townHallLevel to their level plus
                // one, so type 420003 gives 4; a later record of that group overwrites an earlier
                // one.
                if (unit.buildingType / 10000 == 42) {
                    villageData.townHallLevel = unit.buildingType % 10000 + 1;
                }
            }
        }
    }

    /**
     * Empties the unit lists and zeroes both grids, but leaves villageData, buildingsById and the
     * counters alone; startBattle resets those itself.
     */
    public void clear() {
        GameConstants.selectedId = -1;
        buildings.clear();
        pendingAdd.clear();
        pendingRemove.clear();
        for (int i = 0; i < buildingGrid.length; i++) {
            for (int j = 0; j < buildingGrid[i].length; j++) {
                buildingGrid[i][j] = 0;
            }
        }
        for (int i = 0; i < bonusGrid.length; i++) {
            for (int j = 0; j < bonusGrid[i].length; j++) {
                bonusGrid[i][j] = 0;
            }
        }
    }

    /**
     * Clears a square whose side is the tile width, running from the unit's column downward and
     * from its row upward; getBuildingAtCell and isAreaFree test the same shape.
     */
    public void clearFootprint(GameConstants building) {
        for (int i = building.getColumn(); i > building.getColumn() - building.getTileWidth(); i--) {
            for (int j = building.getRow(); j < building.getRow() + building.getTileWidth(); j++) {
                setGridValue(i, j, 0);
            }
        }
    }

    /**
     * Undoes gridToScreenX and gridToScreenY at zero height. It stretches y by 112/84 to cancel
     * the 0.75 flattening, rotates back by 45 degrees and divides by 0.79195, so toIsoX(112, 0)
     * returns about 100.
     */
    public float toIsoX(float x, float y) {
        return (float) (x * Math.cos(0.7853981633974483) - (112.0f * y / 84.0f) * Math.sin(0.7853981633974483)) * 100.0f / 79.195f;
    }

    /**
     * Second half of that inverse; toIsoY(112, 0) also returns about 100, matching the
     * gridToScreen example for x = 100, y = 100.
     */
    public float toIsoY(float x, float y) {
        return (float) (x * Math.sin(0.7853981633974483) + (112.0f * y / 84.0f) * Math.cos(0.7853981633974483)) * 100.0f / 79.195f;
    }

    /**
     * Adding 2344 after subtracting cameraX is the same as subtracting offsetX, so this inverts
     * the X part of cellToScreenX: screen X 768 maps back to minus offsetX.
     */
    public int worldXFromCellX(int x) {
        return worldXFromScreenX(x) + 2344;
    }

    /**
     * 768 and the 1365 used for Y are the screen origin that cellToScreenX and cellToScreenY add
     * back; the result is truncated to an int.
     */
    public int worldXFromScreenX(int x) {
        return (int) (((x - 768) / scale) - cameraX);
    }

    /**
     * Converts the screen point to world units, applies the X part of toIsoX without its
     * 100/79.195 factor, adds one cell width of 79.195 and divides by it. The result is one more
     * than the X passed to cellToScreenX for the same point. Note that worldY * 112 / 84 is
     * integer arithmetic and truncates.
     */
    public int cellXFromScreen(int x, int y) {
        int worldX = worldXFromCellX(x);
        int worldY = worldYFromCellY(y);
        float cellX = (float) (worldX * Math.cos(0.7853981633974483) - (worldY * 112 / 84 * Math.sin(0.7853981633974483)) + 79.19499969482422);
        // The cast truncates toward zero, so negative values take one extra step down: -40 becomes
        // -1 instead of 0.
        return cellX < 0.0f ? (int) (cellX / 79.195f) - 1 : (int) (cellX / 79.195f);
    }

    /**
     * Same conversion as cellXFromScreen, with the world point moved by offsetX and offsetY world
     * units before rotating.
     */
    public int cellXWithOffset(int screenX, int screenY, int offsetX, int offsetY) {
        int worldX = worldXFromCellX(screenX) + offsetX;
        int worldY = worldYFromCellY(screenY) + offsetY;
        float cellX = (float) (worldX * Math.cos(0.7853981633974483) - ((worldY * 112 / 84) * Math.sin(0.7853981633974483)) + 79.19499969482422);
        return cellX < 0.0f ? (int) (cellX / 79.195f) - 1 : (int) (cellX / 79.195f);
    }

    /**
     * Y counterpart using the same offsets; unlike the X versions it adds no extra cell before
     * dividing.
     */
    public int cellYWithOffset(int screenX, int screenY, int offsetX, int offsetY) {
        int worldX = worldXFromCellX(screenX) + offsetX;
        int worldY = worldYFromCellY(screenY) + offsetY;
        int cellY = (int) ((worldX * Math.sin(0.7853981633974483)) + ((worldY * 112 / 84) * Math.cos(0.7853981633974483)));
        return cellY < 0 ? (int) (cellY / 79.195f) - 1 : (int) (cellY / 79.195f);
    }

    /**
     * 将屏幕Y坐标转换为格子Y坐标
     */
    public int cellYFromScreen(int screenX, int screenY) {
        int worldX = worldXFromCellX(screenX);
        int worldY = worldYFromCellY(screenY);
        // Rotates without the one-cell shift used for X and truncates to an int before dividing,
        // so a point produced by cellToScreenX and cellToScreenY from cy comes back near cy.
        int cellY = (int) ((worldX * Math.sin(0.7853981633974483)) + ((worldY * 112 / 84) * Math.cos(0.7853981633974483)));
        return cellY < 0 ? (int) (cellY / 79.195f) - 1 : (int) (cellY / 79.195f);
    }

    /**
     * Both inputs pass through worldXFromCellX and worldYFromCellY, so they are treated as screen
     * pixels before toIsoX rotates the world point back.
     */
    public float cellToIsoX(int row, int col) {
        return toIsoX(worldXFromCellX(row), worldYFromCellY(col));
    }

    public float cellToIsoY(int row, int col) {
        return toIsoY(worldXFromCellX(row), worldYFromCellY(col));
    }

    /**
     * Subtracting 220 after cameraY is the same as subtracting offsetY, which makes this the
     * inverse of cellToScreenY around the 1365 origin.
     */
    public int worldYFromCellY(int y) {
        return worldYFromScreenY(y) - 220;
    }

    public int worldYFromScreenY(int screenY) {
        return (int) (((screenY - 1365) / scale) - cameraY);
    }

    /**
     * 更新所有建筑物的状态
     */
    public void updateBuildings() {
        // Scoring runs only while gameState is 3; in other states the counters and stars keep
        // their last values.
        if (gameState.getState() == 3) {
            goldCounter.setValue(0);
            elixirCounter.setValue(0);
            for (int buildingIndex = 0; buildingIndex < this.getBuildingCount(); buildingIndex++) {
                BattleUnit building = this.getBuilding(buildingIndex);
                if (building.isBuilding()) {
                    ((GameConstants) building).updateResourceOutput();
                }
                // Objects that are not dying, disabled, hidden or passive start dying once their
                // health is gone.
                if (!building.isDying() && !building.isDisabled() && !building.isHidden() && !building.isPassive()) {
                    building.onKilled();
                }
            }
            // starCount is rebuilt from zero. In attack mode the count below is skipped, so only
            // the lootPercent rule can add to it.
            starCount = 0;

            if (!attackMode) {
                int destroyedBuildings = 0;
                int totalBuildings = 0;
                for (int buildingIndex = 0; buildingIndex < buildings.size(); buildingIndex++) {
                    BattleUnit building = this.getBuilding(buildingIndex);
                    // Each inactive unit of type 420000 adds one star.
                    if (building.isType(420000)
                            && !building.isActive()) {
                        starCount++;
                    }
                    // Only buildings with positive max hit points count toward the percentage.
                    // Integer division rounds down, so 2 of 3 destroyed gives 66.
                    if (building.isBuilding() && building.getMaxHitPoints() > 0) {
                        totalBuildings++;
                        if (!building.isActive()) {
                            destroyedBuildings++;
                        }
                    }
                }
                // The zero check avoids dividing by zero when no building has hit points.
                if (totalBuildings != 0) {
                    lootPercent = (destroyedBuildings * 100) / totalBuildings;
                } else {
                    lootPercent = 0;
                }
            }

            // Exactly 100 replaces the count with 3, and 50 to 99 adds one; one inactive 420000
            // unit plus 60 percent gives 2.
            if (lootPercent == 100) {
                starCount = 3;
            } else if (lootPercent >= 50) {
                starCount++;
            }
        }
    }

    /**
     * 创建建筑
     *
     * @param buildingType  建筑类型
     * @param villageOrder  村庄顺序（0=攻击进入, 1=普通进入）
     * @param restoreMode   建筑存档中的附加数据
     */
    public GameConstants createBuilding(int buildingType, int villageOrder, long restoreMode) {
        GameConstants building;
        // The factory keys on the type divided by 10000 and ignores the level digits, so 320005
        // creates a Cannon; only type group 6001 receives restoreMode.
        switch (buildingType / 10000) {
            case 27:
                building = new MissileLauncher(this, buildingType, villageOrder);
                break;
            case 28:
                building = new BuilderCannon(this, buildingType, villageOrder);
                break;
            case 29:
                building = new BuilderMortar(this, buildingType, villageOrder);
                break;
            case 30:
                building = new LockOnTowerB(this, buildingType, villageOrder);
                break;
            case 31:
                building = new SniperTower(this, buildingType, villageOrder);
                break;
            case 32:
                building = new Cannon(this, buildingType, villageOrder);
                break;
            case 33:
                building = new ShockLauncher(this, buildingType, villageOrder);
                break;
            case 34:
                building = new LockOnTowerA(this, buildingType, villageOrder);
                break;
            case 35:
                building = new RotatingTurret(this, buildingType, villageOrder);
                break;
            case 36:
                building = new Fountain(this, buildingType, villageOrder);
                break;
            case 37:
                building = new Burst(this, buildingType, villageOrder);
                break;
            case 38:
                building = new Spray(this, buildingType, villageOrder);
                break;
            case 39:
                building = new Flash(this, buildingType, villageOrder);
                break;
            case 40:
                building = new Ring(this, buildingType, villageOrder);
                break;
            case 41:
                building = new ArmyCamp(this, buildingType, villageOrder);
                break;
            case 42:
                building = new MultiCannon(this, buildingType, villageOrder);
                break;
            case 43:
                building = new SpikeTrap(this, buildingType, villageOrder);
                break;
            case 44:
                building = new BombTrap(this, buildingType, villageOrder);
                break;
            case 45:
                building = new ProximityTrap(this, buildingType, villageOrder);
                break;
            case 6000:
                building = new com.calvora.game.coc.entity.aura.Flash(this, buildingType, villageOrder);
                break;
            case 6001:
                building = new Shield(this, buildingType, villageOrder, restoreMode);
                break;
            // Unknown groups give null; startBattle skips null results, so such records never
            // become units.
            default:
                building = null;
                break;
        }
        return building;
    }

    /**
     * 按类型和顺序查找建筑
     */
    public BattleUnit findBuildingByTypeOrder(int type, int order) {
        // Returns the first unit in current list order for which isType(type) holds and whose
        // order equals the given rank; order comes from countLowerLevelOf.
        for (int buildingIndex = 0; buildingIndex < this.getBuildingCount(); buildingIndex++) {
            BattleUnit building = this.buildings.get(buildingIndex);
            if (building.isType(type)) {
                if (building.order == order) {
                    return building;
                }
            }
        }
        return null;
    }

    public BattleUnit getBuildingAtCell(int screenX, int screenY) {
        int cellX = cellXFromScreen(screenX, screenY);
        int cellY = cellYFromScreen(screenX, screenY);
        // The grid check rejects empty and out-of-range cells before the list is scanned.
        if (!BaseEntity.isInside(cellX, cellY) || getGridValue(cellX, cellY) == 0) {
            return null;
        }
        for (int buildingIndex = 0; buildingIndex < this.getBuildingCount(); buildingIndex++) {
            BattleUnit building = this.getBuilding(buildingIndex);
            // A building covers its tile width in both directions: columns from its column down to
            // column minus width plus 1, and rows from its row up to row plus width minus 1. A
            // width-3 building at column 10, row 4 covers columns 8 to 10 and rows 4 to 6.
            if (building.isBuilding() && cellX <= building.getColumn()
                    && cellX > building.getColumn() - building.getTileWidth()
                    && cellY >= building.getRow()
                    && cellY < building.getRow() + building.getTileWidth()) {
                return building;
            }
        }
        return null;
    }

    /**
     * 统计同类型且 id 小于给定值的建筑数量
     */
    public int countLowerLevelOf(int buildingType, int unitId) {
        // Compares type groups only, so levels do not matter. With same-group ids 5, 9 and 12 the
        // results are 0, 1 and 2, which become those units' order.
        int count = 0;
        for (int buildingIndex = 0; buildingIndex < this.buildings.size(); buildingIndex++) {
            BattleUnit building = this.buildings.get(buildingIndex);
            if (building.getId() != unitId) {
                int sameType = building.getTypeId() / 10000;
                int targetType = buildingType / 10000;
                if (sameType == targetType && building.getId() < unitId) {
                    count++;
                }
            }
        }
        return count;
    }

    /**
     * Pass true for positions that should move with the screen shake; false gives the camera
     * offset alone.
     */
    public float getOffsetX(boolean includeShake) {
        if (includeShake) {
            return offsetX + shakeEffect.getOffsetX();
        }
        return offsetX;
    }

    public float getOffsetY(boolean includeShake) {
        if (includeShake) {
            return offsetY + shakeEffect.getOffsetY();
        }
        return offsetY;
    }

    /**
     * 获取建筑网格
     */
    public int[][] getBuildingGrid() {
        return buildingGrid;
    }

    /**
     * 获取建筑网格中指定位置的值
     */
    public int getGridValue(int x, int y) {
        // Out-of-range cells read as 0, the empty value, so callers can probe past the edge
        // without checking first.
        if (x < 0 || x >= buildingGrid.length) {
            return 0;
        }
        if (y < 0 || y >= buildingGrid[0].length) {
            return 0;
        }
        return buildingGrid[x][y];
    }

    /**
     * Indexes follow the current sort order, which update changes every third tick; out-of-range
     * indexes give null.
     */
    public BattleUnit getBuilding(int slotIndex) {
        return slotIndex > -1 && slotIndex < getBuildingCount() ? this.buildings.get(slotIndex) : null;
    }

    /**
     * Linear search that returns the first unit with that id, or null.
     */
    public BattleUnit findBuildingById(int id) {
        BattleUnit building = null;
        for (BattleUnit candidate : buildings) {
            if (candidate.getId() == id) {
                building = candidate;
                break;
            }
        }
        return building;
    }

    public int getGoldAmount() {
        return goldCounter.getValue();
    }

    public int getElixirAmount() {
        return elixirCounter.getValue();
    }

    public int getGoldBuildingCount() {
        return goldBuildingCount;
    }

    public int getGoldMax() {
        return goldCounter.getTarget();
    }

    public int getElixirMax() {
        return elixirCounter.getTarget();
    }

    public float getCameraX() {
        return cameraX;
    }

    public float getCameraY() {
        return cameraY;
    }

    /**
     * Half the scaled 4320-unit map width that does not fit on screen, in world units. With scale
     * 0.5 on a tall screen, (2160 - 1536) / 1.0 gives 624, and setCamera clamps cameraX to plus or
     * minus this value.
     */
    public float getMaxCameraX() {
        return screen.isTallScreen() ?
                (4320.0f * scale - 1536.0f) / (scale * 2.0f) :
                (4320.0f * scale - (screen.getScreenWidth() * 2730 / screen.getScreenHeight())) / (scale * 2.0f);
    }

    /**
     * Same bound for Y, using 8160 and the 2730 reference height.
     */
    public float getMaxCameraY() {
        return screen.isTallScreen() ?
                (8160.0f * scale - (screen.getScreenHeight() * 1536 / screen.getScreenWidth())) / (scale * 2.0f) :
                (8160.0f * scale - 2730.0f) / (scale * 2.0f);
    }

    public int getReadyTroopCount() {
        return readyTroopCount;
    }

    /**
     * 统计指定类型的建筑数量
     */
    public int countBuildingsOfId(int type) {
        int count = 0;
        for (int buildingIndex = 0; buildingIndex < this.getBuildingCount(); buildingIndex++) {
            if (this.getBuilding(buildingIndex).isType(type)) {
                count++;
            }
        }
        return count;
    }

    /**
     * Replays count scene ticks since battleStartTime; live battles count Device.getTime since it.
     */
    public int getElapsedTime() {
        return attackState.isReplay() ? getTick() - battleStartTime : Device.getTime() - battleStartTime;
    }

    /**
     * In ticks, like getElapsedTime: callers compare it with the battle time setting times 60.
     */
    public int getElapsedSeconds() { return getElapsedTime(); }

    /**
     * Counts the active side-1 units seen in the last update.
     */
    public int getRemainingTargets() { return getGoldBuildingCount(); }

    /**
     * 1 while the hero (the selected troop) is on the field and active, otherwise 0.
     */
    public int getHeroState() {
        return selectedTroop != null && selectedTroop.isActive() ? 1 : 0;
    }

    /**
     * Replays count down from attackState.getMaxTime in ticks. Live play subtracts whole elapsed
     * seconds, at 60 ticks each, from config value 90, so 1830 elapsed ticks subtracts 30.
     */
    public int getRemainingSeconds() {
        if (attackState.isReplay()) {
            return (attackState.getMaxTime() - getTick()) / 60;
        } else {
            return (ConfigTables.getInt(90) - (getElapsedTime() / 60));
        }
    }

    public float getScale() {
        return scale;
    }

    public int getStatus() {
        return status;
    }

    public int getBuildingCount() {
        return buildings.size();
    }

    /**
     * 根据格子位置获取建筑
     */
    public BattleUnit findBuildingAt(int originX, int originY) {
        // Matches only the anchor cell exactly, not the whole footprint that getBuildingAtCell
        // checks.
        for (int buildingIndex = 0; buildingIndex < buildings.size(); buildingIndex++) {
            BattleUnit building = this.buildings.get(buildingIndex);
            if (building.getColumn() == originX && building.getRow() == originY) {
                return building;
            }
        }
        return null;
    }

    /**
     * Cells outside the grid have no bonus.
     */
    public int getBonusGrid(int x, int y) {
        return BaseEntity.isInside(x, y) ? bonusGrid[x][y] : 0;
    }

    /**
     * 将格子坐标转换为屏幕X坐标
     */
    public int cellToScreenX(float cellX, float cellY) {
        // Multiplies cell units by 100 before rotation, adds the camera offset and scales about
        // the 768, 1365 origin. Cell (1, 1) with zero offset and scale 0.5 lands at about X 824.
        return (int) (768.0f + (this.offsetX + gridToScreenX(cellX * 100.0f, 100.0f * cellY)) * this.scale);
    }

    /**
     * 将格子坐标转换为屏幕Y坐标
     */
    public int cellToScreenY(float cellX, float cellY) {
        return (int) (1365.0f + (this.offsetY + gridToScreenY(cellX * 100.0f, 100.0f * cellY, 0.0f)) * this.scale);
    }

    /**
     * These wrappers only forward to the cell and world conversions above.
     */
    public float toScreenX(float x, float y) { return cellToScreenX(x, y); }

    public float toScreenY(float x, float y) { return cellToScreenY(x, y); }

    public int isoToPixelX(float cellX, float cellY) { return cellToScreenX(cellX, cellY); }

    public int isoToPixelY(float cellX, float cellY) { return cellToScreenY(cellX, cellY); }

    public int cellXToWorld(int screenX) { return worldXFromCellX(screenX); }

    public int cellYToWorld(int screenY) { return worldYFromCellY(screenY); }

    public int screenXToWorld(int screenX) { return worldXFromScreenX(screenX); }

    public int screenYToWorld(int screenY) { return worldYFromScreenY(screenY); }

    /**
     * Outside cells are never walls. In the grid, -2 marks a wall, -1 a blocked cell, and any
     * non-zero value counts as occupied.
     */
    public boolean isWall(int x, int y) {
        return BaseEntity.isInside(x, y) && buildingGrid[x][y] == -2;
    }

    public boolean isOccupied(int x, int y) {
        return BaseEntity.isInside(x, y) && buildingGrid[x][y] != 0;
    }

    /**
     * 检查区域是否空闲
     */
    public boolean isAreaFree(int x, int y, int size) {
        // Tests the same square footprint as clearFootprint; any cell outside the grid makes the
        // area unavailable.
        for (int i = x; i > x - size; i--) {
            for (int j = y; j < y + size; j++) {
                if (BaseEntity.isInside(i, j) && buildingGrid[i][j] == 0) {
                    continue;
                }
                return false;
            }
        }
        return true;
    }

    public boolean isBlocked(int x, int y) {
        return BaseEntity.isInside(x, y) && buildingGrid[x][y] == -1;
    }

    /**
     * 检查建筑是否仍在场景中且处于活动状态
     */
    public boolean isBuildingActive(BattleUnit building) {
        // Units queued for removal stay in the list until the end of update, so they still count
        // if active; units already removed are reported inactive.
        return building != null && buildings.contains(building) ? building.isActive() : false;
    }

    public boolean hasUnit(BattleUnit building) { return isBuildingActive(building); }

    public boolean isTargetable(BattleUnit building) { return isBuildingActive(building); }

    public boolean contains(BattleUnit building) { return isBuildingActive(building); }

    public boolean isAttackMode() {
        return attackMode;
    }

    /**
     * 获取是否锁定视图
     */
    public boolean isLocked() {
        return false;
    }

    public boolean hasBonus(int x, int y) {
        return BaseEntity.isInside(x, y) && bonusGrid[x][y] > 0;
    }

    public void setAsInstance() {
        instance = this;
    }

    /**
     * 开始战斗
     */
    public void startBattle(boolean attackMode) {
        // Resets per-battle state, rebuilds every unit from villageData and assigns ranks;
        // villageData must already be filled, for example by loadBuildings.
        this.attackMode = attackMode;
        buildingsLoaded = false;
        goldCounter.setValue(0);
        elixirCounter.setValue(0);
        selectedIndex = -1;
        buildingsById.clear();
        nextBuildingId = 1;
        this.nextUnitKey = 10000;
        this.targetX = -1770.0f;
        this.targetY = 5956.0f;
        this.fadeAlpha = 0;
        this.lastFadeTick = 0;
        // Snapshots the saved records, including the last collect time, before clear empties the
        // unit lists and grids.
        SaveEntry[] allBuildings = toBuildingHeaders(this.villageData.buildings);
        this.clear();
        for (int i = 0; i < allBuildings.length; i++) {
            GameConstants tempBuilding;
            // Attack mode builds units with villageOrder 0, and normal viewing uses 1.
            if (attackMode) {
                tempBuilding = this.createBuilding(allBuildings[i].level, 0, allBuildings[i].timestamp);
            } else {
                tempBuilding = this.createBuilding(allBuildings[i].level, 1, allBuildings[i].timestamp);
            }
            if (tempBuilding != null) {
                tempBuilding.setUnitId(allBuildings[i].slotIndex);
                // placeAt receives the x, y and type carried in stars, flags and level.
                tempBuilding.placeAt(allBuildings[i].stars, allBuildings[i].flags, allBuildings[i].level);
                this.buildings.add(tempBuilding);
            }
        }
        // Ranks are assigned only after every unit is added, because countLowerLevelOf scans the
        // whole list.
        for (int buildingIndex = 0; buildingIndex < this.buildings.size(); buildingIndex++) {
            BattleUnit building = this.buildings.get(buildingIndex);
            if (building.isBuilding()) {
                building.order = countLowerLevelOf(building.getTypeId(), building.getId());
            }
        }
        // Rebuilt here so buildings see the initial traps before the first update.
        refreshLootTraps();
        if (attackMode) {
            // Storage contents are spread over the village only for attacks.
            this.resourceData.distributeStorage(this.villageData);
        }
    }

    /**
     * 开始相机移动路径
     */
    public void startCameraPath(int endX, int endY, int duration) {
        // Starts from the current camera position. update then follows the path each tick until
        // the elapsed ticks exceed the duration, at which point status returns to 0.
        cameraPath.start(cameraX, cameraY, endX, endY, duration);
        status = 1;
        statusStartTick = getTick();
    }

    /**
     * Works in two passes: first it collects every active unit of type 512, so that each
     * building's updateNearby receives the complete list.
     */
    public void refreshLootTraps() {
        lootTraps.clear();
        for (int buildingIndex = 0; buildingIndex < buildings.size(); buildingIndex++) {
            BattleUnit building = buildings.get(buildingIndex);
            // Only active objects of type 512 are collected, and they are cast to TrapBase.
            if (building.getType() == 512 && building.isActive()) {
                lootTraps.add((TrapBase) building);
            }
        }
        for (int buildingIndex = 0; buildingIndex < buildings.size(); buildingIndex++) {
            BattleUnit building = buildings.get(buildingIndex);
            if (building.isBuilding()) {
                ((GameConstants) building).updateNearby(lootTraps);
            }
        }
    }

    /**
     * 队列移除建筑
     */
    public void queueRemove(BattleUnit building) {
        pendingRemove.add(building);
    }

    /**
     * Negative coordinates are ignored.
     */
    public void setGridValue(int x, int y, int value) {
        if (x >= 0 && y >= 0) {
            buildingGrid[x][y] = value;
        }
    }

    /**
     * Sets the counter to the amount rather than adding to it, and only in state 3.
     */
    public void addGold(int amount) {
        if (gameState.getState() == 3) {
            this.goldCounter.setValue(amount);
        }
    }

    public void addElixir(int amount) {
        if (gameState.getState() == 3) {
            this.elixirCounter.setValue(amount);
        }
    }

    /**
     * 设置相机位置
     */
    public void setCamera(float x, float y) {
        // In state 3, with an active selected troop and an attackState mode other than 3, the
        // given x is ignored and the camera follows the troop's iso X. Iso X 2405 gives 0, and
        // each further 2159 units moves by maxX in the opposite sign, so 4564 gives minus maxX.
        this.cameraX = (gameState.getState() == 3) && (this.selectedTroop != null)
                && (this.selectedTroop.isActive())
                && (attackState.getMode() != 3) ?
                -(this.selectedTroop.getIsoX() - 2405.0f) * this.getMaxCameraX() / 2159.0f :
                x;
        this.cameraY = y;
        float maxX = this.getMaxCameraX();
        float maxY = this.getMaxCameraY();
        // Clamping keeps both axes within plus or minus the getMaxCamera bounds.
        if (this.cameraX < -maxX) {
            this.cameraX = -maxX;
        }
        if (this.cameraX > maxX) {
            this.cameraX = maxX;
        }
        if (this.cameraY < -maxY) {
            this.cameraY = -maxY;
        }
        if (this.cameraY > maxY) {
            this.cameraY = maxY;
        }
        // The offsets are derived last so they always match the clamped camera; cameraY - -220 is
        // cameraY plus 220.
        this.offsetX = this.cameraX - 2344.0f;
        this.offsetY = this.cameraY - -220.0f;
    }

    public void setScale(float nScale) {
        this.scale = nScale;
    }

    public void setBonusValue(int x, int y, int value) {
        if (BaseEntity.isInside(x, y)) {
            bonusGrid[x][y] = value;
        }
    }

    /**
     * 每帧更新场景
     *
     * @param skipId 不参与本次更新的对象 id
     * @param eventX 无选中士兵时相机跟随的X坐标
     * @param eventY 无选中士兵时相机跟随的Y坐标
     */
    public void update(int skipId, float eventX, float eventY) {
        // While attackState is paused nothing advances, including the tick counter.
        if (!this.attackState.paused) {
            // Recorded or replayed actions are applied before any unit updates, so their effects
            // show in this tick.
            this.attackState.playActions(this);
            this.resumeMode = false;
            if (this.attackState.getMode() == 1 || this.attackState.getMode() == 3) {
                // In modes 1 and 3, every 300th tick after tick 10 clears both recorder streams
                // and sets the flags read at the end of the tick.
                if ((getTick() > 10) && (getTick() % 300 == 0)) {
                    this.attackState.clearAttackStream();
                    this.resumeMode = true;
                }
            }
            this.saveMode = false;
            if (this.attackState.getMode() == 1 || this.attackState.getMode() == 3) {
                if ((getTick() > 10) && (getTick() % 300 == 0)) {
                    this.attackState.clearChecksumStream();
                    this.saveMode = true;
                }
            }
            this.shakeEffect.update();
            this.weaponManager.update();
            this.attackerCount = 0;
            this.readyTroopCount = 0;
            this.defenderCount = 0;
            this.goldBuildingCount = 0;
            for (int buildingIndex = 0; buildingIndex < this.getBuildingCount(); buildingIndex++) {
                BattleUnit building = this.getBuilding(buildingIndex);
                // skipId leaves one unit out of this tick's update and side counts.
                if (building.getId() != skipId) {
                    building.update(false, buildingIndex);
                    // Finished units and units below iso Y -4200 are queued rather than removed,
                    // because removing while indexing would skip the next unit.
                    if ((building.isFinished()) || (building.getIsoY() < -4200.0f)) {
                        this.queueRemove(building);
                    }
                    // Counts are taken after each unit's own update, so they reflect this tick.
                    if (building.isActive()) {
                        if (building.getSide() == 0) {
                            this.readyTroopCount++;
                        } else if (building.getSide() == 1) {
                            this.goldBuildingCount++;
                        }
                    } else if (building.isDying()) {
                        if (building.getSide() == 0) {
                            this.attackerCount++;
                        } else if (building.getSide() == 1) {
                            this.defenderCount++;
                        }
                    }
                }
            }
            // The flag is cleared before the rebuild, so one request causes one rebuild.
            if (this.needsTargetRefresh) {
                this.needsTargetRefresh = false;
                this.refreshLootTraps();
            }
            // 记录所有对象的状态
            if (this.saveMode) {
                // Records category, type, hit points and facing for ids 1 to nextBuildingId - 1 in
                // id order; both position arguments are always 0.0.
                for (short i = 1; i < nextBuildingId; i++) {
                    BattleUnit entry = buildingsById.get(i);
                    this.attackState.recordAttack(entry.getCategory(), entry.getTypeId(), 0.0, 0.0, entry.getHitPoints(),
                            entry.getFacing());
                }
            }
            if ((gameState.getState() == 3) && (VillageScene.instance.selectedTroop != null)) {
                // Moves the target by config value 62 divided by 100 along the 315-degree angle,
                // scaled by 1/0.5939. A value of 100 adds about 1.19 to targetX and subtracts
                // about 1.19 from targetY.
                this.targetX -= (float) ((ConfigTables.getInt(62) / 100.0f * Math.sin(5.497787143782138)) / 0.5939);
                this.targetY -= (float) ((ConfigTables.getInt(62) / 100.0f * Math.cos(5.497787143782138)) / 0.5939);
                // The target's screen height is taken at the troop's Z and compared with the
                // troop's iso Y.
                this.targetHeight = gridToScreenY(this.targetX, this.targetY, VillageScene.instance.selectedTroop.getZ());
                // Within 450 units, fadeAlpha moves toward 255 in steps of 30 while the troop is
                // unfinished and less than config value 93 has passed since lastFadeTick;
                // otherwise it moves toward 0 in steps of 10. Being farther away also restarts
                // that timer.
                if (Math.abs(this.targetHeight - VillageScene.instance.selectedTroop.getIsoY()) < 450.0f) {
                    if ((!VillageScene.instance.selectedTroop.isFinished())
                            && (Device.getTime() - this.lastFadeTick < ConfigTables.getInt(93))) {
                        this.fadeAlpha = Device.getInstance().approach(this.fadeAlpha, 255, 30);
                    } else {
                        this.fadeAlpha = Device.getInstance().approach(this.fadeAlpha, 0, 10);
                    }
                } else {
                    this.lastFadeTick = Device.getTime();
                    this.fadeAlpha = Device.getInstance().approach(this.fadeAlpha, 0, 10);
                }
            }
            // Scoring runs after all units have updated, so stars and loot see this tick's deaths.
            this.updateBuildings();
            // New units are merged and ranked after the loop; each one's rank counts the
            // same-group units already in the list.
            if (this.pendingAdd.size() > 0) {
                this.buildings.addAll(this.pendingAdd);
                for (int buildingIndex = 0; buildingIndex < this.pendingAdd.size(); buildingIndex++) {
                    BattleUnit added = this.pendingAdd.get(buildingIndex);
                    if (added.isBuilding()) {
                        added.order = countLowerLevelOf(added.getTypeId(), added.getId());
                    }
                }
                this.pendingAdd.clear();
            }
            // Removals happen after adds, so a unit queued in both lists ends up removed.
            if (this.pendingRemove.size() > 0) {
                for (int buildingIndex = 0; buildingIndex < this.pendingRemove.size(); buildingIndex++) {
                    this.buildings.remove(this.pendingRemove.get(buildingIndex));
                }
                this.pendingRemove.clear();
            }
            // The list is re-sorted only every third tick, so indexes can shift between ticks.
            if ((getTick() % 3 == 0)) {
                Collections.sort(this.buildings, comparator);
            }
            // Outside attack mode in state 3 with no camera path, the camera drifts in Y each tick
            // by config value 62 divided by 100, the same rate that moves the target.
            if ((!this.attackMode) && (gameState.getState() == 3) && (this.getStatus() == 0)) {
                this.setCamera(
                        this.getCameraX(),
                        this.getCameraY() + ConfigTables.getInt(62) / 100.0f
                );
            }
            // Camera paths are sampled by ticks since they started; the first tick past the
            // duration ends the path without a final sample.
            if (this.status == 1) {
                int elapsed = getTick() - this.statusStartTick;
                if (elapsed <= this.cameraPath.getDuration()) {
                    this.setCamera(this.cameraPath.getX(elapsed), this.cameraPath.getY(elapsed));
                } else {
                    this.status = 0;
                }
            }
            // Coins spawn at the active troop's position, or at the caller's event position with
            // zero height when there is none.
            if ((gameState.getState() == 3) || (gameState.getState() == 4)
                    || (gameState.getState() == 5)) {
                int previousCoins = this.coinSpawner.coinCounter.getValue();
                if ((VillageScene.instance.selectedTroop != null) &&
                        (VillageScene.instance.selectedTroop.isActive())) {
                    this.coinSpawner.updateCoins(VillageScene.instance.selectedTroop.getX(),
                            VillageScene.instance.selectedTroop.getY(),
                            VillageScene.instance.selectedTroop.getZ());
                } else {
                    this.coinSpawner.updateCoins(eventX, eventY, 0.0f);
                }
                if (this.cursorEffect != null) {
                    // Reports true only on ticks where the coin count went up.
                    this.cursorEffect.onPauseChanged(this.coinSpawner.coinCounter.getValue() > previousCoins);
                }
            }
            this.goldCounter.update();
            this.elixirCounter.update();
            // The tick advances after all per-tick work, so everything above sees the same getTick
            // value.
            ++tickCount;
            // The attack checksum takes precedence when both flags are set.
            if (this.resumeMode) {
                this.attackState.recordAttackChecksum();

            } else if (this.saveMode) {
                this.attackState.recordChecksum();
            }
        }
    }


    /**
     * Copies each record field by field; the last collect time becomes the timestamp that
     * startBattle passes to createBuilding as restoreMode.
     */
    private SaveEntry[] toBuildingHeaders(List<BuildingEntity> list) {
        SaveEntry[] buildingHeaders = new SaveEntry[list.size()];
        for (int i = 0; i < list.size(); i++) {
            BuildingEntity buildingInfo = list.get(i);
            buildingHeaders[i] = new SaveEntry();
            buildingHeaders[i].level = buildingInfo.buildingType;
            buildingHeaders[i].slotIndex = buildingInfo.instanceId;
            buildingHeaders[i].stars = buildingInfo.posX;
            buildingHeaders[i].flags = buildingInfo.posY;
            buildingHeaders[i].timestamp = buildingInfo.getLastCollectTime();
        }
        return buildingHeaders;
    }
}
