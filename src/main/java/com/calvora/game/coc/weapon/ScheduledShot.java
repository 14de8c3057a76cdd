package com.calvora.game.coc.weapon;

/**
 * Holds information for a scheduled shot.
 * 
 */
public class ScheduledShot {
	/**
	 * Tick at which the series was scheduled; launches happen on ticks 10 apart from it.
	 */
	public int startTime;
	/**
	 * Launches still to make.
	 */
	public int remainingShots;

	public ScheduledShot(int startTime, int remainingShots) {
		this.startTime = startTime;
		this.remainingShots = remainingShots;
	}
}
