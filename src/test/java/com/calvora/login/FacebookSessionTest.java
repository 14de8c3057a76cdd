/*
 * Checks FacebookSession's login flow through a listener that appends each callback, in order, to
 * heard. The LoginManager's userToken field decides whether a login yields a token. setUp logs in
 * on a fresh Activity, and tearDown clears the token and signs out, since both objects are shared
 * singletons.
 */
package com.calvora.login;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import com.calvora.callback.LoginListener;
import com.facebook.login.LoginManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FacebookSessionTest {

    private final StringBuilder heard = new StringBuilder();

    @Before
    public void setUp() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FacebookSession.getInstance().login(activity, new LoginListener() {
            @Override
            public void onTokenReceived(String token) {
                heard.append("token:").append(token).append(';');
            }

            @Override
            public void onLoginFinished(boolean result) {
                heard.append("finished:").append(result).append(';');
            }
        });
    }

    @After
    public void tearDown() {
        LoginManager.getInstance().userToken = null;
        FacebookSession.getInstance().signOut();
    }

    @Test
    public void aCancelledLoginFinishesWithoutAToken() {
        // With no token set, the login ends with onLoginFinished(false) and no token callback.
        FacebookSession.getInstance().ensureLogin();

        assertEquals("finished:false;", heard.toString());
        assertEquals(false, FacebookSession.getInstance().isLoggedIn());
    }

    @Test
    public void aLoggedInUserIsAskedOnceThenTheTokenIsKept() {
        LoginManager.getInstance().userToken = "fb-token-3";

        FacebookSession.getInstance().ensureLogin();
        // Clearing the token shows that the second call hands on the token it already kept.
        LoginManager.getInstance().userToken = null;
        // a valid token is handed on again without a new login
        FacebookSession.getInstance().ensureLogin();

        assertEquals("token:fb-token-3;token:fb-token-3;", heard.toString());
    }
}
