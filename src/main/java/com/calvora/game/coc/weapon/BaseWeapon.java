/*
 * Shared base of the weapons: each reads its stats from the training table row given by
 * getStatRow, and all of them share one static owner and one static current target. update runs
 * the subclass attack, refreshes the target when config 74 is on, and with no target sets the
 * default aim point at full range. acquireTarget picks the nearest enemy building inside range and
 * the firing cone; pickRandomTarget picks at random among candidates found while scanning.
 * setOwner must be called before targeting, which reads owner without a null check.
 */
package com.calvora.game.coc.weapon;

import com.calvora.batch.Renderer;
import com.calvora.gesture.Device;
import com.calvora.game.coc.VillageScene;
import com.calvora.game.coc.unit.BattleUnit;
import com.calvora.game.coc.combat.ai.CombatUnit;
import com.calvora.game.coc.util.ConfigTables;

import java.util.ArrayList;

/**
 * Base class for the weapons: stats, cost, targeting and the default aim
 * point.
 */
public abstract class BaseWeapon {
	public static BattleUnit currentTarget;
	protected static CombatUnit owner;
	protected static Renderer renderer = Renderer.getInstance();

	/**
	 * Example: 40010000 / 10000 = 4001, and 4001 / 1000 = 4, so it is a weapon id.
	 */
	public static boolean isWeaponId(int buildingId) {
		if ((buildingId / 10000) / 1000 == 4) {
			return true;
		}

		return false;
	}

	public static final void setOwner(CombatUnit unit) {
		owner = unit;
	}

	/**
	 * Counts paid shots; each one raises getCost by stat 37 until resetShots.
	 */
	private int shotCount;
	private int level = 1;
	private float targetX;
	private float targetY;

	protected abstract void attack();

	public void recordShot() {
		shotCount++;
	}

	public abstract void onTick();

	public void refresh() { onTick(); }

	public final int getCooldown() {
		return getStat(41);
	}

	/**
	 * Stat 36 plus stat 37 per recorded shot; e.g. 100 and 20 after 3 shots cost 160.
	 */
	public int getCost() {
		int cost = ConfigTables.getTrainingStat(getStatRow(),
				36);
		for (int i = 0; i < shotCount; i++) {
			cost += ConfigTables.getTrainingStat(getStatRow(),
					37);
		}

		return cost;
	}

	public abstract int getDamage(BattleUnit target);

	public int getLevel() {
		return level;
	}

	protected abstract int getStatRow();

	public float getTargetX() {
		return targetX;
	}

	public float getTargetY() {
		return targetY;
	}

	public BattleUnit getTarget() {
		return currentTarget;
	}

	public void init() {
		owner = null;
		currentTarget = null;
	}

	/**
	 * Leaves currentTarget unchanged when no building qualifies.
	 */
	protected void acquireTarget() {

		if (VillageScene.instance.getBuildingCount() == 0) {
			return;
		}

		BattleUnit building;

		int distance;
		int closestDistance = Integer.MAX_VALUE;
		// The scan starts at a random index and wraps with the modulo, so among buildings at equal
		// distance the first met after that start wins.
		int startId = Device.getRandom().nextPositiveInt()
				% VillageScene.instance.getBuildingCount();

		for (int id = startId; id < VillageScene.instance.getBuildingCount()
				+ startId; id++) {
			building = VillageScene.instance.getBuilding(id
					% VillageScene.instance.getBuildingCount());

			// Skips the owner's own side and buildings that are disabled, hidden, obstacles,
			// passive or inactive.
			if (owner.getSide() == building.getSide()) {
				continue;
			}

			if (building.isDisabled() || building.isHidden()
					|| building.isObstacle() || building.isPassive()
					|| !building.isActive()) {
				continue;
			}

			float deltaX = building.getCenterX() - owner.getX();
			float deltaY = building.getCenterY() - owner.getY();
			float deltaZ = building.getZ() - owner.getZ();

			distance = (int) Math.sqrt(deltaX * deltaX + deltaY * deltaY
					+ deltaZ * deltaZ);
			// Range is stat 2 times 100, in the same units as the 3D distance.
			if (distance <= getStat(2) * 100) {
				if (distance < closestDistance) {

					// Only buildings whose angle from the owner is within stat 22 of 315 count.
					if (Math.abs(Device.angleBetween(owner.getX(), owner
							.getY(), building.getCenterX(), building
							.getCenterY())
							- 315.0F) <= getStat(22)) {
						currentTarget = building;
						closestDistance = distance;
					}
				}
			}
		}

	}

