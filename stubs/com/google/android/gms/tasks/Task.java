// Stand-in for Google Play services' com.google.android.gms.tasks.Task (not served as a plain jar).
// There is no service to reach, so every task has failed by the time it is returned.
package com.google.android.gms.tasks;

public class Task<TResult> {

	public boolean isSuccessful() {
		return false;
	}

	/**
	 * Calls the listener synchronously, unlike Play services, which posts it.
	 */
	public Task<TResult> addOnCompleteListener(OnCompleteListener<TResult> listener) {
		listener.onComplete(this);
		return this;
	}
}
