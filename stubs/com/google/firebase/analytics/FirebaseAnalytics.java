// Stand-in for Firebase's com.google.firebase.analytics.FirebaseAnalytics (not served as a plain jar).
// Events and properties go nowhere.
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;

public class FirebaseAnalytics {

	public static FirebaseAnalytics getInstance(Context context) {
		return new FirebaseAnalytics();
	}

	public void logEvent(String name, Bundle params) {
	}

	public void setUserProperty(String name, String value) {
	}
}
