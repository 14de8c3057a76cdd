/*
 * One queue entry, synced field by field by serializeItems.
 */
package com.calvora.game.coc.gae.cmd;

public class TroopEntry
{
	public long startTime;
	public byte kind;
	public int cost;
	public int slot;
	public int row;
	public int amount;
	public byte state;
}
