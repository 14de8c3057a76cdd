/*
 * Type 64 unit driven entirely by BuildingStats. Its sprite is sprites[stat 32], so that static
 * array needs an image at that index, and frame duration is 3 in status 1, 2 in status 2 and 5
 * otherwise.
 */
package com.calvora.game.coc.combat.ai.behavior;

import com.calvora.batch.Image;
import com.calvora.game.coc.VillageScene;

public class Wanderer extends BuildingStats {
	public Wanderer(VillageScene scene, int col, int row) {
		super(scene, col, row);
	}

	public final int getType() {
		return 64;
	}

	protected Image getSprite() {
		return sprites[getStat(32)];
	}

	protected int getFrameDuration() {
		switch (getStatus()) {
		case 1:
			return 3;
		case 2:
			return 2;
		default:
			return 5;
		}
	}

	protected void updateState() {
	}

	public static Image sprite = null;
	public static Image spriteAlt = null;
	public static Image[] sprites = new Image[5];
}
