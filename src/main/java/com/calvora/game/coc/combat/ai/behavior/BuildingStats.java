/*
 * Base for the combat units built on it. The constructor draws randomized step, idle and speed
 * values from the unit's stats and config, and static helpers map a type id to text and level
 * stats through BuildTimeTables. Each frame updateVisuals either grows the step or moves the
 * status to 4, then runs the subclass's updateState, then, unless ability 30110000 is present,
 * drifts the unit and updates its lean. The pointer handlers and applyTilt share lastMoveTime and
 * tilt, and the sprite frame is bodyAngle, which applyTilt keeps between 0 and 30.
 */
package com.calvora.game.coc.combat.ai.behavior;

import com.calvora.batch.Image;
import com.calvora.game.coc.GameSettings;
import com.calvora.game.coc.TextTable;
import com.calvora.game.coc.VillageScene;
import com.calvora.game.coc.unit.BattleUnit;
import com.calvora.game.coc.combat.ai.CombatUnit;
import com.calvora.game.coc.util.ConfigTables;
import com.calvora.game.coc.data.BuildTimeTables;

public abstract class BuildingStats extends CombatUnit {

	private int bodyAngle;
	private long lastMoveTime;
	protected int tilt;

	private int speedPercent;
	private int baseSpeed;
	private float speedScale;

	protected int stepMax;
	protected int stepDistance;
	protected int stepGrowth;

	private int randomSpeed;
	protected int idleDelay;

	public BuildingStats(VillageScene scene, int i, int j) {
		super(scene, i, j);
		bodyAngle = 15;

		// stepDistance starts at config value 62 plus a random pick between stats 60 and 61. It
		// then grows by stepGrowth in advanceStep until it reaches stepMax, and can end just past
		// it.
		stepDistance = ConfigTables.getConfigValue(62) + utils.randomRange(getStat(60), getStat(61));
		stepMax = utils.randomRange(getStat(62), getStat(63));
		stepGrowth = utils.randomRange(getStat(64), getStat(65));
		idleDelay = utils.randomRange(getStat(66), getStat(67));

		if (hasAbility(30070000)) {
			speedPercent = 100;
		} else {
			speedPercent = utils.randomRange(80, 120);
		}
		// The integer product is computed first, then the float scaling, so stat 2 of 5, config 87
		// of 100 and speedPercent 120 give 6.0, which getRangeTiles returns.
		speedScale = getStat(2) * ConfigTables.getConfigValue(87) / 100.0F * speedPercent / 100.0F;

		randomSpeed = utils.randomRange(70, 130);
		baseSpeed = (getStat(9) * randomSpeed) / 100;
	}

	public static String getName(int typeId) {
		return TextTable.getText(1 + getTextIndex(typeId));
	}

	public static int getLevelStat(int typeId, int level) {
		return ConfigTables.getTrainingStat(BuildTimeTables.getLevelId(typeId), level);
	}

	public static int getStat(int typeId, int level) {
		return getLevelStat(typeId, level);
	}

	/**
	 * The text after the name, as buildings have title, subtitle and description in a row.
	 */
	public static String getDescription(int typeId) {
		return TextTable.getText(2 + getTextIndex(typeId));
	}

	public static String getTextName(int typeId) {
		return TextTable.getText(getTextIndex(typeId));
	}

	/**
	 * Slots outside textIndexTable, including -1, fall back to index 0. Slot 0 gives text 73 for
	 * getTextName, 74 for getName and 75 for getDescription.
	 */
	public static int getTextIndex(int typeId) {
		int level = BuildTimeTables.getLevelSlot(typeId);
		if (level > -1 && level < textIndexTable.length) {
			return textIndexTable[level];
		}
		return 0;
	}

	public static int getCategoryValue(int typeId) {
		// The type id divided by 10000 picks the config entry, so 30120003 gives 3012 and config
		// 68; other prefixes give 1.
		switch (typeId / 10000) {
		case 3008:
			return ConfigTables.getConfigValue(65);
		case 3009:
			return ConfigTables.getConfigValue(66);
		case 3010:
			return ConfigTables.getConfigValue(67);
		case 3012:
			return ConfigTables.getConfigValue(68);
		case 3013:
			return ConfigTables.getConfigValue(69);
		case 3014:
			return ConfigTables.getConfigValue(71);
		case 3015:
			return ConfigTables.getConfigValue(72);
		default:
			return 1;
		}
	}

	public int getThreatTo(BattleUnit unit) {
		int threat;
		// A positive pathProgress replaces stat 29 and skips the ratioPercent and target-type
		// adjustments.
		if (pathProgress > 0.0f) {
			threat = (int) (pathProgress * 100.0f * getFireInterval() / 60.0f);
			return threat;
		}
		// This is evaluated left to right in integers: stat 29 of 10, fire interval 60 and
		// ratioPercent 100 give 1000, and a type-2 target with stat 27 of 50 raises that to 1500.
		threat = getStat(29) * 100 * getFireInterval() / 60 * 100 / ratioPercent;
		if (unit != null) {
			if (unit.getType() == 2) {
				threat = threat * (100 + getStat(27)) / 100;
			} else if (unit.getType() == 512) {
				threat = threat * (100 + getStat(28)) / 100;
			}
		}
		return threat;
	}

