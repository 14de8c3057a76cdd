/*
 * Checks that StateMachine reports each real state change to its listener, with the ticks counted
 * in the old state, and ignores a change to the state it is already in.
 */
package com.calvora.gesture;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class StateMachineTest {

    @Test
    public void changingStateNotifiesOnceAndRestartsTheTickCount() {
        List<String> seen = new ArrayList<>();
        StateMachine machine = new StateMachine() {
            @Override
            protected void update() {
            }
        };
        machine.setListener((previous, next) -> seen.add(previous + ">" + next + "@" + machine.getTicks()));
        machine.tick();
        machine.tick();
        assertTrue(machine.setState(3));
        assertFalse(machine.setState(3));
        assertEquals(0, machine.getTicks());
        machine.forceState(5);
        // Two ticks in state 0 give "0>3@2"; forceState reports -1 as previous, with the count
        // already reset.
        assertEquals(List.of("0>3@2", "-1>5@0"), seen);
    }
}
