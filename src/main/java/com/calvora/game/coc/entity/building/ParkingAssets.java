package com.calvora.game.coc.entity.building;

import com.calvora.batch.Image;

/**
 * Images of the army camp: the apron, the captain's apron and the fighters parked on it.
 */
public class ParkingAssets {
	/**
	 * Null until the building images are loaded; ArmyCamp draws from these.
	 */
	public static Image parkingApron;
	public static Image parkingApronCaptain;
	public static Image parkingFighters;
}
