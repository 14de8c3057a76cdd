package com.calvora.callback;

/**
 * Navigation callbacks. openScreen takes its target as a URL.
 */
public interface SignInListener {
	/**
	 * Go to another screen
	 * @param url
	 */
	void openScreen(String url);
	/**
	 * Open the menu
	 */
	void openMenu();
	/**
	 * Go to the welcome screen
	 */
	void goHome();
	/**
	 * Go back to the previous screen
	 */
	void goBack();
}
