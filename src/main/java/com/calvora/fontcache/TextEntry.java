/*
 * Holds one cached text sprite: a single texture, its layout, the size it was built at and its
 * last draw time; its cost is that texture's memory size.
 */
package com.calvora.fontcache;

import com.calvora.gl.DrawCommand;

public class TextEntry {
	String text;
	DrawCommand[] textures;
	short[][] layout;
	long lastUsed;
	int size;

	public TextEntry(String text, DrawCommand texture, short[][] layout) {
		super();
		this.text = text;
		this.textures = new DrawCommand[1];
		this.textures[0] = texture;
		this.layout = layout;
	}

	public float getCost() {
		return textures == null ? 0 : textures[0].getMemorySize();
	}
}
