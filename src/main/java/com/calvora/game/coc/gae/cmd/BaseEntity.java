package com.calvora.game.coc.gae.cmd;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Data view of a player's base. It holds:
 * 
 *  - The list of all the builders
 *  - The list of all the buildings
 *  - The town hall level
 * 
 */
public class BaseEntity implements Serializable{

	private static final long serialVersionUID = -2869767371692499593L;
	
	/**
	 * The current list of builders in this base.
	 */
	public List<BuilderEntity> builders;
	
	/**
	 * The current list of buildings in this base.
	 */
	public List<BuildingEntity> buildings;
	
	/**
	 * The current level of townhall in this base.
	 */
	public int townHallLevel;
	
	public BaseEntity() {
		builders = new ArrayList<BuilderEntity>();
		buildings = new ArrayList<BuildingEntity>();
	}
	
	/**
	 * Valid cells are 3 through 39 on both axes; the upper bound is exclusive.
	 */
	public static boolean isInBounds(int x, int y) {
		return x >= 3 && x < 40 && y >= 3 && y < 40;
	}
	
	/**
	 * Count the builders that are available.
	 */
	public int countAvailableBuilders() {
		int ret = 0;
		// Counts availability only; busy builders still count.
		for (int i = 0; i < builders.size(); ++i)
			ret += builders.get(i).isAvailable() ? 1 : 0;
		return ret;
	}
	
	/**
	 * Get the end time of the builder working on a building.
	 * 
	 * @param buildingId the ID of the building to be operated on
	 * @return the end time, or -1 if no builder works on the building
	 */
	public long getBuilderEndTime(int buildingId) {
		// The first matching builder wins. Idle builders hold buildingId 0 after completion or
		// refund, so 0 can match them.
		for (int i = 0; i < builders.size(); ++i)
			if (builders.get(i).buildingId == buildingId)
				return builders.get(i).endTime;
		return -1;
	}
	
	/**
	 * Find a certain building by searching the ID from a list of buildings in the base.
	 * 
	 * @param id the ID of the building
	 * @return the corresponding {@link BuildingEntity} object, or null if none matches
	 */
	public BuildingEntity findBuildingById(int id) {
		for (int i = 0; i < buildings.size(); ++i)
			if (buildings.get(i).instanceId == id)
				return buildings.get(i);
		return null;
	}

	public int getActiveBuilderBuildingId(int builderId) {
		// builderId here is a list index; out-of-range or idle builders give -1.
		if (builderId > -1 && builderId < builders.size()) {
			BuilderEntity b = builders.get(builderId);
			if (b != null && b.busyState != 0)
				return b.buildingId;
		}
		return -1;
	}
	
	/**
	 * Get the start time of the builder working on a building.
	 * 
	 * @param buildingId the ID of the building to be operated on
	 * @return the start time, or -1 if no builder works on the building
	 */
	public long getBuilderStartTime(int buildingId) {
		for (int i = 0; i < builders.size(); ++i) {
			BuilderEntity ent = builders.get(i);
			if (ent.buildingId == buildingId)
				return ent.startTime;
		}
		return -1;
	}
	
	/**
	 * Count the number of idle builders in this base that are also available.
	 */
	public int countIdleBuilders() {
		int c = 0;
		for (int i = 0; i < builders.size(); ++i) {
			BuilderEntity ent = builders.get(i);
			if (ent.isIdle() && ent.isAvailable())
				++c; 
		}
		return c;
	}
	
	/**
	 * Get the next free instance ID: one more than the largest instance ID of the buildings
	 * in this base.
	 * 
	 * @return the next available ID from the list of buildings owned by this base 
	 */
	public int getNextBuildingId() {
		// Starts at 0, so an empty base yields 1; example: IDs 3, 7, 5 give 8.
		int current = 0;
		for (int i = 0; i < buildings.size(); i++) {
			BuildingEntity building = buildings.get(i);
			current = (building.instanceId > current ? building.instanceId : current);
		}
		return current + 1;
	}
	
