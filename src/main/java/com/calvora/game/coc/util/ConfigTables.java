package com.calvora.game.coc.util;

import com.calvora.gesture.IntList;

/**
 * Static lookup tables of configuration values.
 */
public class ConfigTables {

	/**
	 * Only configTable is created below; these tables must be assigned before any getter that
	 * reads them runs.
	 */
	public static IntList[] serviceTable;
	public static IntList[] primaryTable;
	public static IntList[] tertiaryTable;
	public static IntList[] secondaryTable;
	public static IntList[] countedTable;
	public static IntList configTable;
	public static String[] stringNames;
		
	static {
		configTable = new IntList();
	}
	
	/**
	 * Look up the configuration table for a certain configuration value. The ID of
	 * this configuration item is described by {@code id}.
	 * 
	 * @param id the configuration ID
	 * @return the configuration value
	 */
	public static int getConfigValue(int id) {
		return configTable.get(id);
	}
	
	public static int getUpgradeCost(int maxLevel, int level) {
		if (level < 0) {
			return 0;
		}
		else {
			// A negative level returns 0 before the table is touched.
			return countedTable[maxLevel].get(level);
		}
	}
	
	/**
	 * Feature gating. If the gating item is enabled, this method should return true.
	 * 
	 * @param id the configuration ID
	 * @return whether the config item is enabled (true or false)
	 */
	public static boolean isConfigEnabled(int id) {
		// Only the exact value 1 enables; any other value disables.
		return configTable.get(id) == 1;
	}
	
	public static int getBuildingBaseValue (int buildingId, int indexOffset) {
		return tertiaryTable[buildingId].get(indexOffset);
	}
	
	public static int getTrainingStat (int index, int unitId) {
		// unitId is 1-based here, as in getUnitStat and the dataSet of getLevelValue.
		return secondaryTable[unitId - 1].get(index);
	}
	
	public static String normalizeString (String str) {	
		return str;
	}
	
	// The level group is capped at 2.
	public static int getLevelValue (int levelOffset, int levelGroup, int dataSet) {
		// Example: levelOffset 10 with group 5 reads entry 12, the same as group 2.
		return serviceTable[dataSet - 1].get(levelOffset + ((levelGroup > 2) ? 2 : levelGroup));
	}
	
	public static int getUnitStat (int index, int unitId) {
		return primaryTable[unitId - 1].get(index);
	}
	
	
	// The same look-ups under the names other callers use.
	public static int getInt(int id) { return getConfigValue(id); }
	public static int getHeightOffset(int id) { return getConfigValue(id); }
	public static int getField(int index, int unitId) { return getUnitStat(index, unitId); }
	public static int getBaseValue(int index, int unitId) { return getUnitStat(index, unitId); }
	public static int getIndexedValue(int index, int unitId) { return getUnitStat(index, unitId); }
	public static int getValue(int index, int unitId) { return getTrainingStat(index, unitId); }
	public static int getAttribute(int index, int unitId) { return getTrainingStat(index, unitId); }
	public static int getTableValue(int index, int unitId) { return getTrainingStat(index, unitId); }
	public static int lookup(int index, int unitId) { return getTrainingStat(index, unitId); }
	public static int getCountForLevel(int buildingId, int indexOffset) { return getBuildingBaseValue(buildingId, indexOffset); }
	public static int getRewardAmount(int levelOffset, int levelGroup, int dataSet) { return getLevelValue(levelOffset, levelGroup, dataSet); }
}
