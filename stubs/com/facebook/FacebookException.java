// Stand-in for the Facebook SDK's com.facebook.FacebookException (the SDK is not served as a plain jar).
package com.facebook;

/**
 * Only the no-argument constructor here; the SDK's class also takes a message or cause.
 */
public class FacebookException extends RuntimeException {
}
