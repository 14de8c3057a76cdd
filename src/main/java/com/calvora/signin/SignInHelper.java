/*
 * Drives Google Sign-In for one activity and reports results to a SignInListener. init builds a
 * client that requests email and an ID token. Once the client connects, a silent sign-in starts
 * and its pending result is kept, so callers poll isPendingResultDone and then call
 * processPendingResult. Alternatively, startSignIn opens the interactive screen, whose outcome
 * goes to handleSignInResult. A successful result passes the ID token to the listener and connects
 * the client if it is idle.
 */
package com.calvora.signin;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentSender;
import android.os.Bundle;

import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.OptionalPendingResult;
import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.calvora.core.listener.SignInListener;

public class SignInHelper implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener{

	private static SignInHelper instance = null;
	private Activity activity;
	private GoogleApiClient apiClient;
	private SignInListener listener;
	private OptionalPendingResult<GoogleSignInResult> pendingResult;
	/**
	 * Set when a resolution is started, and also when a failure has no resolution, so later
	 * failures are ignored until onActivityResult clears it.
	 */
	public boolean resolving = false;

	private SignInHelper() { }
	
	public static SignInHelper getInstance() {
		if(instance == null) {
			instance = new SignInHelper();
		}
		return instance;
	}

	public void onActivityResult(int resultCode) {
		resolving = false;
		if (resultCode == Activity.RESULT_OK) {
			if (!apiClient.isConnecting() && !apiClient.isConnected()) {
				apiClient.connect();
			}
		}
	}

	/**
	 * A null or failed result reports failure. Otherwise the account's ID token goes to the
	 * listener, and then an idle client connects, which in turn starts a silent sign-in in
	 * onConnected.
	 */
	public void handleSignInResult(GoogleSignInResult result) {
		if (result == null || !result.isSuccess()) {
			listener.onSignInFailed();
		}
		else {
			GoogleSignInAccount acct = result.getSignInAccount();
			if(result.isSuccess())
			{
				listener.onSignInSuccess(acct.getIdToken());
				if (!apiClient.isConnecting() && !apiClient.isConnected()) {
					apiClient.connect();
				}
			}
		}
	}
	
	public void init(Activity activity, SignInListener listener) {
		this.activity = activity;
		this.listener = listener;
		GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
		.requestEmail()
		.requestIdToken("YOUR_SERVER_CLIENT_ID.apps.googleusercontent.com")
		.build();
		
		apiClient = new GoogleApiClient.Builder(activity)
		.addApi(Auth.GOOGLE_SIGN_IN_API, gso)
		.addConnectionCallbacks(this)
		.addOnConnectionFailedListener(this)
		.build();
	}

	public boolean isPendingResultDone() {
		return (pendingResult == null) ? false : pendingResult.isDone();
	}

	@Override
	public void onConnected(Bundle bundle) {
		// Replaces any earlier pending result, which then stays until signOut clears it.
		pendingResult = Auth.GoogleSignInApi.silentSignIn(apiClient);
	}

	@Override
	public void onConnectionFailed(ConnectionResult connectionResult) {
		if(!resolving) {
			if(connectionResult.hasResolution()) {
				try {
					resolving = true;
					connectionResult.startResolutionForResult(activity, 9876541);
				} catch(IntentSender.SendIntentException ex) {
					apiClient.connect();
				}
			}
			else {
				resolving = true;
			}
		}
	}

	@Override
	public void onConnectionSuspended(int i) { }

	public void startSignIn() {
		Intent signinIntent = Auth.GoogleSignInApi.getSignInIntent(apiClient);
		activity.startActivityForResult(signinIntent, 234568);
	}

	/**
	 * Does nothing until the silent sign-in has finished, so get() returns a result that is
	 * already there.
	 */
	public void processPendingResult() {
		if(pendingResult != null && pendingResult.isDone()) {
			GoogleSignInResult result = pendingResult.get();
			handleSignInResult(result);
		}
	}

	/**
	 * Clears the pending result first so that isPendingResultDone reports false. The listener
	 * hears onSignedOut only if the client was connected, through the sign-out callback.
	 */
	public void signOut() {
		pendingResult = null;
		if(apiClient.isConnected()) {
			Auth.GoogleSignInApi.signOut(apiClient).setResultCallback(new ResultCallback() {
				@Override
				public void onResult(Result result) {
		            onSignOutResult((Status) result);
				}

				public void onSignOutResult(Status status) {
					listener.onSignedOut();
				}
			});
			apiClient.disconnect();
		}
	}
}
