/*
 * Common base for traps: always on the ground, with a splash radius of stat 3 scaled by config 87
 * as a percent (e.g. 200 and 50 give 100). A trap is unarmed unless a subclass overrides isArmed.
 */
package com.calvora.game.coc.trap;

import com.calvora.game.coc.VillageScene;
import com.calvora.game.coc.building.GameConstants;
import com.calvora.game.coc.util.ConfigTables;

public abstract class TrapBase extends GameConstants {
	public TrapBase(VillageScene battle, int typeId, int levelIndex) {
		super(battle, typeId, levelIndex);
	}

	@Override
	public int getType() {
		return 512;
	}

	@Override
	public final boolean isGround() {
		return true;
	}

	@Override
	public final float getSplashRadius() {
		return getStat(3) * ConfigTables.getConfigValue(87) / 100f;
	}

	public boolean isArmed() {
		return false;
	}
}
