/*
 * Tile-map tween that draws its tiles at the current x, y and alpha, and reports SpriteUtil's
 * total height for them.
 */
package com.calvora.tween;

import com.calvora.batch.SpriteUtil;
import com.calvora.gl.DrawCommand;

public class MapTween extends TweenAnimation {
	public short[][] tiles;

	public int getHeight() {
		return SpriteUtil.totalHeight(tiles);
	}
	
	@Override
	public void draw (DrawCommand [] commands) {
		renderer.drawTiles(commands, tiles, getX(), getY(), getAlpha(), 100.0f);
	}
}
