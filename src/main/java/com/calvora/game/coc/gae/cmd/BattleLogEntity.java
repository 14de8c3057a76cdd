/*
 * Holds one battle's record: both sides' IDs, names, levels and trophies, timing, result, loot and
 * a list of replay events. It also offers a static loot estimate that scales a tiered amount by
 * destruction.
 */
package com.calvora.game.coc.gae.cmd;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class BattleLogEntity implements Serializable {

	private static final long serialVersionUID = 8608553360126645515L;
	
	/**
	 * Indexed by calculateLoot's resourceStorage argument; any index at or past the end uses the
	 * last entry.
	 */
	private static final int[] lootRanges = {400, 2000, 4000, 8000, 12000, 20000, 40000, 60000, 80000, 100000, 120000, 140000, 160000, 200000, 240000, 280000};
	
	public String attackerId;
	
	public String defenderId;
	
	public String attackerName;
	
	public String defenderName;
	
	public int trophyChange;
	
	public int attackerLevel;
	
	public int defenderLevel;
	
	public Long startTime;
	
	public int durationSeconds;
	
	public Long lootTimestamp;
	
	public Long returnTimestamp;
		
	public int destructionPercent;
	
	public int starCount;
	
	public String replayId;

	/** The opponent's clan tag (a log entry's field 14), drawn before the title in the attack log. */
	public String opponentTag;
	
	public List<CardBattleRecord> replayEvents;

	public int attackerTrophies;
	
	public int defenderTrophies;
	
	public int goldLoot;
	
	public int elixirLoot;
	
	public int darkElixirLoot;
	
	Long finishTime;

	
	public BattleLogEntity() {
		replayEvents = new ArrayList<CardBattleRecord>();
	}
	
	/**
	 * Example: (80, 3) takes lootRanges[3] = 8000 and factor (80 - 30) * 2 = 100, giving 8000;
	 * (50, 20) takes the last entry 280000 and factor 40, giving 112000; destruction of 30 or less
	 * gives factor 0 and so 0.
	 */
	public static int calculateLoot(int destructionPercentage, int resourceStorage) {
		if (resourceStorage < 0) {
			return 0;
		}
		
		if (resourceStorage >= lootRanges.length) {
			resourceStorage = lootRanges[lootRanges.length - 1];
		} else {
			resourceStorage = lootRanges[resourceStorage];
		}
		
		int ret = (destructionPercentage - 30) * 2;
		if (ret < 0) {
			ret = 0;
		}
		if (ret > 100) {
			ret = 100;
		}
		
		return resourceStorage * ret / 100;
	}

	public Long getFinishTime() {
		return finishTime;
	}

	public void setFinishTime(Long finishTime) {
		this.finishTime = finishTime;
	}

}
