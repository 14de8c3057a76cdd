/*
 * Holds a player's profile and progress fields. sanitizeName cleans display names, and
 * addExperience derives townHallLevel from accumulated experience through the upgrade cost table.
 * updateLeague derives league from trophies.
 */
package com.calvora.game.coc.gae.cmd;

import com.calvora.game.coc.VillageScene;
import com.calvora.game.coc.data.BuildTimeTables;
import com.calvora.game.coc.util.ConfigTables;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/*
 * This class hold all the info about the player
 * To have complete playerData must have this object 
 */
public class UserInfoEntity implements Serializable {
	private static final long serialVersionUID = 1505649906640571604L;

	public String name;
	public List<Object> extras = new ArrayList<Object>();
	public String decodedName;
	public long totalCoins;
	public int experience;
	public short townHallLevel;
	public long lastSeen;
	public boolean flagged;
	public String encodedName;
	public int trophies;
	public long lastLogin;
	public String rawTag;
	Long userId;
	List<String> tags;
	public int shieldTier;
	private int status;
	public int league;

	public UserInfoEntity() {
		this.tags = new ArrayList<String>();
		this.status = 0;
	}

	/**
	 * Removes newlines, commas and both spellings of <BR>, keeps the first 15 characters, then
	 * trims, so the result can be shorter. For example, " Bob,<br>Smith" becomes "BobSmith". str
	 * must not be null.
	 */
	public static String sanitizeName(String str) {
		String sanitized = str.replaceAll("\n", "");
		sanitized = sanitized.replaceAll("<BR>", "");
		sanitized = sanitized.replaceAll(",", "");
		sanitized = sanitized.replaceAll("<br>", "");

		if (sanitized.length() > 15) {
			sanitized = sanitized.substring(0, 15);
		}

		return sanitized.trim();
	}

	public void onBuildingChanged(BuildingEntity inBuilding) {
		addExperience(inBuilding.getMaxLevel());
	}

	/**
	 * Adds to experience, then rescans every row starting from level 1. Each row whose cost is
	 * below experience minus 26 sets the level to its index plus one, so the last such row wins.
	 * With costs 10, 50 and 200 and experience 90, the value 64 passes the first two rows, giving
	 * level 2.
	 */
	public void addExperience(int experience) {
		short oldLevel = this.townHallLevel;
		this.experience += experience;
		this.townHallLevel = 1;

		for (int i = 0; i < BuildTimeTables.loadedRowCount; i++) {
			if (this.experience - 26 > ConfigTables.getUpgradeCost(2, i))
				if (VillageScene.instance != null && VillageScene.instance.isAttackMode()) {
					this.townHallLevel = (short) (i + 1);
					if (townHallLevel > oldLevel) {
						oldLevel = townHallLevel;
					}
				} else {
					this.townHallLevel = (short) (i + 1);
				}
		}
	}

	public void addTotalCoins(int coins) {
		this.totalCoins += coins;
	}

	/**
	 * A null id reads as 0.
	 */
	public long getID() {
		return ((this.userId != null) ? this.userId : 0);
	}

	/**
	 * The gem price of the next rename: shieldTier counts the renames done. Tier 0 gives 0, tier 1
	 * gives 100, and any other tier gives 1000.
	 */
	public int getShieldBonus() {
		return (this.shieldTier == 0) ? 0 : ((this.shieldTier == 1) ? 100
				: 1000);
	}

	public void setUserId(Long userId) {
		this.userId = userId;
	}

	/**
	 * One league per 200 trophies, clamped to 0..6; for example, 850 trophies give league 4.
	 */
	public void updateLeague() {
		this.league = this.trophies / 200;

		if (this.league < 0)
			this.league = 0;

		if (this.league > 6)
			this.league = 6;
	}
}
