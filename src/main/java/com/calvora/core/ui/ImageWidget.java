/*
 * Draws the sprite table in frames at the widget position: through drawSpriteTinted, passing the
 * alpha value in four arguments, when useTransform is set, and through drawSprite at the widget
 * scale otherwise.
 */
package com.calvora.core.ui;

import com.calvora.gl.DrawCommand;

public class ImageWidget extends Widget {
	public ImageWidget(String s) {
		super(s);
	}
	public boolean useTransform;
	public short[][] frames;
	@Override
	protected String getTypeName() {
		return "UIImage";
	}
	@Override
	protected void drawSelf(DrawCommand[] drawCommands) {
		if (useTransform) {
			renderer.drawSpriteTinted(drawCommands, frames, getX(),
					getY(),
					getAlpha(), getAlpha(), getAlpha(), getAlpha(),
					1, 771);
		} else {
			renderer.drawSprite(drawCommands, frames,
					getX(),
					getY(),
					getScale());
		}
	}

}
