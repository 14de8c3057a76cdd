package com.calvora.game.coc.scene;

import com.calvora.batch.Image;
import com.calvora.batch.Renderer;
import com.calvora.core.ui.UIPanel;
import com.calvora.gl.DrawCommand;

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
	/** What GameContext.loadImages loads: scene_black100, _black50, _black25 and _white100. */
	public static short[][] fullBlackLayout, halfBlackLayout, quarterBlackLayout, fullWhiteLayout;
	/** Other names the scenes use for the backdrops and buttons above; shareAssets fills them. */
	static short[][] blackTiles, blackPanelLayout, blackLayout, baseTiles, backdropLayout, screenLayout, dimFrame, progressFrame;
	public static Image buttonSkin, buttonImage, instantTexture, cancelTexture, cancelButtonImage;
	static Image closeTexture, closeButtonImage, closeImage, backTexture, backButtonImage;

	static Renderer renderer = Renderer.getInstance();
	static Renderer screenDrawer = renderer;

	/**
	 * Set by SceneManager.enterScene: the scene this one was opened over, and the one opened over it.
	 */
	BaseScene underlying;
	BaseScene overlay;

	public BaseScene(String name) {
		super(name);
	}

	/**
	 * Restarts the fade with both arguments set to 1.
	 */
	void layoutReset() {
		startFade(1, 1);
	}

	/**
	 * Called once the loader has filled the four backdrops and the four button images: the black
	 * backdrops of dialogs are the 50% one, the tutorial dim the 25% one, the white one flashes
	 * over the end of the first battle (GameStatusScreen.progress is its alpha), the green button
	 * is the main one (spend, instant), blue is cancel, and close and back have their own.
	 */
	public static void shareAssets() {
		layoutA = fullBlackLayout;
		layoutB = blackTiles = blackPanelLayout = blackLayout = baseTiles = backdropLayout = screenLayout = halfBlackLayout;
		layoutC = dimFrame = quarterBlackLayout;
		layoutD = progressFrame = fullWhiteLayout;
		buttonSkin = buttonImage = instantTexture = spriteSheet;
		cancelTexture = cancelButtonImage = buttonSprites;
		closeTexture = closeButtonImage = closeImage = sprites;
		backTexture = backButtonImage = iconSprites;
	}

	/** A scene names itself by its scene name, or else by its class (getName would call back here). */
	@Override
	protected String getTypeName() {
		return getSceneName();
	}

	protected String getSceneName() {
		return getClass().getSimpleName();
	}

	/** Draws the panel's tiles, then what the scene draws over them. */
	@Override
	protected void drawSelf(DrawCommand[] commands) {
		super.drawSelf(commands);
		draw(commands);
	}

	protected void draw(DrawCommand[] commands) {
		drawContent(commands);
	}

	protected void drawContent(DrawCommand[] commands) {
	}

	/** The scene below an overlay is shown again. */
	void onShow() {
		showBackdrop();
	}

	void showBackdrop() {
	}

	abstract void start();

	abstract void stop();

	public abstract void onBackPressed();

}
