package com.calvora.login;

import android.app.Activity;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.calvora.callback.LoginListener;
import com.calvora.gl.Clock;

import java.util.Arrays;
import java.util.List;

/**
 * Helper class used for facebook authentication
 */
public class FacebookSession {
	/**
	 * Singleton holding the Facebook login state. The activity and listener stored by login() are
	 * reused later by ensureLogin() and the callbacks.
	 */
	private Activity activity;
	public static LoginListener listener;
	private static FacebookSession instance = null;
	private AccessToken accessToken; 

    public CallbackManager callbackManager ;
    
    private FacebookSession() {

    }

    /**
     * Obtain the facebook session instance
     * @return the facebook session
     */
    public static FacebookSession getInstance() {
        if(instance == null) {
            instance = new FacebookSession();
        }
		return instance;
    }
    
    /**
     * Return current facebook token string
     * @return the string of the token
     */
    public String getToken() {
    	// Precondition: a token exists, either found by login() or set by a successful login.
    	// Otherwise accessToken is null and this throws NullPointerException.
    	return accessToken.getToken();
    }
    
    /**
     * Start facebook login process
     * @param activity the calling activity
     * @param loginListener listener to call the callback
     */
	public void login(Activity activity, LoginListener loginListener) {
        // The listener is static, so each login() call replaces the target for every registered
        // callback.
        FacebookSession.listener = loginListener;
        this.activity = activity;
        
        // Starting new FB session
        accessToken = AccessToken.getCurrentAccessToken();

        // Create a callback manager to handle login responses
        callbackManager = CallbackManager.Factory.create();
        
        // Login
        LoginManager.getInstance().registerCallback(callbackManager,
            new FacebookCallback () {
				@Override
				public void onSuccess(Object result) {
                    // The callback is a raw FacebookCallback, so the result arrives as Object and
                    // must be cast.
                    handleLogin((LoginResult)result);
                }

                public void handleLogin(LoginResult result) {
                    // The token is stored before the listener runs, so isLoggedIn() and getToken()
                    // already see it. On success only onTokenReceived is called, not
                    // onLoginFinished.
                    accessToken = result.getAccessToken();
                    listener.onTokenReceived(accessToken.getToken());
                }

                @Override
				public void onCancel() {
        			Clock.log("Facebook login onCancel");
                    // Cancel and error both report false and deliver no token.
                    listener.onLoginFinished(false);
                }

                @Override
				public void onError(FacebookException e) {
        			Clock.log("FacebookException: " + e.toString());
                    listener.onLoginFinished(false);
                }

            });
		
	}
	
	/**
	 * Returns true if the session was properly initiated
	 * @return true if logged in
	 */
	public boolean isLoggedIn() {
		if (accessToken == null || accessToken.isExpired())
			return false;
		return true;
	}

	/**
	 * On pause facebook does nothing
	 */
	public void onPause() {
    }
	
	/**
	 * Starts login process if not yet started
	 */
	public void ensureLogin() {
		// Relies on the activity and listener stored by login(), so login() must run first.
		if (accessToken == null || accessToken.isExpired()) {
			// This will trigger handleLogin()
		    List<String> permissions = Arrays.asList(new String[] {"public_profile","user_friends"}); 
		    // The result arrives later through the callback registered in login().
		    LoginManager.getInstance().logInWithReadPermissions(activity, permissions);
		} else {
			// A valid token is reported at once, without a login round trip.
			listener.onTokenReceived(accessToken.getToken());
		}
	}
    
	/**
	 * Notify the listener of the previous token
	 */
	public void notifyToken() {
        listener.onTokenReceived(accessToken.getToken());
	}

	/**
	 * sign out the session
	 */
    public void signOut() {
        LoginManager.getInstance().logOut();
        accessToken = null;
	}

}
