package com.calvora.game.coc.building.defense;

import com.calvora.game.coc.VillageScene;
import com.calvora.gesture.Device;
import com.calvora.gl.DrawCommand;

/**
 * Base of the resource buildings (gold mine and storage, water collector and storage). It maps
 * their names onto the building ones: getKind is the shadow variant, getRange the shadow percent,
 * draw the body and tickParticles the per-tick update.
 */
public abstract class GameConstants extends com.calvora.game.coc.building.GameConstants
{
	protected VillageScene building;
	protected Device random = Device.getInstance();

	public GameConstants(VillageScene scene, int typeId, int side)
	{
		super(scene, typeId, side);
		// The scene is also kept here as a VillageScene; the superclass gets the same one.
		this.building = scene;
	}

	public abstract int getKind();

	public abstract void draw(DrawCommand[] commands, boolean preview, float x, float y, int red, int green, int blue, int alpha, int scale, int srcBlend, int dstBlend);

	public abstract void tickParticles();

	/**
	 * Subclasses implement getKind, getRange, draw and tickParticles; these overrides route the
	 * building names to them, and overriding a building name directly bypasses that mapping.
	 */
	@Override
	public int getVariant() { return getKind(); }

	@Override
	public int getPercent() { return getRange(); }

	@Override
	public void drawBody(DrawCommand[] commands, boolean preview, float x, float y, int red, int green, int blue, int alpha, int scale, int srcBlend, int dstBlend)
	{
		draw(commands, preview, x, y, red, green, blue, alpha, scale, srcBlend, dstBlend);
	}

	@Override
	public void updateSubclass() { tickParticles(); }

	/**
	 * Returns the stat of statId, the same value on every call while the stats are unchanged.
	 */
	public int nextRandom(int statId) { return getStat(statId); }

	public int getGridSize() { return getTileWidth(); }

	/**
	 * Gold held now; with getDuration, the gold capacity, it sets the fill of the gold buildings.
	 */
	public int getElapsed() { return getClanGold(); }

	public int getDuration() { return getStat(18); }

	/**
	 * Water held now; with getFrameCount, the water capacity, it sets the fill of the water
	 * buildings.
	 */
	public int getFrame() { return getClanWater(); }

	public int getFrameCount() { return getStat(20); }
}
