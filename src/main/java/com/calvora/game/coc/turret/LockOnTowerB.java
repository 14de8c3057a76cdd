/*
 * Turns a turret toward a main target and, at a fixed fire interval, cycles shots over several
 * muzzle points and ten target slots: slot 0 hits the main target, slots 1 to 9 hit units in
 * lockedTargets while such units exist, and any other slot scatters around the main target.
 * updateState switches between rest (status 0), a random patrol turn (status 1) and tracking and
 * firing (status 100). Every third main-target shot calls refreshTargets and then updateDistances
 * to rebuild the secondary list. draw stacks a rotated barrel frame on a base sprite, applies the
 * recoil tables for seven ticks after a shot, and marks each muzzle point while paused.
 */
package com.calvora.game.coc.turret;

import com.calvora.batch.Image;
import com.calvora.batch.Renderer;
import com.calvora.game.coc.GameSettings;
import com.calvora.game.coc.PendingIdList;
import com.calvora.game.coc.VillageScene;
import com.calvora.game.coc.unit.BattleUnit;
import com.calvora.game.coc.util.ConfigTables;
import com.calvora.gesture.Device;
import com.calvora.gl.DrawCommand;

import java.util.ArrayList;

public class LockOnTowerB extends Turret {
	/**
	 * Indexed by the ticks elapsed since lastShotTick: the push-back distance, and the extra scale
	 * percent added to 100.
	 */
	private static final int[] recoilOffsets = new int[] { 10, 13, 15, 14, 12, 11, 10 };
	private static final int[] recoilScales = new int[] { 5, 4, 3, 2, 0, 0, 0 };
	
	/**
	 * shotCount paces how often the locks are rebuilt; pointIndex and targetIndex wrap on their
	 * own.
	 */
	private int shotCount, pointIndex, targetIndex;
	/**
	 * Holds at most 9 units, so ten slots cover them together with the main target.
	 */
	private ArrayList<BattleUnit> lockedTargets = new ArrayList<BattleUnit>();
	private float[] distances = new float[10];
	/**
	 * The rows hold 2, 3, 4, 4, 5 and 5 points as forward, sideways and height offsets before
	 * rotation.
	 */
	private float[][][] muzzlePoints = {
		{ {  91,  20, 137 }, {  91, -20, 137 } },
		{ { 103, -20, 155 }, { 103,  20, 155 }, { 103,  0, 118 } },
		{ { 101, -20, 155 }, { 101, -20, 118 }, { 101,  20, 118 }, { 101,  20, 155 } },
		{ { 103, -20, 155 }, { 103,  20, 155 }, { 103, -20, 118 }, { 103,  20, 118 } },
		{ { 131, -25, 162 }, { 131,  25, 162 }, { 131,  0, 136 }, { 131, -25, 110 }, { 131, 25, 110 } },
		{ { 131, -25, 162 }, { 131,  25, 162 }, { 131,  0, 136 }, { 131, -25, 110 }, { 131, 25, 110 } }
	};
	
	public static Image baseTexture;
	public static Image[] frameTextures = new Image[6];
	
	/**
	 * A far-past start keeps draw from showing recoil before the first shot.
	 */
	public LockOnTowerB(VillageScene battle, int x, int y) { super(battle, x, y); lastShotTick = -1000; }
	
	@Override
	public int getPercent() { return 100; }
	
	@Override
	public int getVariant() { return 2; }
	
	@Override
	public int computeDamage(BattleUnit enemy) { return ConfigTables.getUnitStat(getLevelIndex(), 5) * 100 * getFireInterval() * 660 / 66 / 60; }
	
	/**
	 * Dereferences target, so it must be set. Units beyond the rnd(12) radius are removed and i is
	 * stepped back so the shifted element is checked. The second loop then adds enemy buildings
	 * that are not disabled, hidden, obstacles, passive, already locked or the main target, and
	 * that lie strictly inside that radius, until nine are held.
	 */
	public void refreshTargets() {
		for(int i = 0; i < lockedTargets.size(); i++) {
			BattleUnit unit = lockedTargets.get(i);
			if (distanceSq(unit.getX() - target.getCenterX(), unit.getY() - target.getCenterY(), unit.getZ() - target.getZ()) <= rnd(12) * rnd(12))
				continue;
			lockedTargets.remove(unit);
			i--;
		}
		for(int i = 0; i < battle.getBuildingCount() && lockedTargets.size() < 9; i++) {
			BattleUnit unit = battle.getBuilding(i);
			if (!unit.isDisabled() && !unit.isHidden() && !unit.isObstacle() && !unit.isPassive() && !(side == unit.getSide()) &&
				unit != target && !lockedTargets.contains(unit) && 
				distanceSq(unit.getX() - target.getCenterX(), unit.getY() - target.getCenterY(), unit.getZ() - target.getZ()) < rnd(12) * rnd(12))
				lockedTargets.add(unit);
		}
		if(GameSettings.getInstance().active)
			GameSettings.getInstance().message = "鎖定物件數: " + (lockedTargets.size() + 1);
	}
	
