/*
 * A GestureListener that must also hit-test numbered screen regions and report each region's
 * highlight value.
 */
package com.calvora.game;

import com.calvora.engine.input.GestureListener;

public abstract class GameEventHandler extends GestureListener {
	public abstract boolean isRegionPressed(int x, int y, int regionId);

	public abstract int getRegionHighlight(int regionId);
}
