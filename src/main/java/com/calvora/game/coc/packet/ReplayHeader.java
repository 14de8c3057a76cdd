/*
 * Header packet (type 1) that opens a recorded battle, holding map data and player and opponent
 * names. The recorder builds it through the full constructor, which replaces a null player, clan,
 * opponent clan or opponent name with "N/A"; mapName is kept as given, even when it is null. The
 * loader uses the empty constructor and then fills the package-private fields one by one from the
 * stream. PlayerInfo.getHeader finds this packet by its type code.
 */
package com.calvora.game.coc.packet;

public class ReplayHeader extends Packet
{
    String mapName;
    int mapLevel;
    int mapSize;
    int mapType;
    String playerName;
    String clanName;
    int mapTheme;
    String opponentClanName;
    String opponentName;
    
    public ReplayHeader() {
    }
    
    public ReplayHeader(
        short sequence,
        String mapName,
        int mapLevel,
        int mapSize,
        int mapType,
        String playerName,
        String clanName,
        int mapTheme,
        String opponentClanName,
        String opponentName) {
        this.sequence = sequence;
        this.mapName = mapName;
        this.mapLevel = mapLevel;
        this.mapSize = mapSize;
        this.mapType = mapType;
        this.playerName = playerName;
        if (this.playerName == null) {
            this.playerName = "N/A";
        }
        this.clanName = clanName;
        if (this.clanName == null) {
            this.clanName = "N/A";
        }
        this.mapTheme = mapTheme;
        this.opponentClanName = opponentClanName;
        if (this.opponentClanName == null) {
            this.opponentClanName = "N/A";
        }
        this.opponentName = opponentName;
        if (this.opponentName == null) {
            this.opponentName = "N/A";
        }
    }
    
    public int getMapLevel() {
        return mapLevel;
    }
    
    public String getMapName() {
        return mapName;
    }
    
    public int getMapSize() {
        return mapSize;
    }
    
    @Override
    public byte getType() {
        return 1;
    }
}
