/*
 * Draws a rewarded-video button that reflects ad readiness. While no ad is ready, renderer color
 * mode 1 is set for the draw and the resource icon is left out. While an ad is ready, a resource
 * icon is drawn 60 below the button. A press adds a tinted copy on top.
 */
package com.calvora.game.coc.scene;

import com.calvora.core.ads.AdManager;
import com.calvora.core.ui.Button;
import com.calvora.game.coc.ResourceHud;
import com.calvora.gl.DrawCommand;

class VideoAdButton extends Button {

	public VideoAdButton(String id) {
		super(id);
	}

	@Override
	protected String getTypeName() {
		return "RewardedVideoUIButton";
	}

	@Override
	protected void drawSelf(DrawCommand[] dc) {
		final boolean unavailable = !AdManager.getInstance()
				.isAdReady();

		// Set before drawing and reset to mode 0 at the end, so the mode does not carry over to
		// later draws.
		if (unavailable)
			renderer.setColor(1, new int[] { 255, 255, 255 });

		renderer.drawTexture(dc, texture, getX(), getY(), frame,
				scale * scalePercent / 100.0f);

		if (pressed) {
			renderer.drawTextureTinted(dc, texture, getX(), getY(),
					frame, highlight, highlight, highlight, 255,
					1, 769, 0,
					scale * scalePercent / 100.0f);
		}

		// The resource icon appears only while an ad is ready.
		if (!unavailable) {
			ResourceHud.getInstance().drawResourceCentered(dc,
					2, 1, true,
					getX(), getY() + 60, 90);
		}

		if (unavailable)
			renderer.setColor(0, null);
	}
}
