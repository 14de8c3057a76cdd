package com.calvora.game.coc.util;

import com.calvora.game.coc.GameContext;
import com.calvora.game.coc.gae.cmd.BaseEntity;
import com.calvora.game.coc.gae.cmd.ErrorMessages;
import com.calvora.game.coc.gae.cmd.FighterEntity;
import com.calvora.game.coc.gae.cmd.ResourceEntity;
import com.calvora.game.coc.gae.cmd.UserInfoEntity;
import com.calvora.game.coc.gae.cmd.VillageState;

/**
 * Gives access to the data views held by {@link GameContext#attackerView}.
 * 
 * @see GameContext#attackerView
 */
public class GameSession {

	/**
	 * Owned per instance, unlike the views, which every instance shares.
	 */
	public ErrorMessages sessionData;
	
	public GameSession() {
		sessionData = new ErrorMessages();
	}
	
	/**
	 * Get the village view of the player.
	 * 
	 * @param viewBinding not used
	 * @return the village view
	 */
	public VillageState getVillageEntity(boolean viewBinding) {
		// Every getter reads the static GameContext.attackerView at call time, so all instances
		// see the same views and the flag has no effect.
		return GameContext.attackerView.villageState;
	}
	
	/**
	 * Get the user information view of the player.
	 * 
	 * @param viewBinding not used
	 * @return the user information view
	 */
	public UserInfoEntity getUserInfoEntity(boolean viewBinding) {
		return GameContext.attackerView.userInfo;
	}
	
	/**
	 * Get the base view of the player.
	 * 
	 * @param viewBinding not used
	 * @return the base view
	 */
	public BaseEntity getBaseEntity(boolean viewBinding) {
		return GameContext.attackerView.villageData;
	}
	
	/**
	 * Get the fighter view of the player.
	 * 
	 * @param viewBinding not used
	 * @return the fighter view
	 */
	public FighterEntity getFighterEntity(boolean viewBinding) {
		return GameContext.attackerView.fighterData;
	}
	
	/**
	 * Get the resource view of the player.
	 * 
	 * @param viewBinding not used
	 * @return the resource view
	 */
	public ResourceEntity getResourceEntity(boolean viewBinding) {
		return GameContext.attackerView.resourceData;
	}

	// The same views under the names other callers use.
	public VillageState getVillageState(boolean viewBinding) { return getVillageEntity(viewBinding); }
	public UserInfoEntity getUserInfo(boolean viewBinding) { return getUserInfoEntity(viewBinding); }
	public BaseEntity getBase(boolean viewBinding) { return getBaseEntity(viewBinding); }
	public FighterEntity getFighters(boolean viewBinding) { return getFighterEntity(viewBinding); }
	public ResourceEntity getResources(boolean viewBinding) { return getResourceEntity(viewBinding); }
}
