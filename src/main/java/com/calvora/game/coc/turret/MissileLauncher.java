/*
 * updateState hands the two-row muzzle table and a fixed number to Turret's updateCycle, and draw
 * hands the base image, the six launcher images and one value from that table to drawTurret.
 */
package com.calvora.game.coc.turret;

import com.calvora.batch.Image;
import com.calvora.game.coc.VillageScene;
import com.calvora.gl.DrawCommand;

/**
 * Missile launcher (type 27): two tubes that fire together.
 */
public class MissileLauncher extends Turret
{
	public static Image baseImage;
	public static Image[] launcherImages = new Image[6];
	/**
	 * Each row has three values; the two rows differ only in the sign of the middle one.
	 */
	private static final float[][] MUZZLES = {{90, -30, 150}, {90, 30, 150}};

	public MissileLauncher(VillageScene scene, int typeId, int side)
	{
		super(scene, typeId, side);
	}

	@Override
	public void updateState()
	{
		updateCycle(MUZZLES, 60007);
	}

	@Override
	public void draw(DrawCommand[] commands, boolean preview, float x, float y, int red, int green, int blue, int alpha, int scale, int srcBlend, int dstBlend)
	{
		// Only the first row's third value reaches drawTurret, and both rows hold 150 there.
		drawTurret(commands, baseImage, launcherImages, MUZZLES[0][2], preview, x, y, red, green, blue, alpha, scale, srcBlend, dstBlend);
	}
}
