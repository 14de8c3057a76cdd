/*
 * Draws a button sprite with a highlight while pressed, and below it the current village's builder
 * counts written as idle/available.
 */
package com.calvora.game.coc.scene;

import com.calvora.gl.DrawCommand;
import com.calvora.core.ui.Button;
import com.calvora.game.coc.GameContext;

class BuilderButton extends Button {

    public BuilderButton(String id) {
        super(id);
    }

    @Override
    protected String getTypeName() {
        return "BuilderUIButton";
    }

    @Override
    protected void drawSelf(DrawCommand drawCmds[]) {
        // The scale passed is scalePercent times scale over 100; for example, 80 and 125 give 100.
        renderer.draw(drawCmds, super.texture, getX(), getY(), super.frame, (float)(super.scalePercent * super.scale) / 100F);
        if (super.pressed) {
            // Drawn after the base sprite so that the highlight sits on top of it.
            renderer.draw(drawCmds, super.texture, getX(), getY(), super.frame, super.highlight, super.highlight, super.highlight, 255, 1, 769, 0, (float)(super.scalePercent * super.scale) / 100F);
        }
        // Reads the village on every draw; GameContext.attackerView must be set before this button is
        // drawn.
        renderer.drawText(getX(), getY() + 55, (new StringBuilder()).append(GameContext.attackerView.villageData.countIdleBuilders()).append("/").
                append(GameContext.attackerView.villageData.countAvailableBuilders()).toString(), 90F);
    }
}