	/**
	 * Check whether there is a builder that is both idle and available.
	 *   
	 * @return whether there is a free, available builder
	 */
	public boolean hasIdleBuilder() {
		return countIdleBuilders() > 0;
	}
	
	/**
	 * Determine whether the first builder assigned to a building is in state 1.
	 * 
	 * @param buildingId the ID of the building to be probed on.
	 * @return whether the builder is constructing the building
	 */
	public boolean isBuilderConstructing(int buildingId) {
		// Only the first builder with this buildingId is checked, as in getBuilderEndTime.
		for (int i = 0; i < builders.size(); ++i) {
			BuilderEntity ent = builders.get(i);
			if (ent.buildingId == buildingId)
				return ent.busyState == 1;
		}
		return false;
	}

	public BuildingEntity getEntity(int id) { return findBuildingById(id); }

	public BuildingEntity findBuilding(int id) { return findBuildingById(id); }

	public long getFinishTime(int buildingId) { return getBuilderEndTime(buildingId); }

	public boolean isConstructing(int buildingId) { return isBuilderConstructing(buildingId); }

	public boolean isUpgrading(int buildingId) { return isBuilderUpgrading(buildingId); }

	public boolean hasFreeBuilder() { return hasIdleBuilder(); }

	public static boolean isInside(int x, int y) { return isInBounds(x, y); }

	public int getBuilderCount() { return countAvailableBuilders(); }

	/**
	 * Length of the builder's job on a building, or -1 if no builder works on it. A builder's
	 * startTime holds that length (BuilderEntity.startTask stores the job's seconds there).
	 */
	public long getDuration(int buildingId) { return getBuilderStartTime(buildingId); }

	public boolean isBuilderUpgrading(int buildingId) {
		for (int i = 0; i < builders.size(); ++i) {
			BuilderEntity ent = builders.get(i);
			if (ent.buildingId == buildingId)
				return ent.busyState == 2;
		}
		return false;		
	}
	
	/**
	 * Get the largest offset (type minus the group base, group = type / 10000) among the
	 * buildings in the same group as {@code baseId}.
	 * 
	 * @param baseId the type ID whose group is searched
	 * @return the largest offset, or 0 if there is none
	 */
	public int getMaxSlotInGroup(int baseId) {
		int ret = 0;
		for (int i = 0; i < buildings.size(); i++) {
			BuildingEntity building = buildings.get(i);
			// Group is type / 10000; example: baseId 420005 and type 420003 share group 42, giving
			// offset 3.
			if (building.buildingType / 10000 == baseId / 10000) {
				int offset = building.buildingType - (baseId / 10000) * 10000;
				ret = ret >= offset ? ret : offset;
			}
		}
		return ret;
	}
	
	public int getTownHallLevel() {
		return townHallLevel;
	}
	
	/**
	 * Get the type of the i-th building in the same group as {@code baseId}.
	 * 
	 * @param baseId the type ID whose group is searched
	 * @param i the position within the group
	 * @return the building type, or 0 if there is none
	 */
	public int getBuildingIdAt(int baseId, int i) {
		// i counts only same-group buildings, in list order; an i past the group's count yields 0.
		int slot = 0;
		for (int j = 0; j < buildings.size(); ++j) {
			BuildingEntity building = buildings.get(j);
			if (building.buildingType / 10000 == baseId / 10000) {
				if (slot == i)
					return building.buildingType;
				slot++;
			}
		}
		return 0;
	}
	
	/**
	 * Remove the first building with the given instance ID.
	 * 
	 * @param buildingId the instance ID of the building
	 */
	public void removeBuilding(int buildingId) {
		for (int i = 0; i < buildings.size(); ++i)
			if (buildings.get(i).instanceId == buildingId) {
				// Breaking right after removal avoids reading shifted indices; later duplicates
				// stay.
				buildings.remove(i);
				
				break;
			}
	}
}
