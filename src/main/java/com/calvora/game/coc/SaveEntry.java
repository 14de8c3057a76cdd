/*
 * Plain record of a level, slot index, timestamp, flags and star count.
 */
package com.calvora.game.coc;

class SaveEntry {
	public int level;
	public int slotIndex;
	public long timestamp;
	public short flags;
	public short stars;

	SaveEntry() {
	}
}
