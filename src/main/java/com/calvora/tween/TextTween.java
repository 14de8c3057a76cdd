/*
 * Draws its text at the tween's current x, y and alpha with its own font size.
 */
package com.calvora.tween;

import com.calvora.gl.DrawCommand;

public class TextTween extends TweenAnimation {
	public int fontSize;
	public String text;
	
	public TextTween() {
		super();
	}
	
	@Override
	public void draw (DrawCommand [] commands) {
		renderer.drawTextWithAlpha (getX(), getY(), text, fontSize, getAlpha(), 1400);
	}

}
