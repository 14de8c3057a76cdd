/*
 * Drives a tile-based combat unit through a per-tick state machine. updateAI dispatches on the
 * status code to seeking, moving, attacking, idle turning or combat handlers, then works out the
 * grid cell from the position. Seeking picks a building with findNearestTarget and then does one
 * of two things: it builds a Bezier curve for invisible units, or it runs an A* search over the
 * shared 44x44 PathNode grid to fill the waypoints table. updateMove walks that path, and
 * updateAttackCycle fires on the digit rhythm of stat 31. The search grid, open and closed lists,
 * cellKeys, ignoredTargets and attackTargets are static, so every unit shares them, and
 * initNodeGrid must run before the first path search.
 */
package com.calvora.game.coc.combat.ai;

import com.calvora.batch.Image;
import com.calvora.batch.Renderer;
import com.calvora.curve.BezierCurve;
import com.calvora.game.coc.PendingIdList;
import com.calvora.game.coc.VillageScene;
import com.calvora.game.coc.unit.BattleUnit;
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
import com.calvora.game.coc.util.ConfigTables;
import com.calvora.gesture.Device;
import com.calvora.gesture.IntList;
import com.calvora.gl.DrawCommand;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

/**
 * Subclasses supply the target mask, timing, range, sprite and move speed. The constructor starts
 * type 30070000 in status 5 (updateCombat) and every other type in status 0 (updateSeek).
 */
public abstract class CombatUnit extends BattleUnit {
    /**
     * Any unit clears this on the first tick of its seek. It filters targets only when
     * canIgnoreTargets returns true, which the base class never does.
     */
    public static HashSet<BattleUnit> ignoredTargets = new HashSet<>();
    public static HashSet<Integer> reservedIds = new HashSet<>();
    public static Image markTexture;
    public static Image shadowTexture;
    public static Image selectionTexture;
    /**
     * Indexed as [column][row] and null until initNodeGrid runs; computePath resets and reuses
     * these nodes on every search.
     */
    private static PathNode[][] nodeGrid;
    /**
     * Six 60-degree heading sectors, shifted by 15 degrees. The hundreds digit flags a mirrored
     * sprite and the last two digits are the direction code. Example: heading 270 gives (270 - 15
     * + 360) % 360 / 60 = 4, entry 100, so flipped with code 0; heading 90 gives sector 1, entry
     * 2, not flipped.
     */
    private static final int[] directionCodes = new int[]{1, 2, 102, 101, 100, 0};
    /**
     * A* open and closed lists, cleared at the start of each computePath call; membership tests on
     * them are linear scans.
     */
    private static List<PathNode> openNodes = new ArrayList<>();
    private static List<PathNode> closedNodes = new ArrayList<>();
    /**
     * Cells are packed as column * 10000 + row and unpacked with / 10000 and % 10000. This holds
     * for non-negative rows below 10000.
     */
    private static IntList cellKeys = new IntList();

    /**
     * Three target slots filled by pickAttackTargets and read by performAttack in modes 1 and 2.
     * Being static, the last unit to fill them sets the targets for all units.
     */
    public static BattleUnit[] attackTargets = new BattleUnit[3];
    /**
     * While true, updateMove ignores the waypoint path and steers straight toward returnTarget.
     * Once within 50 units (squared distance under 2500) it clears this flag and goes back to
     * seeking.
     */
    private boolean returning;
    private BattleUnit returnTarget;
    /**
     * Set on the first target search in updateSeek; it switches getSearchAngle from stat 20 to
     * stat 21.
     */
    private boolean engaged;
    /**
     * Set when a seek search finds no target. Later seeks then take the longer idleBase + 30 +
     * nextInt() % 30 wait, unless the unit is melee or the game state is 0.
     */
    private boolean noTargetFound;
    /**
     * Index into the decimal digits of stat 31, counted from the most significant digit. It
     * advances once per attack evaluation, wraps at the digit count, and resets to 0 at the start
     * of each seek.
     */
    private int attackSlot;
    /**
     * Tick within the current state at which a seek, idle turn or wait acts next.
     */
    private int nextActionTick;
    /**
     * The first Bezier path takes its control points from stats 56 and 57, later ones from stats
     * 58 and 59.
     */
    private boolean firstPath = true;
    /**
     * Difference, in tenths of a world unit, between the unit's position and waypoint 0. It is
     * added back when interpolating, so the walk starts where the unit stands.
     */
    private int pathOriginX;
    private int pathOriginY;
    /**
     * Index of the waypoint segment being walked; pathOffset is the distance already covered along
     * it, in tenths.
     */
    private int pathSegment;
    /**
     * Cell the current path leads to. The value -1 here and in targetRow means no usable cell was
     * found.
     */
    private int targetCol;
    /**
     * Random end offset in tenths that updateMove appends past the last waypoint, chosen by
     * chooseJitter.
     */
    private int jitterX;
    private int jitterY;
    private int targetRow;
    private int pathOffset;
    protected boolean isMelee;
    protected boolean moving;
    /**
     * For invisible units, the curve that updateMove samples one step per tick, with pathStep as
     * the sample index.
     */
    protected BezierCurve curvePath;
    /**
     * Offset from the target centre, set by applyAim, that invisible units steer toward and build
     * their curve toward.
     */
    protected float aimOffsetX;
    protected float aimOffsetY;
    protected float aimOffsetZ;
    protected int pathStep;
    /**
     * Random variant drawn by applyAim when the fire interval exceeds 8 ticks.
     */
    protected int idleVariant;
    /**
     * Rows of {x, y, length to next row} in tenths of a world unit, 1000 per cell. A length of -1
     * marks the last point. computePath enlarges the array when a path needs more rows.
     */
    private int[][] waypoints;
    protected float pathProgress;
    /**
     * Percentage of digits equal to 1 in stat 31; for example, 1011 has three ones in four digits,
     * giving 75.
     */
    protected int ratioPercent;
    /**
     * Per-unit random offset (nextInt() % 3) added to the seek and wait delays, which staggers
     * those delays between units.
     */
    private int idleBase;
    /**
     * Per-unit percentage from nextRange(70, 130) that scales stat 22 in getRangeLimit.
     */
    protected int rangeFactor;
    /**
     * Per-unit percentage from nextRange(40, 100) that scales the aim spread (stat 24) in
     * applyAim.
     */
    private int delayFactor;
    /**
     * Per-unit percentage from nextRange(60, 95) of the range at which applyAim places the aim
     * point.
     */
    private int aimScale;
    /**
     * Set by computePath when a ranged unit reaches a cell within range before the target cell
     * itself. chooseJitter then uses a wide random offset instead of a sub-cell.
     */
    private boolean directAttack;

    /**
     * Chooses the subclass from typeId / 10000; for example, 30091234 / 10000 = 3009 gives a
     * Sprinter. Any band outside 3007 to 3015 returns null, so callers must handle a null unit.
     */
    public static CombatUnit createUnit(VillageScene game, int typeId, int netId) {
        BuildingStats unit = null;
        switch (typeId / 10000) {
            case 3007:
                unit = new Dasher(game, typeId, netId);
                break;
            case 3008:
                unit = new Stalker(game, typeId, netId);
                break;
            case 3009:
                unit = new Sprinter(game, typeId, netId);
                break;
            case 3010:
                unit = new Seeker(game, typeId, netId);
                break;
            case 3011:
                unit = new Spinner(game, typeId, netId);
                break;
            case 3012:
                unit = new Runner(game, typeId, netId);
                break;
            case 3013:
                unit = new Wanderer(game, typeId, netId);
                break;
            case 3014:
                unit = new Crawler(game, typeId, netId);
                break;
            case 3015:
                unit = new Lurker(game, typeId, netId);
                break;
        }
        return unit;
    }

    /**
     * Returns the shared search grid, which is null before initNodeGrid.
     */
    public static PathNode[][] getNodeGrid() {
        return nodeGrid;
    }

    /**
     * Allocates a fresh 44x44 grid, replacing any earlier one. computePath indexes it directly, so
     * this must be called before any path search.
     */
    public static void initNodeGrid() {
        nodeGrid = new PathNode[44][44];
        for (int i = 0; i < 44; ++i) {
            for (int j = 0; j < 44; ++j) {
                nodeGrid[i][j] = new PathNode(i, j);
            }
        }
    }

    /**
     * Bit mask ANDed with a building's getType() in the first target pass; a nonzero result admits
     * the building.
     */
    public abstract int getTargetMask();

    /**
     * Reads stat 41, the same stat as getAttackDelay; getProjectileSpeed also returns this value.
     */
    @Override
    public final int getArmor() {
        return getStat(41);
    }

    public int getAttackDelay() {
        return getStat(41);
    }

    protected abstract int getAttackInterval();

    /**
     * Stat 49; performAttack mode 0 passes it to the mirrored pair in the place where the single
     * shot passes getAttackDelay.
     */
    public int getMoveDelay() {
        return getStat(49);
    }

    public int getProjectileSpeed() {
        return getArmor();
    }

    protected abstract float getRangeTiles();

    /**
     * Combat units report no tile footprint. findNearestTarget therefore targets them at their
     * single cell, and the death sprite offset in render becomes 0.
     */
    @Override
    public int getTileWidth() {
        return 0;
    }

    protected abstract int getFireInterval();

    protected abstract Image getSprite();

    protected abstract int getFrameDuration();

    /**
     * Half the threat value against the current target, used as the damage of the single shot in
     * performAttack mode 0.
     */
    public int getHalfSize() {
        return this.getThreatTo(target) / 2;
    }

    protected abstract int getMoveSpeed();

    /**
     * A quarter of getLifeTime, used as the damage of each shot in the mirrored pair of
     * performAttack mode 0.
     */
    public int getDamageStep() {
        return this.getLifeTime() / 4;
    }

