/*
 * Carries one int action code with a sequence number; getAction reads the code back and getType
 * returns 5.
 */
package com.calvora.game.coc.packet;

public class ActionPacket extends Packet {
	int action;

	public ActionPacket() {
		super();
	}

	public ActionPacket(final short sequence, final int action) {
		this.sequence = sequence;
		this.action = action;
	}

	public int getAction() {
		return action;
	}

	@Override
	public byte getType() {
		return 5;
	}
}
