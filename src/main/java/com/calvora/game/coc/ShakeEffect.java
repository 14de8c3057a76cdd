/*
 * Screen-shake offsets: markStart records the scene tick, then each update in the next 40 ticks
 * sets random X and Y offsets whose range shrinks toward 0, after which both stay 0.
 */
package com.calvora.game.coc;

import com.calvora.gl.Clock;

public class ShakeEffect {
	private static ShakeEffect instance = null;
	private int startTime;
	public float offsetX;
	public float offsetY;

	private ShakeEffect() {
	}

	public static ShakeEffect getInstance() {
		if (instance == null) {
			instance = new ShakeEffect();
		}
		return instance;
	}

	public void markStart() {
		startTime = VillageScene.getTick();
	}

	public float getOffsetX() {
		return offsetX;
	}

	public float getOffsetY() {
		return offsetY;
	}

	public void init() {
		startTime = 0;
		offsetX = 0.0F;
		offsetY = 0.0F;
	}

	public void update() {
		// A start tick of 0 counts as no shake. Example: 10 ticks in, the modulus is (40-10)*10 =
		// 300, so each offset stays under 300/40 = 7.5 in size.
		if (VillageScene.getTick() - startTime < 40 && startTime != 0) {
			offsetX = Clock.getInstance()
					.nextInt() % ((40 - (VillageScene.getTick() - startTime)) * 10) / 40.0F;
			offsetY = Clock.getInstance()
					.nextInt() % ((40 - (VillageScene.getTick() - startTime)) * 10) / 40.0F;
		} else {
			offsetX = 0.0F;
			offsetY = 0.0F;
		}
	}
}
