package com.calvora.core.ui;

import java.util.ArrayList;

/**
 * A group of toggle buttons of which at most one is selected. The deselecting is done by
 * UIToggleButton.setSelected and by Widget when a grouped toggle is clicked; the group only holds
 * its members.
 */
public class WidgetGroup {

	public final ArrayList<UIToggleButton> toggles = new ArrayList<UIToggleButton>();

	/**
	 * Adds the toggle once and makes this its group.
	 */
	public void addChild(UIToggleButton toggle) {
		if (!toggles.contains(toggle)) {
			toggles.add(toggle);
		}
		// A toggle that was in another group stays in that group's list; only its group field
		// changes.
		toggle.group = this;
	}
}
