package com.calvora.game.coc.turret;

import com.calvora.batch.Image;
import com.calvora.game.coc.PendingIdList;
import com.calvora.game.coc.VillageScene;
import com.calvora.game.coc.building.GameConstants;
import com.calvora.game.coc.unit.BattleUnit;
import com.calvora.gesture.Device;
import com.calvora.gl.DrawCommand;

/**
 * Base of the defences. heading is the barrel direction in degrees and aimAngle (targetAngle in some
 * turrets) the heading it turns to. Status 0 is idle, 1 a random sweep and 100 engaging target.
 * Stats: 3 range in tiles (scaled by config 87), 5 damage per second, 6 ticks between shots,
 * 7 projectile type, 10 stun ticks, 12 splash radius in world units, 15 image level.
 */
public abstract class Turret extends GameConstants
{
	/**
	 * World units a shot travels per step.
	 */
	private static final int SHOT_SPEED = 40;
	/**
	 * Recoil after a shot, indexed by ticks since it: how far the barrel is pushed back and how
	 * much it is enlarged.
	 */
	private static final int[] RECOIL_OFFSETS = {10, 13, 15, 14, 12, 11, 10};
	private static final int[] RECOIL_SCALES = {5, 4, 3, 2, 0, 0, 0};
	protected int lastShotTick;
	protected float aimAngle;
	protected float targetAngle;

	public Turret(VillageScene scene, int typeId, int side)
	{
		super(scene, typeId, side);
		// Far in the past, so the first shot is not held back and no recoil shows at spawn.
		lastShotTick = -1000;
	}

	@Override
	public int getVariant() { return 2; }

	@Override
	public int getPercent() { return 100; }

	public abstract void updateState();

	public abstract void draw(DrawCommand[] commands, boolean preview, float x, float y, int red, int green, int blue, int alpha, int scale, int srcBlend, int dstBlend);

	/**
	 * Type 1 is what troop target masks call defences.
	 */
	@Override
	public int getType() { return 1; }

	@Override
	public void updateSubclass() { updateState(); }

	@Override
	public void drawBody(DrawCommand[] commands, boolean preview, float x, float y, int red, int green, int blue, int alpha, int scale, int srcBlend, int dstBlend)
	{
		draw(commands, preview, x, y, red, green, blue, alpha, scale, srcBlend, dstBlend);
	}

	@Override
	public boolean takesDamageBonus() { return true; }

	/**
	 * Runs on the first tick of idle: the turret lets its target go.
	 */
	public void findTarget() { target = null; }

	public void scanTargets() { findTarget(); }

	/**
	 * Takes the nearest active enemy in range as target, or none.
	 */
	public void resetTarget()
	{
		target = null;
		float best = 0;
		for (int i = 0; i < battle.getBuildingCount(); i++)
		{
			BattleUnit unit = battle.getBuilding(i);
			if (unit.getSide() == side || !battle.isBuildingActive(unit) || !isInRange(unit))
				continue;
			float d = distanceSq(unit.getCenterX() - getCenterX(), unit.getCenterY() - getCenterY(), 0);
			if (target == null || d < best)
			{
				target = unit;
				best = d;
			}
		}
	}

	public void clearTarget() { resetTarget(); }

	public boolean isInRange(BattleUnit unit)
	{
		float reach = getFireLevel() * 100;
		return distanceSq(unit.getCenterX() - getCenterX(), unit.getCenterY() - getCenterY(), 0) <= reach * reach;
	}

	public boolean hasLineOfSight(BattleUnit unit) { return isInRange(unit); }

	/**
	 * Range in tiles; the scene also draws it as the red ring.
	 */
	@Override
	public float getFireLevel() { return getMaxRange(); }

	@Override
	public int getElixirStorage() { return getStat(5); }

	/**
	 * Turns the barrel a step toward the target. Called every few ticks while engaging.
	 */
	public void emitSmoke()
	{
		aimAngle = aimAt();
		heading = Device.getInstance().rotateToward(heading, aimAngle, 20);
	}

	protected float aimAt()
	{
		return Device.angleBetween(getCenterX(), getCenterY(), target.getCenterX(), target.getCenterY());
	}

	public int getFireInterval() { return getStat(6); }

	/**
	 * Idle ticks before a sweep, spread per turret so they do not all sweep together.
	 */
	public int getIdleLimit() { return 120 + getSeed() % 60; }

	public int getRestTicks() { return getIdleLimit(); }

	public int rnd(int statId) { return getStat(statId); }

	public int getGridSize() { return getTileWidth(); }

	/**
	 * Damage of one shot at unit, raised by the damage amplifiers in range. Replays recompute hits
	 * through this.
	 */
	@Override
	public int getThreatTo(BattleUnit unit)
	{
		return getDamage(unit) * (100 + nearbyDamage) / 100;
	}

	/**
	 * Ticks a hit stuns for (stat 10); replays read it back from here like the damage.
	 */
	@Override
	public int getArmor() { return getStat(10); }

	public int getDamage(BattleUnit unit) { return computeDamage(unit); }

	public int computeDamage(BattleUnit unit)
	{
		return getStat(5) * 100 * getFireInterval() / 60;
	}

