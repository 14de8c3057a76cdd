/*
 * Checks that an AnimatedCounter built with 5 moves 100 toward its target, showing 20 after one
 * update, and comes to rest on 50 after a drop of 50.
 */
package com.calvora.engine.anim;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class AnimatedCounterTest {

    @Test
    public void shownValueRollsToTheTargetAndStopsOnIt() {
        AnimatedCounter counter = new AnimatedCounter(5);
        counter.setValue(100);
        counter.update();
        assertEquals(20, counter.getValue());
        assertEquals(100, counter.getTarget());
        counter.add(-50);
        for (int i = 0; i < 40; i++) {
            counter.update();
        }
        assertEquals(50, counter.getValue());
    }
}
