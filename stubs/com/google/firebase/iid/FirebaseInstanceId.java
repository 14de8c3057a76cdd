// Stand-in for Firebase's com.google.firebase.iid.FirebaseInstanceId (not served as a plain jar).
// There is no push service, so the token is empty.
package com.google.firebase.iid;

public class FirebaseInstanceId {
	private static final FirebaseInstanceId instance = new FirebaseInstanceId();

	public static FirebaseInstanceId getInstance() {
		return instance;
	}

	public String getToken() {
		return "";
	}
}
