package com.calvora.game.coc.gae.cmd;

/**
 * Plain holder of three integer coordinates, with no behaviour.
 */
public class CardBattleRecord {
	public int coordX;
	public int coordY;
	public int coordZ;
}
