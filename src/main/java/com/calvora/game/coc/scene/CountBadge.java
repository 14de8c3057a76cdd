/*
 * Draws the troop overview frame at the widget's scale, then its own frames at scale 135 half a
 * height lower, then an "x" count label.
 */
package com.calvora.game.coc.scene;

import com.calvora.core.ui.ImageWidget;
import com.calvora.gl.DrawCommand;

class CountBadge extends ImageWidget {

	public int count;

	public CountBadge(String name) {
		super(name);
	}

	@Override
	protected void drawSelf(DrawCommand[] commands) {
		renderer.drawFrameAt(commands, SceneTrainTroops.overviewFrameImage, (float) this.getX(),
				(float) this.getY(), 0, (float) this.getScale());
		renderer.drawImage(commands, this.frames, this.getX(), this.getY() + this.getHeight()/2, 135.0f);
		// A count of zero or less draws no label.
		if (this.count > 0) {
			renderer.drawText(this.getX()-47, this.getY()-107, "x" + this.count, 78.0f);
		}
	}

}
