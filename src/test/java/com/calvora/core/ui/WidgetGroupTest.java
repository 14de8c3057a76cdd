/*
 * Checks that toggle buttons sharing one WidgetGroup behave as a radio set. Two toggles join the
 * group and one root panel, the panel is registered with the UiManager singleton, and simulated
 * taps select first one toggle and then the other. After the second tap only the second toggle is
 * selected.
 */
package com.calvora.core.ui;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WidgetGroupTest {

    private final UIPanel root = new UIPanel("root");

    @After
    public void tearDown() {
        // The panel stays registered with the UiManager singleton after the test, so teardown
        // hides it.
        root.setHidden(true);
    }

    private UIToggleButton toggle(WidgetGroup group, int x) {
        UIToggleButton toggle = new UIToggleButton("team" + x);
        // The first two arguments are the same coordinates that tap uses later, so a tap at (x,
        // 1000) lands on this toggle.
        toggle.setBounds(x, 1000, 100, 0, 100, 100);
        toggle.setListener(new ClickListener() {
            @Override
            public void onScrolled(int actionX, int actionY) {
            }
        });
        // The group only settles which toggle is selected. The root panel is what reaches the
        // UiManager, so each toggle must join both.
        group.addChild(toggle);
        root.addChild(toggle);
        return toggle;
    }

    private void tap(int x, int y) {
        UiManager ui = UiManager.getInstance();
        ui.dispatchTouchDown(0, 1, x, y, 0);
        // One update runs between press and release, so the manager handles the press in its own
        // frame.
        ui.update();
        ui.dispatchTouchUp(0, 1, x, y, 0);
    }

    @Test
    public void tappingAToggleTurnsTheOthersInItsGroupOff() {
        WidgetGroup group = new WidgetGroup();
        UIToggleButton first = toggle(group, 300);
        UIToggleButton second = toggle(group, 600);
        UiManager.getInstance().addWidget(root);

        tap(300, 1000);
        assertTrue(first.selected);
        tap(600, 1000);
        assertTrue(second.selected);
        assertFalse(first.selected);
    }
}