    /**
     * One third of the threat against the current target, used per shot in the slot volleys of
     * performAttack.
     */
    public int getOneThirdSize() {
        return this.getThreatTo(this.target) / 3;
    }

    public final int getSplashRadius() {
        return this.getStat(5);
    }

    @Override
    public int getDamageBonusPct() {
        return this.getStat(42);
    }

    /**
     * Stat 4; updateSeek gives units whose value is 1 the 20-tick seek wait instead of the 10-tick
     * one.
     */
    public final int getAttackMode() {
        return this.getStat(4);
    }

    @Override
    public final boolean isSelectable() {
        return true;
    }

    /**
     * Because this returns true, a combat unit used as a target is subject to the 120-tick give-up
     * in updateMove and the range recheck in updateAttackCycle.
     */
    @Override
    public boolean isBlocked() {
        return true;
    }

    /**
     * A unit that is dying or stunned cannot take orders.
     */
    public boolean isReady() {
        return this.isActive() && !this.isStunned();
    }

    public void onCellPressed(int x, int y) {
    }

    public void onPointerMove(float x, float y) {
    }

    protected abstract void updateVisuals();

    /**
     * Draws, in this order of cases: a stun tint, a death animation, or the living sprite with an
     * optional selection flash. The flip flag on the shared renderer is set and cleared around the
     * body draw.
     */
    @Override
    public void render(DrawCommand[] out, float screenX, float screenY, int colorR, int colorG, int colorB, int alpha) {
        if (this.isStunned()) {
            // Stunned units are tinted by cycling LEVEL_OFFSETS with the ticks since the stun
            // began, using the same value for all three colour channels.
            int idx = (VillageScene.getTick() - this.getStunStart()) % LEVEL_OFFSETS.length;
            colorR = LEVEL_OFFSETS[idx];
            colorG = LEVEL_OFFSETS[idx];
            colorB = LEVEL_OFFSETS[idx];
        }
        if (this.isDying()) {
            // Dying units from band 3007 upward play spriteSetB, one frame per death tick, and
            // draw nothing once the frames run out. Lower bands draw the fading mark instead.
            if (this.getTypeId() / 10000 >= 3007) {
                if (this.deathTicks < this.spriteSetB.getLength()) {
                    Renderer.getInstance().drawFrame(out, this.spriteSetB, screenX, screenY + (float) (this.getTileWidth() * 84 / 2) * this.battle.getScale(), this.deathTicks, 0, 150.0f);
                }
            } else {
                this.drawAttackEffect(out, screenX, screenY);
            }
        } else {
            if (this.isType(30070000)) {
                // The expression gives 0 or 1 for tick differences from -1 to 3, because Java
                // truncates -1 / 2 to 0. The selection texture therefore flashes two frames right
                // after lastTargetTick is set. The constructor's +900 keeps it hidden at spawn.
                int ticks = (VillageScene.getTick() - this.lastTargetTick) / 2;
                if (ticks > -1 && ticks < 2) {
                    this.spriteLoader.draw(out, CombatUnit.selectionTexture, screenX, screenY - 142.0f * this.battle.getScale() / 100.0f, ticks, 255, 255, 255, 255, 1, 1, 0, 350.0f);
                }
            }
            boolean flip = this.isFacingLeft();
            Image sprite = this.getSprite();
            // The flip is set on the shared renderer, so it must be cleared after this draw or
            // later sprites would be mirrored too.
            if (flip) {
                CombatUnit.spriteLoader.setFlipX(true);
            }
            this.spriteLoader.draw(out, sprite, screenX, screenY, this.getFrameIndex(sprite), colorR, colorG, colorB, alpha, 770, 771, 0, this.getAttackOffset());
            if (!this.isAirUnit() && this.getTypeId() / 10000 >= 3007) {
            }
            if (flip) {
                CombatUnit.spriteLoader.setFlipX(false);
            }
        }
    }

    /**
     * Draws a shadow only for units above the ground (z > 0), shifted by the screen projection of
     * the height, at alpha 60. Its size comes from the sprite's first frame: for example, end x 4
     * and start y 169 give width 200, height 260 and a last draw argument of 2.
     */
    @Override
    public void renderExtra(DrawCommand[] out, float screenX, float screenY) {
        Image sprite = this.getSprite();
        if (this.z > 0.0f) {
            // shadow under an airborne unit
            Renderer renderer = CombatUnit.spriteLoader;
            Image texture = CombatUnit.shadowTexture;
            float px = screenX - VillageScene.gridToScreenY(0.0f, 0.0f, -this.z) * this.battle.getScale() * 2.0f / 10.0f;
            float py = screenY + VillageScene.gridToScreenY(0.0f, 0.0f, -this.z) * this.battle.getScale();
            int width = sprite.getFrameEndX(0) * 50;
            int height = sprite.getFrameStartY(0) * width / 130;
            renderer.draw(out, texture, px, py, 0, 255, 255, 255, 60, 770, 771, 0, height / 130);
        }
    }

    /**
     * Runs once per tick. It clears moving (in this class only the curve branch of updateMove sets
     * it again) and drops a target that is no longer active. Air units turn up to 10 degrees
     * toward the target every fourth tick. The handler for the current status runs next, then
     * column, row and updateVisuals see this tick's result.
     */
    @Override
    protected void updateAI() {
        this.moving = false;
        if (this.target != null) {
            if (!this.target.isActive()) {
                this.target = null;
            } else if (this.isAirUnit() && VillageScene.getTick() % 4 == 0) {
                this.heading = utils.turnToward(this.heading, Device.angleTo(this.x, this.y, this.target.getCenterX(), this.target.getCenterY()), 10.0f);
            }
        }
        switch (this.getStatus()) {
            case 0:
                this.updateSeek();
                break;
            case 2:
                this.updateMove();
                break;
            case 1:
                this.updateAttackCycle();
                break;
            case 3:
                this.updateIdleTurn();
                break;
            case 8:
                // Status 8, set when a selection interrupts an attack, becomes status 4 on the
                // next tick; status 4 has no handler here.
                this.setStatus(4);
                break;
            case 5:
                this.updateCombat();
                break;
            case 9:
            case 10:
                // Shared wait for statuses 9 and 10. The first tick schedules idleBase + 1 +
                // nextInt() % 4, and seeking resumes once stateTicks reaches one past it. For
                // example, idleBase 2 and a remainder of 3 give 6, so status 0 starts at tick 7.
                if (this.getStateTicks() == 1) {
                    this.nextActionTick = this.idleBase + 1 + Device.getInstance().nextInt() % 4;
                    break;
                }
                if (this.getStateTicks() >= this.nextActionTick + 1) {
                    this.setStatus(0);
                    break;
                }
                break;
        }
        // Non-negative x is shifted up by one column, while negative x truncates toward zero. For
        // example, x = 250 gives column 3 and x = -50 gives 0. computePath and pickRandomCell use
        // the same rule.
        if (this.x < 0.0f) {
            this.column = (int) this.x / 100;
        } else {
            this.column = (int) this.x / 100 + 1;
        }
        this.row = (int) this.y / 100;
        this.updateVisuals();
    }

    /**
     * Stats come from the training table keyed by getStatBaseId, which is -1 unless a subclass
     * overrides it.
     */
    protected int getStat(final int statType) {
        return ConfigTables.getTrainingStat(this.getStatBaseId(), statType);
    }

    protected int getStatBaseId() {
        return -1;
    }

    /**
     * Passed as the last argument of the body sprite draw in render; subclasses can override it.
     */
    protected int getAttackOffset() {
        return 100;
    }

    /**
     * Loops the animation by stateTicks / frameDuration. In attack status 1 it plays one pass and
     * then holds frame 0, and a null sprite gives 0. Example: 8 frames of 3 ticks give frame 3 at
     * attack tick 10 and frame 0 at tick 24.
     */
    protected int getFrameIndex(final Image sprite) {
        return sprite != null && (this.getStatus() != 1 || this.getStateTicks() < sprite.getLength() * this.getFrameDuration()) ? this.getStateTicks() / this.getFrameDuration() % sprite.getLength() : 0;
    }

    /**
     * Calls BattleUnit.setStatus directly, skipping any override of setStatus in a subclass; the
     * constructor uses it to set the starting status.
     */
    protected void changeState(final int state) {
        super.setStatus(state);
    }

    // digit of n at the given position, counted from the most significant digit
    private static int getDigitAt(int n, final int index) {
        int result = 0;
        final int digits = countDigits(n);
        // Divides from the least significant digit and stops when the position counted from the
        // left matches. For n = 1011 and index 1, digits is 4, two divisions leave 10, and the
        // result is 0. An index at or past the digit count returns 0.
        for (int i = 0; i < 10; ++i) {
            if (index == digits - i - 1) {
                result = n % 10;
                break;
            }
            n /= 10;
        }
        return result;
    }

    /**
     * Counts the digits equal to 1 in at most the ten lowest positions, so 1011 gives 3. For
     * negative n the remainders are negative and never count.
     */
    private static int countOneDigits(int n) {
        int count = 0;
        for (int i = 0; i < 10; ++i) {
            if (n % 10 == 1) {
                ++count;
            }
            if (n / 10 == 0) {
                break;
            }
            n /= 10;
        }
        return count;
    }

    /**
     * Number of decimal digits, at least 1: 0 gives 1 and 1011 gives 4. Attack slots wrap by this
     * count.
     */
    private static int countDigits(int n) {
        int count = 1;
        for (int i = 0; i < 10 && n / 10 != 0; ++i, ++count) {
            n /= 10;
        }
        return count;
    }

