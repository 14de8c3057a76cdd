/*
 * Type 64 unit that adds no per-frame logic but fixes its threat at stat 29 times 100 times fire
 * interval, times 50, over 36, over 60. That threat ignores pathProgress and target type, and
 * sprites[stat 32] gives its image.
 */
package com.calvora.game.coc.combat.ai.behavior;

import com.calvora.batch.Image;
import com.calvora.game.coc.VillageScene;
import com.calvora.game.coc.unit.BattleUnit;

public class Stalker extends BuildingStats {
	public Stalker(VillageScene scene, int col, int row) {
		super(scene, col, row);
	}

	public int getThreatTo(BattleUnit unit) {
		return getStat(29) * 100 * getFireInterval() * 50 / 36 / 60;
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
	public static Image[] sprites = new Image[5];
}
