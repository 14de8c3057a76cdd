package com.calvora.game.coc.building.types;

import com.calvora.game.coc.CampState;
import com.calvora.game.coc.VillageScene;
import com.calvora.game.coc.building.GameConstants;
import com.calvora.game.coc.entity.building.ParkingAssets;
import com.calvora.gl.DrawCommand;

/**
 * The army camp (type 41): an apron where trained fighters park. order is its camp slot.
 */
public class ArmyCamp extends GameConstants {
	public ArmyCamp(VillageScene scene, int typeId, int side) {
		super(scene, typeId, side);
	}

	/** Housing space (stat 17, as the server's camp check reads it). */
	@Override
	public int getCapacity() {
		return getStat(17);
	}

	/**
	 * Space the trained fighters take; the housing space is getCapacity.
	 */
	@Override
	public int getStoredAmount() {
		// Only camp slots 0 to 2 keep fighters in CampState; a camp in any later slot reads as
		// empty.
		return this.order < 3 ? CampState.getInstance().getOccupied(this.order) : 0;
	}

	@Override
	public int getType() {
		return 4;
	}

	@Override
	public int getVariant() {
		return 1;
	}

	@Override
	public int getPercent() {
		return 170;
	}

	/**
	 * In the own village the parked fighters are drawn on the apron while the camp holds any.
	 */
	@Override
	public void drawBody(DrawCommand[] commands, boolean preview, float x, float y, int red, int green, int blue, int alpha, int scale, int srcBlend, int dstBlend) {
		// A preview draws at zoom 1 and 50 higher; in the scene the battle's zoom applies.
		float zoom = preview ? 1.0f : this.battle.getScale();
		// Half the footprint height below the centre: a tile width of 4 gives 4 * 84 / 2 = 168 at
		// zoom 1.
		float apronY = y + (preview ? -50 : 0) + getTileWidth() * 84 / 2 * zoom;
		spriteLoader.draw(commands, ParkingAssets.parkingApron, x, apronY, getStat(15), red, green, blue, alpha, srcBlend, dstBlend, 0, scale);
		if (!preview && this.battle.isAttackMode() && getStoredAmount() > 0) {
			spriteLoader.draw(commands, ParkingAssets.parkingFighters, x, apronY, getStat(15), red, green, blue, alpha, srcBlend, dstBlend, 0, scale);
		}
	}

	@Override
	public void updateSubclass() {
	}
}
