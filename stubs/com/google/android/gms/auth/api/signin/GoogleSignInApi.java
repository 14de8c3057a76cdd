// Stand-in for Google Play services' com.google.android.gms.auth.api.signin.GoogleSignInApi (not
// served as a plain jar). The user declines every sign-in, unless a test signs in by setting idToken.
package com.google.android.gms.auth.api.signin;

import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.OptionalPendingResult;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

public class GoogleSignInApi {
	/** Id token of the user a test signed in as; null means the user declines. */
	public String idToken;

	public Intent getSignInIntent(GoogleApiClient client) {
		return new Intent("com.google.android.gms.auth.GOOGLE_SIGN_IN");
	}

	/** What the sign-in screen answers; the Activity hands it on from onActivityResult. */
	public GoogleSignInResult getSignInResultFromIntent(Intent data) {
		// Ignores data; Play services reads the sign-in result out of the intent.
		return new GoogleSignInResult(idToken);
	}

	public OptionalPendingResult<GoogleSignInResult> silentSignIn(GoogleApiClient client) {
		return new OptionalPendingResult<GoogleSignInResult>(new GoogleSignInResult(idToken));
	}

	public PendingResult<Status> signOut(GoogleApiClient client) {
		idToken = null;
		return new PendingResult<Status>(new Status());
	}
}
