/*
 * Forwards app events and purchases to the Facebook SDK's AppEventsLogger, which is held in one
 * static field, so init must run before any logging method. Each params variant copies the string
 * map into a Bundle, and a null map yields an empty Bundle.
 */
package com.calvora.analytics;

import android.app.Activity;
import android.os.Bundle;

import com.facebook.appevents.AppEventsLogger;

import java.math.BigDecimal;
import java.util.Currency;
import java.util.HashMap;

public class FacebookAnalytics {
	
	private static AppEventsLogger facebookLogger;
	
	public static void init(Activity activity)
	{
		facebookLogger = AppEventsLogger.newLogger(activity);
	}
	
	public static void logEvent(String eventName)
	{
		facebookLogger.logEvent(eventName);
	}
	
	public static void logEventWithValue(String eventName, double value)
	{
		facebookLogger.logEvent(eventName, value);
	}
	
	public static void logEventWithParams(String eventName, HashMap<String,String> params)
	{
		Bundle bundle = new Bundle();
		if(params != null)
		{
			for( String s : params.keySet())
			{
				bundle.putString(s, params.get(s));
			}
		}
		
		facebookLogger.logEvent(eventName, bundle);
	}
	
	public static void logEventWithParamsAndValue(String eventName, HashMap<String,String> params, double value)
	{
		Bundle bundle = new Bundle();
		if(params != null)
		{
			for( String s : params.keySet())
			{
				bundle.putString(s, params.get(s));
			}
		}
		
		facebookLogger.logEvent(eventName, value, bundle);
	}
	
	public static void logPurchase(float money, String type)
	{
		// The float is widened to double for BigDecimal.valueOf. The type must be an ISO 4217 code
		// such as "USD", or Currency.getInstance throws IllegalArgumentException.
		facebookLogger.logPurchase(BigDecimal.valueOf(money), Currency.getInstance(type));
	}
}
