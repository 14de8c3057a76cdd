/*
 * Draws the Button texture at its own frame, if set, then the tab texture on top at the index from
 * setTabTexture, both at the widget scale; while pressed, each is drawn again through
 * drawFrameTinted with highlight in three colour arguments.
 */
package com.calvora.core.ui;

import com.calvora.gl.DrawCommand;
import com.calvora.batch.Image;

public class TabButtonWidget extends Button {
	
	public TabButtonWidget(String name) {
		super(name);
	}
	private int tabIndex;
	private Image tabTexture;
	
	public void setTabTexture(Image texture, int index) {
		tabTexture = texture;
		tabIndex = index;
	}

	@Override
	protected String getTypeName() {
		return "UITabButton";
	}

	@Override
	protected void drawSelf(DrawCommand[] drawCommands) {
		if (texture != null) {
			// Base texture uses frame from Button; the tab image is drawn on top with its own
			// index.
			renderer.drawFrame(drawCommands, texture, getX(),
					getY(),
					frame, scale);
		}
		renderer.drawFrame(drawCommands, tabTexture, getX(),
				getY(),
				tabIndex, scale);
		// highlight is set to 200 on press and is then driven by Widget.tick.
		if (pressed) {
			if (texture != null) {
				renderer.drawFrameTinted(drawCommands, texture, getX(), getY(),
						frame, highlight, highlight, highlight, 255, 1, 769, 0,
						scale);
			}
			renderer.drawFrameTinted(drawCommands, tabTexture, getX(), getY(),
					tabIndex, highlight, highlight, highlight, 255, 1, 769, 0,
					scale);
		}
	}
}
