// Stand-in for Firebase's com.google.firebase.remoteconfig.FirebaseRemoteConfig (not served as a plain
// jar). Nothing is ever fetched, so every key has Firebase's static default (false, 0).
package com.google.firebase.remoteconfig;

import com.google.android.gms.tasks.Task;

public class FirebaseRemoteConfig {
	private static final FirebaseRemoteConfig instance = new FirebaseRemoteConfig();
	private final FirebaseRemoteConfigInfo info = new FirebaseRemoteConfigInfo();

	public static FirebaseRemoteConfig getInstance() {
		return instance;
	}

	public FirebaseRemoteConfigInfo getInfo() {
		return info;
	}

	public void setConfigSettings(FirebaseRemoteConfigSettings settings) {
		info.settings = settings;
	}

	public Task<Void> fetch(long cacheExpirationSeconds) {
		return new Task<Void>();
	}

	public boolean activateFetched() {
		return false;
	}

	public boolean getBoolean(String key) {
		return false;
	}

	public long getLong(String key) {
		return 0;
	}
}
