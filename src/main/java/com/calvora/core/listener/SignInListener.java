package com.calvora.core.listener;

/**
 * Told by SignInHelper (Google sign-in) and GamesHelper (Play Games) how a sign-in went.
 */
public interface SignInListener {
	/** Play Games connected. */
	void onGamesConnected();

	/** Google sign-in succeeded; idToken is the account's id token for the game server. */
	void onSignInSuccess(String idToken);

	/** Google sign-in failed or the user declined it. */
	void onSignInFailed();

	/** Google sign-out finished. */
	void onSignedOut();
}
