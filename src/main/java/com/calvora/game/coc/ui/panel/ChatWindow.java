package com.calvora.game.coc.ui.panel;

/**
 * Chat input lock. While it is set, returning to the village keeps the current scene instead of
 * opening the main scene or the battle log (GameContext, game state 0).
 */
public class ChatWindow {
	public static boolean chatLocked;
}
