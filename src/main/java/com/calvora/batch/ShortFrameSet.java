/*
 * Applies the same selection as FrameSet to raw short[][] frame tables. setFrame takes the slot's
 * id from the last row whose first entry is non-negative. getCurrentFrame returns the slot
 * matching the renderer's active id, or slot 0. Unset slots keep id 0.
 */
package com.calvora.batch;

public class ShortFrameSet {
    private short[][][] frames;
    private int[] frameIds;

    public ShortFrameSet(final int amount) {
        frames = new short[amount][][];
        frameIds = new int[amount];
    }

    public void setFrame(final int index, final short[][] i) {
        if(i != null) {
            frames[index] = i;

            for(int j = 0; j < i.length; j++) {
                if(i[j][0] >= 0) {
                    frameIds[index] = i[j][0];
                }
            }
        }
    }

    public short[][] getCurrentFrame() {
        for (int j = 0; j < frameIds.length; j++) {
            if (Renderer.getInstance().getActiveFrameId() == frameIds[j]) {
                return frames[j];
            }
        }

        return frames[0];
    }

    public void set(final int index, final short[][] frame) { setFrame(index, frame); }
}
