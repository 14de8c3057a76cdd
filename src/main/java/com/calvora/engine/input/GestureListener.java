package com.calvora.engine.input;

/**
 * The game root as the platform sees it: UwanActivity passes it the frame loop, lifecycle and
 * back key, TouchGestureDetector the touches and gestures, and the sign-in, ad and billing
 * helpers their results.
 */
public abstract class GestureListener {
	/** TouchGestureDetector's pinch start and end; the root keeps it as setPaused. */
	public boolean isScaling() {
		// One flag for two states: a pinch start sets the root paused, and a root paused for any
		// reason reads as scaling.
		return isPaused();
	}

	public void setScaling(boolean scaling) {
		setPaused(scaling);
	}

	// Touches in design units. count and activeCount both carry the number of fingers down.
	public abstract void onTouchDown(int pointer, int count, int activeCount, int x, int y, int pressure);

	public abstract void onTouchMove(int pointer, int count, int activeCount, int x, int y, int pressure);

	public abstract void onTouchUp(int pointer, int count, int activeCount, int x, int y, int pressure);

	/** A pinch: the fingers' spread against its start (1.5 = half as far apart again), about its centre. */
	public abstract void onDrag(float scale, int centerX, int centerY);

	/** A fling of the pointer, with the speed and angle TouchGestureDetector measured. */
	public abstract void onScroll(int pointer, float speed, float angle);

	// Each frame, in this order.
	public abstract void update();

	public abstract void render();

	public abstract void processPendingLoad();

	public abstract void onEnterBackground();

	public abstract void onEnterForeground();

	/**
	 * Also reached from setScaling, so an implementation's pause flag is set and cleared by
	 * pinches too.
	 */
	public abstract void setPaused(boolean paused);

	/**
	 * Also read by isScaling.
	 */
	public abstract boolean isPaused();

	public abstract void onBackPressed();

	/** The GL context was lost and made again, so every texture must be loaded again. */
	public abstract void onSurfaceRecreated();

	public abstract void exit();

	public abstract void onCommand(int command);

	public abstract void onCommandResult(int command);

	// Billing.
	public abstract String getEncodedData();

	public abstract String[] getProductIds();

	public abstract void onPurchaseComplete(String productId, String signedData, String signature);

	// Sign-in.
	public abstract void onFacebookLogin(String token);

	public abstract void onFacebookLoginCancelled();

	public abstract void onFacebookLoginResult(boolean success);

	public abstract void onGoogleLogin(String token);

	public abstract void onGoogleLoginCancelled();

	public abstract void onGoogleLoginFailed();

	// Rewarded video ads.
	public abstract void onHeyzapAudioStarted();

	public abstract void onHeyzapAudioFinished();

	public abstract void onHeyzapAvailable(String state);

	public abstract void onHeyzapClick(String state);

	public abstract void onHeyzapComplete(String state);

	public abstract void onHeyzapFailedToFetch(String state);

	public abstract void onHeyzapFailedToShow(String state);

	public abstract void onHeyzapHide(String state);

	public abstract void onHeyzapIncomplete(String state);

	public abstract void onHeyzapShow(String state);
}
