/*
 * Checks SignInHelper through a listener that appends each callback, in order, to heard;
 * Auth.GoogleSignInApi.idToken decides whether a sign-in result succeeds. setUp initialises the
 * shared helper on a fresh Activity, and tearDown clears the token and signs out so no state
 * carries into the next test.
 */
package com.calvora.signin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.calvora.core.listener.SignInListener;
import com.google.android.gms.auth.api.Auth;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SignInHelperTest {

    private final StringBuilder heard = new StringBuilder();
    private Activity activity;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        SignInHelper.getInstance().init(activity, new SignInListener() {
            @Override
            public void onGamesConnected() {
                heard.append("games;");
            }

            @Override
            public void onSignInSuccess(String idToken) {
                heard.append("success:").append(idToken).append(';');
            }

            @Override
            public void onSignInFailed() {
                heard.append("failed;");
            }

            @Override
            public void onSignedOut() {
                heard.append("signedOut;");
            }
        });
    }

    @After
    public void tearDown() {
        Auth.GoogleSignInApi.idToken = null;
        // Signing out here also clears any pending result left by a test.
        SignInHelper.getInstance().signOut();
    }

    @Test
    public void aDeclinedSignInIsReportedAsFailed() {
        SignInHelper.getInstance().startSignIn();
        // startSignIn launches an activity for result; the test reads its request code from the
        // Activity's Robolectric shadow.
        assertEquals(234568, shadowOf(activity).getNextStartedActivityForResult().requestCode);

        // the user declines on the sign-in screen; the Activity hands its answer on
        SignInHelper.getInstance().handleSignInResult(Auth.GoogleSignInApi.getSignInResultFromIntent(null));

        // With no id token the result reports only onSignInFailed, with no success or connection
        // callback.
        assertEquals("failed;", heard.toString());
        // A failed sign-in leaves no pending result.
        assertEquals(false, SignInHelper.getInstance().isPendingResultDone());
    }

    @Test
    public void aSignedInUserGivesItsIdTokenAndCanSignOut() {
        Auth.GoogleSignInApi.idToken = "id-token-7";

        // The id token is passed to onSignInSuccess.
        SignInHelper.getInstance().handleSignInResult(Auth.GoogleSignInApi.getSignInResultFromIntent(null));
        // connecting afterwards starts a silent sign-in whose result waits to be processed
        assertTrue(SignInHelper.getInstance().isPendingResultDone());
        SignInHelper.getInstance().signOut();

        // Success and sign-out are each reported once, in that order.
        assertEquals("success:id-token-7;signedOut;", heard.toString());
    }
}
