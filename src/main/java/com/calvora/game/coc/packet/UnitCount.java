/*
 * Tally pairing one unit id with how many of it playback has deployed.
 */
package com.calvora.game.coc.packet;

public class UnitCount
{
    public int unitId;
    public int count;
    
    public UnitCount(int unitId, int count) {
        this.unitId = unitId;
        this.count = count;
    }
}
