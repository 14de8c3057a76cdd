// Stand-in for the Facebook SDK's com.facebook.login.LoginManager (the SDK is not served as a plain
// jar). The user declines every login, unless a test signs in by setting userToken.
package com.facebook.login;

import android.app.Activity;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;

import java.util.Collection;

public class LoginManager {
	private static LoginManager instance;

	/** Token of the user a test signed in as; null means the user cancels the login dialog. */
	public String userToken;

	private FacebookCallback<LoginResult> callback;

	public static LoginManager getInstance() {
		if (instance == null) {
			instance = new LoginManager();
		}
		return instance;
	}

	public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
		// The CallbackManager is ignored; the SDK delivers the login result through it from
		// onActivityResult.
		this.callback = callback;
	}

	/** Answers at once, as the login dialog would on its return. */
	public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
		if (userToken == null) {
			callback.onCancel();
			return;
		}
		AccessToken token = new AccessToken(userToken);
		AccessToken.setCurrentAccessToken(token);
		callback.onSuccess(new LoginResult(token));
	}

	public void logOut() {
		AccessToken.setCurrentAccessToken(null);
	}
}