	public int getSpeedFactor() {
		if (!hasAbility(30070000) && !hasAbility(30150000)) {
			return 16;
		}
		return 32;
	}

	public final int getTargetMask() {
		return getStat(26);
	}

	public final int getBarHeight() {
		return getStat(68);
	}

	public final int getMaxHealth() {
		return getStat(3) * 100;
	}

	public final boolean isInvisible() {
		return true;
	}

	public void onCellPressed(int i, int j) {
		// The cell is converted to screen coordinates and truncated to short before it is stored.
		// lastMoveTime lets applyTilt delay re-centring.
		short screenX = (short) (int) battle.toIsoX(i, j);
		x = screenX;
		short screenY = (short) (int) battle.toIsoY(i, j);
		y = screenY;

		battle.attackState.recordScroll(screenX, screenY);
		lastMoveTime = VillageScene.getTick();
		applyTilt();
	}

	public void onPointerMove(float f, float f1) {
		x = f;
		y = f1;
		lastMoveTime = VillageScene.getTick();
		applyTilt();
	}

	public void setPosition(float xx, float yy) {
		x = xx;
		y = yy;
		// Only a positive stat 17 height gets random jitter, and the modulus is wider under
		// ability 30070000.
		if (getStat(17) > 0) {
			if (hasAbility(30070000)) {
				z = getStat(17) + utils.nextInt() % 30;
			} else {
				z = getStat(17) + utils.nextRandom() % 15;
			}
		} else {
			z = getStat(17);
		}
	}

	protected void advanceStep() {
		if (stepDistance < stepMax) {
			stepDistance += stepGrowth;
		}
	}

	protected final int getAttackInterval() {
		return getStat(18) + idleVariant;
	}

	protected final int getFireInterval() {
		return getStat(30);
	}

	protected float getRangeTiles() {
		return speedScale;
	}

	protected final int getStatBaseId() {
		int levelOffset = BuildTimeTables.getLevelSlot(getTypeId());
		return BuildTimeTables.levelOffsets[levelOffset] + (getLevel() - 1);
	}

	protected int getMoveSpeed() {
		return baseSpeed;
	}

	protected final int getAttackOffset() {
		return getStat(19);
	}

	protected int getFrameIndex(Image sprite) {
		return bodyAngle;
	}

	protected final void updateVisuals() {
		if (getStatus() == 4) {
			advanceStep();
		} else if ((VillageScene.gameState.getState() == 4 || VillageScene.gameState.getState() == 5) && VillageScene.getTick() - VillageScene.frameCount > idleDelay) {
			changeState(4);
		}
		updateState();

		if (!hasAbility(30110000)) {
			// drift along the fixed screen direction
			if (!moving && !GameSettings.getInstance().active) {
				x -= (float) ((stepDistance / 100f) * Math.sin(5.497787143782138) / 0.5939);
				y -= (float) ((stepDistance / 100f) * Math.cos(5.497787143782138) / 0.5939);
			}
			applyTilt();
		}
	}

	protected abstract void updateState();

	// leans the body towards the horizontal movement and picks the matching frame (0..30)
	private void applyTilt() {
		if (lastKeyA == 0.0f) {
			return;
		}

		boolean right = false;
		boolean left = false;

		if (getScreenKeyA() - lastKeyA < 0.0f) {
			right = true;
		}
		if (getScreenKeyA() - lastKeyA > 0.0f) {
			left = true;
		}
		// Changes below 0.1 count as no horizontal movement.
		if ((double) Math.abs(getScreenKeyA() - lastKeyA) < 0.1D) {
			right = left = false;
		}

		// This is a non-short-circuit OR: units with stat 9 above 32 lean on every call, others
		// only on even state ticks. Tilt moves in steps of 5 and stays within -40 to 40.
		if ((getStat(9) > 32) | (getStateTicks() % 2 == 0)) {
			if (right) {
				if (tilt > -36) {
					tilt -= 5;
				}
			} else if (left) {
				if (tilt < 36) {
					tilt += 5;
				}
			} else if (!hasAbility(30070000) || VillageScene.getTick() - lastMoveTime >= 3L) {
				if (tilt >= 5) {
					tilt -= 5;
				} else if (tilt <= -5) {
					tilt += 5;
				}
			}
		}

		// Tilt 20 gives 25; tilt -40 gives 15 + (-41)/2 = -5, which is clamped to 0.
		bodyAngle = 15;
		if (tilt <= -1) {
			bodyAngle += (tilt - 1) / 2;
			if (bodyAngle < 0) {
				bodyAngle = 0;
			}
		} else if (tilt >= 1) {
			bodyAngle += (tilt + 1) / 2;
			if (bodyAngle > 30) {
				bodyAngle = 30;
			}
		}
	}

	/**
	 * Indexed by the BuildTimeTables level slot; each entry is the base text index for
	 * getTextName, getName and getDescription.
	 */
	private static int[] textIndexTable = { 73, 77, 75, 79, 81, 85, 83, 87, 89, 91, 95, 93, 95 };
}
