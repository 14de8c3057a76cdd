package com.calvora.batch;

import com.calvora.gl.DrawCommand;

import java.util.ArrayList;

class SpriteItem {
    DrawCommand texture;
    float[] texCoords;
    short[] positions;
    int red;
    int green;
    int blue;
    int alpha;
    int srcBlend;
    int dstBlend;
    int effectType;
    int[] effectParams;
    ArrayList<SpriteItem> children = new ArrayList<>();
    boolean grouped;
    boolean emitted;
    // Cached bounds
    int left;
    int right;
    int top;
    int bottom;

    SpriteItem() {
        this.texCoords = new float[8];
        this.positions = new short[8];
    }

    /**
     * This is true only when srcBlend, dstBlend and effectType are equal and texture is the same
     * object.
     */
    static boolean sameGroup(SpriteItem item1, SpriteItem item2) {
        return item1.srcBlend == item2.srcBlend
                ? (
                item1.dstBlend == item2.dstBlend
                        ? (
                        item1.texture == item2.texture
                                ? item1.effectType == item2.effectType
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
            float[] texCoords,
            short[] positions,
            int red,
            int green,
            int blue,
            int alpha,
            int srcBlend,
            int dstBlend,
            int effectType,
            int[] effectParams) {
        this.texture = texture;

        // Values are copied into the fixed 8-entry arrays, so input longer than 8 throws. Shorter
        // input leaves earlier values in the tail. effectParams is stored by reference.
        for (int i = 0; i < texCoords.length; i++) {
            this.texCoords[i] = texCoords[i];
        }
        for (int i = 0; i < positions.length; i++) {
            this.positions[i] = positions[i];
        }

        this.red = red;
        this.green = green;
        this.blue = blue;
        this.alpha = alpha;
        this.srcBlend = srcBlend;
        this.dstBlend = dstBlend;
        this.effectType = effectType;
        this.effectParams = effectParams;
        // Bounds come from fixed slots: positions[0] is left, [2] right, [5] top and [1] bottom.
        // positions therefore needs at least six entries.
        this.left = positions[0];
        this.right = positions[2];
        this.top = positions[5];
        this.bottom = positions[1];
    }
}