    /**
     * Heading starts at 270 and the path table at 100 rows. lastTargetTick is set 900 ticks ahead,
     * which delays both the inactivity check in updateSeek (config value 83) and the selection
     * flash in render. The per-unit random factors are drawn once here.
     */
    public CombatUnit(final VillageScene game, final int typeId, final int netId) {
        super(game, typeId, netId);
        this.heading = 270.0f;
        this.waypoints = new int[100][3];
        this.pathProgress = 0.0f;
        // ratioPercent stays 0 for type ids 10060000 and 10070000.
        if (typeId != 10060000 && typeId != 10070000) {
            this.ratioPercent = countOneDigits(this.getStat(31)) * 100 / countDigits(this.getStat(31));
        }
        this.lastTargetTick = VillageScene.getTick() + 900;
        this.idleBase = utils.nextInt() % 3;
        this.rangeFactor = utils.nextRange(70, 130);
        this.delayFactor = utils.nextRange(40, 100);
        this.aimScale = utils.nextRange(60, 95);
        if (this.isType(30070000)) {
            this.changeState(5);
        } else {
            this.changeState(0);
        }
    }

    public int getTargetCol() {
        return this.targetCol;
    }

    public int getTargetRow() {
        return this.targetRow;
    }

    /**
     * Integer result of stat 29 * 100 * stat 45 / 60; for example, 3 and 120 give 600.
     * getDamageStep takes a quarter of it.
     */
    public int getLifeTime() {
        return this.getStat(29) * 100 * this.getStat(45) / 60;
    }

    /**
     * Places the unit on the ground: z goes to 0, so renderExtra draws no shadow until z rises
     * again.
     */
    public void setPosition(final float x, final float y) {
        this.x = x;
        this.y = y;
        this.z = 0.0f;
    }

    /**
     * On the first tick the unit faces 90 or 180 degrees at random and schedules a return to
     * seeking 15 + nextInt() % 20 ticks later. The return needs stateTicks to equal that value
     * exactly.
     */
    public void updateIdleTurn() {
        if (this.getStateTicks() == 1) {
            if (Device.getInstance().nextInt() % 2 == 0) {
                this.heading = 90.0f;
            } else {
                this.heading = 180.0f;
            }
            this.nextActionTick = this.getStateTicks() + 15 + Device.getInstance().nextInt() % 20;
        } else if (this.getStateTicks() == this.nextActionTick && this.getStateTicks() > 1) {
            this.setStatus(0);
        }
    }

    /**
     * Seeking has three moments. Tick 1 resets and schedules. Tick nextActionTick + 1 searches and
     * chooses attack, move or stay. Tick nextActionTick + 30 enters seeking again if nothing
     * changed the status. The two later moments run only while selectedIndex is -1.
     */
    public void updateSeek() {
        // Apart from three exempt types, a unit whose lastTargetTick is more than config value 83
        // ticks old is sent to status 4.
        if (!this.isType(30070000) && !this.isType(30120000) && !this.isType(10060000) && VillageScene.getTick() - this.lastTargetTick > ConfigTables.getConfigValue(83)) {
            this.setStatus(4);
        }
        if (this.getStateTicks() == 1) {
            this.attackSlot = 0;
            // ignoredTargets is static, so this clears it for every unit.
            ignoredTargets.clear();
            // The wait depends on game state and unit kind: 120 + nextInt() % 120 in game state 0,
            // otherwise 3 + up to 7 for melee, 30 + after a failed search, 10 + for attack modes
            // other than 1 (except type 30110000), and 20 + for the rest. idleBase is added to all
            // but the first.
            if (VillageScene.gameState.getState() == 0) {
                this.nextActionTick = Device.getInstance().nextInt() % 120 + 120;
            } else if (this.isMelee) {
                this.nextActionTick = this.idleBase + 3 + Device.getInstance().nextInt() % 8;
            } else if (this.noTargetFound) {
                this.nextActionTick = this.idleBase + 30 + Device.getInstance().nextInt() % 30;
            } else if (this.getAttackMode() != 1 && !this.isType(30110000)) {
                this.nextActionTick = this.idleBase + 10 + Device.getInstance().nextInt() % 5;
            } else {
                this.nextActionTick = this.idleBase + 20 + Device.getInstance().nextInt() % 5;
            }
        } else if (this.getStateTicks() == this.nextActionTick + 1 && this.battle.selectedIndex == -1) {
            // In game state 0 the unit wanders to a random cell of its current target; otherwise
            // it searches for the nearest target.
            if (VillageScene.gameState.getState() == 0) {
                this.pickRandomCell();
            } else {
                this.findTarget();
                if (this.target == null) {
                    this.noTargetFound = true;
                }
                this.engaged = true;
                // Melee units do not path here. They attack only if already within range of the
                // active target, and otherwise stay seeking until the restart at nextActionTick +
                // 30.
                if (this.isMelee) {
                    if (this.battle.isBuildingActive(this.target)) {
                        final float dx = this.x - this.target.getCenterX();
                        final float dy = this.y - this.target.getCenterY();
                        final float dz = this.z - this.target.getZ();
                        if (this.distanceSq(dx, dy, dz) <= this.getRangeTiles() * this.getRangeTiles() * 100.0f * 100.0f) {
                            this.setStatus(1);
                        }
                    }
                } else if (this.isInvisible()) {
                    // Invisible units fly a cubic Bezier curve instead of the grid path. The curve
                    // is allocated once, and its control points are rebuilt on each seek that
                    // finds a target.
                    if (this.curvePath == null) {
                        this.curvePath = new BezierCurve();
                    }
                    if (this.target != null) {
                        final float tx = this.target.getCenterX() + this.aimOffsetX;
                        final float ty = this.target.getCenterY() + this.aimOffsetY;
                        final float dx2 = this.x - (this.target.getCenterX() + this.aimOffsetX);
                        final float dy2 = this.y - (this.target.getCenterY() + this.aimOffsetY);
                        final float dz2 = this.z - (this.target.getZ() + this.aimOffsetZ);
                        final float dist = (float) Math.sqrt(dx2 * dx2 + dy2 * dy2);
                        if (this.firstPath) {
                            this.heading = Device.angleTo(this.x, this.y, this.target.getCenterX() + this.aimOffsetX, this.target.getCenterY() + this.aimOffsetY);
                            this.firstPath = false;
                            // The control points sit at stat-given percentages of the way to the
                            // aim point. The step count is dist * 10 / (moveSpeed * 3); for
                            // example, 600 units at speed 20 give 100 steps, one per tick in
                            // updateMove.
                            this.curvePath.setControls(this.x, this.y, this.x + (tx - this.x) * this.getStat(56) / 100.0f, this.y + (ty - this.y) * this.getStat(56) / 100.0f, this.x + (tx - this.x) * this.getStat(57) / 100.0f, this.y + (ty - this.y) * this.getStat(57) / 100.0f, tx, ty, (int) (dist * 10.0f / (this.getMoveSpeed() * 3)));
                        } else {
                            this.curvePath.setControls(this.x, this.y, this.x + (tx - this.x) * this.getStat(58) / 100.0f, this.y + (ty - this.y) * this.getStat(58) / 100.0f, this.x + (tx - this.x) * this.getStat(59) / 100.0f, this.y + (ty - this.y) * this.getStat(59) / 100.0f, tx, ty, (int) (dist * 10.0f / (this.getMoveSpeed() * 3)));
                        }
                        this.pathStep = 0;
                        final float dx3 = this.x - this.target.getCenterX();
                        final float awayX = dx3 + this.aimOffsetX;
                        final float dy3 = this.y - this.target.getCenterY();
                        final float awayY = dy3 + this.aimOffsetY;
                        final float dz3 = this.z - (this.target.getZ() + this.aimOffsetZ);
                        // Ranges up to 2 tiles get half a tile of slack; for example, range 1.5
                        // tests against (2.0 * 100) squared = 40000. Ground units inside that
                        // attack at once, while air units always move along the curve first.
                        float tileBonus = 0.5f;
                        if (this.getRangeTiles() > 2.0f) {
                            tileBonus = 0.0f;
                        }
                        if (this.distanceSq(awayX, awayY, dz3) < (tileBonus + this.getRangeTiles()) * (tileBonus + this.getRangeTiles()) * 100.0f * 100.0f && !this.isAirUnit()) {
                            this.setStatus(1);
                        } else {
                            this.setStatus(2);
                        }
                    } else {
                        this.setStatus(0);
                    }
                } else if ((this.targetCol != -1 || this.targetRow != -1) && (this.battle.isWall(this.targetCol, this.targetRow) || this.battle.hasBonus(this.targetCol, this.targetRow))) {
                    int pathResult = this.computePath(false);
                    if (pathResult == 2) {
                        pathResult = this.computePath(false);
                    }
                    // With result 1 and an active target, the unit attacks at once when waypoint 0
                    // already carries the end mark (nothing to walk), and otherwise starts moving.
                    // Result 0 leaves it seeking.
                    if (pathResult == 1) {
                        if (this.battle.isBuildingActive(this.target)) {
                            if (this.waypoints[0][2] == -1) {
                                this.setStatus(1);
                            } else {
                                this.setStatus(2);
                            }
                        } else {
                            this.setStatus(0);
                        }
                    }
                }
            }
        } else if (this.getStateTicks() == this.nextActionTick + 30 && this.battle.selectedIndex == -1) {
            // If the status is still unchanged by now, the unit enters seeking again.
            this.setStatus(0);
        }
    }

