package com.calvora.core.ui;

import java.util.ArrayList;
import java.util.List;

/**
 * Widgets registered while a screen is up; a screen switch clears the list.
 */
public class WidgetRegistry {

	private static final List<Widget> all = new ArrayList<Widget>();

	public static List<Widget> getAll() {
		// The live list, not a copy: changes made by a caller change the registry.
		return all;
	}
}
