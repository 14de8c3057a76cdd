/*
 * Carries a short x, y point with a sequence number and reports type code 2; the coordinates have
 * no getters, so only this package reads them.
 */
package com.calvora.game.coc.packet;

public class ShortPointPacket extends Packet {
	short x, y;

	public ShortPointPacket() {
		super();
	}

	public ShortPointPacket(final short sequence, final short x, final short y) {
		this.sequence = sequence;
		this.x = x;
		this.y = y;
	}

	@Override
	public byte getType() {
		return 2;
	}
}
