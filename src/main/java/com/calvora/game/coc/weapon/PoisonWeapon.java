/*
 * Fires one projectile of type 139 per fire call: at the current target's centre, clearing the
 * target so it must be found again, when config 74 is on and a target exists, otherwise at the
 * default aim point. attack does nothing, so all shooting comes from fire.
 */
package com.calvora.game.coc.weapon;

import com.calvora.game.coc.PendingIdList;
import com.calvora.game.coc.unit.BattleUnit;
import com.calvora.game.coc.util.ConfigTables;

/**
 * Weapon that fires one projectile of type 139 per shot.
 */
public class PoisonWeapon extends BaseWeapon {

	@Override
	protected void attack() {
	}

	@Override
	public int getDamage(BattleUnit target) {
		return getStat(29) * 100;
	}

	public int getWeaponId() {
		return 40010000;
	}

	@Override
	public void onTick() {
		acquireTarget();
	}

	@Override
	protected int getStatRow() {
		// Stat rows start at 104 for level 1.
		return getLevel() - 1 + 104;
	}

	@Override
	protected void fire() {
		// Id 60008 is queued before the launch, whichever branch runs.
		PendingIdList.getInstance().addId(60008);
		if (ConfigTables.isConfigEnabled(74)
				&& currentTarget != null) {

			owner.launchProjectile(
					owner.getX(),
					owner.getY(),
					owner.getZ() - 30,
					currentTarget.getCenterX(),
					currentTarget.getCenterY(), currentTarget.getZ(), 139, 500,
					getDamage(currentTarget),
					getStat(40),
					getCooldown(), getStat(43), 0,
					3 * getStat(2), currentTarget,
					getWeaponId(), (short) -3);
			currentTarget = null;
		} else {

			owner.launchProjectile(owner.getX(),
					owner.getY(),
					owner.getZ() - 30, getTargetX(),
					getTargetY(), 0, 139, 500,
					getDamage(currentTarget),
					getStat(40),
					getCooldown(), getStat(43), 0,
					3 * getStat(2), null, getWeaponId(),
					(short) -3);
		}
	}
}
