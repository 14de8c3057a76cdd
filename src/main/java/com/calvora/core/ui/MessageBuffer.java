/*
 * Keeps up to 30 coloured messages in parallel arrays on one shared instance, with live entries
 * packed at the front. addMessage fills the first free slot and moves every older entry up by 70.
 * update lowers each remaining time by 5 per tick and closes the gap when one runs out. drawSelf
 * stops at the first free slot and passes the remaining time where TextWidget passes its fixed
 * 255.
 */
package com.calvora.core.ui;

import com.calvora.gl.DrawCommand;
import com.calvora.batch.Renderer;

public class MessageBuffer extends Widget {
	private int[] timeLeft = new int[30];
	private int[] colorB = new int[30];
	private int[] colorG = new int[30];
	private int[] offsetY2 = new int[30];
	private int[] colorR = new int[30];
	private String[] messages = new String[30];

	private static MessageBuffer instance;

	private MessageBuffer() {
		super("COCMessageBuffer");
	}

	public static MessageBuffer getInstance() {
		if (instance == null) {
			instance = new MessageBuffer();
		}
		return instance;
	}
	
	public void show(String message) {
		addMessage(message, 255, 255, 255);
	}

	public void addRedMessage(String message) {
		addMessage(message, 255, 0, 0);
	}

	public void addMessage(String message, int r, int g, int b) {
		int next = -1;
		for (int i = 0; i < timeLeft.length; i++) {
			if (timeLeft[i] <= 0) {
				next = i;
				break;
			} else {
				// Only entries before the first free slot move; when all 30 are live, all of them
				// move and the new message is dropped.
				offsetY2[i] -= 70;
			}
		}
		if (next != -1) {
			messages[next] = message;
			colorR[next] = r;
			colorG[next] = g;
			colorB[next] = b;
			// At 5 per update, 1800 lasts 360 ticks.
			timeLeft[next] = 1800;
			offsetY2[next] = 0;
		}
	}

	@Override
	public void clear() {
		for (int c = 0; c < 30; c++) {
			timeLeft[c] = 0;
		}
	}

	@Override
	public boolean isFocusable() {
		return false;
	}

	@Override
	protected String getTypeName() {
		return "UIMessageBuffer";
	}

	@Override
	protected void drawSelf(DrawCommand[] drawCommands) {
		for (int c = 0; c < 30; c++) {
			if (timeLeft[c] <= 0)
				break;
			renderer.drawText(Renderer.defaultFont, 768, offsetY2[c]+1365,
					messages[c], 90.0F, colorR[c], colorG[c], colorB[c],
					timeLeft[c], 90.0F, 3, 1382);
		}
	}

	@Override
	protected void update() {
		for (int i = 0; i < timeLeft.length; i++) {
			if (timeLeft[i] > 0) {
				timeLeft[i] -= 5;
				if (timeLeft[i] <= 0) {
					for (int c = i; c < timeLeft.length - 1; c++) {
						messages[c] = messages[c + 1];
						colorR[c] = colorR[c + 1];
						colorG[c] = colorG[c + 1];
						colorB[c] = colorB[c + 1];
						timeLeft[c] = timeLeft[c + 1];
						offsetY2[c] = offsetY2[c+1];
					}
					timeLeft[29] = 0;
					// The shift pulls the next entry into slot i, so i is revisited to count that
					// entry down in this tick too.
					i--;
				}
			}
		}
	}
}
