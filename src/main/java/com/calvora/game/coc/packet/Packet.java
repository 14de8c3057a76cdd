/*
 * Base for the packet types: it holds a package-private short sequence that subclass constructors
 * set directly, and it requires each subclass to report a byte type code.
 */
package com.calvora.game.coc.packet;

public abstract class Packet
{
	short sequence;
	public abstract byte getType();
}
