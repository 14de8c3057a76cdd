package com.calvora.batch;

import com.calvora.gl.DrawCommand;

/**
 * Helper class to draw a sprite
 */
public class Sprite {

    public Image sprite;

    public Sprite() {
    }

    /**
     * Draw the sprite at x,y,frame
     * @param commands render commands
     * @param x
     * @param y
     * @param spriteFrame
     * @param alpha
     * @param maxWidth
     * @param fullWidth
     */
    public void drawAt(final DrawCommand[] commands, final int x, final int y, final int spriteFrame, final int alpha, final int maxWidth, final int fullWidth) {
        // alpha is passed in drawFull's currentFrame position. That frame's own width and height
        // are the target size, so it draws at 100% scale. Flags 34 include bit 0x20, so clipping
        // applies. Transparency is fixed at 255.
        drawFull(commands, x, y, spriteFrame, alpha, Renderer.getInstance().getFrameWidth(sprite, alpha), Renderer.getInstance().getFrameHeight(sprite, alpha), maxWidth, fullWidth, 255, 255, 255, 255, 34);
    }

    /**
     * Draw the sprite at x,y,frame
     * @param commands render commands
     * @param x
     * @param y
     * @param spriteFrame
     * @param alpha
     * @param maxWidth
     * @param fullWidth
     * @param flags
     */
    public void drawAtClipped(final DrawCommand[] commands, final int x, final int y, final int spriteFrame, final int alpha, final int maxWidth, final int fullWidth, final int flags) {
        // Same as drawAt, but the caller chooses the flags.
        drawFull(commands, x, y, spriteFrame, alpha, Renderer.getInstance().getFrameWidth(sprite, alpha), Renderer.getInstance().getFrameHeight(sprite, alpha), maxWidth, fullWidth, 255, 255, 255, 255, flags);
    }

    /**
     * Same as drawAtClipped; the loading screen draws its progress bar with it.
     */
    public void draw(final DrawCommand[] commands, final int x, final int y, final int spriteFrame, final int alpha, final int maxWidth, final int fullWidth, final int flags) {
        drawAtClipped(commands, x, y, spriteFrame, alpha, maxWidth, fullWidth, flags);
    }

    /** The resource and experience bars of the HUD are drawn with drawFlat under this name. */
    public void drawBar(final DrawCommand[] commands, final int x, final int y, final int spriteFrame, final int alpha, final int lastSpriteFrame, final int lastBaseFrame, final int maxWidth, final int fullWidth, final int flags) {
        drawFlat(commands, x, y, spriteFrame, alpha, lastSpriteFrame, lastBaseFrame, maxWidth, fullWidth, flags);
    }

    /**
     * Draw the sprite at x,y,frame
     * @param commands render commands
     * @param x
     * @param y
     * @param spriteFrame
     * @param alpha
     * @param lastSpriteFrame
     * @param lastBaseFrame
     * @param maxWidth
     * @param fullWidth
     * @param flags
     */
    public void drawFlat(final DrawCommand[] commands, final int x, final int y, final int spriteFrame, final int alpha, final int lastSpriteFrame, final int lastBaseFrame, final int maxWidth, final int fullWidth, final int flags) {
        // lastSpriteFrame and lastBaseFrame become the target width and height that drawFull turns
        // into scale percentages.
        drawFull(commands, x, y, spriteFrame, alpha, lastSpriteFrame, lastBaseFrame, maxWidth, fullWidth, 255, 255, 255, 255, flags);
    }

    /**
     * 
     * @param commands
     * @param x
     * @param y
     * @param currentFrame
     * @param baseCurrentFrame
     * @param lastFrame
     * @param lastBaseFrame
     * @param maxWidth
     * @param fullWidth
     * @param r
     * @param g
     * @param b
     * @param currentTransparency
     * @param flags
     */
    public void drawFull(final DrawCommand[] commands, final int x, final int y, final int baseCurrentFrame, final int currentFrame, final int lastFrame,
        final int lastBaseFrame, final int maxWidth, final int fullWidth, final int r, final int g, final int b, final int currentTransparency, final int flags) {
        int actualWidth = maxWidth;
        // Stops when the sprite is invisible or fullWidth is 0. This also prevents dividing by
        // fullWidth below.
        if (currentTransparency == 0 || fullWidth == 0)
            return;

        // Caps the filled share at 100%.
        if (actualWidth > fullWidth)
            actualWidth = fullWidth;
        
        // Scale is a percentage: a target of 50 on a frame 100 wide gives 50.0.
        final float scaleX = ((float) lastFrame / Renderer.getInstance().getFrameWidth(sprite, currentFrame)) * 100.0f;
        final float scaleY = ((float) lastBaseFrame / Renderer.getInstance().getFrameHeight(sprite, currentFrame)) * 100.0f;

        // Draws currentFrame untinted first, then baseCurrentFrame tinted with r, g, b on top.
        Renderer.getInstance().drawSpriteBlended(commands, sprite, x, y, currentFrame, 0xFF, 0xFF, 0xFF, currentTransparency, 770, 771, 0x00, scaleX, scaleY);
        // Centres the base frame on the current frame. Widths 100 and 80 give an offset of 10
        // before scaling.
        final int xOffset = (Renderer.getInstance().getFrameWidth(sprite, currentFrame) - Renderer.getInstance().getFrameWidth(sprite, baseCurrentFrame)) / 2;
        final int yOffset = (Renderer.getInstance().getFrameHeight(sprite, currentFrame) - Renderer.getInstance().getFrameHeight(sprite, baseCurrentFrame)) / 2;
        // With bit 0x20 the base frame shifts right by the unfilled share. Width 80 with 30 of 60
        // filled gives 80*(100-50)/100 = 40, and the share uses integer division.
        final float oClippedX =
            (flags & 0x20) != 0 ? Renderer.getInstance().getFrameWidth(sprite, baseCurrentFrame) * (100 - (actualWidth * 100 / fullWidth)) / 100 : 0;
        // The width shrinks with the filled share: scaleX 50 at 30 of 60 gives 25.
        Renderer.getInstance().drawSpriteBlended(commands, sprite, x + (oClippedX + xOffset) * scaleX / 100, y + yOffset * scaleY / 100, baseCurrentFrame, r, g, b, currentTransparency, 770, 771, 0x00, ((actualWidth * scaleX) / fullWidth), scaleY);
    }
}
