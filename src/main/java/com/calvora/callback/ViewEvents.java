package com.calvora.callback;

/**
 * View callbacks for lifecycle, messages and text fields. All text is passed as plain strings.
 */
public interface ViewEvents {
	void onStart();
	
	void onStop();
	
	/**
	 * Show a toast 
	 * @param string
	 */
	void showToast(String string);
	
	void showDialog(String string);
	
	void openUrl(String url);
	
	void shareText(String text);
	
	/**
	 * Set the title
	 * @param text
	 */
	void setTitle(String text);
	
	/**
	 * Modify the subtitle
	 * @param value
	 */
	void setSubtitle(String value);
	
	/**
	 * Set the label
	 */
	void setLabel(String text);
	
	/**
	 * Sets the message
	 * @param text
	 */
	void setMessage(String text);
}
