/*
 * Checks Button clicks through UiManager. The button sits in a root panel registered with the
 * manager, and each tap is a down, an update and an up; JUnit makes a new instance per test, so
 * clicks starts at 0.
 */
package com.calvora.core.ui;

import static org.junit.Assert.assertEquals;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ButtonTest {

    private final UIPanel root = new UIPanel("root");
    private final Button button = new Button("ok");
    private int clicks;

    @Before
    public void setUp() {
        // The first two arguments set the button's own position; the hidden and disabled taps
        // below land there, so they fail because of the button's state, not the tap's place.
        button.setBounds(500, 600, 100, 0, 200, 100);
        button.setListener(new ClickListener() {
            @Override
            public void onClick(int actionX, int actionY) {
                clicks++;
            }
        });
        root.addChild(button);
        UiManager.getInstance().addWidget(root);
    }

    @After
    public void tearDown() {
        // UiManager is shared across tests, so the root is hidden to keep it from taking taps in
        // later tests.
        root.setHidden(true);
    }

    private void tap(int x, int y) {
        UiManager ui = UiManager.getInstance();
        ui.dispatchTouchDown(0, 1, x, y, 0);
        // An update runs between down and up, as a frame would.
        ui.update();
        ui.dispatchTouchUp(0, 1, x, y, 0);
    }

    @Test
    public void tapInsideCallsTheListenerOnce() {
        tap(560, 620);
        assertEquals(1, clicks);
    }

    @Test
    public void tapOutsideOrOnHiddenOrDisabledButtonDoesNotClick() {
        tap(700, 600);
        button.setHidden(true);
        tap(500, 600);
        button.setHidden(false);
        button.disabled = true;
        tap(500, 600);
        assertEquals(0, clicks);
    }
}
