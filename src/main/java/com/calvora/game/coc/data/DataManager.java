package com.calvora.game.coc.data;

/**
 * Held by GameContext.dataManager; the game data itself is static in ConfigTables.
 */
public class DataManager {
	/**
	 * Made when the class loads and never replaced, so getInstance never returns null.
	 */
	private static DataManager instance = new DataManager();

	public static DataManager getInstance() {
		return instance;
	}
}
