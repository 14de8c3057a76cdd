/*
 * Type 64 unit that first flies straight along a fixed direction, then follows a curve ending at
 * its target's centre plus the aim offset. updateMove counts pathStep through both phases and sets
 * status 0 once the target leaves the battle, or status 1 at the end of the curve. Meanwhile
 * updateState lifts z towards 150, one step per call.
 */
package com.calvora.game.coc.combat.ai.behavior;

import com.calvora.batch.Image;
import com.calvora.gesture.Device;
import com.calvora.game.coc.VillageScene;
import com.calvora.game.coc.unit.BattleUnit;

public class Seeker extends BuildingStats {
	public Seeker(VillageScene scene, int col, int row) {
		super(scene, col, row);
		seeking = true;
		seekDelay = Device.getInstance().nextInt() % 90;
	}

	public final int getType() {
		return 64;
	}

	public void updateMove() {
		if (battle.contains(target)) {
			// A short remaining curve ends seeking. seekEndedTarget makes this happen once per target.
			if (curvePath.getLength() < 60 && target != seekEndedTarget) {
				seeking = false;
				seekEndedTarget = target;
			} else if (seeking) {
				// While seeking, the unit moves by 1.5 times its move speed over 10 per call, so
				// speed 40 gives a factor of 6.
				x -= (float) (((getMoveSpeed() * 3 / 2.0F) / 10F) * Math.sin(5.497787143782138) / 0.5939);
				y -= (float) (((getMoveSpeed() * 3 / 2.0F) / 10F) * Math.cos(5.497787143782138) / 0.5939);
				pathStep++;
				// With seekDelay 40, the curve is built once pathStep exceeds 130, or sooner if it
				// exceeds half the current curve length.
				if (pathStep > 90 + seekDelay || pathStep > curvePath.getLength() / 2) {
					seeking = false;
					// build a curved approach towards the target
					float f = target.getCenterX() + aimOffsetX;
					float f1 = target.getCenterY() + aimOffsetY;
					float f2 = x - (target.getCenterX() + aimOffsetX);
					float f3 = y - (target.getCenterY() + aimOffsetY);
					float f4 = (float) Math.sqrt(f2 * f2 + f3 * f3);
					// Control points sit at stat 58 and stat 59 percent of the way to the aim
					// point. The point count is distance times 10 over three times the move speed,
					// so a distance of 300 at speed 50 gives 20 points.
					curvePath.setCurve(x, y, x + ((f - x) * getStat(58)) / 100F, y + ((f1 - y) * getStat(58)) / 100F, x + ((f - x) * getStat(59)) / 100F, y
							+ ((f1 - y) * getStat(59)) / 100F, f, f1, (int) ((f4 * 10F) / (getMoveSpeed() * 3)));
					pathStep = 0;
				}
			} else {
				if (pathStep < curvePath.getLength()) {
					x = curvePath.getX(pathStep);
					y = curvePath.getY(pathStep);
					pathStep++;
					// heading points towards the aim point.
					heading = Device.angleBetween(x, y, target.getCenterX() + aimOffsetX, target.getCenterY() + aimOffsetY);
					moving = true;
				} else {
					setStatus(1);
				}
			}
		} else {
			setStatus(0);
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

	protected void updateState() {
		if (battle.contains(target)) {
			z = utils.approach(z, 150F, 1.0F);
		}
	}

	public static Image sprite;
	public static Image[] sprites = new Image[5];
	public BattleUnit seekEndedTarget;
	private boolean seeking;
	private int seekDelay;
}
