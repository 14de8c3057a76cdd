// Stand-in for Google Play services' com.google.android.gms.common.api.GoogleApiClient (not served as
// a plain jar). connect() succeeds only while a test has signed in through Auth.GoogleSignInApi;
// otherwise it fails as for a user who declines to sign in (no resolution offered).
package com.google.android.gms.common.api;

import android.content.Context;
import android.os.Bundle;

import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.common.ConnectionResult;

import java.util.ArrayList;
import java.util.List;

/**
 * Unlike Play services, whose connect() returns before any listener hears back, this stub calls
 * the listeners inside connect() itself, so isConnecting() is always false.
 */
public class GoogleApiClient {
	private final List<ConnectionCallbacks> callbacks;
	private final List<OnConnectionFailedListener> failedListeners;
	private boolean connected;

	private GoogleApiClient(Builder builder) {
		callbacks = builder.callbacks;
		failedListeners = builder.failedListeners;
	}

	public interface ConnectionCallbacks {
		void onConnected(Bundle connectionHint);

		void onConnectionSuspended(int cause);
	}

	public interface OnConnectionFailedListener {
		void onConnectionFailed(ConnectionResult result);
	}

	public static class Builder {
		private final List<ConnectionCallbacks> callbacks = new ArrayList<ConnectionCallbacks>();
		private final List<OnConnectionFailedListener> failedListeners = new ArrayList<OnConnectionFailedListener>();

		public Builder(Context context) {
		}

		public Builder addConnectionCallbacks(ConnectionCallbacks listener) {
			callbacks.add(listener);
			return this;
		}

		public Builder addOnConnectionFailedListener(OnConnectionFailedListener listener) {
			failedListeners.add(listener);
			return this;
		}

		/**
		 * The APIs, options and scopes passed in are ignored here, whereas Play services registers
		 * them with the client.
		 */
		public Builder addApi(Api<?> api) {
			return this;
		}

		public <O> Builder addApi(Api<O> api, O options) {
			return this;
		}

		public Builder addScope(Scope scope) {
			return this;
		}

		public GoogleApiClient build() {
			return new GoogleApiClient(this);
		}
	}

	public boolean isConnecting() {
		return false;
	}

	public boolean isConnected() {
		return connected;
	}

	public void connect() {
		if (Auth.GoogleSignInApi.idToken == null) {
			for (OnConnectionFailedListener listener : failedListeners) {
				listener.onConnectionFailed(new ConnectionResult(ConnectionResult.SIGN_IN_REQUIRED));
			}
			return;
		}
		connected = true;
		for (ConnectionCallbacks listener : callbacks) {
			listener.onConnected(null);
		}
	}

	public void disconnect() {
		connected = false;
	}
}