    /**
     * Wandering, used in game state 0 by non-melee units. It collects the target's footprint cells
     * where isWall is false and that lie at least two cells away (Manhattan distance). It picks
     * one at random and paths there with computePath(true), which skips the retarget rules.
     */
    public void pickRandomCell() {
        if (!this.isMelee) {
            if (this.x < 0.0f) {
                this.column = (int) this.x / 100;
            } else {
                this.column = (int) this.x / 100 + 1;
            }
            this.row = (int) this.y / 100;
            if (this.target != null) {
                CombatUnit.cellKeys.clear();
                // The footprint runs from the anchor column downward and from the anchor row
                // upward. For example, anchor (10, 5) with width 2 covers (10,5), (10,6), (9,5)
                // and (9,6).
                for (int x = this.target.getColumn(); x > this.target.getColumn() - this.target.getTileWidth(); --x) {
                    for (int y = this.target.getRow(); y < this.target.getRow() + this.target.getTileWidth(); ++y) {
                        if (!this.battle.isWall(x, y) && Math.abs(this.column - x) + Math.abs(this.row - y) >= 2) {
                            CombatUnit.cellKeys.add(x * 10000 + y);
                        }
                    }
                }
                // When no cell qualifies, the target cell becomes -1 and the status is left
                // unchanged.
                if (CombatUnit.cellKeys.size() == 0) {
                    this.targetCol = -1;
                    this.targetRow = -1;
                } else {
                    final int span = Device.getInstance().nextInt() % CombatUnit.cellKeys.size();
                    this.targetCol = CombatUnit.cellKeys.get(span) / 10000;
                    this.targetRow = CombatUnit.cellKeys.get(span) % 10000;
                    if (this.computePath(true) == 1) {
                        this.setStatus(2);
                    }
                }
            }
        }
    }

