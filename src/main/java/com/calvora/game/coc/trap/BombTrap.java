/*
 * Ground trap drawn as one sprite frame chosen by stat 15, with its damage percent taken from
 * config column 5 for its level. It has no per-tick behaviour of its own.
 */
package com.calvora.game.coc.trap;

import com.calvora.batch.Image;
import com.calvora.batch.Renderer;
import com.calvora.game.coc.VillageScene;
import com.calvora.game.coc.util.ConfigTables;
import com.calvora.gl.DrawCommand;

public class BombTrap extends TrapBase {
	public static Image baseSprite;

	public BombTrap(VillageScene battle, int typeId, int levelIndex) {
		super(battle, typeId, levelIndex);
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
	public int getDamagePercent() {
		return ConfigTables.getUnitStat(this.getLevelIndex(), 5);
	}

	@Override
	public void drawBody(DrawCommand[] cmds, boolean preview, float x, float y,
			int colorR, int colorG, int colorB, int alpha, int frameCursor,
			int blendMode, int textureMode) {
		float scale = battle.getScale();
		int offsetY = 0;
		// Preview draws at unit scale, lifted by 50.
		if (preview) {
			scale = 1.0F;
			offsetY = -50;
		}

		// Half the footprint in integer math before scaling, e.g. tile width 3 gives 126, which is
		// then multiplied by scale.
		float tileOffset = this.getTileWidth() * 84 / 2 * scale;
		Renderer.getInstance().draw(cmds, baseSprite, x, offsetY + y + tileOffset,
				this.getStat(15), colorR, colorG, colorB, alpha, blendMode,
				textureMode, 0, frameCursor);
	}

	@Override
	public void updateSubclass() {
	}
}
