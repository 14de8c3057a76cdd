// Stand-in for the Facebook SDK's com.facebook.CallbackManager (the SDK is not served as a plain jar).
package com.facebook;

public class CallbackManager {

	public static class Factory {
		public static CallbackManager create() {
			return new CallbackManager();
		}
	}
}
