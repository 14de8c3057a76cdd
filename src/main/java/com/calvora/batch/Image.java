/*
 * Holds a list of frames, each a table of part rows, and answers size queries about a frame by its
 * index. getFrame returns the frame itself; the width and height getters pass it to
 * SpriteUtil.totalWidth or totalHeight. Out-of-range indexes give null or 0 rather than throwing.
 * Length and offset are stored as given.
 */
package com.calvora.batch;

public class Image {
    public short[][][] frames = (short[][][]) null;
    public short[][] singleFrame = (short[][]) null;
    public boolean loaded;
    private int length = 0;
    private int offset = 0;
    public static int totalCount;

    public short[][] getFrame(int index) {
        // The last valid index is frames.length - 1. frames must be assigned before any index
        // method runs, since none of them checks it for null.
        return index >= 0 && index <= this.frames.length - 1 ? this.frames[index] : (short[][]) null;
    }

    public int getFrameStartY(int index) {
        return index >= 0 && index < this.frames.length ? SpriteUtil.totalHeight(this.frames[index]) : 0;
    }

    /** The size of a frame, and the frame itself for reading its markers, under the scenes' names. */
    public int getFrameWidth(int index) {
        return getFrameEndX(index);
    }

    public int getFrameHeight(int index) {
        return getFrameStartY(index);
    }

    public short[][] getFrameMarkers(int index) {
        return getFrame(index);
    }

    public int getLength() {
        return this.length;
    }

    public int getOffset() {
        return this.offset;
    }

    public int getFrameEndX(int index) {
        return index >= 0 && index < this.frames.length ? SpriteUtil.totalWidth(this.frames[index]) : 0;
    }

    public void setOffset(int offset) {
        this.offset = offset;
    }

    public void setSize(int size) {
        this.length = size;
    }
}
