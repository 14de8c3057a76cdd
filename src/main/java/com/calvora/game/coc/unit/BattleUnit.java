/*
 * Base class for every unit and building in a battle. It holds position, health, shield, stun and
 * status, and update drives them each tick. The constructor takes a unit key from the scene
 * counter; units that are attackers or selectable and not passive also get a network id, which is
 * registered in the scene's buildingsById map. Damage flows through launchProjectile, takeDamage
 * and damageArea, and health changes only while the game state is 3. Live hits are recorded
 * through attackState, and during a replay only calls marked replayed take effect. Subclasses
 * supply tile width, bar height, AI, drawing and type code.
 */
package com.calvora.game.coc.unit;

import com.calvora.batch.EffectRenderer;
import com.calvora.batch.Image;
import com.calvora.batch.Renderer;
import com.calvora.batch.SpriteDrawerScaled;
import com.calvora.gesture.Device;
import com.calvora.game.coc.GameSettings;
import com.calvora.game.coc.PendingIdList;
import com.calvora.game.coc.VillageScene;
import com.calvora.game.coc.util.ConfigTables;
import com.calvora.game.coc.combat.ai.CombatUnit;
import com.calvora.game.coc.projectile.ArcherArrow;
import com.calvora.game.coc.projectile.BombProjectile;
import com.calvora.game.coc.projectile.FreeArrow;
import com.calvora.game.coc.projectile.Projectile;
import com.calvora.gl.DrawCommand;

import java.util.Hashtable;

public abstract class BattleUnit {
    protected static Renderer spriteLoader;
    protected static Device utils;
    private static GameSettings settings;
    public static short[][] spriteTableA;
    public static short[][] spriteTableB;
    public static short[][] spriteTableC;
    public static short[][] spriteTableD;
    public static Image spriteSetA;
    public static Image spriteSetB;
    public static short[][] spriteTableE;
    public static final String[] STATE_NAMES;
    protected static final int[] LEVEL_OFFSETS;
    public static Hashtable<Integer, Object> objectCache;
    public static SpriteDrawerScaled healthBar;
    protected static final int[][] BAR_COLORS;
    /**
     * Ticks spent in the current status; setStatus resets it and update advances it only while the
     * unit is not stunned.
     */
    private int stateTicks;
    protected float heading;
    public BattleUnit target;
    protected boolean visible;
    protected boolean damaged;
    protected float lastKeyA;
    protected float lastKeyB;
    protected int lastTargetTick;
    protected int shield;
    protected int shieldMax;
    protected int lastShieldTick;
    /**
     * Hit flash countdown: takeDamage starts it at 10 when it is 0, and update lowers it by one
     * per unstunned tick.
     */
    private int flashTicks;
    private int lastHitTick;
    /**
     * Health bar alpha passed to drawHealthBar, raised after hits and lowered afterwards in
     * update.
     */
    private int fadeAlpha;
    protected int column;
    public int order;
    protected int row;
    /**
     * Status code; 6 and 7 match the DYING and DEAD entries of STATE_NAMES and are what isDying
     * and isDead test.
     */
    private int status;
    protected float x;
    protected float y;
    protected float z;
    protected VillageScene battle;
    private int typeId;
    protected int side;
    protected int health;
    private int unitKey;
    protected int deathTicks;
    /**
     * Starts at Integer.MAX_VALUE, but isStunned stays false until a stun sets a nonzero duration.
     */
    private int stunStart;
    private int stunDuration;
    private int seed;
    private short netId;
    
    public BattleUnit(final VillageScene battle, final int typeId, final int side) {
        this.battle = battle;
        this.typeId = typeId;
        this.side = side;
        // getMaxHealth is virtual and runs before subclass fields are initialised, so an override
        // must not rely on them.
        this.health = this.getMaxHealth();
        this.unitKey = battle.nextUnitKey;
        battle.nextUnitKey++;
        this.deathTicks = 0;
        this.stunStart = Integer.MAX_VALUE;
        this.stunDuration = 0;
        if (BattleUnit.spriteLoader == null) {
            BattleUnit.spriteLoader = Renderer.getInstance();
        }
        if (BattleUnit.utils == null) {
            BattleUnit.utils = Device.getInstance();
        }
        if (BattleUnit.settings == null) {
            BattleUnit.settings = GameSettings.getInstance();
        }
        // The seed mixes the current tick, offset by 123, with Device.nextRandom().
        this.seed = (VillageScene.getTick() + 123) * BattleUnit.utils.nextRandom();
        // Only these units get a network id; all others keep netId 0 and are not entered in
        // buildingsById.
        if (!this.isPassive() && (this.isAttacker() || this.isSelectable())) {
            this.netId = battle.nextBuildingId;
            battle.nextBuildingId++;
            // From here on the unit can be found by its network id in the scene map.
            battle.buildingsById.put(this.netId, this);
        }
    }
    
