// Stand-in for the Facebook friend-list client whose ids go with the friend-ranking request (command
// 6002). No friend list is ever fetched, so it is never ready and the friends tab stays hidden.
package com.calvora.remoteconfig.client;

public class RemoteConfig {
	private static final RemoteConfig instance = new RemoteConfig();

	public static RemoteConfig getInstance() {
		return instance;
	}

	public boolean isReady() {
		return false;
	}

	public String getRequestParams() {
		return "";
	}
}
