package com.calvora.remoteconfig;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;

/**
 * Lazily created singleton; init() must run before fetchConfig or the getters, since remoteConfig
 * stays null until then.
 */
public class RemoteConfigHelper {
	private static RemoteConfigHelper instance = null;
	private FirebaseRemoteConfig remoteConfig;
	
	private RemoteConfigHelper() { }
	
	public static RemoteConfigHelper getInstance() {
		if(instance == null) {
			instance = new RemoteConfigHelper();
		}
		return instance;
	}
	
	/**
	 * Fetch config from firebase and activate it.
	 * @param cacheExpir in seconds,  cacheExpiration = 3600 -> 1 hour in seconds.
	 */
	public void fetchConfig(int cacheExpir) {
		long cacheExpiration = cacheExpir;
		// If developer mode is enabled, the expiration is set to 0 (using 0 will retrieve data from the server each
		// request), which lets us fetch remote config values very frequently when quickly iterating.
		boolean developerModeEnabled = remoteConfig.getInfo().getConfigSettings().isDeveloperModeEnabled();
		if (developerModeEnabled) {
			cacheExpiration = 0;
		}
		// Values fetched here only take effect after activateFetched, so getters keep returning
		// the previously active set until the fetch succeeds; a failed fetch leaves them
		// unchanged.
		remoteConfig.fetch(cacheExpiration).addOnCompleteListener(new OnCompleteListener<Void>() {
			@Override
			public void onComplete(Task<Void> task) {
				if (task.isSuccessful()) {
					remoteConfig.activateFetched();
				}
			}
		});
	}

	public boolean getBoolean(String key) {
		return remoteConfig.getBoolean(key);
	}

	public int getInt(String key, int defaultValue) {
		try
		{
			// The long is narrowed to int, so values outside the int range wrap instead of
			// failing; only an exception from the lookup yields defaultValue.
			return (int)remoteConfig.getLong(key);
		}
		catch (Exception e)
		{
			return defaultValue;
		}
	}

	public void init() {
		remoteConfig = FirebaseRemoteConfig.getInstance();
		// Developer mode is forced off here, so the zero-expiration branch in fetchConfig is never
		// taken with these settings.
		FirebaseRemoteConfigSettings configSettings = new FirebaseRemoteConfigSettings.Builder()
				.setDeveloperModeEnabled(false)
				.build();
		remoteConfig.setConfigSettings(configSettings);
	}
}
