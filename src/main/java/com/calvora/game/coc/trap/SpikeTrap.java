/*
 * Ground trap whose damage comes from config column 5 for its level. It is drawn as a static base
 * and, until it is dying, a looping animated overlay on top.
 */
package com.calvora.game.coc.trap;

import com.calvora.batch.Image;
import com.calvora.gesture.Device;
import com.calvora.game.coc.VillageScene;
import com.calvora.game.coc.util.ConfigTables;
import com.calvora.gl.DrawCommand;

public class SpikeTrap extends TrapBase {
	public static Image animatedSprite;
	public static Image baseSprite;

	public SpikeTrap(VillageScene battle, int typeId, int levelIndex) {
		super(battle, typeId, levelIndex);
	}

	@Override
	public int getDamage() {
		return ConfigTables.getUnitStat(getLevelIndex(), 5);
	}

	@Override
	public int getVariant() {
		return 2;
	}

	@Override
	public int getPercent() {
		return 100;
	}

	@Override
	public void drawBody(DrawCommand[] cmds, boolean preview, float screenX,
			float screenY, int colorR, int colorG, int colorB, int alpha,
			int frameCursor, int blendMode, int textureMode) {
		float scale = battle.getScale();
		int overlayOffsetY = 0;
		int baseOffsetY = 0;
		// In preview the base is lifted 40 and the overlay 120, since the overlay adds both
		// offsets.
		if (preview) {
			overlayOffsetY = -80;
			baseOffsetY = -40;
			scale = 1.0F;
		}

		float tileOffset = getTileWidth() * 84 / 2 * scale;
		spriteLoader.draw(cmds, baseSprite, screenX, baseOffsetY + screenY
				+ tileOffset, getStat(15), colorR, colorG, colorB, alpha,
				blendMode, textureMode, 0, frameCursor);
		// The overlay advances one frame every two device ticks and wraps at the sprite length. It
		// is tinted white but keeps alpha, and its size cursor is 110 percent of the base's.
		if (!this.isDying()) {
			// The animated overlay is not shifted by the tile offset
			spriteLoader.draw(cmds, animatedSprite, screenX + 6.0F * scale,
					overlayOffsetY + (baseOffsetY + screenY),
					Device.getTicks() / 2 % animatedSprite.getLength(), 255,
					255, 255, alpha, blendMode, textureMode, 0,
					frameCursor * 110 / 100);
		}

	}

	@Override
	public void updateSubclass() {
	}
}
