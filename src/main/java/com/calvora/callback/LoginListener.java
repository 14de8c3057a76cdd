package com.calvora.callback;

/**
 * Listener used to notify the event on the login screen
 */
public interface LoginListener {
	/**
	 * FacebookSession calls this with the token string, both after a successful login and when it
	 * already holds a valid token.
	 */
	public void onTokenReceived(String string);
    
    public void onLoginFinished(boolean result);
}