    /**
     * The path grid the troops walk on.
     */
    public static void initNodeGrid() { CombatUnit.initNodeGrid(); }

    // type ids are kind * 10000 + (level - 1)
    public static int levelFromId(final int n) {
        // Example: 30070002 gives 30070002 - 30070000 + 1 = 3.
        return n - n / 10000 * 10000 + 1;
    }
    
    /**
     * Uses this unit's own type id for the launch and leaves the boolean flag false.
     */
    public void launchProjectile(final float n, final float n2, final float n3, final float n4, final float n5, final float n6, final int n7, final int n8, final int n9, final int n10, final int n11, final int n12, final int n13, final float n14, final BattleUnit battleUnit, final short n15) {
        this.launchProjectile(n, n2, n3, n4, n5, n6, n7, n8, n9, n10, n11, n12, n13, n14, battleUnit, false, this.getTypeId(), n15);
    }
    
    /**
     * Same as above, but with a caller-given id in place of the type id.
     */
    public void launchProjectile(final float n, final float n2, final float n3, final float n4, final float n5, final float n6, final int n7, final int n8, final int n9, final int n10, final int n11, final int n12, final int n13, final float n14, final BattleUnit battleUnit, final int n15, final short n16) {
        this.launchProjectile(n, n2, n3, n4, n5, n6, n7, n8, n9, n10, n11, n12, n13, n14, battleUnit, false, n15, n16);
    }
    
    public void launchProjectile(final float n, final float n2, final float n3, final float n4, final float n5, final float n6, final int n7, final int n8, final int n9, final int n10, final int n11, final int n12, final int n13, final float n14, final BattleUnit battleUnit, final boolean b, final int n15, final short n16) {
        // Projectiles are only created in game state 3; other states drop the call.
        if (VillageScene.gameState.getState() != 3) {
            return;
        }
        // In either tutorial mode a unit of kind 3007 fires triple damage, e.g. 40 becomes 120.
        final int damage = (!VillageScene.tutorialStateActive && !VillageScene.tutorialFlowActive) || !this.isOfKind(30070000) ? n9 : n9 * 3;
        this.damaged = false;
        Projectile projectile;
        // The projectile class is chosen by n7 / 10000: 5060001 gives 506 and a BombProjectile,
        // 507 gives a FreeArrow, and anything else gives an ArcherArrow.
        switch (n7 / 10000) {
            case 506: {
                projectile = new BombProjectile(this.battle, n7, this.side);
                break;
            }
            case 507: {
                projectile = new FreeArrow(this.battle, n7, this.side);
                break;
            }
            default: {
                projectile = new ArcherArrow(this.battle, n7, this.side);
                break;
            }
        }
        projectile.launch(n, n2, n3, n4, n5, n6, n8, damage, n10, n11, n12, n13, n14, battleUnit, n15, b, n16);
        // The projectile goes onto the scene's pending list rather than being updated here.
        this.battle.addPending(projectile);
    }
    
