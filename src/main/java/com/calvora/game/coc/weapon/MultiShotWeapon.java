/*
 * Fires bursts: each fire queues a ScheduledShot of stat 34 shots, and attack, run from every
 * update, launches one projectile per queued burst on ticks a multiple of 10 after its start, each
 * at a newly picked random target with a random spread. A burst leaves the queue when its count
 * reaches zero; init clears the queue.
 */
package com.calvora.game.coc.weapon;

import com.calvora.gesture.Device;
import com.calvora.game.coc.PendingIdList;
import com.calvora.game.coc.VillageScene;
import com.calvora.game.coc.unit.BattleUnit;
import com.calvora.game.coc.util.ConfigTables;

import java.util.ArrayList;

/**
 * Weapon that fires a series of projectiles, one every 10 ticks per
 * scheduled shot.
 */
public class MultiShotWeapon extends BaseWeapon {
	private ArrayList<ScheduledShot> scheduledShots = new ArrayList<ScheduledShot>();

	@Override
	protected void attack() {
		// Used as a modulus, so the spread offset lies strictly between -spread and spread.
		int spread = getStat(33)
				- getStat(40);
		for (int i = 0; i < scheduledShots.size(); i++) {
			ScheduledShot scheduledShot = scheduledShots.get(i);
			if ((VillageScene.getTick() - scheduledShot.startTime) % 10 == 0) {
				pickRandomTarget();

				float targetX;
				float targetY;
				float targetZ;

				if (ConfigTables
						.isConfigEnabled(74)
						&& currentTarget != null) {
					// nextInt() % 150 can be negative, so the offset is between -149 and 149.
					targetX = currentTarget.getCenterX()
							+ (Device.getRandom().nextInt() % 150);
					targetY = currentTarget.getCenterY()
							+ (Device.getRandom().nextInt() % 150);
					targetZ = currentTarget.getZ();
				} else {
					targetX = getTargetX();
					targetY = getTargetY();
					targetZ = 0f;
				}

				if (owner.isActive()) {
					owner.launchProjectile(owner.getX(),
							owner.getY(),
							owner.getZ() - 30,
							targetX + (Device.getRandom().nextInt() % spread), targetY
									+ (Device.getRandom().nextInt() % spread), targetZ, 5060000,
							100, getDamage(currentTarget),
							getStat(40),
							getCooldown(), getStat(43), 0,
							3 * getStat(2), null, getWeaponId(), (short) -1);
				}
				// Counted even when the owner is inactive and nothing was launched.
				scheduledShot.remainingShots--;
			}

			if (scheduledShot.remainingShots == 0) {
				// Removing shifts later entries down; i-- keeps the next one from being skipped.
				scheduledShots.remove(i);
				i--;
			}
		}

	}

	@Override
	public int getDamage(BattleUnit target) {
		// Per-projectile share of stat 29 over the burst, e.g. 50 * 100 / 5 = 1000.
		return (getStat(29) * 100)
				/ getStat(34);
	}

	public int getWeaponId() {
		return 40020000;
	}

	@Override
	public void init() {
		owner = null;
		currentTarget = null;
		scheduledShots.clear();
	}

	@Override
	public void onTick() {
		acquireTarget();
	}

	@Override
	protected int getStatRow() {
		return getLevel() - 1 + 114;
	}

	@Override
	protected void fire() {
		if (ConfigTables.isConfigEnabled(74)
				&& currentTarget != null) {
			ScheduledShot shot = new ScheduledShot(VillageScene.getTick(),
					getStat(34));
			scheduledShots.add(shot);

			currentTarget = null;
		} else {
			ScheduledShot shot = new ScheduledShot(VillageScene.getTick(),
					getStat(34));
			scheduledShots.add(shot);
		}
		PendingIdList.getInstance().addId(5100);
	}

}
