/*
 * Draws a button whose sprite frame shows whether BroadcastCenter holds a new message: frame 1
 * with a pulsing overlay if so, frame 0 otherwise. While the button is pressed, a highlight
 * overlay replaces the pulse. When interactive is set, the whole draw runs under a white tint,
 * which is cleared at the end.
 */
package com.calvora.game.coc.scene;

import com.calvora.gl.DrawCommand;
import com.calvora.base.broadcast.BroadcastCenter;
import com.calvora.gesture.Device;
import com.calvora.core.ui.Button;

class BroadcastButton extends Button {

    public BroadcastButton(String id) {
        super(id);
    }

    @Override
    protected String getTypeName() {
        return "BroadcastUIButton";
    }

    @Override
    protected void drawSelf(DrawCommand drawCmds[]) {
        if (interactive) {
            renderer.setTint(1, new int[] {
                255, 255, 255
            });
        }
        // The frame is chosen on every draw, so it follows the message state without needing
        // update.
        if (BroadcastCenter.getInstance().hasNewMessage())
            super.frame = 1;
        else
            super.frame = 0;
        renderer.draw(drawCmds, super.texture, getX(), getY(), super.frame, (float)(super.scalePercent * super.scale) / 100F);
        if (super.pressed) {
            renderer.draw(drawCmds, super.texture, getX(), getY(), super.frame, super.highlight, super.highlight, super.highlight, 255, 1, 769, 0, (float)(super.scalePercent * super.scale) / 100F);
        } else
		if (BroadcastCenter.getInstance().hasNewMessage()) {
		    // Overlay brightness comes from the device pulse at the current tick, so the overlay
		    // throbs across successive draws.
		    int ch = Device.getPulse().pulse(Device.getTick(), 2);
		    renderer.draw(drawCmds, super.texture, getX(), getY(), super.frame, ch, ch, ch, 255, 1, 769, 0, (float)(super.scalePercent * super.scale) / 100F);
		}
        renderer.drawText(super.font, getX() + super.fontOffsetX, getY() + super.fontOffsetY, super.text, (float)(super.fontSize * super.scalePercent) / 100F);
        // Clears the tint set at the top so that later widgets draw untinted.
        if (interactive)
            renderer.setTint(0, null);
    }
}
