/*
 * Loads comma-separated config text into per-column integer lists held by ConfigTables, and maps
 * composite item ids to rows in those tables. Each loader reads a header line to size an array of
 * IntList columns, then appends every later row's cells, skipping the first cell, to the list for
 * that position. The lookup methods split an id into a type (id / 10000) and an index (id %
 * 10000), turn the type into a row offset or slot, and read values through ConfigTables.
 * getAllEntries caches a union of three loaded tables, and refreshAllEntries drops that cache so
 * it is rebuilt from the current tables.
 */
package com.calvora.game.coc.data;

import com.calvora.gesture.IntList;
import com.calvora.common.collections.IntSet;
import com.calvora.game.coc.util.ConfigTables;

import java.io.BufferedReader;
import java.io.StringReader;
import java.util.ArrayList;

public class BuildTimeTables {
	/**
	 * Number of data rows fully parsed by the last loadCountedTable call; it is reset to 0 there,
	 * so after a parse failure it holds the rows read before the bad one.
	 */
	public static int loadedRowCount;

	/**
	 * Null until the first getAllEntries call, and again after refreshAllEntries clears it.
	 */
	private static IntSet cachedEntries;

	// Collects every value of the primary, secondary and tertiary tables, built once and cached.
	public static IntSet getAllEntries() {
		if(cachedEntries != null && cachedEntries.isInitialized()) {
			return cachedEntries;
		} else {
			cachedEntries = new IntSet();
			cachedEntries.clear();
			for (int i = 0; i < ConfigTables.primaryTable.length; i++) {
				for (int j = 0; j < ConfigTables.primaryTable[i].size(); j++) {
					cachedEntries.add(ConfigTables.primaryTable[i].get(j));
				}
			}
			for (int i = 0; i < ConfigTables.secondaryTable.length; i++) {
				for (int j = 0; j < ConfigTables.secondaryTable[i].size(); j++) {
					cachedEntries.add(ConfigTables.secondaryTable[i].get(j));
				}
			}
			for (int i = 0; i < ConfigTables.tertiaryTable.length; i++) {
				for (int j = 0; j < ConfigTables.tertiaryTable[i].size(); j++) {
					cachedEntries.add(ConfigTables.tertiaryTable[i].get(j));
				}
			}
			return cachedEntries;
		}
	}

	// Column 27 wins when positive, otherwise column 26 is used.
	public static int getBuildTime(int id) {
		int num;
		// The same row is read twice, once per column; this test matches hasBuildTimer, so a 1
		// there means this method returned column 27.
		if((num = ConfigTables.getBaseValue(getBaseId(id), 27)) > 0) {
			return num;
		} else {
			return ConfigTables.getBaseValue(getBaseId(id), 26);
		}
	}

	public static int hasBuildTimer(int id) {
		if(ConfigTables.getBaseValue(getBaseId(id), 27) > 0) {
			return 1;
		} else {
			return 0;
		}
	}

	// Columns 22..25 hold days, hours, minutes and seconds.
	public static int getBuildSeconds(int id) {
		// Example: 1 day, 2 hours, 3 minutes, 4 seconds gives 4 + 180 + 7200 + 86400 = 93784. The
		// int sum overflows past about 24855 days.
		return ConfigTables.getBaseValue(getBaseId(id), 25) + ConfigTables.getBaseValue(getBaseId(id), 24) * 60 + ConfigTables.getBaseValue(getBaseId(id), 23) * 60 * 60 + ConfigTables.getBaseValue(getBaseId(id), 22) * 60 * 60 * 24;
	}

	// Maps an id (type * 10000 + index) to its row; -1 for unknown types.
	public static final int getBaseId(int id) {
		// For a non-negative id this equals id % 10000; for example 290003 has type 29 and index
		// 3, so the row is 3 + 10 = 13.
		int id2 = id - (id / 10000) * 10000;

		// Offsets do not follow the type numbers: type 34 gets 54, between type 31 (47) and type
		// 43 (59). Types 6000 and 6001 need ids of 60,000,000 or more.
		switch(id / 10000) {
		case 29:
			id2 += 10;
			break;
		case 32:
			id2 += 20;
			break;
		case 27:
			id2 += 30;
			break;
		case 28:
			id2 += 0;
			break;
		case 30:
			id2 += 39;
			break;
		case 43:
			id2 += 59;
			break;
		case 44:
			id2 += 67;
			break;
		case 45:
			id2 += 77;
			break;
		case 42:
			id2 += 84;
			break;
		case 33:
			id2 += 94;
			break;
		case 37:
			id2 += 101;
			break;
		case 36:
			id2 += 111;
			break;
		case 39:
			id2 += 121;
			break;
		case 38:
			id2 += 131;
			break;
		case 40:
			id2 += 141;
			break;
		case 41:
			id2 += 151;
			break;
		case 34:
			id2 += 54;
			break;
		case 35:
			id2 += 161;
			break;
		case 31:
			id2 += 47;
			break;
		case 6000:
			id2 += 166;
			break;
		case 6001:
			id2 += 167;
			break;
		default:
			id2 = -1;
		}

		return id2;
	}

