package com.calvora.callback;

/**
 * getStoredValue returns one string, although store takes three values.
 */
public interface Storage {
	/**
	 * Store the given values
	 * @param baseUrl
	 * @param username
	 * @param loginGuid
	 */
	void store(String baseUrl, String username, String loginGuid);
	
	/**
	 * Retrieve the stored value
	 */
	String getStoredValue();
	
	
}
