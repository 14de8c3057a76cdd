package com.calvora.gesture;

import java.lang.reflect.Array;

/**
 * The IntGrid class ...
 * 
 */
public class IntGrid {

    /** The size. */
    private int size;

    /** The data. */
    public int[][] data;

    /**
     * Gets the size.
     * 
     * @return the size
     */
    public int getSize() {
        return size;
    }

    /**
     * Inits the.
     * 
     * @param newSize the new size
     */
    public void init(final int newSize) {
        // The array is only reallocated to grow, so getSize can be smaller than data.length.
        if ((data == null) || (data.length < newSize)) {
            // This allocates newSize * 2 rows of 2 ints each; for example, size 5 gives a 10-by-2
            // array.
            final int[] dimensions = { newSize * 2, 2 };
            data = (int[][]) Array.newInstance(Integer.TYPE, dimensions);
        }
        size = newSize;
    }
}
