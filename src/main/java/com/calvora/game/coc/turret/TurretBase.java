package com.calvora.game.coc.turret;

import com.calvora.game.coc.VillageScene;
import com.calvora.game.coc.unit.BattleUnit;
import com.calvora.gesture.Device;

/**
 * The turret names some defences use: angle is the barrel heading, targetAngle the heading it turns
 * to, getKind and getRange the shadow variant and percent. findTarget here searches for a target
 * and idle lets it go.
 */
public abstract class TurretBase extends Turret
{
	protected VillageScene building;
	protected float angle;
	protected int lastFireTick;

	public TurretBase(VillageScene scene, int typeId, int side)
	{
		super(scene, typeId, side);
		this.building = scene;
	}

	public abstract int getKind();

	@Override
	public int getVariant() { return getKind(); }

	@Override
	public int getPercent() { return getRange(); }

	@Override
	public void findTarget() { resetTarget(); }

	public void idle() { super.findTarget(); }

	public boolean inRange(BattleUnit unit) { return isInRange(unit); }

	/**
	 * Turns the barrel a step toward the target, like emitSmoke does for heading.
	 */
	public void fire()
	{
		targetAngle = aimAt();
		angle = Device.getInstance().approachAngle(angle, targetAngle, 20);
	}

	public void spawnShot(float x, float y, float z, int projectileType) { fire(x, y, z, projectileType); }

	public int nextRandom(int statId) { return getStat(statId); }

	public int getAge() { return getStateTicks(); }

	public int getMaxAge() { return getIdleLimit(); }
}
