/*
 * Global, mutable settings: mode codes 0, 1 and 2 plus sound and debug switches.
 */
package com.calvora.game.coc;

public class GameFlags {
	public static int modeSingle = 1;
	public static int modeMulti = 2;
	public static int modeNone = 0;
	public static boolean soundEnabled = true;
	public static boolean debugMode = false;
}