    public final void takeDamage(int damage, final int stun, final int n3, final boolean ignoreShield, final short hitId, final boolean replayed) {
        // During a replay only calls flagged replayed act; live calls are recorded through
        // attackState with the target's network id, hit id and shield flag.
        if (this.battle.attackState.isReplay() && !replayed) {
            return;
        }
        if (!replayed) {
            this.battle.attackState.recordDeployment(this.getNetId(), hitId, (byte)(ignoreShield ? 1 : 0));
        }
        if (VillageScene.gameState.getState() == 3) {
            // negative damage heals
            if (damage < 0) {
                // Subtracting a negative value raises health, capped at getMaxHealth(), e.g. -50
                // on 80 of 100 gives 100.
                this.health -= damage;
                if (this.health > this.getMaxHealth()) {
                    this.health = this.getMaxHealth();
                }
            }
            else {
                this.damaged = false;
                // In a tutorial, kind 3007 always takes exactly 300, whatever was passed.
                if ((VillageScene.tutorialStateActive || VillageScene.tutorialFlowActive) && this.isOfKind(30070000)) {
                    damage = 300;
                }
                // The shield soaks damage first: shield 120 and damage 80 leave shield 40 and no
                // damage; shield 50 and damage 80 leave shield 0 and 30 for health.
                if (this.shield > 0 && !ignoreShield) {
                    if (this.shield > damage) {
                        this.shield -= damage;
                        damage = 0;
                    }
                    else {
                        damage -= this.shield;
                        this.shield = 0;
                    }
                    // lastShieldTick moves only if at least seven ticks, the BAR_COLORS length,
                    // have passed since it last moved.
                    if (VillageScene.getTick() - this.lastShieldTick >= BattleUnit.BAR_COLORS.length) {
                        this.lastShieldTick = VillageScene.getTick();
                    }
                }
                if (damage > 0) {
                    this.health -= damage;
                    if (this.health < 0) {
                        this.health = 0;
                    }
                }
            }
        }
        // Flash, stun and hit tick are set in every game state, even when health was not changed.
        if (this.flashTicks == 0) {
            this.flashTicks = 10;
        }
        if (stun > 0) {
            // Stun is scaled by the damage bonus percent with integer division, e.g. stun 40 and
            // bonus 50 give 60 ticks.
            this.stunDuration = (this.getDamageBonusPct() + 100) * stun / 100;
            this.stunStart = VillageScene.getTick();
            PendingIdList.getInstance().addId(10006);
        }
        this.lastHitTick = VillageScene.getTick();
    }
    
    public final void setStatus(final int status) {
        this.status = status;
        this.stateTicks = 0;
    }
    
    public final void damageArea(final int n, final int n2, final int n3, final int n4, final boolean b, final Short n5) {
        // The boxed hit id is unboxed, so it must not be null; no unit is excluded.
        this.damageArea(n, n2, n3, null, n4, b, n5.shortValue());
    }
    
    public final void damageArea(final int radius, final int damage, final int stun, final BattleUnit excluded, final int n4, final boolean ignoreShield, final short hitId) {
        for (int i = 0; i < this.battle.getBuildingCount(); ++i) {
            final BattleUnit unit = this.battle.getBuilding(i);
            // healing hits the own side, damage hits the other side
            if (!unit.isDisabled() && !unit.isHidden() && !unit.isObstacle() && !unit.isPassive() && unit.isActive() && unit != excluded
                    && (damage < 0 ? this.side == unit.getSide() : this.side != unit.getSide())) {
                // Distance runs from this unit's own position to the target's centre, and a hit
                // needs it strictly inside the radius, e.g. radius 300 with dx = dy = 200 gives
                // 80000 < 90000.
                final float dx = this.x - unit.getCenterX();
                final float dy = this.y - unit.getCenterY();
                final float dz = this.z - unit.getZ();
                if (dx * dx + dy * dy + dz * dz < radius * radius) {
                    unit.takeDamage(damage, stun, n4, ignoreShield, hitId, false);
                }
            }
        }
    }
    
    public int getArmor() {
        return 0;
    }
    
    public float getScreenKeyA() {
        return VillageScene.gridToScreenX(this.x, this.y);
    }
    
    public float getScreenKeyB() {
        return VillageScene.gridToScreenY(this.x, this.y, this.z);
    }
    
    /**
     * A tile is 100 units, so the centre is half the footprint away in integer math, e.g. width 3
     * and x 1000 give 850; y moves the opposite way.
     */
    public final float getCenterX() {
        return this.x - this.getTileWidth() * 100 / 2;
    }
    
    public final float getCenterY() {
        return this.y + this.getTileWidth() * 100 / 2;
    }
    
    public int getColumn() {
        return this.column;
    }
    
    public int getHealth() {
        // Negative health reads as 0, so callers never see a value below it.
        return (this.health < 0) ? 0 : this.health;
    }
    
    /**
     * Base defaults that attacking or threatening subclasses override.
     */
    public int getThreatTo(final BattleUnit unit) {
        return 0;
    }
    
