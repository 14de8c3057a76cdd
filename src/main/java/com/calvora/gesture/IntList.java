package com.calvora.gesture;

/**
 * The IntList class ...
 * 
 */
public class IntList {

    /** The items. */
    private int[] items;
    
    /** The size. */
    private int size;
    
    /**
     * Instantiates a new int list.
     */
    public IntList() {
        size = 0;
        items = new int[100];
        // Unused slots are filled with Integer.MIN_VALUE, which get reads below size.
        for (int x=0;x<items.length;x++) items[x] = Integer.MIN_VALUE;
    }
    
    /**
     * Instantiates a new int list.
     * 
     * @param maxSize the max size
     */
    public IntList(final int maxSize) {
        size = 0;
        items = new int[maxSize];
        for (int x=0;x<items.length;x++) items[x] = Integer.MIN_VALUE;
    }
    
    /**
     * Adds the.
     * 
     * @param item the item
     */
    public void add(final int item) {
        // A full array doubles in size, for example from 100 to 200 slots.
        if (size == items.length) {
            // none left, grow tables
            final int[] n = new int[items.length * 2];
            for (int x=0;x<items.length;x++) n[x] = items[x];
            items = n;
        }
        items[size] = item; 
        size++;
    }
    
    /**
     * Clear.
     */
    public void clear() {
        size = 0;
        for (int x=0;x<items.length;x++) items[x] = Integer.MIN_VALUE;
    }
    
    /**
     * Gets the.
     * 
     * @param index the index
     * 
     * @return the int
     */
    public int get(final int index) {
        // An index of -1 returns 0; any other index below size is not checked.
        if (index == -1) return 0;
        return items[index];
    }

    /**
     * Size.
     * 
     * @return the int
     */
    public int size() {
        return size;
    }
}
