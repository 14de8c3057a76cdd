/*
 * Holds slot, level and flag plus the inherited sequence and reports type code 9; its payload
 * fields are public, so code outside the package can read and write them directly.
 */
package com.calvora.game.coc.packet;

public class ShortBytePacket extends Packet
{
	public short slot;
	public short level;
	public byte flag;
	
	public ShortBytePacket()
	{
		super();
	}
	
	/**
	 * The no-argument form leaves slot, level, flag and sequence at 0.
	 */
	public ShortBytePacket(final short sequence, final short slot, final short level, final byte flag)
	{
		this.sequence = sequence;
		this.slot = slot;
		this.level = level;
		this.flag = flag;
	}
	
	@Override
	public byte getType()
	{
		return 9;
	}
}