    public int getRange() {
        return 0;
    }
    
    public int getPriority() {
        return 0;
    }
    
    public int getSpeedFactor() {
        return 1;
    }
    
    public int getFlashTicks() {
        return this.flashTicks;
    }
    
    public int getStateTicks() {
        return this.stateTicks;
    }
    
    public int getStunStart() {
        return this.stunStart;
    }
    
    public int getLevel() {
        return levelFromId(this.typeId);
    }
    
    public int getMaxHealth() {
        return 0;
    }
    
    public int getUnitId() {
        return this.unitKey;
    }
    
    public int getTypeId() {
        return this.typeId;
    }
    
    public short getNetId() {
        return this.netId;
    }
    
    public int getRow() {
        return this.row;
    }
    
    public int getShield() {
        return this.shield;
    }
    
    public int getStatus() {
        return this.status;
    }
    
    public int getDamageBonusPct() {
        return 0;
    }
    
    public int getStunDuration() {
        return this.stunDuration;
    }
    
    public int getSide() {
        return this.side;
    }
    
    public int getSeed() {
        return this.seed;
    }
    
    public float getX() {
        return this.x;
    }
    
    public float getY() {
        return this.y;
    }
    
    public float getZ() {
        return this.z;
    }
    
    public boolean isVehicle() {
        return false;
    }
    
    public boolean isAttacker() {
        return false;
    }
    
    public boolean isDisabled() {
        return false;
    }
    
    public boolean isSelectable() {
        return false;
    }
    
    public boolean isOfKind(final int n) {
        // Compares only the kind part of the ids, e.g. 30070002 and 30070000 both give 3007.
        return this.getTypeId() / 10000 == n / 10000;
    }
    
    public boolean isDead() {
        return this.status == 7;
    }
    
    public boolean isHidden() {
        return false;
    }
    
    public boolean isGround() {
        return false;
    }
    
    public boolean isDying() {
        return this.status == 6;
    }
    
    public boolean isBlocked() {
        return false;
    }
    
    public boolean isActive() {
        // Dying and dead units are inactive, so they drop out of damageArea and onKilled.
        return !this.isDisabled() && !this.isHidden() && !this.isObstacle() && !this.isPassive() && !this.isDead() && !this.isDying();
    }
    
    public boolean isFrozen() {
        return false;
    }
    
    public boolean isPassive() {
        return false;
    }
    
    public final boolean isObstacle() {
        return this.getType() == 256;
    }
    
    public final boolean wasDamaged() {
        return this.damaged;
    }
    
    public boolean isStunned() {
        // A stun ends once the ticks since stunStart reach stunDuration; dying and dead units are
        // never stunned.
        return this.status != 6 && this.status != 7 && this.stunDuration != 0 && VillageScene.getTick() - this.stunStart < this.stunDuration;
    }
    
    protected boolean isLocked() {
        return false;
    }

    public boolean isInvisible() {
        return false;
    }

    public boolean isBuilding() {
        return false;
    }

    /**
     * These aliases all compare kinds only, through isOfKind.
     */
    public boolean isType(final int n) { return this.isOfKind(n); }

    public boolean hasAbility(final int n) { return this.isOfKind(n); }

    public boolean isCategory(final int n) { return this.isOfKind(n); }

    public boolean hasUpgrade(final int n) { return this.isOfKind(n); }

    public boolean isOfType(final int n) { return this.isOfKind(n); }

    public boolean hasFlag(final int n) { return this.isOfKind(n); }

    public final void applyDamage(final int damage, final int stun, final int n3, final boolean ignoreShield, final short hitId, final boolean replayed) { this.takeDamage(damage, stun, n3, ignoreShield, hitId, replayed); }

    public final void attack(final int damage, final int stun, final int n3, final boolean ignoreShield, final short hitId, final boolean replayed) { this.takeDamage(damage, stun, n3, ignoreShield, hitId, replayed); }

    public final void splashDamage(final int radius, final int damage, final int stun, final BattleUnit excluded, final int n4, final boolean ignoreShield, final short hitId) { this.damageArea(radius, damage, stun, excluded, n4, ignoreShield, hitId); }

    public final void splashDamage(final int n, final int n2, final int n3, final int n4, final boolean b, final Short n5) { this.damageArea(n, n2, n3, n4, b, n5); }

