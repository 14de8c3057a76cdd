/*
 * Lobs a bomb along a gravity arc that stays locked on its target, draws it as a rotating sprite
 * and leaves a particle trail. The first constructor builds one static trail emitter, and every
 * instance shares it. Projectile.updateAI calls onTick after each step, and onTick emits trail
 * particles at the bomb's current x, y and z.
 */
package com.calvora.game.coc.projectile;

import com.calvora.batch.Image;
import com.calvora.batch.Renderer;
import com.calvora.game.coc.FpsGovernor;
import com.calvora.game.coc.VillageScene;
import com.calvora.game.coc.entity.particle.Emitter;
import com.calvora.gl.DrawCommand;

public class BombProjectile extends Projectile {
	public static Image rotatingSprite;
	private static Emitter trailEmitter;
	private FpsGovernor settings;

	public BombProjectile(VillageScene battle, int typeId, int levelIndex) {
		super(battle, typeId, levelIndex);
		this.settings = FpsGovernor.getInstance();
		if (trailEmitter == null) {
			trailEmitter = new Emitter(3, 3, 0, 0, 255, 255, 255, 0, 255, 255,
					255, 33, 255, 255, 255, 66, 255, 255, 255, 100);
		}

	}

	@Override
	public int getSpeedFactor() {
		return 16;
	}

	@Override
	protected boolean hasGravity() {
		return true;
	}

	@Override
	protected boolean isLocked() {
		return true;
	}

	@Override
	public void render(DrawCommand[] cmds, float x, float y, int colorR,
			int colorG, int colorB, int alpha) {
		// The size argument is damage scaled to 140 percent in integer math, e.g. damage 100 gives
		// 140 and damage 50 gives 70.
		Renderer.getInstance().draw(cmds, rotatingSprite, x, y,
				this.getTypeId() - 5060000, colorR, colorG, colorB, alpha, 770,
				771, (int) ((this.angle - 90.0F) * 10.0F), this.damage * 140
						/ 100);
	}

	@Override
	protected void onTick() {
		trailEmitter.emit(
				battle,
				this.utils.nextInt() % 3 + 6,
				1,
				this.x,
				this.y,
				this.z,
				0,
				0,
				0,
				100,
				100,
				100,
				250,
				30,
				90,
				0,
				80,
				90,
				0,
				360,
				0,
				0,
				100,
				((int) this.angle - 90) % 360);
	}
}
