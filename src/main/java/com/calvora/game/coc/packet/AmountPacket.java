/*
 * Carries one int amount with a sequence number and reports type code 4; the amount has no getter,
 * so only this package reads it.
 */
package com.calvora.game.coc.packet;

public class AmountPacket extends Packet {
	int amount;

	public AmountPacket() {
		super();
	}

	public AmountPacket(final short sequence, final int amount) {
		super();
		this.sequence = sequence;
		this.amount = amount;
	}

	@Override
	public byte getType() {
		return 4;
	}
}
