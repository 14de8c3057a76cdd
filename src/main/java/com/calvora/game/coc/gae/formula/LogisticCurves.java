package com.calvora.game.coc.gae.formula;

public class LogisticCurves {

	/**
	 * A logistic formula for the penalty factor.
	 * 
	 * @param x the input value
	 * @return the negated penalty, at most -1
	 */
	public static int getLogisticPenalty(int x) {
		// At x = 0 this rounds to 20; larger x raises it toward 39.
		int penalty = (int) Math.round(39.1007 - 39.0619 / (1 + 0.993 * Math.exp(0.00595 * x)));
		return -(penalty >= 1 ? penalty : 1);
	}
	
	/**
	 * A logistic formula for the bonus factor.
	 * 
	 * @param x the input value
	 * @return the bonus, at least 3
	 */
	public static int getLogisticBonus(int x) {
		int bonus = (int) Math.round(-0.63599 + 60.07066 / (1 + 0.991798 * Math.exp(0.00576 * x)));
		// At x = 0 this rounds to 30; larger x lowers it, so large x hits the floor of 3.
		return bonus >= 3 ? bonus : 3;
	}
}
