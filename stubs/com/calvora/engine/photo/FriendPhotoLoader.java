// Stand-in for the loader of friends' profile photos from Facebook. Requests fetch nothing.
package com.calvora.engine.photo;

public class FriendPhotoLoader {
	private static final FriendPhotoLoader instance = new FriendPhotoLoader();

	public static FriendPhotoLoader getInstance() {
		return instance;
	}

	public void clear() {
	}

	public void request(String userId) {
	}
}
