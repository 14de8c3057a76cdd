/*
 * Draws the button texture through drawStateFrame, passing 1 while pressed and 0 otherwise, at
 * scalePercent times scale over 100.
 */
package com.calvora.core.ui;

import com.calvora.gl.DrawCommand;
import com.calvora.batch.Renderer;

public class LightDarkButtonWidget extends Button {

	public LightDarkButtonWidget(String name) {
		super(name);
	}

	@Override
	protected String getTypeName() {
		return "UILightDarkButton";
	}

	@Override
	protected void drawSelf(DrawCommand[] drawCommands) {
		if (pressed) {
			// Animated and base scale multiply as percents, so scalePercent 90 with scale 120
			// gives 108.0.
			Renderer
					.getInstance()
					.drawStateFrame(drawCommands, texture,
							getX(), getY(), 1, 0, (scalePercent*scale)/100f);
		} else {
			Renderer
			.getInstance()
			.drawStateFrame(drawCommands, texture,
					getX(), getY(), 0, 0, (scalePercent*scale)/100f);
		}
	}
}