	/**
	 * Fires from the muzzle offset (x, y, z) around the centre; this shot follows target.
	 */
	public void fire(float x, float y, float z, int projectileType)
	{
		shoot(x, y, z, target.getCenterX(), target.getCenterY(), target.getZ(), projectileType, target);
	}

	/**
	 * A shot at a point follows no unit; it hits what its splash radius (stat 12) reaches there.
	 */
	public void fire(float x, float y, float z, float targetX, float targetY, float targetZ, int projectileType)
	{
		shoot(x, y, z, targetX, targetY, targetZ, projectileType, null);
	}

	private void shoot(float x, float y, float z, float targetX, float targetY, float targetZ, int projectileType, BattleUnit homing)
	{
		launchProjectile(getCenterX() + x, getCenterY() + y, this.z + z, targetX, targetY, targetZ, projectileType, 0, getThreatTo(target), getStat(12), getArmor(), SHOT_SPEED, 1, getFireLevel(), homing, getNetId());
	}

	/**
	 * The cycle of the single-barrel defences: idle, sweep to a random heading, and when a target
	 * is in range turn to it and fire from every muzzle point at once each fire interval.
	 * muzzles are {x, y, z} in unrotated turret space; sound is the pending id of a shot.
	 */
	protected void updateCycle(float[][] muzzles, int sound)
	{
		switch (getStatus())
		{
		case 0:
			if (getStateTicks() <= 1)
				findTarget();
			else if (getStateTicks() > getIdleLimit())
				setStatus(1);
			if (VillageScene.gameState.getState() == 3 && getStateTicks() % 10 == 1)
				engage();
			break;
		case 1:
			if (getStateTicks() == 1)
				aimAngle = Device.getInstance().nextInt() % 180 + 30;
			else
			{
				heading = Device.getInstance().rotateToward(heading, aimAngle, 4);
				if (Math.abs(heading - aimAngle) < 0.1)
					setStatus(0);
			}
			if (VillageScene.gameState.getState() == 3 && VillageScene.getTick() % 20 == 1)
				engage();
			break;
		case 100:
			if (getStateTicks() <= 1)
				break;
			if (!battle.isBuildingActive(target) || !isInRange(target))
			{
				resetTarget();
				setStatus(target == null ? 0 : 100);
				break;
			}
			if (getStateTicks() % 5 == 0)
				emitSmoke();
			if (Math.abs(heading - aimAngle) < 1 && VillageScene.getTick() - lastShotTick >= getFireInterval())
			{
				double rad = heading * Math.PI / 180;
				for (float[] m : muzzles)
					fire((float)(m[0] * Math.cos(rad) - m[1] * Math.sin(rad)), (float)(m[0] * Math.sin(rad) + m[1] * Math.cos(rad)), m[2], getStat(7));
				lastShotTick = VillageScene.getTick();
				PendingIdList.getInstance().addId(sound);
			}
			break;
		}
	}

	private void engage()
	{
		resetTarget();
		if (target != null)
			setStatus(100);
	}

	/**
	 * Draws base (frame: image level) and the barrel turned to heading, pushed back for a few ticks
	 * after a shot. height is the barrel's height in world units.
	 */
	protected void drawTurret(DrawCommand[] commands, Image base, Image[] barrels, float height, boolean preview, float x, float y, int red, int green, int blue, int alpha, int scale, int srcBlend, int dstBlend)
	{
		float zoom = preview ? 1 : battle.getScale();
		float baseY = y + (preview ? -30 : 0) + getTileWidth() * 84 / 2 * zoom;
		spriteLoader.drawImage(commands, base, x, baseY, getStat(15), red, green, blue, alpha, srcBlend, dstBlend, 0, scale);
		float pushX = 0, pushY = 0;
		int barrelScale = 100;
		int since = VillageScene.getTick() - lastShotTick;
		if (since < RECOIL_OFFSETS.length)
		{
			pushX = (int)(RECOIL_OFFSETS[since] * Math.cos((heading + 180) * Math.PI / 180));
			pushY = (int)(RECOIL_OFFSETS[since] * Math.sin((heading + 180) * Math.PI / 180));
			barrelScale = 100 + RECOIL_SCALES[since];
		}
		Image barrel = barrels[getStat(15)];
		// The barrel image holds one frame per heading step; the rest of the angle is turned by the
		// renderer, in tenths of a degree.
		int frame = ((Math.round(heading) + 4 + 270) % 360) / (360 / barrel.getLength());
		int rotation = (int)(heading * 10 - (frame * 10 + 90) * 10);
		if (preview)
		{
			frame = 0;
			rotation = 0;
		}
		spriteLoader.drawImage(commands, barrel, x + VillageScene.gridToScreenX(pushX, pushY) * scale / 100,
				baseY - height * 0.6614378f * 0.79372f * zoom * scale / 100 + VillageScene.gridToScreenY(pushX, pushY, 0) * scale / 100,
				frame, red, green, blue, alpha, srcBlend, dstBlend, rotation, barrelScale * scale / 100);
	}

	public void fireProjectileAt(float x, float y, float z, int projectileType) { fire(x, y, z, projectileType); }

	public void fireProjectileAt(float x, float y, float z, float targetX, float targetY, float targetZ, int projectileType) { fire(x, y, z, targetX, targetY, targetZ, projectileType); }
}
