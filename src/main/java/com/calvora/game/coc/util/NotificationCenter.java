package com.calvora.game.coc.util;

public class NotificationCenter {

	private static NotificationCenter instance;
	
	/**
	 * Private constructor; use {@link #getInstance()}.
	 */
	private NotificationCenter() {
		
	}
	
	/**
	 * Retrieve the shared instance, creating it on first use.
	 * 
	 * @return the notification center
	 */
	public static NotificationCenter getInstance() {
		if (instance == null) {
			instance = new NotificationCenter();
		}
		return instance;
	}
	
	/**
	 * Check whether an event is allowed. Always allows it.
	 * 
	 * @return always true
	 */
	public boolean isEventAllowed(Long userId, String notificationId, long interval) {
		// All arguments are ignored, so no interval is ever enforced.
		return true;
	}
	
	public void recordEvent(Long userId, String notificationId) {
		// Stores nothing, so isEventAllowed gets no recorded history to depend on.
		return;
	}

	// The same calls under the names other callers use.
	public void send(Long userId, String notificationId) { recordEvent(userId, notificationId); }
	public boolean schedule(Long userId, String notificationId, long interval) { return isEventAllowed(userId, notificationId, interval); }
}
