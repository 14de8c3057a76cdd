// Stand-in for Google Play Games' com.google.android.gms.games.Games (not served as a plain jar).
// Achievements are neither kept nor shown.
package com.google.android.gms.games;

import android.content.Intent;

import com.google.android.gms.common.api.Api;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Scope;

public final class Games {
	public static final Api<Void> API = new Api<Void>();
	public static final Scope SCOPE_GAMES = new Scope();

	/**
	 * Does nothing here; Play Games signs the player out.
	 */
	public static void signOut(GoogleApiClient apiClient) {
	}

	public static final class Achievements {

		public static Intent getAchievementsIntent(GoogleApiClient apiClient) {
			return new Intent("com.google.android.gms.games.VIEW_ACHIEVEMENTS");
		}

		public static void unlock(GoogleApiClient apiClient, String id) {
		}
	}
}