	/**
	 * distances[0] is the distance to the main target and the following entries hold the distance
	 * to each locked unit, bounded by the array length.
	 */
	private void updateDistances() {
		float dx = x - target.getCenterX(); float dy = y - target.getCenterY();
		float dz = z - target.getZ(); distances[0] = (float)Math.sqrt(distanceSq(dx, dy, dz));
		for(int i = 0; i < lockedTargets.size(); i++) {
			BattleUnit unit = lockedTargets.get(i);
			dx = x - unit.getCenterX(); dy = y - unit.getCenterY();
			dz = z - unit.getZ();
			if (i + 1 < distances.length) distances[i + 1] = (float)Math.sqrt(distanceSq(dx, dy, dz));
		}
	}
	
	@Override
	public void updateState() {
		switch (getStatus()) {
		case 0:
			if (getStateTicks() <= 1) scanTargets();
			else if (getStateTicks() > getRestTicks()) setStatus(1);
			
			// Every tenth state tick in game state 3, clearTarget runs, and a resulting target
			// starts engagement with no locks.
			if (VillageScene.gameState.getState() == 3 && getStateTicks() % 10 == 1) {
				clearTarget();
				if (target != null) { lockedTargets.clear(); setStatus(100); }
			}
			break;
		case 1:
			if (getStateTicks() == 1) targetAngle = Device.getInstance().nextInt() % 180 + 30;
			else {
				// Both angles are truncated to whole degrees before they are passed in.
				heading = Device.getInstance().lerpAngle((int)heading, (int)targetAngle, 4.0F);
				if (Math.abs(heading - targetAngle) < 0.1) setStatus(0);
			}
			// Keyed to scene ticks, so the check runs every twentieth scene tick however long the
			// turn has lasted.
			if (VillageScene.gameState.getState() == 3 && VillageScene.getTick() % 20 == 1) {
				clearTarget();
				if (target != null) setStatus(100);
			}
			break;
		case 100:
			if (getStateTicks() == 1) {
				// On entry an inactive target is dropped; later ticks also drop it when line of
				// sight is lost.
				if (!this.battle.isBuildingActive(target)) { clearTarget(); lockedTargets.clear(); }
			} else if (getStateTicks() > 1) {
				if (!this.battle.isBuildingActive(target) || !this.hasLineOfSight(target)) {
					clearTarget(); lockedTargets.clear(); if (target == null) setStatus(0); else setStatus(100); break;
				}
				targetAngle = Device.angleBetween(getCenterX(), getCenterY(), target.getX(), target.getY());
				// With heading 300 and target 20, d = 640 % 360 = 280, so heading steps forward to
				// 310 across 0.
				int d = (int)((heading + 360.0F - targetAngle) % 360.0F);
				if (d < 10) heading = targetAngle;
				else if (d < 180) heading = (heading + 360.0F - 10.0F) % 360.0F;
				else if (d > 350) heading = targetAngle;
				else heading = (10 + heading) % 360.0F;
				// Needs alignment within 0.3 degrees and a state tick that is a multiple of the
				// fire interval.
				if (Math.abs(heading - targetAngle) < 0.3 && getStateTicks() % getFireInterval() == 0) {
					float dx = (muzzlePoints[rnd(15)][pointIndex][0]); float dy = (muzzlePoints[rnd(15)][pointIndex][1]);
					float dz = (muzzlePoints[rnd(15)][pointIndex][2]);
					float mx = (float)(dx * Math.cos(heading * Math.PI / 180) - dy * Math.sin(heading * Math.PI / 180));
					float my = (float)(dx * Math.sin(heading * Math.PI / 180) + dy * Math.cos(heading * Math.PI / 180));
					// slot 0 shoots the main target, the next slots the locked targets, the rest scatter around the main target
					if(targetIndex == 0) {
						fireProjectileAt(mx, my, dz, rnd(7));
						// Runs on the 1st, 4th and 7th main shots, so once every thirty shots;
						// slots past the list scatter by nextInt() % rnd(12) per axis.
						if (shotCount % 3 == 0) { refreshTargets(); updateDistances(); }
						shotCount++;
					} else if(targetIndex < lockedTargets.size() + 1) {
						BattleUnit unit = lockedTargets.get(targetIndex - 1);
						fireProjectileAt(mx, my, dz, unit.getX(), unit.getY(), unit.getZ(), rnd(7));
					} else
						fireProjectileAt(mx, my, dz, target.getX() + utils.nextInt() % rnd(12), target.getY() + utils.nextInt() % rnd(12), target.getZ() + utils.nextInt() % rnd(12), 5070000 + rnd(7));
					// The muzzle point wraps by the row length and the slot wraps by 10; resetting
					// lastShotTick restarts the recoil.
					pointIndex = (pointIndex + 1) % (muzzlePoints[rnd(15)]).length;
					targetIndex = (targetIndex + 1) % 10; lastShotTick = VillageScene.getTick();
					PendingIdList.getInstance().addId(60004);
				}
			}
			break;
		}
	}

	
	@Override
	public void draw(DrawCommand[] vertices, boolean preview, float screenX, float screenY, int r, int g, int b, int a, int scale, int srcBlend, int dstBlend) {
		float zoom = battle.getScale();
		int offsetY;
		// Preview lifts the sprites 30 pixels, fixes zoom at 1, and later forces frame 0 with no
		// rotation.
		if(preview) { offsetY = -30; zoom = 1.0F; } else offsetY = 0;
		
		// The offset is half the footprint, in integer math, scaled by both zoom and the scale
		// percent.
		float baseOffset = (getGridSize() * 84 / 2) * zoom * scale / 100.0F;
		Renderer.getInstance().draw(vertices, baseTexture, screenX, offsetY + screenY + baseOffset, rnd(15), r, g, b, a, srcBlend, dstBlend, 0, scale);
		float dx, dy; int extra;
		// recoil: the barrel is pushed back against the aim direction for a few ticks after a shot
		if(VillageScene.getTick() - lastShotTick < recoilOffsets.length) {
			// Truncated to whole units and aimed opposite targetAngle.
			dx = (int)((recoilOffsets[VillageScene.getTick() - lastShotTick]) * Math.cos((targetAngle + 180.0F) * Math.PI / 180.0)); 
			dy = (int)((recoilOffsets[VillageScene.getTick() - lastShotTick]) * Math.sin((targetAngle + 180.0F) * Math.PI / 180.0));
			extra = recoilScales[VillageScene.getTick() - lastShotTick] + 100;
		} else { dx = 0; dy = 0; extra = 100; }
		// With 36 frames, heading 90 gives (90 + 274) % 360 / 10 = frame 0 and angle 900 - 900 =
		// 0.
		int frame = (Math.round(heading) + 4 + 270) % 360 / (360 / frameTextures[rnd(15)].getLength());
		int angle = (int)(heading*10 - (frame*10 + 90)*10);
		if(preview) { frame = 0; angle = 0; }
		// Raised by a height-table entry scaled by zoom and the scale percent, plus the recoil
		// offset in screen space.
		Renderer.getInstance().draw(vertices, frameTextures[rnd(15)], screenX + (VillageScene.gridToScreenX(dx, dy)) * scale / 100.0F, offsetY + screenY + baseOffset - ConfigTables.getHeightOffset(rnd(15) + 19) * 0.6614378F * 0.79372F * zoom * scale / 100.0F + VillageScene.gridToScreenY(dx, dy, 0.0F) * scale / 100.0F, frame, r, g, b, a, srcBlend, dstBlend, angle, extra * scale / 100);
		
		// marks each muzzle point
		if(VillageScene.paused)
			for(int i = 0; i < muzzlePoints[rnd(15)].length; i++) {
				// Uses the firing rotation, and the height gets the barrel's 0.79372 factor, so
				// the markers line up with where shots start.
				float mx = (muzzlePoints[rnd(15)][i][0]); float my = (muzzlePoints[rnd(15)][i][1]); float mz = (muzzlePoints[rnd(15)][i][2]);
				float ix = (float)(mx * Math.cos(heading * Math.PI / 180) - my * Math.sin(heading * Math.PI / 180));
				float iy = (float)(mx * Math.sin(heading * Math.PI / 180) + my * Math.cos(heading * Math.PI / 180));
				Renderer.getInstance().draw(vertices, BattleUnit.spriteTableE, VillageScene.gridToScreenX(ix, iy) * zoom + screenX, screenY + baseOffset + VillageScene.gridToScreenY(ix, iy, mz * 0.79372F) * zoom, 255, 0, 0, a, 770, 771, 0, scale);
			}
	}
}
