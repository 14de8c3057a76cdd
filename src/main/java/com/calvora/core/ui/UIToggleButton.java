package com.calvora.core.ui;

import com.calvora.gl.DrawCommand;

/**
 * A button that stays selected and can belong to a {@link WidgetGroup}.
 * 
 */
public class UIToggleButton extends Button {

	/**
	 * Instantiates a new toggle button.
	 * 
	 * @param name
	 *            the name
	 */
	public UIToggleButton(final String name) {
		super(name);
	}

	protected boolean selected;

	/** The group. */
	protected WidgetGroup group;

	/**
	 * Sets the selected.
	 * 
	 * @param selected
	 *            the new selected
	 */
	public void setSelected(final boolean selected) {
		// Turning a toggle on clears the others in its group, but turning it off selects nothing
		// else.
		this.selected = selected;
		if (group != null) {
			// deselect the other toggles in the group
			for (final UIToggleButton temp : group.toggles) {
				// Toggles are matched by uid, not by reference.
				if (temp.getUid() != getUid()) {
					temp.selected = false;
				}
			}
		}
	}

	/**
	 * 
	 * @param commands
	 *            the commands
	 * @see com.calvora.core.ui.Widget#drawSelf(com.calvora.engine.DrawCommand[])
	 */
	@Override
	protected void drawSelf(final DrawCommand[] commands) {
		// Frame 0 of the texture is the unselected look and frame 1 the selected one.
		int frame = 0;
		if (selected) {
			frame = 1;
		}
		renderer.drawImage(commands, texture, getX(), getY(), frame, scalePercent
				* scale / 100f);
		// When pressed, a tinted copy of the same frame is drawn over the base image.
		if (pressed) {
			final int tint = highlight;
			renderer.drawImageTinted(commands, texture, getX(), getY(), frame,
					tint, tint, tint, 255, 1,
					769, 0, scalePercent * scale
							/ 100f);
		}
		renderer.drawText(font, // 
				getX() + fontOffsetX, //
				getY() + fontOffsetY, //
				text, fontSize * scalePercent
						/ 100f);
	}

	/**
	 * 
	 * @param slot
	 *            the slot
	 * @param button
	 *            the button
	 * @param x
	 *            the x
	 * @param y
	 *            the y
	 * @param time
	 *            the time
	 * @see com.calvora.core.ui.Widget#onRelease(int, int, int, int, int)
	 */
	@Override
	protected void onRelease(final int slot, 
			final int button, 
			final int x, 
			final int y, 
			final int time) {
		// A release selects this toggle; setSelected clears the other toggles in the group.
		setSelected(true);
	}
}
