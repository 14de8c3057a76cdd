package com.calvora.engine.text;

import android.app.Activity;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;

import com.calvora.gl.Clock;

/**
 * Native text input laid over a text field of the game. The game draws the field's frame; an
 * Android EditText on top of it takes the typed text. Views are changed on the UI thread, and the
 * text is mirrored so that the game thread can read it at any time.
 */
public class TextEditor {

	/** Design space the field coordinates are given in. */
	private static final float DESIGN_WIDTH = 1536;
	private static final float DESIGN_HEIGHT = 2730;

	private Activity activity;

	private EditText view;

	/** Field centre and size in design coordinates. */
	private int x, y, w, h;

	/**
	 * Volatile: written on the UI thread by the watcher and on the caller's thread by setText, and
	 * read by the game thread.
	 */
	private volatile String text = "";

	/**
	 * Creates and shows the input for a field centred at (x, y) with size w by h. The password
	 * flag gives a visible password field: the text stays readable but gets no suggestions.
	 */
	public void init(final int x, final int y, final int w, final int h, final String hint,
			final boolean multiLine, final boolean password) {
		this.x = x;
		this.y = y;
		this.w = w;
		this.h = h;
		// The context must be an Activity. init must run before any other method, since they all
		// use activity and the view.
		activity = (Activity) Clock.getInstance().getContext();
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				view = new EditText(activity);
				view.setHint(hint);
				int type = InputType.TYPE_CLASS_TEXT;
				if (multiLine) {
					type |= InputType.TYPE_TEXT_FLAG_MULTI_LINE;
				}
				if (password) {
					type |= InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD;
				}
				view.setInputType(type);
				// Filled from the mirror before the watcher is added, so this fill does not fire
				// it.
				view.setText(text);
				view.addTextChangedListener(new TextWatcher() {
					@Override
					public void beforeTextChanged(CharSequence s, int start, int count, int after) {
					}

					@Override
					public void onTextChanged(CharSequence s, int start, int before, int count) {
					}

					@Override
					public void afterTextChanged(Editable s) {
						text = s.toString();
					}
				});
				// The design-unit size is only a start that place rescales. place must follow this
				// call, as it reads the layout params set here.
				activity.addContentView(view, new FrameLayout.LayoutParams(w, h));
				place();
			}
		});
	}

	public void setText(final String s) {
		// null is stored as an empty string, so getText never returns null.
		text = s == null ? "" : s;
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// The Runnable reads text when it runs, so the last value set wins. An equal text
				// is skipped so that the watcher does not fire again and the cursor is not moved.
				if (!view.getText().toString().equals(text)) {
					view.setText(text);
				}
			}
		});
	}

	public String getText() {
		return text;
	}

	/**
	 * Puts the cursor after the text.
	 */
	public void refresh() {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				view.setSelection(view.getText().length());
			}
		});
	}

	public void show() {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				place();
			}
		});
	}

	public void hide() {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				hideKeyboard();
				// GONE keeps the view in the layout; show or showKeyboard makes it visible again
				// through place.
				view.setVisibility(View.GONE);
			}
		});
	}

	public void showKeyboard() {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				place();
				view.requestFocus();
				inputMethods().showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
			}
		});
	}

	public void clearFocus() {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				view.clearFocus();
				hideKeyboard();
			}
		});
	}

	/**
	 * Shows the input over the field. The design space is fitted to the screen by the smaller
	 * scale and centred, as the game does when it draws.
	 */
	private void place() {
		View content = activity.findViewById(android.R.id.content);
		// A content view of 1536 by 3000 gives scale 1, left 0 and top 135.
		float scale = Math.min(content.getWidth() / DESIGN_WIDTH, content.getHeight() / DESIGN_HEIGHT);
		float left = (content.getWidth() - DESIGN_WIDTH * scale) / 2;
		float top = (content.getHeight() - DESIGN_HEIGHT * scale) / 2;
		FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) view.getLayoutParams();
		params.width = Math.round(w * scale);
		params.height = Math.round(h * scale);
		// x and y are the centre, so half the size is taken off; w / 2 is integer division.
		params.leftMargin = Math.round(left + (x - w / 2) * scale);
		params.topMargin = Math.round(top + (y - h / 2) * scale);
		view.setLayoutParams(params);
		view.setVisibility(View.VISIBLE);
	}

	private void hideKeyboard() {
		inputMethods().hideSoftInputFromWindow(view.getWindowToken(), 0);
	}

	private InputMethodManager inputMethods() {
		return (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
	}
}
