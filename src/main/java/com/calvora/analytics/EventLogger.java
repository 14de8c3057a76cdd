/*
 * Sends each analytics event to two back ends: FirebaseAnalyticsHelper gets the name and any
 * params, while FacebookAnalytics gets the matching call with the value or params; logFloatEvent
 * records a purchase with FacebookAnalytics alone.
 */
package com.calvora.analytics;

import java.util.HashMap;

public class EventLogger {
	/**
	 * Checked only by logFloatEvent; the other methods log whether or not it is set.
	 */
	public static boolean disabled;

	public static void logEvent(String event) {
		FirebaseAnalyticsHelper.logEvent(event, null);
		FacebookAnalytics.logEvent(event);
	}

	public static void logValue(String value, double number) {
		// Firebase gets only the name; the number reaches Facebook alone.
		FirebaseAnalyticsHelper.logEvent(value, null);
		FacebookAnalytics.logEventWithValue(value, number);
	}

	public static void logEventWithParams(String name, HashMap<String, String> params) {
		FirebaseAnalyticsHelper.logEvent(name, params);
		FacebookAnalytics.logEventWithParams(name, params);
	}

	public static void logEventWithParamsValue(String name, HashMap<String, String> params, double value) {
		FirebaseAnalyticsHelper.logEvent(name, params);
		FacebookAnalytics.logEventWithParamsAndValue(name, params, value);
	}

	/** The seconds spent go as the event's value. */
	public static void logTimedEvent(String name, HashMap<String, String> params, float seconds) {
		logEventWithParamsValue(name, params, seconds);
	}

	public static void logFloatEvent(float price, String currency) {
		if (!disabled) {
			FacebookAnalytics.logPurchase(price, currency);
		}
	}
}
