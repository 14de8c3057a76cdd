// Stand-in for Google Play services' com.google.android.gms.auth.api.signin.GoogleSignInResult (not
// served as a plain jar).
package com.google.android.gms.auth.api.signin;

import com.google.android.gms.common.api.Result;

public class GoogleSignInResult implements Result {
	private final GoogleSignInAccount account;

	GoogleSignInResult(String idToken) {
		account = idToken == null ? null : new GoogleSignInAccount(idToken);
	}

	public boolean isSuccess() {
		return account != null;
	}

	public GoogleSignInAccount getSignInAccount() {
		return account;
	}
}
