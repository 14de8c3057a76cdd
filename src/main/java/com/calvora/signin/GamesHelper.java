/*
 * Keeps one shared Google Play Games connection for an activity and reports a successful
 * connection to a SignInListener. init builds the client and must come before signIn,
 * showAchievements or onActivityResult. A connection failure is handled by a Play Services
 * resolution screen or an error dialog, and the resolution screen's result comes back through
 * onActivityResult, which reconnects on RESULT_OK. The flags autoSignIn, signInRequested and
 * resolvingError make sure a failure opens at most one resolution at a time, and that only the
 * first automatic attempt or an explicit signIn triggers one.
 */
package com.calvora.signin;

import android.app.Activity;
import android.app.Dialog;
import android.content.IntentSender;
import android.os.Bundle;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.Games;
import com.calvora.core.listener.SignInListener;

public class GamesHelper implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {
	private static GamesHelper instance = null;
	private Activity activity;
	GoogleApiClient apiClient;
	private SignInListener listener;

	/**
	 * Automatically signin user to Google Play Game Services
	 */
	private boolean autoSignIn = true;
	private boolean signedOut = false;
	/**
	 * True while a resolution screen is showing; it is cleared in onActivityResult, or when
	 * resolveError could not start a resolution.
	 */
	private boolean resolvingError;
	private boolean signInRequested;
	private boolean pendingFlag = false;
	
	private GamesHelper() {
	}
	
	public static GamesHelper getInstance() {
		if(instance == null) {
			instance = new GamesHelper();
		}
		return instance;
	}

	/**
	 * The activity must call this with the result of the resolution screen. On RESULT_OK it
	 * connects again, unless a connection is already in progress or up.
	 */
	public void onActivityResult(int resultCode) {
		signInRequested = false;
		resolvingError = false;
		if (resultCode == Activity.RESULT_OK) {
			if (!apiClient.isConnecting() && !apiClient.isConnected()) {
				apiClient.connect();
			}
		}
	}

	public void init(Activity activity, SignInListener listener) {
		this.activity = activity;
		this.listener = listener;
		apiClient = new GoogleApiClient.Builder(activity).addConnectionCallbacks(this)
				.addOnConnectionFailedListener(this).addApi(Games.API).addScope(Games.SCOPE_GAMES).build();
	}

	public boolean isConnected() {
		return (apiClient == null) ? false : apiClient.isConnected();
	}

	@Override
	public void onConnected(Bundle hint) {
		listener.onGamesConnected();
	}

	@Override
	public void onConnectionFailed(ConnectionResult connectionResult) {
		if (!resolvingError) {
			if (signInRequested || autoSignIn) {
				// Once autoSignIn is cleared here, later failures are resolved only after an
				// explicit signIn call.
				autoSignIn = false;
				signInRequested = false;
				resolvingError = true;
				// Attempt to resolve the connection failure; if that cannot be started,
				// allow a later attempt.
				if (!resolveError(activity, apiClient, connectionResult, 135424,
						"There was an issue with sign in. Please try again later.")) {
					resolvingError = false;
				}
			}
		}
	}
	
	@Override
	public void onConnectionSuspended(int cause) {
		// Reconnects straight away after a suspension, whatever the cause.
		apiClient.connect();
	}

	public void showAchievements() {
		activity.startActivityForResult(Games.Achievements.getAchievementsIntent(apiClient), 503497);
	}

	public void signIn() {
		signInRequested = true;
		if (apiClient == null || !apiClient.isConnected()) {
			// Trigger the sign-in flow
			apiClient.connect();
		}
	}

	public void signOut() {
		signInRequested = false;
		signedOut = true;
		if (apiClient != null) {
			if (apiClient.isConnected()) {
				Games.signOut(apiClient);
				apiClient.disconnect();
			}
		}
	}
	
	/**
	 * Unlock an achievement with the specified identifier.
	 * @param achievementId Id of the achievement
	 */
	public void unlockAchievement(String achievementId) {
		if(apiClient != null) {
			if(apiClient.isConnected()) {
				Games.Achievements.unlock(apiClient, achievementId);
			}
		}
	}
	
	/**
	 * Returns true only when a resolution screen was launched. If the launch fails it retries the
	 * connection, and if there is no resolution it shows the error dialog; both of those paths
	 * return false.
	 */
	private boolean resolveError(Activity activity, GoogleApiClient client, ConnectionResult connectionResult,
			int requestCode, String fallbackErrorMessage) {
		boolean success = false;
		if (connectionResult.hasResolution()) {
			try {
				connectionResult.startResolutionForResult(activity, requestCode);
				success = true;
			} catch (IntentSender.SendIntentException e) {
				client.connect();
			}
		} else {
			// No resolution available: show the Play Services error dialog, if there is one.
			Dialog errorDialog = GooglePlayServicesUtil.getErrorDialog(connectionResult.getErrorCode(), activity,
					requestCode);
			if (errorDialog != null) {
				errorDialog.show();
			}
		}
		return success;
	}
}
