/*
 * Holds per-slot images and returns the one whose recorded id matches the renderer's active frame
 * id, or slot 0 when none does. Width and height queries always read slot 0, so that slot must be
 * set first.
 */
package com.calvora.batch;

public class FrameSet {

    private Image[] frames;
    private int[] frameIds;

    public FrameSet(final int amount) {
        frames = new Image[amount];
        frameIds = new int[amount];
    }

    public void setFrame(final int index, final Image frame) {
        if(frame != null) {
            frames[index] = frame;

            // The slot's id becomes the first entry of the last row in frames[0] whose first entry
            // is non-negative.
            for(int i = 0; i < frame.frames[0].length; i++) {
                if(frame.frames[0][i][0] >= 0) {
                    frameIds[index] = frame.frames[0][i][0];
                }
            }
        }
    }

    public int getHeight(final int frame) {
        return frames[0].getFrameStartY(frame);
    }

    public Image getCurrentFrame() {
        for (int i = 0; i < frameIds.length; i++) {
            if (Renderer.getInstance().getActiveFrameId() == frameIds[i]) {
                return frames[i];
            }
        }

        return frames[0];
    }

    public int getWidth(final int frame) {
        return frames[0].getFrameEndX(frame);


    }
}
