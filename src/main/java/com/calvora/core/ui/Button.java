package com.calvora.core.ui;

import com.calvora.batch.Font;
import com.calvora.gl.DrawCommand;

/**
 * A pressable widget drawn as one frame of its texture with an optional label. Touch handling,
 * the press squash and the click callback come from Widget.
 */
public class Button extends Widget {

	/**
	 * Frame of the texture that is drawn. Tab buttons use 0 for unselected and 1 for selected.
	 */
	protected int frame;

	/**
	 * Label drawn over the button; null draws none.
	 */
	protected String text;

	/**
	 * Label font; null uses the renderer's default font.
	 */
	protected Font font;

	/**
	 * Label offset from the button centre.
	 */
	protected int fontOffsetX, fontOffsetY;

	public Button(String name) {
		super(name);
	}

	/**
	 * The size is a base size: drawSelf multiplies it by scalePercent / 100, so 40 at a
	 * scalePercent of 50 draws at 20.
	 */
	public void setText(String txt, int size) {
		text = txt;
		fontSize = size;
	}

	public void setFrame(int f) {
		frame = f;
	}

	/**
	 * Same as setFrame; subclasses may take the value for another frame.
	 */
	public void setCornerRadius(int f) {
		setFrame(f);
	}

	public void setFrameIndex(int f) {
		setFrame(f);
	}

	public void setTextOffset(int dx, int dy) {
		fontOffsetX = dx;
		fontOffsetY = dy;
	}

	public void setLayoutPosition(short[][] layout, int index, int sc, int pad) {
		drawSprite(layout, index, sc, pad);
	}

	public void layout(int x, int y, int sc, int pad) {
		drawFrame(x, y, sc, pad);
	}

	@Override
	protected String getTypeName() {
		return "UIButton";
	}

	/**
	 * Draws the frame at the animated scale, a tinted copy while pressed and the label. A greyed
	 * (interactive) button is drawn under the colour filter.
	 */
	@Override
	protected void drawSelf(DrawCommand[] commands) {
		// Frame scale: a scalePercent of 90 with scale 2 gives 1.8. The label below uses
		// scalePercent alone.
		float s = scalePercent * scale / 100f;
		if (interactive) {
			// The tint stays set through the frame and the label and is cleared only at the end,
			// so both are drawn filtered.
			renderer.setTint(1, new int[] {255, 255, 255});
		}
		if (texture != null) {
			renderer.drawImage(commands, texture, getX(), getY(), frame, s);
			// Drawn after the plain frame so that the pressed tint lies on top of it.
			if (pressed) {
				renderer.drawImageTinted(commands, texture, getX(), getY(), frame,
						highlight, highlight, highlight, 255, 1, 769, 0, s);
			}
		}
		if (text != null) {
			if (font == null) {
				renderer.drawText(getX() + fontOffsetX, getY() + fontOffsetY, text,
						fontSize * scalePercent / 100f);
			} else {
				renderer.drawText(font, getX() + fontOffsetX, getY() + fontOffsetY, text,
						fontSize * scalePercent / 100f);
			}
		}
		if (interactive) {
			renderer.setTint(0, null);
		}
	}
}
