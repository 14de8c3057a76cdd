// Stand-in for the rewarded-video ad network (Heyzap SDK) behind the game's ad manager. No ad is ever
// ready, so nothing is shown and no reward callback comes back.
package com.calvora.core.ads;

public class AdManager {
	private static final AdManager instance = new AdManager();

	public static AdManager getInstance() {
		return instance;
	}

	public boolean isAdReady() {
		return false;
	}

	public void showAd(String placement) {
	}

	public void showTestAd() {
	}
}
