package com.calvora.core.ui;

import com.calvora.batch.Renderer;

/**
 * Frame-rate overlay shown on the loading screens while the renderer's debug drawing is on.
 */
public class ChatLog {

	private static ChatLog instance;

	private int frames;

	private long secondStart;

	private int fps;

	public static ChatLog getInstance() {
		if (instance == null) {
			instance = new ChatLog();
		}
		return instance;
	}

	/**
	 * Counts one frame; the count of the last whole second becomes the shown rate.
	 */
	public void update() {
		frames++;
		long now = System.currentTimeMillis();
		// secondStart begins at 0, so the first update always closes a second and shows a rate of
		// 1 until the next second ends.
		if (now - secondStart >= 1000) {
			fps = frames;
			frames = 0;
			secondStart = now;
		}
	}

	public void draw() {
		Renderer renderer = Renderer.getInstance();
		if (renderer.debugDraw) {
			renderer.drawText(renderer.getLeftX() + 100, renderer.getTopY() + 40, "FPS " + fps, 35.0F);
		}
	}
}
