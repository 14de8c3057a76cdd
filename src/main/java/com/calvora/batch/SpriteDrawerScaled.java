/*
 * Draws one frame scaled to a target size, then a second frame over it that is centred on the
 * first and optionally clipped to a fraction of its width. Images come from
 * frames.getCurrentFrame() and sizes from the FrameSet's slot 0, so the FrameSet must be filled
 * before drawing.
 */
package com.calvora.batch;

import com.calvora.gl.DrawCommand;

public class SpriteDrawerScaled {

    public FrameSet frames;

    public SpriteDrawerScaled() {
        
    }

    public void drawScaledFrame(final DrawCommand[] commands, final int rightHandX, final int rightHandY, final float scale, final int rightHandLastFrame, final int rightHandFrame, final int rightHandWidth,
        final int rightHandHeight, final int maxWidth, final int fullWidth, final int rhRed, final int rhGreen, final int rhBlue, final int transparency, final int flags) {
        int actualWidth = maxWidth;
        // Zero transparency draws nothing, and leaving early on a zero fullWidth keeps the
        // divisions below from dividing by it.
        if (transparency == 0 || fullWidth == 0)
            return;

        // Caps the fill at 100%.
        if (actualWidth > fullWidth)
            actualWidth = fullWidth;

        // Scales are percentages: a target width of 50 over a frame 100 wide gives 50.
        final float scaleX = ((float) rightHandWidth / frames.getWidth(rightHandFrame)) * 100.0f;
        final float scaleY = ((float) rightHandHeight / frames.getHeight(rightHandFrame)) * 100.0f;

        Renderer.getInstance().drawSpriteBlended(commands, frames.getCurrentFrame(), rightHandX, rightHandY, rightHandFrame, 0xFF, 0xFF, 0xFF, transparency, 770, 771, 0x00, scaleX, scaleY);
        // Half the size difference between the two frames, scaled, centres the second frame over
        // the first.
        final float rightHandXOffset = (frames.getWidth(rightHandFrame) - frames.getWidth(rightHandLastFrame)) * scale / 2;
        final float rightHandYOffset = (frames.getHeight(rightHandFrame) - frames.getHeight(rightHandLastFrame)) * scale / 2;
        // With flag 0x20 the second frame shifts right by its unfilled share, in integer math: 30
        // of 120 gives 25, so a shift of 75% of its width.
        final float oClippedX =
            (flags & 0x20) != 0 ? Renderer.getInstance().getFrameWidth(frames.getCurrentFrame(), rightHandLastFrame) * (100 - (actualWidth * 100 / fullWidth)) / 100 : 0;

        // The x scale shrinks to actualWidth/fullWidth of scaleX, e.g. 30/120 of 50 gives 12.5.
        Renderer.getInstance().drawSpriteBlended(commands, frames.getCurrentFrame(), rightHandX + (oClippedX + rightHandXOffset) * scaleX / 100, rightHandY + rightHandYOffset * scaleY / 100, rightHandLastFrame, rhRed, rhGreen, rhBlue,
            transparency, 770, 771, 0x00, ((actualWidth * scaleX) / fullWidth), scaleY);
    }

    /**
     * value and max are passed on as the fill amount and its full width.
     */
    public void draw(final DrawCommand[] commands, final int x, final int y, final float scale, final int lastFrame, final int frame, final int width,
        final int height, final int value, final int max, final int red, final int green, final int blue, final int alpha, final int flags) {
        drawScaledFrame(commands, x, y, scale, lastFrame, frame, width, height, value, max, red, green, blue, alpha, flags);
    }
}
