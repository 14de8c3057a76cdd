// Stand-in for the cache of friends' profile photos fetched from Facebook. It holds no photo, so no
// leaderboard row draws one.
package com.calvora.core.photo;

import com.calvora.gl.DrawCommand;

public class PhotoCache {
	private static final PhotoCache instance = new PhotoCache();

	public static PhotoCache getInstance() {
		return instance;
	}

	/** The photo frame for key, or null while none is cached. */
	public short[][] getData(String key) {
		return null;
	}

	/** The texture page the cached photos are drawn from. */
	public DrawCommand[] getImages() {
		return null;
	}
}
