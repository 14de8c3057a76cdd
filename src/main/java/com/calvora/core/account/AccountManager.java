package com.calvora.core.account;

import com.calvora.game.coc.tutorial.TutorialState;

/**
 * Account switching from inside the tutorial.
 */
public class AccountManager {

	/**
	 * The player asked to sign in with an account: the automatic guest login is turned off, so the
	 * login screen that follows offers the providers instead of signing in as a guest again.
	 */
	public static void signIn() {
		TutorialState.skipRequested = false;
	}
}
