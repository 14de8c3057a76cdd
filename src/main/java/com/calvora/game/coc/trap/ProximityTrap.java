/*
 * Trap that starts armed and disarms once a qualifying enemy unit comes within range while the
 * game state is 3 or 4. Each updateSubclass call checks a round-robin slice of the battle's units
 * through scanIndex, so the whole list is covered over several ticks. Disarming also sets the
 * battle's needsTargetRefresh flag.
 */
package com.calvora.game.coc.trap;

import com.calvora.batch.Image;
import com.calvora.batch.Renderer;
import com.calvora.game.coc.VillageScene;
import com.calvora.game.coc.unit.BattleUnit;
import com.calvora.gl.DrawCommand;

public class ProximityTrap extends TrapBase {
	public static Image baseSprite;
	/**
	 * Keeps rising across calls and is taken modulo the unit count to pick the next unit.
	 */
	private int scanIndex = 0;

	private boolean armed;

	public ProximityTrap(VillageScene battle, int typeId, int levelIndex) {
		super(battle, typeId, levelIndex);
		this.armed = true;
	}

	@Override
	public int getVariant() {
		return 2;
	}

	@Override
	public int getPercent() {
		return 170;
	}

	@Override
	public boolean isArmed() {
		return armed;
	}

	@Override
	public void drawBody(DrawCommand[] cmds, boolean preview, float x, float y,
			int colorR, int colorG, int colorB, int alpha, int frameCursor,
			int blendMode, int textureMode) {
		float scale = battle.getScale();
		int offsetY = 0;
		if (preview) {
			scale = 1.0F;
			offsetY = -40;
		}

		float tileOffset = this.getTileWidth() * 84 / 2 * scale;
		Renderer.getInstance().draw(cmds, baseSprite, x, offsetY + y + tileOffset,
				this.getStat(15), colorR, colorG, colorB, alpha, blendMode,
				textureMode, 0, frameCursor);
	}

	@Override
	public void updateSubclass() {
		if (VillageScene.gameState.getState() == 3
				|| VillageScene.gameState.getState() == 4) {
			// Checks a slice of the units each tick; an enemy in range disarms the trap
			for (int scanned = 0; scanned < battle.getBuildingCount() / 60 + 1; ++scanned) {
				BattleUnit candidate = battle.getBuilding(this.scanIndex
						% battle.getBuildingCount());
				++this.scanIndex;
				// Skips own-side, inactive, disabled, hidden, obstacle, passive and already
				// damaged units, the same unit id and the selected troop. Range is distanceSq
				// below 250000, with 0 for height.
				if (this.side != candidate.getSide()
						&& battle.isBuildingActive(candidate) && !candidate.isDisabled()
						&& !candidate.isHidden() && !candidate.isObstacle()
						&& !candidate.isPassive() && !candidate.wasDamaged()
						&& candidate.getUnitId() != this.getUnitId()
						&& candidate != battle.selectedTroop
						&& distanceSq(candidate.getCenterX()
								- this.getCenterX(), candidate.getCenterY()
								- this.getCenterY(), 0.0F) < 250000.0F) {
					// Nothing in this class re-arms it.
					this.armed = false;
					battle.needsTargetRefresh = true;
					break;
				}
			}
		}

	}
}