	/**
	 * Same result as getBaseId, including -1 for unknown types.
	 */
	public static final int getEntry(int id) { return getBaseId(id); }

	/**
	 * Indexed by getLevelSlot, so only slots 0 to 12 are valid; any other slot makes getLevelId
	 * throw ArrayIndexOutOfBoundsException. Slots 4, 5 and 6 map to 40, 60 and 50.
	 */
	public static int[] levelOffsets = {0,10,20,30,40,60,50,70,78,84,94,104,114};
	public static final int getLevelId(int id) {
		int id2 = id - (id / 10000) * 10000;

		// Example: id 30080002 has type 3008, so slot 1 and offset 10; with index 2 the level id
		// is 12.
		int levelId = getLevelSlot(id);

		return id2 + levelOffsets[levelId];

	}

	public static final int getLevelSlot(int id) {
		int levelId;
		// Types 4000 to 4003 get fixed slots; every other type is shifted so that type 3007
		// becomes slot 0.
		switch(id / 10000) {
		case 4000:
			levelId = 9;
			break;
		case 4001:
			levelId = 11;
			break;
		case 4002:
			levelId = 12;
			break;
		case 4003:
			levelId = 10;
			break;
		default:
			levelId = (id / 10000)-3007;
			break;
		}

		return levelId;
	}

	// Columns 13..16 hold days, hours, minutes and seconds.
	public static int getUpgradeSeconds(int id) {
		// Same days, hours, minutes and seconds sum as getBuildSeconds, but read from the training
		// stats at the level id.
		return ConfigTables.getTrainingStat(getLevelId(id), 16) + ConfigTables.getTrainingStat(getLevelId(id), 15) * 60 + ConfigTables.getTrainingStat(getLevelId(id), 14) * 60 * 60 + ConfigTables.getTrainingStat(getLevelId(id), 13) * 60 * 60 * 24;
	}

	public static final int getCategory(int id) {
		int category;
		// Uses the same type keys as getBaseId, except that types 35, 6000 and 6001 fall to -1
		// here; each category from 0 to 17 is used once.
		switch(id / 10000) {
		case 29:
			category = 1;
			break;
		case 32:
			category = 2;
			break;
		case 27:
			category = 3;
			break;
		case 28:
			category = 0;
			break;
		case 30:
			category = 4;
			break;
		case 43:
			category = 7;
			break;
		case 44:
			category = 8;
			break;
		case 45:
			category = 9;
			break;
		case 42:
			category = 10;
			break;
		case 33:
			category = 11;
			break;
		case 37:
			category = 14;
			break;
		case 36:
			category = 12;
			break;
		case 39:
			category = 15;
			break;
		case 38:
			category = 13;
			break;
		case 40:
			category = 16;
			break;
		case 41:
			category = 17;
			break;
		case 34:
			category = 6;
			break;
		case 31:
			category = 5;
			break;
		default:
			category = -1;
		}

		return category;
	}

	// Values under a "GoogleGameServiceID" header are kept as strings; all others are parsed as ints.
	public static void loadServiceIds(byte[] data) {
		if (data != null) {
			// Decodes with the platform default charset.
			String fileText = new String(data);
			try {
				BufferedReader br = new BufferedReader( new StringReader(fileText));
				String line = br.readLine();
				// The header fixes the column count; the first column is left out, so cell i of a
				// row goes to list i - 1. Empty input makes readLine return null and split throw,
				// which the catch prints, leaving the previous tables in place.
				String[] columns = line.split(",");
				ConfigTables.serviceTable = new IntList[columns.length - 1];
				for (int i = 0; i < ConfigTables.serviceTable.length; i++) {
					ConfigTables.serviceTable[i] = new IntList();
				}
				ArrayList<String> idList = new ArrayList<String>();
				while ((line = br.readLine()) != null) {
					String[] cells = line.split(",");
					for (int i = 1; i < cells.length; i++) {
						// Cells of this column go only to idList, so its IntList in serviceTable
						// stays empty.
						if(columns[i].equals("GoogleGameServiceID")) {
							idList.add( cells[i]);
						}
						else if (cells[i].endsWith(".0")) {
							ConfigTables.serviceTable[i - 1].add(Integer.parseInt(cells[i].substring(0, cells[i].length() - 2)));
						} else {
							ConfigTables.serviceTable[i - 1].add(Integer.parseInt(cells[i]));
						}
					}
				}
				// Set only after every row has parsed, so after a failure stringNames keeps its
				// old value while serviceTable has already been replaced.
				ConfigTables.stringNames = new String[idList.size()];
				for(int i = 0; i < idList.size(); i++) {
					ConfigTables.stringNames[i] = idList.get(i);
				}

			}
			catch(Exception e) {
				e.printStackTrace();
			}
		}

	}

