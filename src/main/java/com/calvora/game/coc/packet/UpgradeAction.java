/*
 * Type-7 packet carrying one id, which playback uses both to choose the active weapon and as that
 * weapon's level.
 */
package com.calvora.game.coc.packet;

public class UpgradeAction extends Packet
{
    int unitId;
    
    public UpgradeAction() {
    }
    
    public UpgradeAction(short sequence, int unitId) {
        this.sequence = sequence;
        this.unitId = unitId;
    }
    
    @Override
    public byte getType() {
        return 7;
    }
}
