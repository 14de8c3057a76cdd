package com.calvora.game.coc.util;

/**
 * Reporting hook for transaction data. The current implementation does nothing.
 */
public class StatsReporter {
	
	/**
	 * Report a transaction. Does nothing.
	 */
	public static void report(int type, Long userID, String category, int income, int unityID) {
		// The body is empty, so reporting never has a side effect.
		return;
	}

}
