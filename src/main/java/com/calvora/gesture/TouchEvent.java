package com.calvora.gesture;

/**
 * A touch event.
 * 
 */
public class TouchEvent {

    /** The type. */
    public int type;

    /** The number of points down once the event is applied, and the slot (pointer) it concerns. */
    int activeCount, pointer;

    /** The pressed. */
    public boolean pressed, /** The released. */
    released;

    /** The position, and the pressure in percent. */
    public int x, y, pressure;

    /** The time. */
    public long time;

}
