// Stand-in for Firebase's com.google.firebase.remoteconfig.FirebaseRemoteConfigInfo (not served as a
// plain jar).
package com.google.firebase.remoteconfig;

public class FirebaseRemoteConfigInfo {
	FirebaseRemoteConfigSettings settings = new FirebaseRemoteConfigSettings.Builder().build();

	public FirebaseRemoteConfigSettings getConfigSettings() {
		return settings;
	}
}
