/*
 * Plain data holder for one ranking entry's name, trophies, level, user id and clan name.
 */
package com.calvora.game.coc.scene;

public class RankEntry {
	public String name;
	public int trophies;
	public int level;
	public String userId;
	public String clanName;
}
