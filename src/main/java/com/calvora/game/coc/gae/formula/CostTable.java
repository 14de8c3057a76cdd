package com.calvora.game.coc.gae.formula;

public class CostTable {
	
	// Interpolation table for getBuildTimeByAmount
	private static final int[] speedUpSeconds = { 1, 20, 260, 1000 }; // strictly increase
	/**
	 * Index i of both speed-up arrays forms one point; strictly increasing thresholds keep every
	 * range width above zero.
	 */
	private static final int[] speedUpThresholds = { 60, 60 * 60, 86400, 7 * 86400 }; // strictly increase
	
	// Interpolation table for getBuildCostByAmount
	private static final int[] goldCosts = {1, 5, 25, 125, 600, 3000};
	/**
	 * goldCosts[i] pairs with goldThresholds[i], so both arrays must stay the same length, since
	 * each loop indexes one by the other's length.
	 */
	private static final int[] goldThresholds = {100, 1000, 10000, 100000, 1000000, 10000000};
	
	// Table of the same shape, not used by this class
	private static final int[] elixirCosts = {1, 5, 25, 125, 600, 3000};
	private static final int[] elixirThresholds = {1, 10, 100, 1000, 10000, 100000};
			
	/**
	 * Map an amount onto the speed-up table by piecewise linear interpolation between the
	 * thresholds, rounding down. Amounts above the last threshold are extrapolated from the
	 * last range.
	 * 
	 * @param cost the amount to map
	 * @return the interpolated value, or 0 if the amount is not positive
	 */
	public static int getBuildTimeByAmount(int cost) {
		int time = 0;
		// Checked before the first range, which would otherwise give at least 1.
		if (cost <= 0) {
			return 0;
		}
		
		if (cost <= speedUpThresholds[0]) {
			time = speedUpSeconds[0];
		} else {
			for (int i = 1; i < speedUpSeconds.length; i++) {
				if (cost <= speedUpThresholds[i]) {
					// Example: cost 1830 lies halfway from 60 to 3600, so 0.5 * 19 = 9.5, floored
					// to 9, giving 10.
					int delta = (int) Math.floor(
							(float)(cost - speedUpThresholds[i - 1]) / (speedUpThresholds[i] - speedUpThresholds[i - 1])
							* (speedUpSeconds[i] - speedUpSeconds[i - 1]));
					time = speedUpSeconds[i - 1] + delta;
					return time;
				}
			}
			
			// Extrapolate from the last range
			int i = speedUpThresholds.length - 1;
			// Example: cost 1123200 is two last-range widths past 86400, so 260 + 2 * 740 = 1740.
			int delta = (int) Math.floor(
					(float)(cost - speedUpThresholds[i - 1]) / (speedUpThresholds[i] - speedUpThresholds[i - 1])
					* (speedUpSeconds[i] - speedUpSeconds[i - 1]));
			time = speedUpSeconds[i - 1] + delta;
		}
		return time;
	}
	
	/**
	 * Map an amount onto the cost table by piecewise linear interpolation between the
	 * thresholds, rounding to the nearest value. Amounts above the last threshold are
	 * extrapolated from the last range.
	 * 
	 * @param cost the amount to map
	 * @return the interpolated gem price, or 0 if the amount is not positive
	 */
	public static int getBuildCostByAmount(int cost) {
		if (cost <= 0) {
			return 0;
		}
		
		int gemPrice = 0;
		if (cost <= goldThresholds[0]) {
			gemPrice = goldCosts[0];
		} else {
			for (int i = 1; i < goldCosts.length; i++) {
				if (cost <= goldThresholds[i]) {
					// Example: cost 550 lies halfway from 100 to 1000, so 0.5 * 4 = 2 and the
					// price is 3.
					int delta = Math.round(
							(float)(cost - goldThresholds[i - 1]) / (float)(goldThresholds[i] - goldThresholds[i - 1])
							* (goldCosts[i] - goldCosts[i - 1]));
					gemPrice = goldCosts[i - 1] + delta;
					return gemPrice;
				}
			}
			
			// Extrapolate from the last range
			int i = goldThresholds.length - 1;
			// Example: cost 19000000 gives 600 + 2 * 2400 = 5400.
			int delta = Math.round(
					(float)(cost - goldThresholds[i - 1]) / (float)(goldThresholds[i] - goldThresholds[i - 1])
					* (goldCosts[i] - goldCosts[i - 1]));
			gemPrice = goldCosts[i - 1] + delta;
		}
		return gemPrice;
	}
	
	/**
	 * Obtain the gem bonus for a certain tier. Tier 1 gives 500 gems, tier 2 gives 1000 gems,
	 * any other tier gives 0.
	 * 
	 * @param tier the tier
	 * @return the total gem bonus
	 */
	public static int getGemBonusForTier(int tier) {
		int bonus = 0;
		switch (tier) {
		case 1: {
			bonus = 500;
		} break;
		case 2: {
			bonus = 1000;
		} break;
		}
		return bonus;
	}

	// The same prices under the names other callers use.
	public static int gemsForAmount(int cost) { return getBuildCostByAmount(cost); }
	public static int gemsForResource(int cost) { return getBuildCostByAmount(cost); }
	public static int getGemCost(int cost) { return getBuildCostByAmount(cost); }
	public static int toGemCost(int cost) { return getBuildCostByAmount(cost); }
	public static int gemsForSeconds(int seconds) { return getBuildTimeByAmount(seconds); }
	// The gem price of the next builder, by the number of builders owned.
	public static int builderCost(int builderCount) { return getGemBonusForTier(builderCount); }
}
