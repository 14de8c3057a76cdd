// Stand-in for Google Play services' com.google.android.gms.common.ConnectionResult (not served as a
// plain jar). It never offers a resolution.
package com.google.android.gms.common;

import android.app.Activity;
import android.content.IntentSender;

public class ConnectionResult {
	public static final int SIGN_IN_REQUIRED = 4;

	private final int errorCode;

	public ConnectionResult(int errorCode) {
		this.errorCode = errorCode;
	}

	public boolean hasResolution() {
		return false;
	}

	/**
	 * Does nothing here, unlike Play services, which launches the resolution.
	 */
	public void startResolutionForResult(Activity activity, int requestCode) throws IntentSender.SendIntentException {
	}

	public int getErrorCode() {
		return errorCode;
	}
}
