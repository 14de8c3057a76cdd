/*
 * Bundles one player's village, fighter, resource, user info and troop-level objects with two
 * reward amounts. TimeOffsets.writePlayerData syncs all of them. The constructor creates every
 * part, so the getters return non-null objects unless the public fields are replaced.
 */
package com.calvora.game.coc.gae.cmd;

public class PlayerData {

	public int goldReward;
	public int elixirReward;
	public VillageState troops;
	public BaseEntity base;
	public FighterEntity fighter;
	public ResourceEntity resources;
	public UserInfoEntity userInfo;

	public PlayerData() {
		this.troops = new VillageState();
		this.base = new BaseEntity();
		this.fighter = new FighterEntity();
		this.resources = new ResourceEntity();
		this.userInfo = new UserInfoEntity();
	}

	public VillageState getTroops() {
		return this.troops;
	}

	public BaseEntity getBase() {
		return this.base;
	}

	public FighterEntity getFighter() {
		return this.fighter;
	}

	public ResourceEntity getResources() {
		return this.resources;
	}

	public UserInfoEntity getUserInfo() {
		return this.userInfo;
	}
}
