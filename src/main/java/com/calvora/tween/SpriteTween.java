/*
 * Sprite tween that draws one frame of its image at the tween's current x, y and alpha.
 */
package com.calvora.tween;

import com.calvora.batch.Image;
import com.calvora.gl.DrawCommand;

public class SpriteTween extends TweenAnimation {
	public Image image;
	public int frame;
	
	public SpriteTween() {
		super();
	}
	
	@Override
	public void draw (DrawCommand [] commands) {
		renderer.drawSprite(commands, image, getX(), getY(), frame, getAlpha());
	}

}
