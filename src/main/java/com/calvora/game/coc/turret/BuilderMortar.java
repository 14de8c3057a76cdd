package com.calvora.game.coc.turret;

import com.calvora.batch.Image;
import com.calvora.game.coc.VillageScene;
import com.calvora.gl.DrawCommand;

/**
 * Builder mortar (type 29): one tube; its shells (the projectile type of stat 7) land with the splash radius of stat 12.
 */
public class BuilderMortar extends Turret
{
	public static Image baseImage;
	public static Image[] barrelImages = new Image[6];
	/**
	 * One row for the one tube; draw passes its third value to drawTurret, so the row needs at
	 * least three values.
	 */
	private static final float[][] MUZZLES = {{100, 0, 140}};

	public BuilderMortar(VillageScene scene, int typeId, int side)
	{
		super(scene, typeId, side);
	}

	@Override
	public void updateState()
	{
		updateCycle(MUZZLES, 60006);
	}

	@Override
	public void draw(DrawCommand[] commands, boolean preview, float x, float y, int red, int green, int blue, int alpha, int scale, int srcBlend, int dstBlend)
	{
		drawTurret(commands, baseImage, barrelImages, MUZZLES[0][2], preview, x, y, red, green, blue, alpha, scale, srcBlend, dstBlend);
	}
}
