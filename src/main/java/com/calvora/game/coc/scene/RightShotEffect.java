/*
 * Draws SceneHighScores.loadingCircleRes at this widget's position while
 * SceneHighScores.refreshSent is set, turning it in step with the frame count; otherwise it draws
 * nothing.
 */
package com.calvora.game.coc.scene;

import com.calvora.batch.Renderer;
import com.calvora.gesture.Device;
import com.calvora.core.ui.ImageWidget;
import com.calvora.gl.DrawCommand;

class RightShotEffect extends ImageWidget {

	public RightShotEffect(String name) {
		super(name);
	}

	@Override
	protected void drawSelf(DrawCommand[] dc) {
		if (SceneHighScores.refreshSent) {
			Renderer.getInstance().drawRotated(dc, SceneHighScores.loadingCircleRes, getX(), getY(), 0, Device.getFrameCount() * 50, 100.0f);
		}
	}

}
