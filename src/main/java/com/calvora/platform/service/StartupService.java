package com.calvora.platform.service;

import android.app.Activity;

import com.calvora.gl.Clock;

/**
 * Tells the platform when start-up is over.
 */
public class StartupService {
	private static StartupService instance;

	/**
	 * Created on first use; onGameLoaded needs Clock's context to be an Activity, or its cast
	 * throws.
	 */
	public static StartupService getInstance() {
		if (instance == null) {
			instance = new StartupService();
		}
		return instance;
	}

	/**
	 * Loading has finished and the first interactive screen follows: reported to Android as the
	 * end of the app's start-up.
	 */
	public void onGameLoaded() {
		((Activity) Clock.getInstance().getContext()).reportFullyDrawn();
	}
}
