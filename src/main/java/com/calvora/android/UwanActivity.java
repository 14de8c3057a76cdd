package com.calvora.android;

import android.app.Activity;
import android.content.Intent;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;

import com.calvora.analytics.FacebookAnalytics;
import com.calvora.analytics.FirebaseAnalyticsHelper;
import com.calvora.batch.EffectRenderer;
import com.calvora.callback.LoginListener;
import com.calvora.core.listener.SignInListener;
import com.calvora.engine.input.GestureListener;
import com.calvora.game.coc.load.AccountState;
import com.calvora.gesture.TouchGestureDetector;
import com.calvora.gl.Clock;
import com.calvora.gl.GlBridge;
import com.calvora.login.FacebookSession;
import com.calvora.remoteconfig.RemoteConfigHelper;
import com.calvora.signin.GamesHelper;
import com.calvora.signin.SignInHelper;
import com.google.android.gms.auth.api.Auth;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * The program's start. It shows a GLES 2 surface whose renderer runs the game root once per
 * frame on the GL thread, and hands touches, the lifecycle and the back key to the
 * root. Until a root is set each frame only clears the screen. It also starts the sign-in and
 * analytics helpers and passes their results on to the root.
 */
public class UwanActivity extends Activity implements LoginListener, SignInListener {
	/** The game root; everything it does runs on the GL thread, or while that thread is paused. */
	volatile GestureListener root;
	/**
	 * Made in onCreate. Touches, sign-in results and the back key all reach the GL thread through
	 * its queueEvent.
	 */
	GLSurfaceView view;

	final GLSurfaceView.Renderer renderer = new GLSurfaceView.Renderer() {
		// Read and set only on the GL thread.
		private boolean created;

		@Override
		public void onSurfaceCreated(GL10 gl, EGLConfig config) {
			// A second call means the GL context was lost, taking every texture with it.
			if (created && root != null) {
				root.onSurfaceRecreated();
			}
			created = true;
		}

		@Override
		public void onSurfaceChanged(GL10 gl, int width, int height) {
			// The size comes first: init makes the effect buffers at this size.
			EffectRenderer.getInstance().setSize(width, height);
			EffectRenderer.getInstance().init();
			// The root is made once, on the GL thread, at the first size reported. Later size
			// changes reach only EffectRenderer, and the root keeps the size it was made with.
			if (root == null) {
				root = new AccountState(width, height);
				TouchGestureDetector.getInstance().setListener(root);
			}
		}

		@Override
		public void onDrawFrame(GL10 gl) {
			if (root == null) {
				EffectRenderer.getInstance().clear(0, 0, 0, 255);
				return;
			}
			// Touches go to the root first, then it updates, then it draws, so update sees this
			// frame's input.
			TouchGestureDetector.getInstance().processEvents();
			root.update();
			root.render();
			root.processPendingLoad();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Shaders are read from this activity's assets, and the engine keeps its context.
		GlBridge.activity = this;
		Clock.getInstance().setContext(this);
		// The game logs events and asks for sign-ins from its first update on.
		FacebookAnalytics.init(this);
		FirebaseAnalyticsHelper.init(this);
		RemoteConfigHelper.getInstance().init();
		FacebookSession.getInstance().login(this, this);
		SignInHelper.getInstance().init(this, this);
		GamesHelper.getInstance().init(this, this);
		view = new GLSurfaceView(this);
		// GLSurfaceView needs the client version set before setRenderer.
		view.setEGLContextClientVersion(2);
		view.setRenderer(renderer);
		view.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				queueTouches(event);
				// Returning true claims the gesture, so the moves and the up that follow a down
				// come here too.
				return true;
			}
		});
		setContentView(view);
	}

	/**
	 * Hands each pointer the event concerns to TouchGestureDetector on the GL thread, which owns
	 * it: type 1 down, 2 move, 0 up, at view pixels, with the pressure in percent.
	 */
	private void queueTouches(MotionEvent event) {
		int type;
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
		case MotionEvent.ACTION_POINTER_DOWN:
			type = 1;
			break;
		case MotionEvent.ACTION_MOVE:
			type = 2;
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_POINTER_UP:
		case MotionEvent.ACTION_CANCEL:
			type = 0;
			break;
		default:
			return;
		}
		// A move reports every pointer; the others concern only the one that went down or up.
		final int first = type == 2 ? 0 : event.getActionIndex();
		final int last = type == 2 ? event.getPointerCount() - 1 : first;
		for (int i = first; i <= last; i++) {
			// The values are read now because the system reuses the MotionEvent once onTouch
			// returns, which is before the runnable runs on the GL thread.
			final int touchType = type;
			final int x = (int) event.getX(i);
			final int y = (int) event.getY(i);
			// Pressure is usually 0 to 1, so 0.42 gives 42.
			final int pressure = (int) (event.getPressure(i) * 100);
			view.queueEvent(new Runnable() {
				@Override
				public void run() {
					TouchGestureDetector.getInstance().addTouchEvent(touchType, x, y, pressure);
				}
			});
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Once onPause returns the GL thread draws no more, so the root is safe to call here.
		view.onPause();
		if (root != null) {
			root.onEnterBackground();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The root hears of the foreground while the GL thread is still paused, before any new
		// frame.
		if (root != null) {
			root.onEnterForeground();
		}
		view.onResume();
	}

	@Override
	protected void onDestroy() {
		// The GL thread has been paused since onPause.
		if (root != null) {
			root.exit();
		}
		super.onDestroy();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Each code must equal the one its helper starts an activity with. Any other result goes
		// to the Facebook callback manager.
		if (requestCode == 234568) {
			SignInHelper.getInstance().handleSignInResult(Auth.GoogleSignInApi.getSignInResultFromIntent(data));
		} else if (requestCode == 9876541) {
			SignInHelper.getInstance().onActivityResult(resultCode);
		} else if (requestCode == 135424) {
			GamesHelper.getInstance().onActivityResult(resultCode);
		} else {
			FacebookSession.getInstance().callbackManager.onActivityResult(requestCode, resultCode, data);
		}
	}

	// Sign-in results, handed to the root on the GL thread; one that comes before the root exists is dropped.
	@Override
	public void onTokenReceived(String token) {
		// root is read when the runnable runs on the GL thread, not when the result arrives.
		view.queueEvent(() -> { if (root != null) root.onFacebookLogin(token); });
	}

	@Override
	public void onLoginFinished(boolean result) {
		view.queueEvent(() -> { if (root != null) root.onFacebookLoginResult(result); });
	}

	@Override
	public void onSignInSuccess(String idToken) {
		view.queueEvent(() -> { if (root != null) root.onGoogleLogin(idToken); });
	}

	@Override
	public void onSignInFailed() {
		view.queueEvent(() -> { if (root != null) root.onGoogleLoginFailed(); });
	}

	@Override
	public void onGamesConnected() {
	}

	@Override
	public void onSignedOut() {
	}

	/** The root's current scene decides what back does. */
	@Override
	public void onBackPressed() {
		// super is not called, so back never finishes the activity from here; only the root acts
		// on it.
		view.queueEvent(new Runnable() {
			@Override
			public void run() {
				if (root != null) {
					root.onBackPressed();
				}
			}
		});
	}
}
