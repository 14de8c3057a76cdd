/*
 * Checks that a horizontal UISlidingXPanel with a maximum of 300 moves its child by the drag
 * distance and clamps it between 768 and 468, the start minus 300.
 */
package com.calvora.core.ui;

import static org.junit.Assert.assertEquals;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UISlidingXPanelTest {

    private final UISlidingXPanel panel = new UISlidingXPanel("list", true, 30);
    private final Button item = new Button("item");
    private final UiManager ui = UiManager.getInstance();

    @Before
    public void setUp() {
        // The item starts at x 768, the same as the panel, which is where the offset is zero.
        panel.setBounds(768, 1365, 100, 0, 1000, 400);
        panel.setMax(300);
        item.setBounds(768, 1365, 100, 0, 100, 100);
        panel.addChild(item);
        ui.addWidget(panel);
    }

    @After
    public void tearDown() {
        panel.setHidden(true);
    }

    private void drag(int fromX, int toX) {
        ui.dispatchTouchDown(0, 1, fromX, 1365, 0);
        // A hover at toX between down and up is the drag movement.
        ui.dispatchHover(0, 1, toX, 1365, 0);
        ui.update();
        ui.dispatchTouchUp(0, 1, toX, 1365, 0);
    }

    @Test
    public void dragScrollsTheChildrenAndStopsAtTheEnds() {
        drag(1100, 1000);
        assertEquals(668, item.getX());
        // From 668, a 700 leftward drag would reach -32, so it clamps at 468.
        drag(1100, 400);
        assertEquals(468, item.getX());
        // An 800 rightward drag from 468 would pass the start, so it clamps back at 768.
        drag(400, 1200);
        assertEquals(768, item.getX());
    }

    @Test
    public void flingScrollsUntilTheEnd() {
        ui.dispatchTouchDown(0, 1, 1100, 1365, 0);
        ui.dispatchTouch(0, 2000f, 180f);
        ui.dispatchTouchUp(0, 1, 1000, 1365, 0);
        // Sixty updates let the fling run until it stops at the left clamp.
        for (int i = 0; i < 60; i++) {
            ui.update();
        }
        assertEquals(468, item.getX());
    }
}
