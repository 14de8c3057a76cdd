package com.calvora.core.ui;

/**
 * Click callback of a widget. Widget calls onClick with the widget's action values on a tap and
 * on each repeat of a held repeatable widget. Implementations override it either as onClick or
 * as onScrolled; the two names are one callback, each handing on to the other.
 */
public interface ClickListener {

	/**
	 * An implementation must override at least one of the two; with neither, the calls go round
	 * until the stack overflows.
	 */
	default void onClick(int actionX, int actionY) {
		onScrolled(actionX, actionY);
	}

	default void onScrolled(int actionX, int actionY) {
		onClick(actionX, actionY);
	}
}