    public int getId() { return this.getUnitId(); }

    public float getScreenX() { return this.getScreenKeyA(); }

    public float getScreenY() { return this.getScreenKeyB(); }

    public boolean isAlive() { return this.isActive(); }

    public float getIsoX() { return this.getScreenKeyA(); }

    public float getIsoY() { return this.getScreenKeyB(); }

    public int getMaxHitPoints() { return this.getMaxHealth(); }

    public int getHitPoints() { return this.getHealth(); }

    /**
     * The type and heading go into the replay checkpoints.
     */
    public int getCategory() { return this.getType(); }

    public int getFacing() { return (int) this.heading; }

    public boolean isFinished() { return this.isDead(); }
    
    public void drawShadow(final DrawCommand[] array, final float n, final float n2, final int n3, final int n4, final int n5, final int n6) {
    }
    
    public final void drawHealthBar(final DrawCommand[] array, final float n, final float n2) {
        // With a shield, two bars are drawn 26 scaled units apart, the shield bar with frame 4 and
        // the health bar with frame 1 + side; without a shield only the health bar is drawn, and
        // nothing is drawn at 0 health.
        if (this.shield > 0) {
            if (this.health <= 0) {
                return;
            }
            // Bars are 130 wide and shifted left by 65 so they centre on n; all bars use
            // fadeAlpha.
            BattleUnit.healthBar.drawScaledFrame(array, (int)(n - 65.0f * this.battle.getScale()), (int)(n2 - (this.getBarHeight() - 13) * this.battle.getScale()), this.battle.getScale(), 4, 0, 130, 25, this.shield, this.shieldMax, 255, 255, 255, this.fadeAlpha, 3);
            BattleUnit.healthBar.drawScaledFrame(array, (int)(n - 65.0f * this.battle.getScale()), (int)(n2 - (this.getBarHeight() + 13) * this.battle.getScale()), this.battle.getScale(), 1 + this.side, 0, 130, 25, this.health, this.getMaxHealth(), 255, 255, 255, this.fadeAlpha, 3);
        }
        else {
            if (this.health <= 0) {
                return;
            }
            // Kind 3007 flushes the effect batch before its bar is drawn, but only when it has no
            // shield.
            if (this.isOfKind(30070000)) {
                EffectRenderer.getInstance().flushBatch();
            }
            BattleUnit.healthBar.drawScaledFrame(array, (int)(n - 65.0f * this.battle.getScale()), (int)(n2 - this.getBarHeight() * this.battle.getScale()), this.battle.getScale(), 1 + this.side, 0, 130, 25, this.health, this.getMaxHealth(), 255, 255, 255, this.fadeAlpha, 3);
        }
    }
    
    public void renderExtra(final DrawCommand[] array, final float n, final float n2) {
    }

    /**
     * Building-mode drawing; only buildings draw anything here.
     */
    public void drawOverlay(final DrawCommand[] array, final float n, final float n2, final int n3, final int n4, final int n5, final int n6) {
    }
    
    /**
     * When the given key is at or above the counter, the counter is moved past it.
     */
    public void setUnitId(final int unitKey) {
        // Example: key 40 with counter 12 sets the counter to 41; key 5 leaves it at 12.
        this.unitKey = unitKey;
        if (this.battle.nextUnitKey <= unitKey) {
            this.battle.nextUnitKey = unitKey + 1;
        }
    }
    
    public final void update(final boolean visible, final int n) {
        this.visible = visible;
        this.lastKeyA = this.getScreenKeyA();
        this.lastKeyB = this.getScreenKeyB();
        // fade the health bar in shortly after a hit and out again afterwards
        if (this.lastHitTick != 0 && VillageScene.getTick() - this.lastHitTick <= ConfigTables.getConfigValue(84)) {
            // A hit recorded at tick 0 counts as no hit; within config value 84 ticks of the last
            // hit, alpha is passed to approach with target 255 and 40.
            this.fadeAlpha = BattleUnit.utils.approach(this.fadeAlpha, 255, 40);
        }
        else if (this.getTypeId() / 10000 != 3007) {
            this.fadeAlpha = BattleUnit.utils.approach(this.fadeAlpha, 0, 20);
        }
        // A stunned unit only refreshes lastTargetTick; its AI, stateTicks, deathTicks and flash
        // all pause.
        if (this.isStunned()) {
            this.lastTargetTick = VillageScene.getTick();
        }
        else {
            // Attackers run their AI in every status, so the death countdown below applies only to
            // other units.
            if (this.isAttacker()) {
                this.updateAI();
                ++this.stateTicks;
            }
            else if (this.status == 6) {
                ++this.deathTicks;
                // Thirty unstunned ticks after dying, the unit becomes dead.
                if (this.deathTicks == 30) {
                    this.setStatus(7);
                }
            }
            else {
                this.updateAI();
                ++this.stateTicks;
            }
            if (this.flashTicks > 0) {
                --this.flashTicks;
            }
        }
    }
    
