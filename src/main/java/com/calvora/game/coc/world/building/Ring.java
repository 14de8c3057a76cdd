/*
 * Draws the building's sprite at its image level and returns fixed type, variant and percent
 * values; its update does nothing, so the building stays static.
 */
package com.calvora.game.coc.world.building;

import com.calvora.game.coc.VillageScene;
import com.calvora.game.coc.building.GameConstants;
import com.calvora.game.coc.entity.building.LabAssets;
import com.calvora.gl.DrawCommand;

/**
 * The laboratory (type 40), where fighters and weapons are researched.
 */
public class Ring extends GameConstants {
	public Ring(VillageScene scene, int typeId, int side) {
		super(scene, typeId, side);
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
		return 140;
	}

	@Override
	public void drawBody(DrawCommand[] commands, boolean preview, float x, float y, int red, int green, int blue, int alpha, int scale, int srcBlend, int dstBlend) {
		// A preview draws at zoom 1 and 50 units higher. Otherwise the battle scale applies, and
		// the sprite sits half its tile width times 84 below y: 4 tiles at zoom 1 gives 168.
		float zoom = preview ? 1.0f : this.battle.getScale();
		int offsetY = preview ? -50 : 0;
		spriteLoader.draw(commands, LabAssets.lab, x, y + offsetY + getTileWidth() * 84 / 2 * zoom, getStat(15), red, green, blue, alpha, srcBlend, dstBlend, 0, scale);
	}

	@Override
	public void updateSubclass() {
	}
}
