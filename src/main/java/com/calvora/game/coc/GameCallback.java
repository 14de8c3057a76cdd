/*
 * Receives start, stop and pause changes, plus pointer events as an action code with coordinates.
 */
package com.calvora.game.coc;

public interface GameCallback {
	void onStart();

	void onStop();

	void onPauseChanged(boolean paused);

	void onPointer(int action, int x, int y);
}
