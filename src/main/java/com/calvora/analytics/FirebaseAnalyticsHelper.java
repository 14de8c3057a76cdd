package com.calvora.analytics;

import android.app.Activity;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.iid.FirebaseInstanceId;

import java.util.HashMap;

/**
 * Static holder; init must run before logEvent or setUserProperty.
 */
public class FirebaseAnalyticsHelper {

	private static FirebaseAnalytics firebaseAnalytics;

	public static String getToken()
	{
		return FirebaseInstanceId.getInstance().getToken();
	}
	
	public static void init(Activity activity)
	{
		firebaseAnalytics = FirebaseAnalytics.getInstance(activity);
	}
	
	/**
	 * Intentionally does nothing.
	 */
	public static void noOp()
	{
		
	}

	/**
	 * Logs an event with the given string parameters. When parameters are given,
	 * an event name longer than 32 characters is cut to its first 31; spaces in
	 * the name are replaced by underscores.
	 * @param eventName
	 * @param params
	 */
	public static void logEvent(String eventName, HashMap<String,String> params)
	{
		Bundle bundle = new Bundle();
		if(params != null)
		{
			for( String s : params.keySet())
			{
				bundle.putString(s, params.get(s));
			}
			// Truncation applies only when params is non-null: a 33-character name becomes its
			// first 31 characters, while a 32-character name is kept whole.
			if(eventName.length() > 32)
			{
				eventName = eventName.substring(0, 31);
			}
		}
		// replaceAll takes a regex; a single space pattern matches literal spaces only, so tabs
		// and other whitespace stay.
		firebaseAnalytics.logEvent(eventName.replaceAll(" ", "_"), bundle);
	}

	/**
	 * Sets a user property.
	 * @param name
	 * @param value
	 */
	public static void setUserProperty(String name, String value)
	{
		firebaseAnalytics.setUserProperty(name, value);
	}
}
