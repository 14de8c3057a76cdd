package com.calvora.game.coc.gae.cmd;

/**
 * One card of a battle log: coordX is its level, coordY the card id and coordZ the count.
 */
public class CardBattleRecord {
	public int coordX;
	public int coordY;
	public int coordZ;
}
