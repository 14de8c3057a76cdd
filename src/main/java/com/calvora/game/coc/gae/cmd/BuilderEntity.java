package com.calvora.game.coc.gae.cmd;

import com.calvora.game.coc.util.GameSession;
import com.calvora.gl.Clock;

import java.io.Serializable;

/**
 * Definition of the builder entity.
 */
public class BuilderEntity implements Serializable {

	private static final long serialVersionUID = 2964997891494132018L;

	/**
	 * An integer value indicating whether a builder is available (1) or not.
	 */
	public int availableFlag = 0;
	
	/**
	 * The instance ID of the building this builder works on.
	 */
	public int buildingId;
	
	/**
	 * The state of the task on this builder:
	 * 
	 *   - 0: idle
	 *   - 1: constructing
	 *   - 2: upgrading an existing building (its level is raised on completion)
	 */
	public byte busyState;
	
	public long endTime;
	
	public long startTime;
	
	/**
	 * The resource cost of the task. Half of it is refunded when the task is cancelled.
	 */
	public int costAmount;
	
	/**
	 * The type of resource used for the task.
	 */
	public byte resourceType;
	
	/**
	 * Finish the task if its end time has been reached.
	 * 
	 * @param sessionData the session holding the data views
	 * @param levelCapHandler not used
	 * @return whether the task was finished
	 */
	public boolean completeIfReady(GameSession sessionData, long levelCapHandler) {
		// Nothing changes until the clock reaches endTime.
		if (busyState != 0 && Clock.currentTime() >= endTime) {
			BaseEntity baseView = sessionData.getBaseEntity(false);
			BuildingEntity target = baseView.findBuildingById(buildingId);
			if (target != null && busyState == 2) {
				// An upgrade raises the level by incrementing the type; in group 42 this also sets
				// townHallLevel, e.g. type 420004 gives level 5.
				target.buildingType++;
				if (target.buildingType / 10000 == 42)
					baseView.townHallLevel = target.buildingType % 10000 + 1;
			}
			UserInfoEntity userInfoView = sessionData.getUserInfoEntity(false);
			if (target != null)
				userInfoView.onBuildingChanged(target);
			
			// Resetting every task field returns the builder to idle, so later completions or
			// refunds see no task.
			busyState = 0;
			buildingId = 0;
			resourceType = 0;
			costAmount = 0;
			startTime = 0;
			endTime = 0;
			
			return target != null;
		}
		return false;
	}
	
	public boolean isAvailable() {
		return availableFlag == 1;
	}

	public boolean isIdle() {
		return busyState == 0;
	}
	
	public void setAvailable(boolean availability) {
		if (availability)
			availableFlag = 1;
		else
			availableFlag = 0;
	}
	
	/**
	 * Start the task designated by the task variables.
	 * 
	 * @param busyState the task state
	 * @param buildingId the instance ID of the building
	 * @param resourceType the type of resource used
	 * @param cost the resource cost
	 * @param startTime the value stored as start time, also added to the current time
	 * @param endTime the value combined with that sum to give the end time
	 */
	public void startTask(byte busyState, int buildingId, byte resourceType, int cost, long startTime, long endTime) {
		this.busyState = busyState;
		this.buildingId = buildingId;
		this.resourceType = resourceType;
		this.costAmount = cost;
		this.startTime = startTime;
		// startTime stores the argument as given, while endTime comes from clampTime over the
		// given endTime and now plus startTime.
		this.endTime = TimeOffsets.clampTime(endTime, Clock.currentTime() + startTime);
	}
	
	/**
	 * Cancel the current task and refund the owner with half of the resources used.
	 */
	public void refundTask(GameSession sessionData) {
		ResourceEntity userResources = sessionData.getResourceEntity(false);
		// Integer division rounds down, so a cost of 5 refunds 2; this must run before costAmount
		// is reset.
		userResources.addResource(resourceType, costAmount / 2);
				
		busyState = 0;
		buildingId = 0;
		resourceType = 0;
		costAmount = 0;
		startTime = 0;
		endTime = 0;
	}

	// The same operation under the name CommandHandler uses.
	public boolean assign(GameSession sessionData, long time) { return completeIfReady(sessionData, time); }
}
