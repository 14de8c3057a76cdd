package com.calvora.batch;

import com.calvora.gl.DrawCommand;

import java.util.ArrayList;

class SpriteItem {
    DrawCommand texture;
    float[] coords;
    short[] shortData;
    int depth;
    int baseY;
    int baseX;
    int alpha;
    int atlas;
    int groupKey;
    int flags;
    int[] indices;
    ArrayList<SpriteItem> children = new ArrayList<>();
    boolean grouped;
    boolean emitted;
    // Cached bounds
    int left;
    int right;
    int top;
    int bottom;

    SpriteItem() {
        this.coords = new float[8];
        this.shortData = new short[8];
    }

    /**
     * This is true only when atlas, groupKey and flags are equal and texture is the same object.
     */
    static boolean sameGroup(SpriteItem item1, SpriteItem item2) {
        return item1.atlas == item2.atlas
                ? (
                item1.groupKey == item2.groupKey
                        ? (
                        item1.texture == item2.texture
                                ? item1.flags == item2.flags
                                : false
                )
                        : false
        )
                : false;
    }

    /**
     * The comparisons are strict, so items that only share an edge, such as bottom 10 against top
     * 10, do not overlap.
     */
    static boolean overlaps(SpriteItem item1, SpriteItem item2) {
        return item1.bottom > item2.top
                && item1.top < item2.bottom
                && item1.right > item2.left
                && item1.left < item2.right;
    }

    void updateBounds() {
        // This only widens the current bounds to cover the children and never shrinks them.
        for (SpriteItem child : children) {
            if (child.left < left) {
                left = child.left;
            }
            if (child.right > right) {
                right = child.right;
            }
            if (child.top < top) {
                top = child.top;
            }
            if (child.bottom > bottom) {
                bottom = child.bottom;
            }
        }
    }

    //INIT DATA
    void setup(
            DrawCommand texture,
            float[] coords,
            short[] shortData,
            int depth,
            int baseY,
            int baseX,
            int alpha,
            int atlas,
            int groupKey,
            int flags,
            int[] indices) {
        this.texture = texture;

        // Values are copied into the fixed 8-entry arrays, so input longer than 8 throws. Shorter
        // input leaves earlier values in the tail. indices is stored by reference.
        for (int i = 0; i < coords.length; i++) {
            this.coords[i] = coords[i];
        }
        for (int i = 0; i < shortData.length; i++) {
            this.shortData[i] = shortData[i];
        }

        this.depth = depth;
        this.baseY = baseY;
        this.baseX = baseX;
        this.alpha = alpha;
        this.atlas = atlas;
        this.groupKey = groupKey;
        this.flags = flags;
        this.indices = indices;
        // Bounds come from fixed slots: shortData[0] is left, [2] right, [5] top and [1] bottom.
        // shortData therefore needs at least six entries.
        this.left = shortData[0];
        this.right = shortData[2];
        this.top = shortData[5];
        this.bottom = shortData[1];
    }
}
