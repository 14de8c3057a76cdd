/*
 * Type 64 unit whose own advanceStep turns its heading towards 315 through approachAngle with step
 * 5, drifts when idle and grows the step. Its frame comes from that heading rather than from the
 * lean.
 */
package com.calvora.game.coc.combat.ai.behavior;

import com.calvora.batch.Image;
import com.calvora.gesture.Device;
import com.calvora.game.coc.GameSettings;
import com.calvora.game.coc.VillageScene;
import com.calvora.game.coc.unit.BattleUnit;

public class Spinner extends BuildingStats {
	public Spinner(VillageScene scene, int i, int j) {
		super(scene, i, j);
	}

	public int getThreatTo(BattleUnit unit) {
		// Ignores pathProgress and the target: stat 29 of 10 with fire interval 36 gives 36000 *
		// 50 / 36 / 60 = 833.
		return getStat(29) * 100 * getFireInterval() * 50 / 36 / 60;
	}

	public final int getType() {
		return 64;
	}

	protected void advanceStep() {
		heading = Device.getInstance().approachAngle(heading, 315F, 5.0F);
		if (!moving && !GameSettings.getInstance().active) {
			x -= (float) ((stepDistance / 100f) * Math.sin(5.497787143782138) / 0.5939);
			y -= (float) ((stepDistance / 100f) * Math.cos(5.497787143782138) / 0.5939);
		}
		if (stepDistance < stepMax) {
			stepDistance += stepGrowth;
		}
	}

	protected Image getSprite() {
		return sprites[getStat(32)];
	}

	protected int getFrameDuration() {
		switch (getStatus()) {
		case 1:
			return 3;
		case 2:
			return 2;
		default:
			return 5;
		}
	}

	protected int getFrameIndex(Image sprite) {
		// Heading 315 gives (315 + 274) % 360 / 10 = 22; heading 0 gives 27.
		return (Math.round(heading) + 4 + 270) % 360 / 10;
	}

	protected void updateState() {
	}

	public static Image sprite = null;
	public static Image[] sprites = new Image[5];
}