	public static void loadPrimaryTable(byte[] data) {
		if (data != null) {
			String fileText = new String(data);
			try {
				BufferedReader br = new BufferedReader( new StringReader(fileText));
				String line = br.readLine();
				String[] columns = line.split(",");
				ConfigTables.primaryTable = new IntList[columns.length - 1];
				for (int i = 0; i < ConfigTables.primaryTable.length; i++) {
					ConfigTables.primaryTable[i] = new IntList();
				}
				while ((line = br.readLine()) != null) {
					columns = line.split(",");
					for (int i = 1; i < columns.length; i++) {
						// Only this loader turns an empty cell into 0. split drops trailing empty
						// cells, so a short row leaves its last columns one entry shorter than the
						// others.
						if(columns[i].length() == 0) {
							ConfigTables.primaryTable[i - 1].add(0);
						} else if (columns[i].endsWith(".0")) {
							ConfigTables.primaryTable[i - 1].add(Integer.parseInt(columns[i].substring(0, columns[i].length() - 2)));
						} else {
							ConfigTables.primaryTable[i - 1].add(Integer.parseInt(columns[i]));
						}
					}
				}
			}
			catch(Exception e) {
				e.printStackTrace();
			}
		}

	}

	public static void loadCountedTable(byte[] data) {
		if (data != null) {
			String fileText = new String(data);
			try {
				BufferedReader br = new BufferedReader( new StringReader(fileText));
				String line = br.readLine();
				String[] columns = line.split(",");
				ConfigTables.countedTable = new IntList[columns.length - 1];
				for (int i = 0; i < ConfigTables.countedTable.length; i++) {
					ConfigTables.countedTable[i] = new IntList();
				}
				loadedRowCount = 0;
				while ((line = br.readLine()) != null) {
					columns = line.split(",");
					for (int i = 1; i < columns.length; i++) {
						if (columns[i].endsWith(".0")) {
							ConfigTables.countedTable[i - 1].add(Integer.parseInt(columns[i].substring(0, columns[i].length() - 2)));
						} else {
							ConfigTables.countedTable[i - 1].add(Integer.parseInt(columns[i]));
						}
					}
					// Counted only after every cell in the row has been added.
					loadedRowCount++;
				}
			}
			catch(Exception e) {
				e.printStackTrace();
			}
		}
	}


	public static void loadSecondaryTable(byte[] data) {
		if (data != null) {
			String fileText = new String(data);
			try {
				BufferedReader br = new BufferedReader( new StringReader(fileText));
				String line = br.readLine();
				String[] columns = line.split(",");
				ConfigTables.secondaryTable = new IntList[columns.length - 1];
				for (int i = 0; i < ConfigTables.secondaryTable.length; i++) {
					ConfigTables.secondaryTable[i] = new IntList();
				}
				while ((line = br.readLine()) != null) {
					columns = line.split(",");
					for (int i = 1; i < columns.length; i++) {
						if (columns[i].endsWith(".0")) {
							ConfigTables.secondaryTable[i - 1].add(Integer.parseInt(columns[i].substring(0, columns[i].length() - 2)));
						} else {
							ConfigTables.secondaryTable[i - 1].add(Integer.parseInt(columns[i]));
						}
					}
				}
			}
			catch(Exception e) {
				e.printStackTrace();
			}
		}

	}

	public static void loadTertiaryTable(byte[] data) {
		if (data != null) {
			String fileText = new String(data);
			try {
				BufferedReader br = new BufferedReader( new StringReader(fileText));
				String line = br.readLine();
				String[] columns = line.split(",");
				ConfigTables.tertiaryTable = new IntList[columns.length - 1];
				for (int i = 0; i < ConfigTables.tertiaryTable.length; i++) {
					ConfigTables.tertiaryTable[i] = new IntList();
				}
				while ((line = br.readLine()) != null) {
					columns = line.split(",");
					for (int i = 1; i < columns.length; i++) {
						if (columns[i].endsWith(".0")) {
							ConfigTables.tertiaryTable[i - 1].add(Integer.parseInt(columns[i].substring(0, columns[i].length() - 2)));
						} else {
							ConfigTables.tertiaryTable[i - 1].add(Integer.parseInt(columns[i]));
						}
					}
				}
			}
			catch(Exception e) {
				e.printStackTrace();
			}
		}

	}

	// Skips the header and keeps the first column of every row.
	public static void loadIdList(byte[] data) {
		String fileText;
		if (data != null) {
			fileText = new String(data);

			// Emptied before parsing, so a reload replaces the list; after a failure it holds only
			// the ids read before the bad row.
			ConfigTables.configTable.clear();
			try {
				BufferedReader br = new BufferedReader( new StringReader(fileText));
				// The first line is read and discarded as the header.
				String line = br.readLine();
				String[] columns;
				while ((line = br.readLine()) != null) {
					columns = line.split(",");
					ConfigTables.configTable.add(Integer.parseInt(columns[0]));
				}
			}
			catch(Exception e) {
				e.printStackTrace();
			}
		}
	}

	public static IntSet refreshAllEntries() {
		// Forces getAllEntries to rebuild from the tables as they are now, for use after the
		// primary, secondary or tertiary table is reloaded.
		cachedEntries = null;
		return getAllEntries();
	}
}
