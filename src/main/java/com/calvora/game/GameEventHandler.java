package com.calvora.game;

import com.calvora.engine.input.GestureListener;

/**
 * Adds interaction and level queries on top of gesture handling.
 */
public abstract class GameEventHandler extends GestureListener {
	public abstract boolean canInteract(int type, int x, int y);

	public abstract int getMaxLevel(int type);
}