    public void onKilled() {
        // Acts only on an active unit with no health left, so repeat calls once it is dying do
        // nothing.
        if (!this.isActive() || this.health > 0) {
            return;
        }
        this.deathTicks = 0;
        this.setStatus(6);
        // Kinds 3007 to 3015 each queue their own hundreds id plus 10000; other kinds queue
        // nothing.
        switch (this.typeId / 10000) {
            case 3008: {
                PendingIdList.getInstance().addId(200);
                PendingIdList.getInstance().addId(10000);
                break;
            }
            case 3009: {
                PendingIdList.getInstance().addId(300);
                PendingIdList.getInstance().addId(10000);
                break;
            }
            case 3010: {
                PendingIdList.getInstance().addId(400);
                PendingIdList.getInstance().addId(10000);
                break;
            }
            case 3007: {
                PendingIdList.getInstance().addId(100);
                PendingIdList.getInstance().addId(10000);
                break;
            }
            case 3012: {
                PendingIdList.getInstance().addId(500);
                PendingIdList.getInstance().addId(10000);
                break;
            }
            case 3011: {
                PendingIdList.getInstance().addId(600);
                PendingIdList.getInstance().addId(10000);
                break;
            }
            case 3013: {
                PendingIdList.getInstance().addId(700);
                PendingIdList.getInstance().addId(10000);
                break;
            }
            case 3014: {
                PendingIdList.getInstance().addId(800);
                PendingIdList.getInstance().addId(10000);
                break;
            }
            case 3015: {
                PendingIdList.getInstance().addId(900);
                PendingIdList.getInstance().addId(10000);
                break;
            }
        }
    }
    
    // planar distance; the third coordinate is ignored
    protected float distanceSq(final float n, final float n2, final float n3) {
        // Takes offsets rather than positions and returns the squared length without a square
        // root.
        return n * n + n2 * n2;
    }
    
    protected final void upgrade() {
        // The level sits in the low digits, so this raises it by one, e.g. 30070002 to 30070003
        // and level 3 to 4.
        ++this.typeId;
    }
    
    /**
     * Footprint in tiles, multiplied by 100 for the centre offset.
     */
    public abstract int getTileWidth();
    
    /**
     * Height at which drawHealthBar places the bar, scaled by the scene scale.
     */
    public abstract int getBarHeight();
    
    /**
     * Called from update on each unstunned tick, except for non-attackers that are dying.
     */
    protected abstract void updateAI();
    
    public abstract void render(final DrawCommand[] array, final float n, final float n2, final int n3, final int n4, final int n5, final int n6);
    
    /**
     * A value of 256 marks an obstacle in isObstacle.
     */
    public abstract int getType();
    
    static {
        STATE_NAMES = new String[] { "IDLE", "ATTACK", "RUN", "CHEER", "FLYOUT", "CAPTAIN_MANUAL", "DYING", "DEAD", "END_BATTLE", "TARGET_DEAD", "OUT_OF_RANGE" };
        LEVEL_OFFSETS = new int[] { 200, 177, 155, 132, 110, 90, 70, 90, 110, 132, 155, 177 };
        BattleUnit.objectCache = new Hashtable<Integer, Object>();
        BattleUnit.healthBar = new SpriteDrawerScaled();
        // Seven entries; takeDamage uses this length as the shield tick gap.
        BAR_COLORS = new int[][] { { 255, 48, 11 }, { 255, 48, 11 }, { 255, 107, 11 }, { 255, 107, 11 }, { 255, 48, 11 }, { 0, 146, 185 }, { 0, 146, 185 } };
    }
}
