// Stand-in for Google Play services' com.google.android.gms.common.api.PendingResult (not served as a
// plain jar). The result is there at once.
package com.google.android.gms.common.api;

public class PendingResult<R extends Result> {
	final R result;

	public PendingResult(R result) {
		this.result = result;
	}

	public void setResultCallback(ResultCallback<? super R> callback) {
		callback.onResult(result);
	}
}
