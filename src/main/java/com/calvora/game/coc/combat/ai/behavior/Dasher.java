/*
 * Type 128 unit that moves at its raw stat 9 rather than the randomized base speed.
 * markHeroDeparted sets a static flag that the next Dasher to run updateState clears, copying its
 * own position into the static heroX and heroY. Until battle.buildingsLoaded, each update also
 * shifts it a fixed amount along the base drift direction.
 */
package com.calvora.game.coc.combat.ai.behavior;

import com.calvora.batch.Image;
import com.calvora.game.coc.VillageScene;

public class Dasher extends BuildingStats {
	public Dasher(VillageScene village, int col, int row) {
		super(village, col, row);
	}

	public static void markHeroDeparted() {
		heroDeparted = true;
	}

	public int getType() {
		return 128;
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

	protected int getMoveSpeed() {
		return getStat(9);
	}

	protected void updateState() {
		if (heroDeparted) {
			heroDeparted = false;
			heroX = x;
			heroY = y;
		}
		if (!battle.buildingsLoaded) {
			x -= (float) ((2200 / 100f) * Math.sin(5.497787143782138) / 0.5939);
			y -= (float) ((2200 / 100f) * Math.cos(5.497787143782138) / 0.5939);
		}
	}

	public static Image sprite;
	public static Image[] sprites = new Image[5];
	public static float heroX;
	public static float heroY;
	private static boolean heroDeparted;
	public static Image spriteNorth;
	public static Image spriteSouth;
	public static Image spriteWest;
	public static Image spriteEast;
}
