package com.calvora.core.ui;

import com.calvora.gl.DrawCommand;

/**
 * A button used as a tab.
 * 
 */
public class UITabButton extends Button {

	/**
	 * Instantiates a new uI tab button.
	 * 
	 * @param name
	 *            the name
	 */
	public UITabButton(final String name) {
		super(name);
	}

	/**
	 * 
	 * @return String
	 * @see com.calvora.core.ui.Widget#getTypeName()
	 */
	@Override
	protected String getTypeName() {
		return "UITabButton";
	}

	/**
	 * 
	 * @param commands
	 *            the commands
	 * @see com.calvora.core.ui.Widget#drawSelf(com.calvora.engine.DrawCommand[])
	 */
	@Override
	protected void drawSelf(final DrawCommand[] commands) {
		if (texture != null) {
			// Tabs show the frame set by setFrame in UITabPanel.selectTab, not a selected flag.
			renderer.drawImage(commands, texture, (float) getX(), (float) getY(), frame, (float) scale);
			if (pressed) {
				final int tint = highlight;
				renderer.drawImageTinted(commands, texture, getX(), getY(), frame,
						tint, tint, tint, 255, 1, 769, 0, scale);
			}
		}
		// With no font set, the renderer's default text drawing is used.
		if (font == null) {
			renderer.drawText(getX(), getY(), text, fontSize * scalePercent / 100f);
		}
		else {
			renderer.drawText(font, getX(), getY(), text, fontSize * scalePercent / 100f);
		}
	}
}
