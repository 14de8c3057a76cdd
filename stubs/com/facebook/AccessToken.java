// Stand-in for the Facebook SDK's com.facebook.AccessToken (the SDK is not served as a plain jar).
package com.facebook;

public class AccessToken {
	private static AccessToken current;
	private final String token;

	public AccessToken(String token) {
		this.token = token;
	}

	/** Null until a login through the stand-in LoginManager succeeds, and again after logOut. */
	public static AccessToken getCurrentAccessToken() {
		return current;
	}

	public static void setCurrentAccessToken(AccessToken accessToken) {
		current = accessToken;
	}

	public String getToken() {
		return token;
	}

	public boolean isExpired() {
		// Always false here; the SDK compares the token's expiry time with the current time.
		return false;
	}
}
