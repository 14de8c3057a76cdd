/*
 * updateState hands the one-row muzzle table and a fixed number to Turret's updateCycle, and draw
 * hands the base image, the six barrel images and that row's third value to drawTurret.
 */
package com.calvora.game.coc.turret;

import com.calvora.batch.Image;
import com.calvora.game.coc.VillageScene;
import com.calvora.gl.DrawCommand;

/**
 * Sniper tower (type 31): one long barrel high up; its reach is the range of stat 3.
 */
public class SniperTower extends Turret
{
	public static Image baseImage;
	public static Image[] barrelImages = new Image[6];
	/**
	 * One row of three values; its first and third values, 170 and 200, are the highest of these
	 * turret tables.
	 */
	private static final float[][] MUZZLES = {{170, 0, 200}};

	public SniperTower(VillageScene scene, int typeId, int side)
	{
		super(scene, typeId, side);
	}

	@Override
	public void updateState()
	{
		updateCycle(MUZZLES, 60009);
	}

	@Override
	public void draw(DrawCommand[] commands, boolean preview, float x, float y, int red, int green, int blue, int alpha, int scale, int srcBlend, int dstBlend)
	{
		// MUZZLES[0][2] is 200 here, the only value of the table that draw uses.
		drawTurret(commands, baseImage, barrelImages, MUZZLES[0][2], preview, x, y, red, green, blue, alpha, scale, srcBlend, dstBlend);
	}
}
