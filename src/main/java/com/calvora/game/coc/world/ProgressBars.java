package com.calvora.game.coc.world;

import com.calvora.game.coc.unit.BattleUnit;
import com.calvora.gl.DrawCommand;

/**
 * The timer bar of the training panels. It is drawn with the units' bar images.
 */
public class ProgressBars {
	public static ProgressBars timerBar = new ProgressBars();

	public void drawProgress(DrawCommand[] commands, int x, int y, float scale, int lastFrame, int frame, int width, int height, int value, int max, int red, int green, int blue, int alpha, int flags) {
		BattleUnit.healthBar.drawScaledFrame(commands, x, y, scale, lastFrame, frame, width, height, value, max, red, green, blue, alpha, flags);
	}
}
