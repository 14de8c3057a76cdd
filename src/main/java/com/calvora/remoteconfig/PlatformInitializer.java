package com.calvora.remoteconfig;

import android.content.Intent;
import android.net.Uri;

import com.calvora.gl.Clock;

/**
 * Platform actions the game asks for by name.
 */
public class PlatformInitializer {

	/**
	 * Opens the store's page of the given package, where the player can update the game.
	 */
	public static void openStorePage(String packageName) {
		// The market scheme needs a store app to handle it; with none, startActivity throws
		// ActivityNotFoundException.
		Clock.getInstance().getContext().startActivity(
				new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
	}
}
