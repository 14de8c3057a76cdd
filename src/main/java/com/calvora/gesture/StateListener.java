package com.calvora.gesture;

/**
 * Receives state changes from a {@link StateMachine}.
 * 
 */

public interface StateListener {
    /**
     * When called from forceState, oldState is -1.
     */
    void onStateChanged(int oldState, int newState);
    
};
