package com.calvora.base.broadcast;

/**
 * Unread state of the broadcast channel shown on the broadcast buttons.
 */
public class BroadcastCenter {
	/**
	 * Made on first use and kept for the life of the process. It holds no state.
	 */
	private static BroadcastCenter instance;

	public static BroadcastCenter getInstance() {
		if (instance == null) {
			instance = new BroadcastCenter();
		}
		return instance;
	}

	/**
	 * No broadcast reaches this client (the server's message, 99999999, goes to the message buffer
	 * instead), so there is never an unread one.
	 */
	public boolean hasNewMessage() {
		return false;
	}
}
