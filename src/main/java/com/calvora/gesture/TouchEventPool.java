package com.calvora.gesture;

import java.util.ArrayList;

/**
 * A pool of reusable touch events.
 * 
 */
class TouchEventPool {

    /** The events. */
    private ArrayList<TouchEvent> events = new ArrayList<TouchEvent>();

    /**
     * Recycle.
     * 
     * @param event the event
     */
    public void recycle(final TouchEvent event) {
        // Null events are ignored, but the same event recycled twice can be handed out twice.
        if (event != null) {
            events.add(event);
        }
    }

    /**
     * Obtain.
     * 
     * @return the touch event
     */
    public TouchEvent obtain() {
        final TouchEvent event;
        if (events.size() == 0) {
            event = new TouchEvent();
        }
        else {
            // Events are reused in the order they were recycled, with their old field values still
            // set.
            event = events.get(0);
            events.remove(0);
        }
        return event;

    }
}
