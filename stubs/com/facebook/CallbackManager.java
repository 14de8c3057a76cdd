// Stand-in for the Facebook SDK's com.facebook.CallbackManager (the SDK is not served as a plain jar).
package com.facebook;

import android.content.Intent;

public class CallbackManager {
	/** LoginManager's dialog here answers at once, so no result comes back through the Activity. */
	public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
		return false;
	}

	public static class Factory {
		public static CallbackManager create() {
			return new CallbackManager();
		}
	}
}
