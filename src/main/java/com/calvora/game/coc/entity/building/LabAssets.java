package com.calvora.game.coc.entity.building;

import com.calvora.batch.Image;

/**
 * Image of the laboratory, loaded with the building images.
 */
public class LabAssets {
	/**
	 * Null until the building images are loaded.
	 */
	public static Image lab;
}
