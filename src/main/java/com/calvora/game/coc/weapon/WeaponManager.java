/*
 * A lazily created singleton that owns one instance of each weapon and tracks the active one.
 * findWeapon maps an id by its value divided by 10000: 4000 single shot, 4001 poison, 4002 multi
 * shot, anything else null. update advances every weapon each frame, active or not; reset zeroes
 * all shot counts, which drops costs back to their base.
 */
package com.calvora.game.coc.weapon;

import com.calvora.game.coc.CoinSpawner;
import com.calvora.game.coc.util.ConfigTables;

import java.util.ArrayList;

/**
 * Holds the available weapons and the active one.
 * 
 */
public class WeaponManager {
	private static WeaponManager instance = null;
	private BaseWeapon activeWeapon;
	private ArrayList<BaseWeapon> weapons = new ArrayList<BaseWeapon>();

	private MultiShotWeapon multiShotWeapon = new MultiShotWeapon();

	private SingleShotWeapon singleShotWeapon = new SingleShotWeapon();

	private PoisonWeapon poisonWeapon = new PoisonWeapon();

	private WeaponManager() {
		weapons.add(singleShotWeapon);
		weapons.add(poisonWeapon);
		weapons.add(multiShotWeapon);

	}

	public static WeaponManager getInstance() {
		if (instance == null) {
			instance = new WeaponManager();
		}

		return instance;
	}

	public BaseWeapon getActiveWeapon() {
		return activeWeapon;
	}

	/**
	 * Unknown ids cost 0.
	 */
	public int getWeaponCost(int weaponId) {
		BaseWeapon weapon = findWeapon(weaponId);

		if (weapon == null) {
			return 0;
		}

		return weapon.getCost();

	}

	public BaseWeapon findWeapon(int id) {
		BaseWeapon weapon = null;
		switch (id / 10000) {
		case 4000:
			weapon = singleShotWeapon;
			break;
		case 4001:
			weapon = poisonWeapon;
			break;
		case 4002:
			weapon = multiShotWeapon;
			break;
		}

		return weapon;
	}

	public void init() {
		for (int i = 0; i < weapons.size(); i++) {
			weapons.get(i).init();
		}
	}

	/**
	 * With config 85 on, a shot needs and spends coins equal to the current cost, then raises the
	 * next cost and returns true. With it off, the active weapon fires for free and the result is
	 * false.
	 */
	public boolean fireActiveWeapon() {
		if (ConfigTables.isConfigEnabled(85)) {
			if (activeWeapon != null
					&& CoinSpawner.getInstance().getCount() >= activeWeapon
							.getCost()) {
				CoinSpawner.getInstance().removeCount(activeWeapon.getCost());
				activeWeapon.fire();
				activeWeapon.recordShot();

				return true;
			}
		} else {
			if (activeWeapon != null) {

				activeWeapon.fire();
			}
		}

		return false;
	}

	public void reset() {
		for (int i = 0; i < weapons.size(); i++) {
			weapons.get(i).resetShots();
		}
	}

	public void setActiveWeapon(int weaponId) {
		// An unknown id sets the active weapon to null, so fireActiveWeapon then does nothing.
		this.activeWeapon = findWeapon(weaponId);
	}

	public void setActiveCard(int weaponId) { setActiveWeapon(weaponId); }

	public void update() {
		for (int i = 0; i < weapons.size(); i++) {
			weapons.get(i).update();
		}
	}
}
