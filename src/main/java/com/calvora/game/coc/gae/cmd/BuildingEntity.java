/*
 * Stores one placed building's type, instance ID and grid position, and accrues gold and elixir
 * over time from per-hour rates and capacities looked up in ConfigTables by the type's base ID.
 * Both resources share one collection timestamp. Update methods bank the accrued amount into the
 * stored field, collect methods return it and empty the store, and the current-amount getters only
 * compute it without changing state.
 */
package com.calvora.game.coc.gae.cmd;

import com.calvora.game.coc.data.BuildTimeTables;
import com.calvora.game.coc.util.ConfigTables;

import java.io.Serializable;

public class BuildingEntity implements Serializable {
	
	private static final long serialVersionUID = 6648431915280596402L;
	
	/**
	 * The type of the building, grouped by type / 10000.
	 */
	public int buildingType;
	
	/**
	 * Building instance ID.
	 */
	public int instanceId;
	
	/**
	 * col
	 */
	public short posX;
	
	/**
	 * row
	 */
	public short posY;
	private int storedGold;
	/**
	 * Shared by gold and elixir: any collect or update call for either resource moves it, so the
	 * other resource's next accrual counts from that new time.
	 */
	private long lastCollectTime;
	
	private int storedElixir;
	
	public BuildingEntity() {
	}
	
	public BuildingEntity(int type, int buildingId, short x, short y) {
		buildingType = type;
		instanceId = buildingId;
		posX = x;
		posY = y;
	}
	
	
	/**
	 * Amount = rate per hour / 3600 * elapsed seconds + stored, cut to capacity; e.g. rate 3600,
	 * 100 seconds since the last collection and 50 stored gives 150. The store is then emptied and
	 * the timestamp moved to timeHandler.
	 */
	public int collectGold(long timeHandler) {
		int collectable = getGoldCapacity();
		int ret = (int)((float)getGoldRate() / 3600.0f * (int)(timeHandler - lastCollectTime) + storedGold);
		ret = ret > collectable ? collectable : ret;
		storedGold = 0;
		lastCollectTime = timeHandler;
		return ret;
	}
	
	public int collectElixir(long timeHandler) {
		int collectable = getElixirCapacity();
		int ret = (int)((float)getElixirRate() / 3600.0f * (int)(timeHandler - lastCollectTime) + storedElixir);
		ret = ret > collectable ? collectable : ret;
		storedElixir = 0;
		lastCollectTime = timeHandler;
		return ret;
	}

	/**
	 * Get the max level for this building.
	 * 
	 * @return  the max level
	 */
	public int getMaxLevel() {
		// Reads entry baseId of primaryTable[29] through getUnitStat, as the capacity and rate
		// getters below do with columns 18 to 21.
		return ConfigTables.getUnitStat(BuildTimeTables.getBaseId(buildingType), 30);
	}

	public int getStoredGold() {
		return storedGold;
	}
	
	/**
	 * Reads without changing state; with a zero rate the stored amount is returned as is, without
	 * the capacity cap.
	 */
	public int getCurrentGold(long reference) {
		int capacity = getGoldCapacity();
		int rate = getGoldRate();
		
		int ret = 0;
		if (rate == 0) {
			ret = storedGold;
		}
		else {
			ret = (int)((float)rate / 3600.0f * (int)(reference - lastCollectTime) + storedGold);
			ret = ret > capacity ? capacity : ret;
		}
		
		return ret;
	}

	public int getGoldCapacity() {
		return ConfigTables.getUnitStat(BuildTimeTables.getBaseId(buildingType), 18);
	}

	public int getGoldRate() {
		return ConfigTables.getUnitStat(BuildTimeTables.getBaseId(buildingType), 19);
	}

	public long getLastCollectTime() {
		return lastCollectTime;
	}

	public int getStoredElixir() {
		return storedElixir;
	}
	
	public int getCurrentElixir(long reference) {
		int capacity = getElixirCapacity();
		int rate = getElixirRate();
		
		int ret = 0;
		if (rate == 0) {
			ret = storedElixir;
		}
		else {
			ret = (int)((float)rate / 3600.0f * (int)(reference - lastCollectTime) + storedElixir);
			ret = ret > capacity ? capacity : ret;
		}
		
		return ret;
	}
	
	public int getElixirCapacity() {
		return ConfigTables.getUnitStat(BuildTimeTables.getBaseId(buildingType), 20);
	}

	public int getElixirRate() {
		return ConfigTables.getUnitStat(BuildTimeTables.getBaseId(buildingType), 21);
	}
	
	/**
	 * Same formula and cap as collectGold, but keeps the amount in storedGold instead of returning
	 * it and emptying the store.
	 */
	public void updateGold(long timeHandler) {
		int capacity = getGoldCapacity();
		int ret = (int)((float)getGoldRate() / 3600.0f * (int)(timeHandler - lastCollectTime) + storedGold);
		ret = ret > capacity ? capacity : ret;
		storedGold = ret;
		lastCollectTime = timeHandler;
	}
	
	public void updateElixir(long timeHandler) {
		int capacity = getElixirCapacity();
		int ret = (int)((float)getElixirRate() / 3600.0f * (int)(timeHandler - lastCollectTime) + storedElixir);
		ret = ret > capacity ? capacity : ret;
		storedElixir = ret;
		lastCollectTime = timeHandler;
	}

	public void setStoredGold(int storedGold) {
		this.storedGold = storedGold;
	}

	public void setLastCollectTime(long lastCollectTime) {
		this.lastCollectTime = lastCollectTime;
	}

	public void setStoredElixir(int storedElixir) {
		this.storedElixir = storedElixir;
	}
	
	// The same operation under the name CommandHandler uses.
	public void setUpgradeTimer(long time) { setLastCollectTime(time); }
}
