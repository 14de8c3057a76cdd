/*
 * Draws a straight-flying arrow as one sprite, stretched between the previous and the current
 * screen position and rotated by the projectile's angle. Flight, homing and hits come from
 * Projectile, whose launch sets angle and lastKeyA/lastKeyB. arrowSprite must be assigned before
 * the first render.
 */
package com.calvora.game.coc.projectile;

import com.calvora.batch.Image;
import com.calvora.game.coc.VillageScene;
import com.calvora.gl.DrawCommand;

public class ArcherArrow extends Projectile {
	public static Image arrowSprite;

	public ArcherArrow(VillageScene battle, int typeId, int levelIndex) {
		super(battle, typeId, levelIndex);
	}

	@Override
	public void render(DrawCommand[] cmds, float screenX, float screenY, int colorR,
			int colorG, int colorB, int alpha) {
		int frame = 0 + this.getTypeId();
		// The stored previous position is mapped to the screen with the scene's current offset and
		// scale, so deltaX and deltaY are the on-screen travel.
		float tailX = 768.0F + (VillageScene.instance
				.getOffsetX(false) + this.lastKeyA)
				* VillageScene.instance.getScale();
		float tailY = 1365.0F
				+ (VillageScene.instance.getOffsetY(false) + this.lastKeyB)
				* VillageScene.instance.getScale();
		float deltaX = screenX - tailX;
		float deltaY = screenY - tailY;
		// Stretch factor of the sprite so it spans from the previous to the current position
		float length = (float) (Math.sqrt(deltaX * deltaX + deltaY * deltaY)
				/ arrowSprite.getFrameStartY(frame)) * this.damage
				/ VillageScene.instance.getScale();
		// Caps the stretch so that a large jump between samples cannot draw an oversized sprite.
		if (length > 1200.0F) {
			length = 1200.0F;
		}

		if (frame != 999 && length > 0.0F) {
			spriteLoader.draw(cmds, arrowSprite, screenX, screenY, frame, 255, 255,
					255, 255, 1, 769, (int) (this.angle * 10.0F),
					length);
		}

	}

	@Override
	protected boolean hasGravity() {
		return false;
	}

	@Override
	protected boolean isLocked() {
		return true;
	}
}
