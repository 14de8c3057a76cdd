/*
 * Keeps a player's per-type hero and spell levels and four indexed queues each of troop, spell and
 * hero entries. Levels are stored one field per type group. getUnitTotal walks the combined
 * heroTypes-then-spellTypes index space of getTypeCount entries and returns type plus level, while
 * getCountByType maps a full type ID to its level by its group, type / 10000. Queue getters select
 * a list by index 0 to 3, and the aliases near the end expose the same arrays, queues and look-ups
 * under other names.
 */
package com.calvora.game.coc.gae.cmd;

import com.calvora.game.coc.data.BuildTimeTables;
import com.calvora.game.coc.util.ConfigTables;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class FighterEntity implements Serializable {
	

	private static final long serialVersionUID = 7058854886917956179L;
	
	/**
	 * This order defines getUnitTotal indices 0 to 7; it is not sorted, so index 3 is 30120000 and
	 * index 4 is 30110000.
	 */
	public final static int[] heroTypes = {
		30080000, 30090000, 30100000, 30120000, 30110000, 30130000, 30140000, 30150000
	};


	/**
	 * Indices 8 to 10 of getUnitTotal map here after subtracting heroTypes.length.
	 */
	public final static int[] spellTypes = {
		40000000, 40010000, 40020000
	};
	
	public int unitCount;
	public int unitLevel;
	public int labCapacity;
	public int campCapacity;
	public int hero3007Level;
	public int hero3008Level;	
	public int hero3009Level;
	public int hero3010Level;	
	public int hero3011Level;
	public int hero3012Level;	
	public int hero3013Level;
	public int hero3014Level;
	public int hero3015Level;
	
	public int spell4000Level;
	public int spell4001Level;
	public int spell4002Level;
	public int spell4003Level;	
	
	public long trainingStartTime;
	public long trainingEndTime;
	
	/**
	 * Reached through getTroopQueue and getReadyTroops with index 0 to 3; the spell and hero sets
	 * below are reached the same way through their own getters.
	 */
	List<TroopEntry> troopQueueMain = new ArrayList<TroopEntry>();
	List<TroopEntry> troopQueue1 = new ArrayList<TroopEntry>();
	List<TroopEntry> troopQueue2 = new ArrayList<TroopEntry>();
	List<TroopEntry> troopQueue3 = new ArrayList<TroopEntry>();
	
	List<TroopEntry> spellQueueMain = new ArrayList<TroopEntry>();
	List<TroopEntry> spellQueue1 = new ArrayList<TroopEntry>();
	List<TroopEntry> spellQueue2 = new ArrayList<TroopEntry>();
	List<TroopEntry> spellQueue3 = new ArrayList<TroopEntry>();
	
	List<TroopEntry> heroQueueMain = new ArrayList<TroopEntry>();
	List<TroopEntry> heroQueue1 = new ArrayList<TroopEntry>();
	List<TroopEntry> heroQueue2 = new ArrayList<TroopEntry>();
	List<TroopEntry> heroQueue3 = new ArrayList<TroopEntry>();
	
	public static int getTypeCount() {
		return heroTypes.length + spellTypes.length;
	}
	
	/**
	 * Example: index 3 returns 30120000 + hero3012Level, and index 8 returns 40000000 +
	 * spell4000Level. Indices from 11 up, or below 0, throw ArrayIndexOutOfBoundsException.
	 */
	public int getUnitTotal(int index) {
		if (index < heroTypes.length) {
			switch (heroTypes[index]) {
			case 30070000: return heroTypes[index] + hero3007Level;				
			case 30080000: return heroTypes[index] + hero3008Level;				
			case 30090000: return heroTypes[index] + hero3009Level;				
			case 30100000: return heroTypes[index] + hero3010Level;
			case 30110000: return heroTypes[index] + hero3011Level;
			case 30120000: return heroTypes[index] + hero3012Level;
			case 30130000: return heroTypes[index] + hero3013Level;
			case 30140000: return heroTypes[index] + hero3014Level;
			case 30150000: return heroTypes[index] + hero3015Level;
			}
		} else {
			switch (spellTypes[index - heroTypes.length]) {
			case 40000000 : return 40000000 + spell4000Level;
			case 40010000 : return 40010000 + spell4001Level;
			case 40020000 : return 40020000 + spell4002Level;
			case 40030000 : return 40030000 + spell4003Level;
			}
		}
		return 0;
		
	}
	
	public List<TroopEntry> getTroopQueue(int level) {
		
		switch (level) {
		case 0: return troopQueueMain;
		case 1: return troopQueue1;
		case 2: return troopQueue2;
		case 3: return troopQueue3;
		}
		return null;
	}
	
	/**
	 * Example: 30120005 / 10000 is 3012, giving hero3012Level; groups without a case give 0.
	 */
	public int getCountByType(int troopId) {
		int ret = 0;
		switch (troopId / 10000) {
		case 3007 : {
			ret = hero3007Level;			
		} break;
		case 3008 : {
			ret = hero3008Level;			
		} break;
		case 3009 : {
			ret = hero3009Level;
		} break;
		case 3010 : {
			ret = hero3010Level;
		} break;
		case 3011 : {
			ret = hero3011Level;
		} break;
		case 3012 : {
			ret = hero3012Level;
		} break;
		case 3013 : {
			ret = hero3013Level;
		} break;
		case 3014 : {
			ret = hero3014Level;
		} break;
		case 3015 : {
			ret = hero3015Level;
		} break;
		case 4000 : {
			ret = spell4000Level;
		} break;
		case 4001 : {
			ret = spell4001Level;
		} break;
		case 4002 : {
			ret = spell4002Level;
		} break;
		case 4003 : {
			ret = spell4003Level;
		} break;
		}
		return ret;
	}
	
	/**
	 * Get the time stored in the last entry of a hero queue. 
	 * @param queueOrder the queue index
	 * @param defaultTime the value returned when the queue is empty
	 * @return the time of the last entry, or defaultTime
	 */
	public long getLastQueueEndTime(int queueOrder, long defaultTime) {
		// Reads the last entry's startTime. A queueOrder outside 0 to 3 makes getHeroQueue return
		// null, and size() then throws NullPointerException.
		List<TroopEntry> queue = getHeroQueue(queueOrder);
		return queue.size() > 0 ? queue.get(queue.size() - 1).startTime : defaultTime;		
	}
	
	/**
	 * Walks up to 100 consecutive level IDs from unitCap, comparing column 1 of the training table
	 * for each ID with the next. It returns the first offset where the value drops, and 0 both
	 * when the first step drops and when no drop is found.
	 */
	public int findLevelStep(int unitCap) {
		for (int i = 0; i < 100; ++i) {
			int current = ConfigTables.getTrainingStat(BuildTimeTables.getLevelId(unitCap + i), 1);
			int next = ConfigTables.getTrainingStat(BuildTimeTables.getLevelId(unitCap + i + 1), 1);
			if (next < current) return i;
		}
		return 0;
	}
	
	public List<TroopEntry> getSpellQueue(int level) {
		switch (level) {
		case 0: return spellQueueMain;
		case 1: return spellQueue1;
		case 2: return spellQueue2;
		case 3: return spellQueue3;
		}
		return null;
	}
	
	public List<TroopEntry> getHeroQueue(int level) {
		switch (level) {
		case 0: return heroQueueMain;
		case 1: return heroQueue1;
		case 2: return heroQueue2;
		case 3: return heroQueue3;
		}
		return null;
	}

	// The same queues under the names CommandHandler uses.
	public List<TroopEntry> getTrainingQueue(int level) { return getHeroQueue(level); }
	public List<TroopEntry> getReadyTroops(int level) { return getTroopQueue(level); }

	// The same members under the names the scenes use.
	public final static int[] fighterTypes = heroTypes;
	/**
	 * This alias and fighterTypes refer to the same array object as heroTypes, so an element
	 * written through any of them is seen through all.
	 */
	public final static int[] fighterIds = heroTypes;
	public final static int[] weaponIds = spellTypes;
	public List<TroopEntry> getQueue(int level) { return getHeroQueue(level); }
	public int getFighterTypeId(int index) { return getUnitTotal(index); }
	public int getLevel(int troopId) { return getCountByType(troopId); }
}
