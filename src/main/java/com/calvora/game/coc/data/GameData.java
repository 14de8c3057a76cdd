package com.calvora.game.coc.data;

import com.calvora.common.collections.IntSet;
import com.calvora.game.coc.util.ConfigTables;
import com.calvora.gesture.IntList;

/**
 * The game data files as the game loads them, each read by its loader in BuildTimeTables into
 * ConfigTables. Every loader takes the whole file's bytes; null (a recording pass of the resource
 * loader) reads nothing.
 */
public class GameData {

	public static void loadDefenses(byte[] data) { BuildTimeTables.loadPrimaryTable(data); }
	public static void loadHqLevels(byte[] data) { BuildTimeTables.loadTertiaryTable(data); }
	public static void loadExperienceLevels(byte[] data) { BuildTimeTables.loadCountedTable(data); }
	public static void loadSettings(byte[] data) { BuildTimeTables.loadIdList(data); }
	public static void loadAchievements(byte[] data) { BuildTimeTables.loadServiceIds(data); }

	/**
	 * fighters.csv and weaponry.csv fill one units table: the weapon rows start at
	 * BuildTimeTables.levelOffsets[9], right after the last fighter row. A file read while the
	 * table holds exactly the fighter rows is appended to them; any other file starts the table
	 * afresh, so loading both again gives the same table.
	 */
	public static void loadUnits(byte[] data) {
		// Taken before the load, which puts a new table in ConfigTables.secondaryTable; the old
		// one is needed to append to.
		IntList[] units = ConfigTables.secondaryTable;
		BuildTimeTables.loadSecondaryTable(data);
		// Appends only when a file was read and the old table holds exactly the fighter rows,
		// counted by its first column.
		if (data != null && units != null && units[0].size() == BuildTimeTables.levelOffsets[9]) {
			// Each column gets the new rows at its end; the old table sets the column count.
			for (int i = 0; i < units.length; i++) {
				for (int j = 0; j < ConfigTables.secondaryTable[i].size(); j++) {
					units[i].add(ConfigTables.secondaryTable[i].get(j));
				}
			}
			// The combined table replaces the one just loaded.
			ConfigTables.secondaryTable = units;
		}
	}

	public static int getBuildCost(int id) { return BuildTimeTables.getBuildTime(id); }
	public static int getBuildResourceType(int id) { return BuildTimeTables.hasBuildTimer(id); }

	/** The checksum of the loaded tables, reported to the server at the end of a battle. */
	public static IntSet getSessionValue() { return BuildTimeTables.getAllEntries(); }
}
