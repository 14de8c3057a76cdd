/*
 * Fires an arrow with ArcherArrow's sprite that flies straight without gravity. Because isLocked
 * is false, Projectile.updateAI clears its target and it heads for the launch start point.
 */
package com.calvora.game.coc.projectile;

import com.calvora.batch.Renderer;
import com.calvora.game.coc.VillageScene;
import com.calvora.gl.DrawCommand;

public class FreeArrow extends Projectile {
	public FreeArrow(VillageScene battle, int typeId, int levelIndex) {
		super(battle, typeId, levelIndex);
	}

	@Override
	public void render(DrawCommand[] cmds, float x, float y, int colorR,
			int colorG, int colorB, int alpha) {
		int frame = this.getTypeId() - 5070000;
		// The size is damage squared over 100, e.g. damage 50 gives 25.
		Renderer.getInstance().draw(cmds, ArcherArrow.arrowSprite, x, y, frame,
				255, 255, 255, 255, 1, 769, (int) (this.angle * 10.0F),
				this.damage * this.damage / 100);
	}

	@Override
	protected boolean hasGravity() {
		return false;
	}

	@Override
	protected boolean isLocked() {
		return false;
	}
}
