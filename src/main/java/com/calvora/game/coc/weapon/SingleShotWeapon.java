/*
 * Fires one projectile per fire call: at the current target's centre, then clearing the target,
 * when config 74 is on and a target exists, otherwise at the default aim point with no target.
 * attack does nothing, and id 5101 is queued after each launch.
 */
package com.calvora.game.coc.weapon;

import com.calvora.game.coc.PendingIdList;
import com.calvora.game.coc.unit.BattleUnit;
import com.calvora.game.coc.util.ConfigTables;

/**
 * Weapon that fires one projectile per shot.
 */
public class SingleShotWeapon extends BaseWeapon {

	@Override
	protected void attack() {
	}

	@Override
	public int getDamage(BattleUnit target) {
		return getStat(29) * 100;
	}

	public int getWeaponId() {
		return 40000000;
	}

	@Override
	public void onTick() {
		acquireTarget();
	}

	@Override
	protected int getStatRow() {
		// Stat rows start at 84 for level 1.
		return getLevel() - 1 + 84;
	}

	@Override
	protected void fire() {
		if (ConfigTables.isConfigEnabled(74)
				&& currentTarget != null) {

			owner.launchProjectile(
					owner.getX(),
					owner.getY(),
					owner.getZ() - 30,
					currentTarget.getCenterX(),
					currentTarget.getCenterY(), currentTarget.getZ(), 5060000,
					100, getDamage(currentTarget),
					getStat(40),
					getCooldown(), getStat(43), 0, 3 * getStat(2),
					currentTarget, getWeaponId(), (short) -2);
			currentTarget = null;
		} else {

			owner.launchProjectile(owner.getX(),
					owner.getY(),
					owner.getZ() - 30, getTargetX(),
					getTargetY(), 0, 5060000, 100,
					getDamage(currentTarget),
					getStat(40),
					getCooldown(), getStat(43), 0, 3 * getStat(2),
					null, getWeaponId(), (short) -2);
		}
		PendingIdList.getInstance().addId(5101);
	}
}
