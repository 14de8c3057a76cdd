package com.calvora.game.coc.scene;

import com.calvora.batch.Image;
import com.calvora.batch.Renderer;
import com.calvora.core.ui.UIPanel;

/**
 * Base class for the game's scenes.
 */
public abstract class BaseScene extends UIPanel {
	/**
	 * Assets shared by every scene; they are static, so whatever loads them once serves all
	 * subclasses.
	 */
	public static Image spriteSheet;
	public static short[][] layoutA;
	public static short[][] layoutB;
	public static short[][] layoutC;
	public static short[][] layoutD;
	public static Image sprites;
	public static Image iconSprites;
	public static Image buttonSprites;

	static Renderer renderer = Renderer.getInstance();

	/**
	 * Links to neighbouring scenes, kept by the subclasses.
	 */
	BaseScene previousScreen;
	BaseScene nextScreen;

	public BaseScene(String name) {
		super(name);
	}

	/**
	 * Restarts the fade with both arguments set to 1.
	 */
	void layoutReset() {
		startFade(1, 1);
	}

	abstract void start();

	abstract void stop();

	public abstract void onBackPressed();

}
