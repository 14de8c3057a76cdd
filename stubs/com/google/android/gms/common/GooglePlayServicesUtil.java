// Stand-in for Google Play services' com.google.android.gms.common.GooglePlayServicesUtil (not served
// as a plain jar). There is no error dialog to show.
package com.google.android.gms.common;

import android.app.Activity;
import android.app.Dialog;

public class GooglePlayServicesUtil {

	/**
	 * Always null here; Play services returns a dialog for a user-recoverable error code.
	 */
	public static Dialog getErrorDialog(int errorCode, Activity activity, int requestCode) {
		return null;
	}
}
