/*
 * Draws a training button: its texture, an optional icon and a count label such as 5x, with a
 * highlight overlay while pressed; trainCount is set by other code and read on each draw.
 */
package com.calvora.game.coc.scene;

import com.calvora.gl.DrawCommand;
import com.calvora.batch.Image;
import com.calvora.core.ui.Button;

class TrainingMinusButton extends Button {
    Image icon;

    public int trainCount;

    public TrainingMinusButton(String text) {
        super(text);
    }

    public void setIcon(Image icon) {
        this.icon = icon;
    }

    @Override
    protected String getTypeName() {
        return "TrainingMinusUIButton";
    }

    @Override
    protected void drawSelf(DrawCommand[] commands) {
        // The texture scale combines scalePercent and scale, so 100 and 80 give 80.
        ScreenDrawer.drawImageScaled(commands, texture
                , getX(),
                getY(),
                frame,
                scalePercent * scale / 100.0f);
        if (icon != null)
            ScreenDrawer.drawImageScaled(commands, icon
                    , getX(),
                    getY() + 125,
                    frame,
                    135.0F);
        if (pressed) {
            ScreenDrawer.drawImageBlended(commands, texture
                    , getX(),
                    getY(),
                    frame,
                    highlight, highlight, highlight, 255, 1, 769, 0,
                    scalePercent * scale / 100.0f);
            // The pressed icon overlay sits half the button height below y, while the base icon
            // uses a fixed 125 offset, so the two line up only at a height of 250.
            if (icon != null)
                ScreenDrawer.drawImageBlended(commands, icon
                        , getX(),
                        getY() + getHeight() / 2,
                        frame,
                        highlight, highlight, highlight, 255, 1, 769, 0,
                        135.0F);
        }

        ScreenDrawer.drawTextAligned(getX() - 115, getY() - 120, trainCount + "x", 90.0F, 16);
    }
}
