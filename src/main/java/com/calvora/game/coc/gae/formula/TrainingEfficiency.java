package com.calvora.game.coc.gae.formula;

public class TrainingEfficiency {

	/**
	 * Calculate the training efficiency in terms of percentages.
	 * 
	 * @param level the level of the trained unit
	 * @return the training efficiency in terms of percentage 
	 */
	public static int getTrainingEfficiency(int level) {
		// Every non-negative level gives 100; any level below -3 gives 5.
		if (level >= 0) {
			return 100;
		} else if (level == -1) {
			return 70;
		} else if (level == -2) {
			return 40;
		} else if (level == -3) {
			return 25;
		} else {
			return 5;
		}
	}
}
