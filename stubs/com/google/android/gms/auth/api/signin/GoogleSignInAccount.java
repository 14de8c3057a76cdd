// Stand-in for Google Play services' com.google.android.gms.auth.api.signin.GoogleSignInAccount (not
// served as a plain jar).
package com.google.android.gms.auth.api.signin;

public class GoogleSignInAccount {
	private final String idToken;

	GoogleSignInAccount(String idToken) {
		this.idToken = idToken;
	}

	public String getIdToken() {
		return idToken;
	}
}
