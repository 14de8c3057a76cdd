/*
 * Draws the find-a-match button art, then text 112 above center and GameContext's max deploy value
 * below it, all sized by scalePercent. The red notice branch replaces all of that.
 */
package com.calvora.game.coc.scene;

import com.calvora.batch.Renderer;
import com.calvora.core.ui.Button;
import com.calvora.game.coc.GameContext;
import com.calvora.game.coc.ResourceHud;
import com.calvora.game.coc.ServerCommandHandler;
import com.calvora.game.coc.TextTable;
import com.calvora.game.coc.TimeFormatter;
import com.calvora.gl.Clock;
import com.calvora.gl.DrawCommand;

class FindMatchButton extends Button {
	public FindMatchButton(String name) {
		super(name);
	}

	@Override
	protected String getTypeName() {
		return "FindAMatchUIButton";
	}

	@Override
	protected void drawSelf(DrawCommand[] commands) {

		// While the ban end (lastLogin) lies ahead of the current time, only the red notice with the
		// remaining time is drawn and the button art is skipped.
		if (ServerCommandHandler.getInstance().village.getUserInfo(true).lastLogin > Clock.currentTime()) {
			String notice = "Attack disabled due to a\n violation of our terms and\n conditions. ("
					+ TimeFormatter.formatTime((int) (ServerCommandHandler.getInstance().village.getUserInfo(true).lastLogin - Clock.currentTime()))
					+ ")";
			renderer.drawTextColored(getX(), getY(), notice, 90.0F, 255, 0, 0, 255);
		} else {
			// The filter set here for a disabled button is cleared after both labels, so it covers
			// the art and the labels together.
			if (this.disabled) {
				this.renderer.setColorFilter(1, new int[] { 255, 255, 255 });
			}

			// When pressed, the plain art is drawn first and the copy blended with the highlight
			// values goes on top of it.
			if (this.pressed) {
				Renderer.getInstance().drawFrameScaled(commands, this.texture, this.getX(),
						this.getY(), 0,
						(float) this.scalePercent * this.scale / 100);
				Renderer.getInstance().drawFrameBlended(commands, this.texture,this.getX(),this.getY(),0,this.highlight,this.highlight,this.highlight,255,1,769,0,(float)this.scalePercent * this.scale / 100);
			} else {
				Renderer.getInstance().drawFrameScaled(commands, this.texture, this.getX(),
						this.getY(), 0,
						(float) this.scalePercent * this.scale / 100);
			}

			// Both label offsets are 40 percent of scalePercent, e.g. 40 above and 40 below center
			// at 100, and the text size 90 scales the same way.
			renderer.drawTextAligned(this.getX(),
					this.getY() - this.scalePercent * 40 / 100,
					TextTable.getText(112), this.scalePercent * 90 / 100, 3);
			ResourceHud.getInstance().drawResourceScaled(commands, 0,
					GameContext.getInstance().getMaxDeploy(), false, this.getX(),
					this.getY() + this.scalePercent * 40 / 100, 90, 255,
					this.scalePercent, 3);
			if (this.disabled) {
				this.renderer.setColorFilter(0, (int[]) null);
			}
		}
	}

}