    /**
     * Three kinds of motion: a straight return toward returnTarget, the Bezier curve for invisible
     * units, and linear interpolation along the waypoint table for the rest. The curve and
     * waypoint kinds fall back to seeking when their target is no longer active.
     */
    public void updateMove() {
        if (this.returning) {
            final float dx = this.x - this.returnTarget.getX();
            final float dy = this.y - this.returnTarget.getY();
            // Each step moves moveSpeed * 3 / 10 world units, the same pace as the waypoint walk
            // below.
            if (dx * dx + dy * dy < 2500.0f) {
                this.returning = false;
                this.setStatus(0);
            } else {
                // heading is in degrees. The step uses the old heading before
                // re-aiming.
                this.x += (float) (this.getMoveSpeed() * 3 * Math.cos(this.heading * Math.PI / 180.0) / 10.0);
                this.y += (float) (this.getMoveSpeed() * 3 * Math.sin(this.heading * Math.PI / 180.0) / 10.0);
                this.heading = Device.angleTo(this.x, this.y, this.returnTarget.getX(), this.returnTarget.getY());
            }
        } else if (this.isInvisible()) {
            if (this.battle.isBuildingActive(this.target)) {
                // One curve sample is used per tick, and when the samples run out the unit
                // attacks. Air units turn at most 10 degrees per tick, while ground units face the
                // aim point at once.
                if (this.pathStep < this.curvePath.getSteps()) {
                    this.x = this.curvePath.getX(this.pathStep);
                    this.y = this.curvePath.getY(this.pathStep);
                    ++this.pathStep;
                    if (this.isAirUnit()) {
                        this.heading = utils.turnToward(this.heading, Device.angleTo(this.x, this.y, this.target.getCenterX() + this.aimOffsetX, this.target.getCenterY() + this.aimOffsetY), 10.0f);
                    } else {
                        this.heading = Device.angleTo(this.x, this.y, this.target.getCenterX() + this.aimOffsetX, this.target.getCenterY() + this.aimOffsetY);
                    }
                    this.moving = true;
                } else {
                    this.setStatus(1);
                }
            } else {
                this.setStatus(0);
            }
        } else {
            // Setup on the first tick of movement. pathOriginX links world and path coordinates:
            // at x = 350 the start column is 4, waypoint 0 x is (4 - 1) * 1000 + 500 = 3500, and
            // 350 * 10 - 3500 gives an origin of 0.
            if (this.getStateTicks() == 1) {
                if (this.waypoints != null && this.battle.isBuildingActive(this.target)) {
                    this.pathSegment = 0;
                    this.pathOffset = 0;
                    // In game state 0 no jitter is appended, so wandering ends on the last
                    // waypoint itself.
                    if (VillageScene.gameState.getState() != 0) {
                        this.pathOriginX = (int) (this.x * 10.0f - this.waypoints[0][0]);
                        this.pathOriginY = (int) (this.y * 10.0f - this.waypoints[0][1]);
                        this.chooseJitter();
                        // append a jittered end point after the first open waypoint
                        int idx = 0;
                        while (idx < this.waypoints.length) {
                            if (this.waypoints[idx][2] == -1 && idx + 1 < this.waypoints.length) {
                                final int offX = this.jitterX - this.pathOriginX;
                                final int offY = this.jitterY - this.pathOriginY;
                                this.waypoints[idx + 1][0] = this.waypoints[idx][0] + offX;
                                this.waypoints[idx + 1][1] = this.waypoints[idx][1] + offY;
                                this.waypoints[idx + 1][2] = -1;
                                // The old end point gets the length of the new last segment, and
                                // the new point takes over the -1 end mark.
                                this.waypoints[idx][2] = (int) Math.sqrt(offX * offX + offY * offY);
                                break;
                            }
                            ++idx;
                        }
                        // If the end mark sits in the last row, or no row carries it, the loop
                        // runs off the table and the unit goes back to seeking.
                        if (idx == this.waypoints.length) {
                            this.setStatus(0);
                        }
                    }
                } else {
                    this.setStatus(0);
                }
            }
            // The give-up test reads: target inactive, or target blocked while stateTicks is
            // exactly 120.
            if (!this.battle.isBuildingActive(this.target) || this.target.isBlocked() && this.getStateTicks() == 120) {
                this.setStatus(0);
            } else {
                // remaining is this tick's distance in tenths (moveSpeed * 3) plus the distance
                // already walked on the current segment. Whole segments are subtracted until one
                // is longer than what remains.
                int remaining = this.pathOffset + this.getMoveSpeed() * 3;
                for (int i = this.pathSegment; i < this.waypoints.length; ++i) {
                    if (remaining < this.waypoints[i][2]) {
                        this.pathSegment = i;
                        this.pathOffset = remaining;
                        // Blends the segment's end points linearly by pathOffset, then adds the
                        // origin and divides by 10 to get world units. Example: from 3500 to 4500
                        // with length 1000 and offset 300, (300 * 4500 + 700 * 3500) / 1000 =
                        // 3800, so x = 380 with origin 0.
                        this.x = (this.pathOriginX + (this.pathOffset * this.waypoints[i + 1][0] + (this.waypoints[i][2] - this.pathOffset) * this.waypoints[i][0]) / this.waypoints[i][2]) / 10;
                        this.y = (this.pathOriginY + (this.pathOffset * this.waypoints[i + 1][1] + (this.waypoints[i][2] - this.pathOffset) * this.waypoints[i][1]) / this.waypoints[i][2]) / 10;
                        this.heading = Device.angleTo(this.waypoints[i][0], this.waypoints[i][1], this.waypoints[i + 1][0], this.waypoints[i + 1][1]);
                        break;
                    }
                    remaining -= this.waypoints[i][2];
                    final float dx4 = this.x - this.target.getCenterX();
                    final float dy4 = this.y - this.target.getCenterY();
                    final float dz4 = this.z - this.target.getZ();
                    // With a positive move speed, remaining stays at least 0, so the -1 length of
                    // the end mark never stops the loop above. Reaching the mark here means the
                    // path is done and the unit attacks.
                    if (this.waypoints[i][2] == -1) {
                        this.setStatus(1);
                        break;
                    }
                    // Outside game state 0, units with at least 2 tiles of range stop walking and
                    // attack as soon as the target centre is within range.
                    if (VillageScene.gameState.getState() != 0) {
                        if (this.getRangeTiles() >= 2.0f) {
                            if (this.distanceSq(dx4, dy4, dz4) <= this.getRangeTiles() * this.getRangeTiles() * 100.0f * 100.0f) {
                                this.setStatus(1);
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Picks the end offset in tenths relative to a cell centre, where -500 to 500 spans the cell.
     * Direct attacks use nextInt() % 800 - 500 on both axes. Otherwise one of three sub-cells of a
     * 3x3 grid numbered 1 to 9 is chosen from the neighbouring cells, with 5 (the middle) as the
     * default.
     */
    private void chooseJitter() {
        int offsetX = 0;
        if (this.directAttack) {
            this.jitterX = Device.getInstance().nextInt() % 800 - 500;
            this.jitterY = Device.getInstance().nextInt() % 800 - 500;
        } else {
            int offsetY = 0;
            // candidate sub-cells of a 3x3 grid (1..9), chosen by the free sides around the target cell
            final int[] coords = new int[3];
            for (int i = 0; i < coords.length; ++i) {
                coords[i] = 5;
            }
            // For single-cell targets, the first occupied neighbour in this fixed order decides
            // the triple. With none occupied, all three entries stay 5.
            if (this.target.getTileWidth() == 1) {
                if (this.battle.isOccupied(this.targetCol + 1, this.targetRow - 1)) {
                    coords[0] = 8;
                    coords[1] = 9;
                    coords[2] = 6;
                } else if (this.battle.isOccupied(this.targetCol, this.targetRow - 1)) {
                    coords[0] = 7;
                    coords[1] = 8;
                    coords[2] = 9;
                } else if (this.battle.isOccupied(this.targetCol - 1, this.targetRow - 1)) {
                    coords[0] = 4;
                    coords[1] = 7;
                    coords[2] = 8;
                } else if (this.battle.isOccupied(this.targetCol + 1, this.targetRow)) {
                    coords[0] = 3;
                    coords[1] = 6;
                    coords[2] = 9;
                } else if (this.battle.isOccupied(this.targetCol - 1, this.targetRow)) {
                    coords[0] = 1;
                    coords[1] = 4;
                    coords[2] = 7;
                } else if (this.battle.isOccupied(this.targetCol + 1, this.targetRow + 1)) {
                    coords[0] = 2;
                    coords[1] = 3;
                    coords[2] = 6;
                } else if (this.battle.isOccupied(this.targetCol, this.targetRow + 1)) {
                    coords[0] = 1;
                    coords[1] = 2;
                    coords[2] = 3;
                } else if (this.battle.isOccupied(this.targetCol - 1, this.targetRow + 1)) {
                    coords[0] = 1;
                    coords[1] = 2;
                    coords[2] = 4;
                }
            } else if (this.target.getTileWidth() == 2) {
                int left = this.target.getColumn() - 1;
                int top = this.target.getRow() + 1;
                if (this.targetCol == left - 1 && this.targetRow == top + 1) {
                    offsetY = -1000;
                    offsetX = 1000;
                    coords[0] = 1;
                    coords[1] = 2;
                    coords[2] = 4;
                } else if (this.targetCol == left && this.targetRow == top + 1) {
                    offsetY = -1000;
                    coords[0] = 1;
                    coords[1] = 2;
                    coords[2] = 3;
                } else if (this.targetCol == left + 1 && this.targetRow == top + 1) {
                    offsetY = -1000;
                    coords[0] = 2;
                    coords[1] = 3;
                    coords[2] = 6;
                } else if (this.targetCol == left - 1 && this.targetRow == top) {
                    offsetX = 1000;
                    coords[0] = 1;
                    coords[1] = 4;
                    coords[2] = 7;
                } else if (this.targetCol == left + 1 && this.targetRow == top) {
                    coords[0] = 2;
                    coords[1] = 3;
                    coords[2] = 6;
                } else if (this.targetCol == left - 1 && this.targetRow == top - 1) {
                    offsetX = 1000;
                    coords[0] = 4;
                    coords[1] = 7;
                    coords[2] = 8;
                } else if (this.targetCol == left && this.targetRow == top - 1) {
                    coords[0] = 4;
                    coords[1] = 7;
                    coords[2] = 8;
                } else if (this.targetCol == ++left && this.targetRow == --top) {
                    coords[0] = 6;
                    coords[1] = 8;
                    coords[2] = 9;
                }
            } else if (this.battle.isBlocked(this.targetCol, this.targetRow - 1) && this.battle.isBlocked(this.targetCol + 1, this.targetRow) && this.battle.isWall(this.targetCol + 1, this.targetRow - 1)) {
                coords[0] = 8;
                coords[1] = 5;
                coords[2] = 6;
            } else if (this.battle.isWall(this.targetCol, this.targetRow - 1)) {
                coords[0] = 4;
                coords[1] = 5;
                coords[2] = 6;
            } else if (this.battle.isBlocked(this.targetCol, this.targetRow - 1) && this.battle.isBlocked(this.targetCol - 1, this.targetRow) && this.battle.isWall(this.targetCol - 1, this.targetRow - 1)) {
                coords[0] = 4;
                coords[1] = 5;
                coords[2] = 8;
            } else if (this.battle.isWall(this.targetCol + 1, this.targetRow)) {
                coords[0] = 2;
                coords[1] = 5;
                coords[2] = 8;
            } else if (this.battle.isWall(this.targetCol - 1, this.targetRow)) {
                coords[0] = 2;
                coords[1] = 5;
                coords[2] = 8;
            } else if (this.battle.isBlocked(this.targetCol + 1, this.targetRow) && this.battle.isBlocked(this.targetCol, this.targetRow + 1) && this.battle.isWall(this.targetCol + 1, this.targetRow + 1)) {
                coords[0] = 2;
                coords[1] = 5;
                coords[2] = 6;
            } else if (this.battle.isWall(this.targetCol, this.targetRow + 1)) {
                coords[0] = 4;
                coords[1] = 5;
                coords[2] = 6;
            } else if (this.battle.isBlocked(this.targetCol - 1, this.targetRow) && this.battle.isBlocked(this.targetCol, this.targetRow + 1) && this.battle.isWall(this.targetCol - 1, this.targetRow + 1)) {
                coords[0] = 2;
                coords[1] = 4;
                coords[2] = 5;
            }
            // The sub-cell's column is (coord - 1) % 3 and its row (coord - 1) / 3, each 333
            // tenths wide, with rows counted down from the +y side. Example: coord 5 with both
            // remainders 100 gives jitterX = 333 + 100 - 500 = -67 and jitterY = 1000 - 433 - 500
            // = 67.
            final int coord = coords[Device.getInstance().nextInt() % coords.length];
            this.jitterX = offsetX + (coord - 1) % 3 * 333 + Device.getInstance().nextInt() % 333 - 500;
            this.jitterY = offsetY + 1000 - ((coord - 1) / 3 * 333 + Device.getInstance().nextInt() % 333) - 500;
        }
    }

    /**
     * Fills the three attackTargets slots from buildings in range. The scan starts at a random
     * index and wraps, which rotates the order in which candidates are collected. It needs at
     * least one building: a count of 0 makes the % throw ArithmeticException.
     */
    private void pickAttackTargets(final int unitType) {
        int slot = 0;
        final int start = Device.getInstance().nextInt() % this.battle.getBuildingCount();
        this.target = null;
        int mask;
        if (unitType == 0) {
            mask = this.getTargetMask();
        } else {
            mask = unitType;
        }
        final ArrayList<BattleUnit> candidates = new ArrayList<>();
        for (int i = start; i < this.battle.getBuildingCount() + start; ++i) {
            final BattleUnit building = this.battle.getBuilding(i % this.battle.getBuildingCount());
            // A first-pass building must be active, not disabled, hidden, obstacle or passive, and
            // on the right side. Type 30120000 looks for damaged allies other than itself, the
            // rest for enemies. It must also match the mask, not be ignored, and be closer than
            // the range.
            if (this.battle.isBuildingActive(building) && !building.isDisabled() && !building.isHidden() && !building.isObstacle() && !building.isPassive() && (this.isType(30120000) ? (this.side == building.getSide() && building.getHealth() != building.getMaxHealth() && building.getUnitId() != this.getUnitId()) : (this.side != building.getSide())) && (building.getType() & mask) != 0 && (!this.canIgnoreTargets() || !CombatUnit.ignoredTargets.contains(building))) {
                final float dx = building.getCenterX() - this.getCenterX();
                final float dy = building.getCenterY() - this.getCenterY();
                final float dz = building.getZ() - this.getZ();
                if (this.distanceSq(dx, dy, dz) < this.getRangeTiles() * 100.0f * this.getRangeTiles() * 100.0f) {
                    candidates.add(building);
                }
            }
        }
        // The second pass drops the mask and instead skips frozen buildings standing on a bonus
        // cell.
        if (candidates.size() == 0) {
            for (int i = start; i < this.battle.getBuildingCount() + start; ++i) {
                final BattleUnit building = this.battle.getBuilding(i % this.battle.getBuildingCount());
                if (this.battle.isBuildingActive(building) && !building.isDisabled() && !building.isHidden() && !building.isObstacle() && !building.isPassive() && (this.isType(30120000) ? (this.side == building.getSide() && building.getHealth() != building.getMaxHealth() && building.getUnitId() != this.getUnitId()) : (this.side != building.getSide())) && (!this.battle.hasBonus(building.getColumn(), building.getRow()) || !building.isFrozen()) && (!this.canIgnoreTargets() || !CombatUnit.ignoredTargets.contains(building))) {
                    final float dx = building.getCenterX() - this.getCenterX();
                    final float dy = building.getCenterY() - this.getCenterY();
                    final float dz = building.getZ() - this.getZ();
                    if (this.distanceSq(dx, dy, dz) < this.getRangeTiles() * 100.0f * this.getRangeTiles() * 100.0f) {
                        candidates.add(building);
                    }
                }
            }
        }
        if (candidates.size() == 0) {
            this.targetCol = -1;
            this.targetRow = -1;
            return;
        }
        // Slots are filled by cycling the candidates, so candidates A and B give A, B, A and one
        // candidate fills all three. this.target stays null after this method.
        int i = 0;
        while (i < CombatUnit.attackTargets.length) {
            CombatUnit.attackTargets[slot] = candidates.get(i % candidates.size());
            ++i;
            ++slot;
        }
    }

    /**
     * Only type ids below 30070000 mirror, and the sector table's hundreds digit decides.
     */
    protected boolean isFacingLeft() {
        if (this.getTypeId() < 30070000) {
            return directionCodes[((int) this.heading - 15 + 360) % 360 / 60] / 100 == 1;
        }
        return false;
    }

    protected int getDirectionCode() {
        return directionCodes[((int) this.heading - 15 + 360) % 360 / 60] % 100;
    }

    /**
     * Returns false here, so ignoredTargets has no effect unless a subclass overrides this.
     */
    protected boolean canIgnoreTargets() {
        return false;
    }

    // A* search toward (targetCol, targetRow): 0 = no path, 1 = ready, 2 = a building on the way became the target
    private int computePath(final boolean randomWanderer) {
        this.resetWaypoints();
        int startCol;
        if (this.x < 0.0f) {
            startCol = (int) this.x / 100;
        } else {
            startCol = (int) this.x / 100 + 1;
        }
        final int startRow = (int) this.y / 100;
        // When the unit already stands on the target cell, or its start cell is not a valid cell,
        // the method returns 1 with the table just emptied. updateSeek then attacks at once if the
        // target is active.
        if (startCol != this.targetCol || startRow != this.targetRow) {
            if (!VillageScene.isValidCell(startCol, startRow)) {
                return 1;
            }
            for (int j = 0; j < 44; ++j) {
                for (int k = 0; k < 44; ++k) {
                    CombatUnit.nodeGrid[j][k].reset();
                }
            }
            CombatUnit.openNodes.clear();
            CombatUnit.closedNodes.clear();
            PathNode current = CombatUnit.nodeGrid[startCol][startRow];
            current.setParent(null);
            current.computeCosts(this.battle, this.targetCol, this.targetRow);
            CombatUnit.openNodes.add(current);
            PathNode goal = null;
            boolean found = false;
            this.directAttack = false;
            int iterations = 0;
            // At most 800 expansions. Each picks the open node with the lowest F cost plus bonus
            // by linear scan, and the first one wins ties.
            while (iterations < 800) {
                int bestF = Integer.MAX_VALUE;
                for (int j = 0; j < CombatUnit.openNodes.size(); ++j) {
                    final PathNode n = CombatUnit.openNodes.get(j);
                    if (n.getFCost() + n.getBonus() < bestF) {
                        bestF = n.getFCost() + n.getBonus();
                        current = n;
                    }
                }
                // Once directAttack is set, the next pass expands nothing further: whichever open
                // node now has the lowest cost becomes the goal.
                if (!this.directAttack) {
                    CombatUnit.openNodes.remove(current);
                    CombatUnit.closedNodes.add(current);
                    int dx = -1;
                    while (dx < 2) {
                        for (int dy = -1; dy < 2; ++dy) {
                            // Eight neighbours are checked. A cell with isWall true is impassable
                            // unless it is the target cell itself.
                            if ((dx != 0 || dy != 0) && VillageScene.isValidCell(current.getColumn() + dx, current.getRow() + dy) && ((current.getColumn() + dx == this.targetCol && current.getRow() + dy == this.targetRow) || !this.battle.isWall(current.getColumn() + dx, current.getRow() + dy))) {
                                final PathNode neighbor = CombatUnit.nodeGrid[current.getColumn() + dx][current.getRow() + dy];
                                goal = neighbor;
                                if (neighbor.getColumn() == this.targetCol && neighbor.getRow() == this.targetRow) {
                                    neighbor.setParent(current);
                                    found = true;
                                    break;
                                }
                                // Ranged units (at least 2 tiles) outside game state 0 may stop
                                // short. A neighbour whose squared tile distance to the target is
                                // at most the range squared sets directAttack; for example, range
                                // 3 accepts offset (2, 2) at 8 but not (3, 1) at 10.
                                if (VillageScene.gameState.getState() != 0 && this.getRangeTiles() >= 2.0f && (neighbor.getColumn() - this.targetCol) * (neighbor.getColumn() - this.targetCol) + (neighbor.getRow() - this.targetRow) * (neighbor.getRow() - this.targetRow) <= this.getRangeTiles() * this.getRangeTiles()) {
                                    neighbor.setParent(current);
                                    neighbor.setBlocked(true);
                                    this.directAttack = true;
                                }
                                if (!CombatUnit.closedNodes.contains(neighbor)) {
                                    if (!CombatUnit.openNodes.contains(neighbor)) {
                                        neighbor.setParent(current);
                                        neighbor.computeCosts(this.battle, this.targetCol, this.targetRow);
                                        CombatUnit.openNodes.add(neighbor);
                                    } else if (neighbor.getGCost() > current.getGCost() + 100) {
                                        neighbor.setParent(current);
                                    }
                                }
                            }
                        }
                        if (found) {
                            break;
                        }
                        ++dx;
                    }
                    // Without a hit the loop counts an iteration; after 800 of them the method
                    // returns 0.
                    if (!found) {
                        ++iterations;
                        continue;
                    }
                    break;
                } else {
                    found = true;
                    goal = current;
                    break;
                }
            }
            if (found) {
                // The table grows to 1.5 times G / 50 rows when it is too small. For example, G
                // 8000 needs 160 rows and gets 240.
                if (this.waypoints.length < goal.getGCost() / 50) {
                    this.waypoints = new int[goal.getGCost() / 50 * 3 / 2][3];
                    this.resetWaypoints();
                }
                // Normal searches stop one cell short of the target: the target node is reset and
                // its parent becomes the goal.
                if (!this.directAttack && !randomWanderer) {
                    goal.reset();
                    goal = goal.getParent();
                }
                if (!randomWanderer) {
                    this.targetCol = goal.getColumn();
                    this.targetRow = goal.getRow();
                }
                // If the goal cell has a bonus, the building there becomes the target. The method
                // returns 1 only for a direct attack already in range, and otherwise 2 so the
                // caller searches again toward that building.
                if (this.battle.hasBonus(this.targetCol, this.targetRow)) {
                    this.target = this.battle.findBuildingAt(this.targetCol, this.targetRow);
                    if (this.directAttack && this.distanceSq(this.x - this.target.getCenterX(), this.y - this.target.getCenterY(), this.z - this.target.getZ()) <= this.getRangeTiles() * this.getRangeTiles() * 100.0f * 100.0f) {
                        return 1;
                    }
                    return 2;
                }
                int gcost = 0;
                boolean gotEnd = false;
                PathNode n2 = goal;
                // Counts steps back to the start, capped by the table length. Any cell on the way
                // with a bonus becomes the new target cell; the one nearest the start wins because
                // it is found last, and the search returns 2.
                for (int j = 0; j < this.waypoints.length && (n2.getColumn() != startCol || n2.getRow() != startRow); ++j) {
                    ++gcost;
                    n2 = n2.getParent();
                    if (!randomWanderer && this.battle.hasBonus(n2.getColumn(), n2.getRow())) {
                        gotEnd = true;
                        this.targetCol = n2.getColumn();
                        this.targetRow = n2.getRow();
                    }
                }
                if (gotEnd) {
                    this.target = this.battle.findBuildingAt(this.targetCol, this.targetRow);
                    return 2;
                }
                // Fills rows from the goal (index gcost) back to the start (index 0) with cell
                // centres in tenths; the -1 cancels the +1 in the column rule. Example: start (4,
                // 5) and goal (5, 6) give rows (3500, 5500) and (4500, 6500). The first row gets
                // length 1414, and the last keeps -1.
                n2 = goal;
                for (int j = gcost; j > -1; --j) {
                    this.waypoints[j][0] = (n2.getColumn() - 1) * 1000 + 500;
                    this.waypoints[j][1] = n2.getRow() * 1000 + 500;
                    if (j != gcost) {
                        final float dx2 = this.waypoints[j + 1][0] - this.waypoints[j][0];
                        final float dy2 = this.waypoints[j + 1][1] - this.waypoints[j][1];
                        this.waypoints[j][2] = (int) Math.sqrt(dx2 * dx2 + dy2 * dy2);
                    }
                    n2 = n2.getParent();
                }
                return 1;
            }
            return 0;
        }
        return 1;
    }

    /**
     * Searches with the subclass's target mask.
     */
    private void findTarget() {
        this.findNearestTarget(0);
    }

    /**
     * Type 30120000 keeps a target that is still active. Otherwise two passes pick the nearest
     * building by squared distance, the second dropping the mask and skipping frozen buildings on
     * bonus cells. The chosen building then yields a target cell, and applyAim sets the aim
     * offset.
     */
    private void findNearestTarget(final int unitType) {
        if (this.isType(30120000) && this.target != null && this.target.isActive()) {
            return;
        }
        final int start = Device.getInstance().nextInt() % this.battle.getBuildingCount();
        this.target = null;
        int mask;
        if (unitType == 0) {
            mask = this.getTargetMask();
        } else {
            mask = unitType;
        }
        if (this.target == null) {
            int bestDist = Integer.MAX_VALUE;
            for (int i = start; i < this.battle.getBuildingCount() + start; ++i) {
                final BattleUnit building = this.battle.getBuilding(i % this.battle.getBuildingCount());
                // Besides the pickAttackTargets filters, a building must not report wasDamaged and
                // must not be this unit. Ground units also skip buildings with a larger
                // getScreenKeyB. Type 30120000 looks for allies not of its own type. Range is not
                // checked here.
                if (this.battle.isBuildingActive(building) && !building.isDisabled() && !building.isHidden() && !building.isObstacle() && !building.isPassive() && !building.wasDamaged() && building.getUnitId() != this.getUnitId() && (this.isAirUnit() || !(building.getScreenKeyB() > this.getScreenKeyB())) && (this.isType(30120000) ? (this.side == building.getSide() && !building.isType(30120000)) : (this.side != building.getSide())) && (building.getType() & mask) != 0 && (!this.canIgnoreTargets() || !CombatUnit.ignoredTargets.contains(building))) {
                    final float dx = building.getCenterX() - this.getCenterX();
                    final float dy = building.getCenterY() - this.getCenterY();
                    if (!this.isAirUnit()) {
                        // Ground units also need the bearing within both getSearchAngle and
                        // getRangeLimit of 315 degrees. For example, limits 30 and 52 accept
                        // bearings strictly between 285 and 345.
                        final float angle = Device.angleTo(this.x, this.y, building.getCenterX(), building.getCenterY());
                        if (Math.abs(angle - 315.0f) < this.getSearchAngle() && Math.abs(angle - 315.0f) < this.getRangeLimit() && dx * dx + dy * dy < bestDist) {
                            bestDist = (int) (dx * dx + dy * dy);
                            this.target = building;
                        }
                    } else if (dx * dx + dy * dy < bestDist) {
                        bestDist = (int) (dx * dx + dy * dy);
                        this.target = building;
                    }
                }
            }
        }
        if (this.target == null) {
            int bestDist = Integer.MAX_VALUE;
            for (int i = start; i < this.battle.getBuildingCount() + start; ++i) {
                final BattleUnit building = this.battle.getBuilding(i % this.battle.getBuildingCount());
                if (this.battle.isBuildingActive(building) && !building.isDisabled() && !building.isHidden() && !building.isObstacle() && !building.isPassive() && !building.wasDamaged() && building.getUnitId() != this.getUnitId() && (this.isAirUnit() || !(building.getScreenKeyB() > this.getScreenKeyB())) && (this.isType(30120000) ? (this.side == building.getSide() && !building.isType(30120000)) : (this.side != building.getSide())) && (!this.battle.hasBonus(building.getColumn(), building.getRow()) || !building.isFrozen()) && (!this.canIgnoreTargets() || !CombatUnit.ignoredTargets.contains(building))) {
                    final float dx = building.getCenterX() - this.getCenterX();
                    final float dy = building.getCenterY() - this.getCenterY();
                    if (!this.isAirUnit()) {
                        final float angle = Device.angleTo(this.x, this.y, building.getCenterX(), building.getCenterY());
                        if (Math.abs(angle - 315.0f) < this.getSearchAngle() && Math.abs(angle - 315.0f) < this.getRangeLimit() && this.distanceSq(dx, dy, 0.0f) < bestDist) {
                            bestDist = (int) (dx * dx + dy * dy);
                            this.target = building;
                        }
                    } else if (this.distanceSq(dx, dy, 0.0f) < bestDist) {
                        bestDist = (int) (dx * dx + dy * dy);
                        this.target = building;
                    }
                }
            }
        }
        if (this.target != null) {
            // A target with width 0, such as a combat unit, or a frozen building on a bonus cell
            // is aimed at its anchor cell. Larger buildings get a random footprint cell where
            // isWall is true, or -1 when there is none.
            if (this.target.getTileWidth() == 0) {
                this.targetCol = this.target.getColumn();
                this.targetRow = this.target.getRow();
            } else if (this.battle.hasBonus(this.target.getColumn(), this.target.getRow()) && this.target.isFrozen()) {
                this.targetCol = this.target.getColumn();
                this.targetRow = this.target.getRow();
            } else {
                CombatUnit.cellKeys.clear();
                for (int x = this.target.getColumn(); x > this.target.getColumn() - this.target.getTileWidth(); --x) {
                    for (int y = this.target.getRow(); y < this.target.getRow() + this.target.getTileWidth(); ++y) {
                        if (this.battle.isWall(x, y)) {
                            CombatUnit.cellKeys.add(x * 10000 + y);
                        }
                    }
                }
                if (CombatUnit.cellKeys.size() == 0) {
                    this.targetCol = -1;
                    this.targetRow = -1;
                } else {
                    final int j = Device.getInstance().nextInt() % CombatUnit.cellKeys.size();
                    this.targetCol = CombatUnit.cellKeys.get(j) / 10000;
                    this.targetRow = CombatUnit.cellKeys.get(j) % 10000;
                }
            }
        } else {
            this.targetCol = -1;
            this.targetRow = -1;
        }
        this.applyAim();
    }

    /**
     * Places the aim point beside the target on the unit's side. The angle is the bearing from
     * target to unit plus nextSignedInt() % range degrees of spread. The distance is aimScale
     * percent of the range, so range 4 tiles and aimScale 80 give 320 units.
     */
    private void applyAim() {
        if (this.target != null) {
            int spread = this.getStat(24);
            // The spread is stat 24 scaled by delayFactor. Both zero checks keep the modulus from
            // being 0; for example, stat 1 at delayFactor 60 truncates to 0 and becomes 1.
            if (spread == 0) {
                spread = 1;
            } else {
                spread = spread * this.delayFactor / 100;
            }
            int range = spread;
            if (spread == 0) {
                range = 1;
            }
            final float aim = utils.nextSignedInt() % range + Device.angleTo(this.target.getCenterX(), this.target.getCenterY(), this.x, this.y);
            final float dist = this.getRangeTiles() * 100.0f * this.aimScale / 100.0f;
            this.aimOffsetX = (float) (dist * Math.cos(aim * Math.PI / 180.0));
            this.aimOffsetY = (float) (Math.sin(aim * Math.PI / 180.0) * dist);
            this.aimOffsetZ = 0.0f;
        }
        if (this.getFireInterval() > 8) {
            this.idleVariant = Device.getInstance().nextInt() % 3;
        }
    }

    /**
     * For example, stat 40 with rangeFactor 130 gives 52 degrees.
     */
    private int getRangeLimit() {
        return this.getStat(22) * this.rangeFactor / 100;
    }

    /**
     * The search angle switches from stat 20 to stat 21 once the first seek search has set
     * engaged.
     */
    private int getSearchAngle() {
        return this.engaged ? this.getStat(21) : this.getStat(20);
    }

    /**
     * True only for the 3011 band, which createUnit maps to Spinner.
     */
    private boolean isAirUnit() {
        return this.getTypeId() / 10000 == 3011;
    }

    /**
     * Marks every row as an end point so no earlier segment is walked again; the coordinates are
     * left as they were.
     */
    private void resetWaypoints() {
        for (int i = 0; i < this.waypoints.length; ++i) {
            this.waypoints[i][2] = -1;
        }
    }

    /**
     * Three layers of the mark fade over 30 death ticks. Alpha is 255 - deathTicks * 255 / 30 and
     * the scale argument is 100 - deathTicks * 60 / 30; for example, tick 15 gives 128 and 70.
     */
    protected void drawAttackEffect(final DrawCommand[] out, final float screenX, final float screenY) {
        this.spriteLoader.drawFaded(out, CombatUnit.markTexture, screenX, screenY + -10.0f * this.battle.getScale(), 2, 255, 255, 255, 255 - this.deathTicks * 255 / 30, 770, 771, 0, 100 - this.deathTicks * 60 / 30, 100.0f);
        this.spriteLoader.drawFaded(out, CombatUnit.markTexture, screenX, screenY + -10.0f * this.battle.getScale(), 1, 255, 255, 255, 255 - this.deathTicks * 255 / 30, 770, 771, 0, 100 - this.deathTicks * 60 / 30, 100.0f);
        this.spriteLoader.drawFaded(out, CombatUnit.markTexture, screenX, screenY + -45.0f * this.battle.getScale(), 0, 255, 255, 255, 255 - this.deathTicks * 255 / 30, 770, 771, 0, 100 - this.deathTicks * 60 / 30, 100.0f);
    }

    /**
     * The attack pattern is chosen by config value 76, read from the shared config table, so all
     * units use the same mode.
     */
    private void performAttack() {
        switch (ConfigTables.getConfigValue(76)) {
            case 0: {
                // Mode 0, against a target within range and the bearing limit: a single shot fires
                // every stat 30 ticks and a mirrored pair (offsets from stats 52 to 55) every stat
                // 45 ticks of the global tick. Only the pair refreshes lastTargetTick, and both
                // stats must be nonzero for the modulus. Out of range or angle, the unit returns
                // to status 5.
                if (this.battle.isBuildingActive(this.target)) {
                    final float dx = this.x - this.target.getCenterX();
                    final float dy = this.y - this.target.getCenterY();
                    final float dz = this.z - this.target.getZ();
                    final float angle = Device.angleTo(this.x, this.y, this.target.getCenterX(), this.target.getCenterY());
                    if (this.distanceSq(dx, dy, dz) < this.getRangeTiles() * this.getRangeTiles() * 100.0f * 100.0f && Math.abs(angle - 315.0f) < this.getRangeLimit()) {
                        if (VillageScene.getTick() % this.getStat(30) == 0) {
                            this.launchProjectile(this.x, this.y, this.z - 30.0f, this.target.getCenterX(), this.target.getCenterY(), this.target.getZ(), this.getStat(38), this.getStat(39), this.getHalfSize(), this.getStat(40), this.getAttackDelay(), this.getStat(43), 1, this.getRangeTiles(), this.target, (short) (-4));
                            PendingIdList.getInstance().addId(101);
                        }
                        if (VillageScene.getTick() % this.getStat(45) == 0) {
                            this.launchProjectile(this.x + this.getStat(52), this.y + this.getStat(53), this.z - 30.0f, this.target.getCenterX() + this.getStat(54), this.target.getCenterY() + this.getStat(55), this.target.getZ(), this.getStat(46), this.getStat(47), this.getDamageStep(), this.getStat(48), this.getMoveDelay(), this.getStat(50), 1, this.getRangeTiles(), this.target, (short) (-6));
                            this.launchProjectile(this.x - this.getStat(52), this.y - this.getStat(53), this.z - 30.0f, this.target.getCenterX() - this.getStat(54), this.target.getCenterY() - this.getStat(55), this.target.getZ(), this.getStat(46), this.getStat(47), this.getDamageStep(), this.getStat(48), this.getMoveDelay(), this.getStat(50), 1, this.getRangeTiles(), this.target, (short) (-6));
                            this.lastTargetTick = VillageScene.getTick();
                        }
                        break;
                    }
                    this.setStatus(5);
                    break;
                }
                break;
            }
            case 1:
            case 2: {
                final int[][] dirs = {{50, 50}, {-50, -50}, {0, 0}};
                boolean shoot = true;
                int closest = 10000;
                int closestIdx = -1;
                // Mode 2 first finds the closest active slot target within 10000 units. If it is
                // nearer than config value 75 percent of the range, the volley is replaced by a
                // close burst; for example, value 50 and range 4 tiles give 200 units.
                if (ConfigTables.getConfigValue(76) == 2) {
                    for (int j = 0; j < CombatUnit.attackTargets.length; ++j) {
                        if (this.battle.isBuildingActive(CombatUnit.attackTargets[j])) {
                            final float dx = this.x - CombatUnit.attackTargets[j].getCenterX();
                            final float dy = this.y - CombatUnit.attackTargets[j].getCenterY();
                            if (dx * dx + dy * dy < closest * closest) {
                                closest = (int) Math.sqrt(dx * dx + dy * dy);
                                closestIdx = j;
                            }
                        }
                    }
                    if (closest < ConfigTables.getConfigValue(75) * this.getRangeTiles() / 100.0f * 100.0f) {
                        shoot = false;
                    }
                }
                if (shoot) {
                    // Every fireInterval ticks, one shot goes to each slot target in range, each
                    // from its own offset in dirs. A building held in several slots is shot once
                    // per slot.
                    if (VillageScene.getTick() % this.getFireInterval() == 0) {
                        for (int j = 0; j < CombatUnit.attackTargets.length; ++j) {
                            if (this.battle.isBuildingActive(CombatUnit.attackTargets[j]) && this.distanceSq(this.x - CombatUnit.attackTargets[j].getCenterX(), this.y - CombatUnit.attackTargets[j].getCenterY(), this.z - CombatUnit.attackTargets[j].getZ()) < this.getRangeTiles() * this.getRangeTiles() * 100.0f * 100.0f) {
                                this.launchProjectile(this.x + dirs[j][0], this.y + dirs[j][1], this.z - 30.0f, CombatUnit.attackTargets[j].getCenterX(), CombatUnit.attackTargets[j].getCenterY(), CombatUnit.attackTargets[j].getZ(), this.getStat(38), this.getStat(39), this.getOneThirdSize(), 50, this.getProjectileSpeed(), 70, 1, this.getRangeTiles(), CombatUnit.attackTargets[j], (short) (-5));
                                PendingIdList.getInstance().addId(101);
                            }
                        }
                        break;
                    }
                    break;
                } else {
                    // The close burst fires every fifth tick: three shots at the closest slot
                    // target, from the centre and two diagonal offsets.
                    if (closestIdx == -1 || VillageScene.getTick() % 5 != 0) {
                        break;
                    }
                    if (!this.battle.isBuildingActive(CombatUnit.attackTargets[closestIdx])) {
                        break;
                    }
                    final float dx = this.x - CombatUnit.attackTargets[closestIdx].getCenterX();
                    final float dy = this.y - CombatUnit.attackTargets[closestIdx].getCenterY();
                    final float dz = this.z - CombatUnit.attackTargets[closestIdx].getZ();
                    final float tx = CombatUnit.attackTargets[closestIdx].getCenterX();
                    final float ty = CombatUnit.attackTargets[closestIdx].getCenterY();
                    final float tz = CombatUnit.attackTargets[closestIdx].getZ();
                    if (this.distanceSq(dx, dy, dz) < this.getRangeTiles() * this.getRangeTiles() * 100.0f * 100.0f) {
                        final int dist = (int) Math.sqrt(dx * dx + dy * dy);
                        this.launchProjectile(this.x + 50.0f, this.y + 50.0f, this.z - 30.0f, tx, ty, tz, this.getStat(46), this.getStat(47), this.getThreatTo(this.target), 50, this.getArmor(), 70, 1, this.getRangeTiles(), CombatUnit.attackTargets[closestIdx], this.getNetId());
                        this.launchProjectile(this.x - 50.0f, this.y - 50.0f, this.z - 30.0f, tx, ty, tz, this.getStat(46), this.getStat(47), this.getThreatTo(this.target), 50, this.getArmor(), 70, 1, this.getRangeTiles(), CombatUnit.attackTargets[closestIdx], this.getNetId());
                        this.launchProjectile(this.x, this.y, this.z - 30.0f, tx, ty, tz, this.getStat(38), this.getStat(39), this.getThreatTo(this.target), 50, this.getArmor(), 70, 1, this.getRangeTiles(), CombatUnit.attackTargets[closestIdx], this.getNetId());
                        PendingIdList.getInstance().addId(101);
                        break;
                    }
                    break;
                }
            }
        }
    }

    /**
     * Attacks are evaluated when stateTicks % fireInterval equals getAttackInterval, and each
     * evaluation uses one digit of stat 31: a 1 attacks and any other digit skips. Example: stat
     * 101, interval 20, offset 10; tick 10 attacks, tick 30 skips, tick 50 attacks, and the
     * pattern repeats from tick 70.
     */
    private void updateAttackCycle() {
        float slack = 0.0f;
        float savedHeading = 0.0f;
        // A lost target sends the unit to the status 9 wait; an active selection moves it to
        // status 8.
        if (!this.battle.isBuildingActive(this.target)) {
            this.setStatus(9);
        } else if (this.battle.selectedIndex != -1) {
            this.setStatus(8);
        } else if (this.getStateTicks() % this.getFireInterval() == this.getAttackInterval()) {
            // digits of stat 31 form the attack rhythm: a 1 fires on this slot
            if (getDigitAt(this.getStat(31), this.attackSlot) == 1) {
                this.lastTargetTick = VillageScene.getTick();
                final float dx = this.x - this.target.getCenterX();
                final float dy = this.y - this.target.getCenterY();
                final float dz = this.z - this.target.getZ();
                slack = 0.5f;
                savedHeading = this.heading;
                if (this.getRangeTiles() > 2.0f) {
                    slack = 0.0f;
                }
                final float angle = Device.angleTo(this.x, this.y, this.target.getCenterX(), this.target.getCenterY());
                // A target outside the bearing limit (not checked for type 30130000), or a blocked
                // target beyond range plus slack, sends the unit to the status 10 wait. The slot
                // still advances before returning.
                if (Math.abs(angle - 315.0f) > this.getRangeLimit() && !this.isType(30130000)) {
                    this.setStatus(10);
                    this.attackSlot = (this.attackSlot + 1) % countDigits(this.getStat(31));
                    return;
                }
                if (this.target.isBlocked() && this.distanceSq(dx, dy, dz) > (slack + this.getRangeTiles()) * (slack + this.getRangeTiles()) * 100.0f * 100.0f) {
                    this.setStatus(10);
                    this.attackSlot = (this.attackSlot + 1) % countDigits(this.getStat(31));
                    return;
                }
                // On stateTicks 1 ground units only turn toward the target. Later evaluations
                // reach the shot, since the heading still equals the value saved above.
                if (this.getStateTicks() == 1) {
                    if (!this.isAirUnit()) {
                        this.heading = Device.angleTo(this.x, this.y, this.target.getCenterX(), this.target.getCenterY());
                    }
                } else if (this.heading == savedHeading) {
                    switch (this.getTypeId() / 10000) {
                        case 3008:
                        case 3009:
                        case 3010:
                        case 3011:
                        case 3014:
                        case 3015: {
                            // Projectile types aim at the target centre, scattered by up to stat
                            // 44 on each axis; the boolean argument is whether stat 25 equals 1.
                            // Each type then queues its own id in PendingIdList.
                            this.launchProjectile(this.x, this.y, this.z - 30.0f, this.target.getCenterX() + utils.nextSignedInt() % (this.getStat(44) + 1), this.target.getCenterY() + utils.nextSignedInt() % (this.getStat(44) + 1), this.target.getZ(), this.getStat(38), this.getStat(39), this.getThreatTo(this.target), this.getStat(40), this.getStat(41), this.getStat(43), 1, this.getRangeTiles(), this.target, this.getStat(25) == 1, this.getTypeId(), this.getNetId());
                            if (this.isType(30080000)) {
                                PendingIdList.getInstance().addId(201);
                            } else if (this.isType(30090000)) {
                                PendingIdList.getInstance().addId(301);
                            } else if (this.isType(30100000)) {
                                PendingIdList.getInstance().addId(401);
                            } else if (this.isType(30110000)) {
                                PendingIdList.getInstance().addId(601);
                            } else if (this.isType(30140000)) {
                                PendingIdList.getInstance().addId(801);
                            } else if (this.isType(30150000)) {
                                PendingIdList.getInstance().addId(901);
                            }
                            break;
                        }
                        case 3012: {
                            this.launchProjectile(this.x, this.y, this.z - 30.0f, this.target.getCenterX(), this.target.getCenterY(), this.target.getZ(), this.getStat(38), this.getStat(39), this.getThreatTo(this.target), this.getStat(40), this.getArmor(), this.getStat(43), 1, this.getRangeTiles(), this.target, this.getNetId());
                            PendingIdList.getInstance().addId(501);
                            break;
                        }
                        case 3013: {
                            // Type 3013 deals damage directly without a projectile and moves to
                            // status 6.
                            this.target.applyDamage(this.getThreatTo(this.target), this.getArmor(), this.getTypeId(), false, this.getNetId(), false);
                            PendingIdList.getInstance().addId(701);
                            this.setStatus(6);
                            break;
                        }
                    }
                }
            }
            // Advancing here covers both a firing and a skipped digit, wrapping by the digit
            // count.
            this.attackSlot = (this.attackSlot + 1) % countDigits(this.getStat(31));
        }
    }

    /**
     * Nothing happens until stateTicks reaches config value 73. At that tick targets are chosen:
     * slots for modes 1 and 2, the nearest target for mode 0. After it, the nearest target is
     * refreshed every 30 ticks and the mode's attack runs.
     */
    private void updateCombat() {
        if (this.getStateTicks() == ConfigTables.getConfigValue(73)) {
            if (ConfigTables.getConfigValue(76) == 1 || ConfigTables.getConfigValue(76) == 2) {
                this.pickAttackTargets(0);
            } else {
                this.findNearestTarget(0);
            }
        } else if (this.getStateTicks() > ConfigTables.getConfigValue(73)) {
            if (this.getStateTicks() % 30 == 0) {
                this.findNearestTarget(0);
            }
            switch (ConfigTables.getConfigValue(76)) {
                case 0: {
                    // In mode 0 with no active target, the unit re-enters status 5.
                    if (this.battle.isBuildingActive(this.target)) {
                        this.performAttack();
                        break;
                    }
                    this.setStatus(5);
                    break;
                }
                case 1:
                case 2: {
                    boolean hasTarget = false;
                    // Modes 1 and 2 attack while any slot holds an active building. The slots are
                    // refilled only by pickAttackTargets at the config value 73 tick, not by the
                    // 30-tick refresh.
                    for (int j = 0; j < CombatUnit.attackTargets.length; ++j) {
                        if (this.battle.isBuildingActive(CombatUnit.attackTargets[j])) {
                            hasTarget = true;
                            break;
                        }
                    }
                    if (hasTarget) {
                        this.performAttack();
                        break;
                    }
                    break;
                }
            }
        }
    }
}
