/*
 * Carries an index with a row and column position and a sequence number; getters expose the three
 * values and getType returns 3.
 */
package com.calvora.game.coc.packet;

public class IndexPacket extends Packet {
	int index;
	int row;
	int column;

	public IndexPacket() {
		super();
	}

	/**
	 * The no-argument form leaves index, row, column and sequence at 0.
	 */
	public IndexPacket(final short sequence, final int index, final int row, final int column) {
		super();
		this.sequence = sequence;
		this.index = index;
		this.row = row;
		this.column = column;
	}

	public int getColumn() {
		return column;
	}

	public int getRow() {
		return row;
	}

	public int getIndex() {
		return index;
	}

	@Override
	public byte getType() {
		return 3;
	}
}
