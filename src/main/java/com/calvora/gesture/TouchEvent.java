package com.calvora.gesture;

/**
 * A touch event.
 * 
 */
public class TouchEvent {

    /** The type. */
    public int type;

    /** The delta y. */
    int deltaX, deltaY;

    /** The pressed. */
    public boolean pressed, /** The released. */
    released;

    /** The button. */
    public int x, y, button;

    /** The time. */
    public long time;

}