	public void resetShots() {
		shotCount = 0;
	}

	public void setLevel(int level) {
		// Keeps the part of the id below 10000 and adds 1, e.g. 40010002 gives level 3; getStatRow
		// then uses level - 1.
		this.level = level % 10000 + 1;
	}

	protected void pickRandomTarget() {
		if (VillageScene.instance.getBuildingCount() == 0) {
			return;
		}

		BattleUnit building;
		ArrayList<BattleUnit> list = new ArrayList<BattleUnit>();

		int distance;
		int closestDistance = Integer.MAX_VALUE;

		// A building joins the list only if it is closer than every earlier candidate, so the
		// random pick is among a chain of ever closer buildings, not all in range.
		for (int id = 0; id < VillageScene.instance.getBuildingCount(); id++) {
			building = VillageScene.instance.getBuilding(id
					% VillageScene.instance.getBuildingCount());

			if (owner.getSide() == building.getSide()) {
				continue;
			}

			if (building.isDisabled() || building.isHidden()
					|| building.isObstacle() || building.isPassive()
					|| !building.isActive()) {
				continue;
			}

			float deltaX = building.getCenterX() - owner.getX();
			float deltaY = building.getCenterY() - owner.getY();
			float deltaZ = building.getZ() - owner.getZ();

			distance = (int) Math.sqrt(deltaX * deltaX + deltaY * deltaY
					+ deltaZ * deltaZ);
			if (distance <= getStat(2) * 100) {
				if (distance < closestDistance) {

					if (Math.abs(Device.angleBetween(owner.getX(), owner
							.getY(), building.getCenterX(), building
							.getCenterY())
							- 315.0F) <= getStat(22)) {
						list.add(building);
						closestDistance = distance;
					}
				}
			}
		}

		// Unlike acquireTarget, clears the target when nothing qualifies.
		if (list.size() == 0) {
			currentTarget = null;
		} else {
			currentTarget = list.get(Device.getRandom().nextPositiveInt() % list.size());
		}

	}

	protected abstract void fire();

	protected int getStat(int index) {
		return ConfigTables.getTrainingStat(getStatRow(), index);
	}

	/**
	 * In game state 3, drops a target that is no longer active and looks for
	 * a new one every 10 ticks while there is none.
	 */
	private void refreshTarget() {
		if (VillageScene.gameState.getState() == 3) {
			if (currentTarget != null
					&& !VillageScene.instance.isBuildingActive(currentTarget)) {
				currentTarget = null;
			}
			if (owner != null && (currentTarget == null)
					&& (VillageScene.getTick() % 10 == 0)) {
				acquireTarget();
			}
		}
	}

	public final void update() {
		attack();

		// Retargeting only runs when config 74 is on.
		if (ConfigTables.isConfigEnabled(74)) {
			refreshTarget();
		}

		// Without a target, aim at full range along the fixed firing direction.
		if (currentTarget == null && owner != null) {
			// 5.4977 radians is 7π/4, i.e. 315 degrees, the cone's centre. With stat 35 = 10,
			// deltaX is about +1190.6 and deltaY about -1190.6.
			double theta = 5.497787143782138;
			float deltaX = (float) ((-100 * getStat(35) * Math
					.sin(theta)) / .5939);
			float deltaY = (float) ((-100 * getStat(35) * Math
					.cos(theta)) / .5939);

			targetX = owner.getX() + deltaX;
			targetY = owner.getY() + deltaY;
		}

	}

}
