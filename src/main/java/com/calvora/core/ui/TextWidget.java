/*
 * Draws one string at the widget position with a settable font, colour, line height, alignment and
 * width limit, passing a fixed 255 after the colour, and never takes focus.
 */
package com.calvora.core.ui;

import com.calvora.gl.DrawCommand;
import com.calvora.batch.Font;
import com.calvora.batch.Renderer;

public class TextWidget extends Widget {
	public TextWidget(String name) {
		super(name);
	}
	protected String text;
	private int lineHeight;
	private int alignment = 3;
	
	// default font; drawSelf falls back to the renderer default when this is null
	protected Font font = Renderer.defaultFont;
	private int colorR = 255;
	private int colorG = 255;
	private int colorB = 255;
	/**
	 * Starts at Integer.MAX_VALUE, so no width limit is passed until setMaxWidth is called.
	 */
	private int maxWidth = Integer.MAX_VALUE;
	public void setFont(Font f) {
		font = f;
	}
	public void setLineHeight(int h) {
		lineHeight = h;
	}
	public void setMaxWidth(int w) {
		maxWidth = w;
	}
	public void setColor(int r, int g, int b) {
		colorR = r;
		colorG = g;
		colorB = b;
	}
	/**
	 * Both text setters reset lineHeight to the font size, so setLineHeight must be called after
	 * them for its value to stick.
	 */
	public final void setText(String txt, int s) {
		text = txt;
		fontSize = s;
		lineHeight = fontSize;
	}
	public final void setTextAligned(String txt, int s, int align) {
		text = txt;
		fontSize = s;
		lineHeight = fontSize;
		alignment = align;
	}
	@Override
	protected String getTypeName() {
		return "UIText";
	}
	@Override
	protected void drawSelf(DrawCommand[] drawCommands) {
		// The size follows the press animation: fontSize 40 at scalePercent 95 draws at 38.0.
		if (font == null) {
			renderer.drawText(Renderer.defaultFont, getX(), getY(), text,
					(fontSize * scalePercent) / 100f, colorR, colorG, colorB, 255, lineHeight, alignment, maxWidth);
		} else {
			renderer.drawText(font, getX(), getY(), text,
					(fontSize * scalePercent) / 100f, colorR, colorG, colorB, 255, lineHeight, alignment, maxWidth);
		}
	}
	@Override
	public boolean isFocusable() {
		return false;
	}
}
