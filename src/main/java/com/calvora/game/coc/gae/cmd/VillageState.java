/*
 * Holds twelve per-type levels and maps the type codes 0 to 21, in steps of 3, to a level.
 * getTroopLevel takes some codes from the base or the fighter instead of these fields, and
 * getSpellLevel reads a different set of fields. Any other code gives 0.
 */
package com.calvora.game.coc.gae.cmd;

public class VillageState {
	public int pekkaLevel;
	public int goblinLevel;
	public int balloonLevel;
	public int giantLevel;
	public int minerLevel;
	public int wizardLevel;
	public int dragonLevel;
	public int archerLevel;
	public int healerLevel;
	public int cannonLevel;
	public int babyDragonLevel;
	public int wallBreakerLevel;

	/**
	 * Code 0 returns the base's town hall level, and codes 3, 6 and 21 return a looked-up value
	 * plus one.
	 */
	public int getTroopLevel(int troopType, BaseEntity base,
			FighterEntity fighter) {
		int level = 0;

		switch (troopType) {
		case 0: {
			level = base.townHallLevel;
			break;
		}
		case 3: {
			level = fighter.hero3007Level + 1;
			break;
		}
		case 6: {
			level = base.getMaxSlotInGroup(370000) + 1;
			break;
		}
		case 9: {
			level = this.wallBreakerLevel;
			break;
		}
		case 12: {
			level = this.pekkaLevel;
			break;
		}
		case 15: {
			level = this.healerLevel;
			break;
		}
		case 18: {
			level = this.goblinLevel;
			break;
		}
		case 21: {
			level = base.getMaxSlotInGroup(390000) + 1;
			break;
		}
		}
		return level;
	}

	/**
	 * Each of the eight codes reads one field; getStatus forwards here.
	 */
	public int getSpellLevel(int pSpellType) {
		int level = 0;

		switch (pSpellType) {
		case 0: {
			level = this.cannonLevel;
			break;
		}
		case 3: {
			level = this.archerLevel;
			break;
		}
		case 6: {
			level = this.wizardLevel;
			break;
		}
		case 9: {
			level = this.balloonLevel;
			break;
		}
		case 12: {
			level = this.babyDragonLevel;
			break;
		}
		case 15: {
			level = this.dragonLevel;
			break;
		}
		case 18: {
			level = this.giantLevel;
			break;
		}
		case 21: {
			level = this.minerLevel;
			break;
		}
		}
		return level;
	}

	// The same look-up under the name CommandHandler uses.
	public int getStatus(int pSpellType) { return getSpellLevel(pSpellType); }
}
