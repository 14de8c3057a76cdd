/*
 * Holds unit id, count, level, damage and an x, y, z position in doubles, with type code 8; with
 * no constructor or setters, the fields start at 0 and can be set only within the package.
 */
package com.calvora.game.coc.packet;

public class PositionPacket extends Packet {
	int unitId;
	int count;
	int level;
	int damage;
	double x, y, z;

	@Override
	public byte getType() {
		return 8;
	}
}
