/*
 * Carries a unit id and a short x, y point with a sequence number, reports type code 6, and
 * exposes the coordinates as floats.
 */
package com.calvora.game.coc.packet;

public class UnitPointPacket extends Packet
{
	int unitId;
	short x, y;
	
	public UnitPointPacket()
	{
		super();
	}
	
	public UnitPointPacket(final short sequence, final int unitId, final short x, final short y)
	{
		this.sequence = sequence;
		this.unitId = unitId;
		this.x = x;
		this.y = y;
	}

	@Override
	public byte getType()
	{
		return 6;
	}
	
	/**
	 * Widens the stored short to a float, so x = -3 reads back as -3.0f; getY behaves the same
	 * way.
	 */
	public float getX()
	{
		return this.x;
	}
	
	public float getY()
	{
		return this.y;
	}
}
