/*
 * Builds and runs a modal panel that offers to bind the account through Google sign-in or Facebook
 * login. start() assembles the tree: a full-screen backdrop holds a panel laid out from
 * FinishBuildingGemScene.layoutOffsets, and that panel holds both bind buttons, the close button
 * and this scene, whose drawSelf adds the title and body text. The backdrop is then attached to
 * MainScene.gameScene. Backdrop taps, the close button and the back key all go through
 * onBackPressed, and stop() fades the backdrop out and pauses the Facebook session.
 */
package com.calvora.game.coc.scene;

import com.calvora.analytics.EventLogger;
import com.calvora.batch.Image;
import com.calvora.batch.Renderer;
import com.calvora.batch.SpriteUtil;
import com.calvora.core.ui.Button;
import com.calvora.core.ui.ClickListener;
import com.calvora.core.ui.LightDarkButtonWidget;
import com.calvora.core.ui.UIPanel;
import com.calvora.game.coc.GameContext;
import com.calvora.game.coc.TextTable;
import com.calvora.gl.DrawCommand;
import com.calvora.login.FacebookSession;
import com.calvora.signin.SignInHelper;

public class AccountFlags extends BaseScene {

	public AccountFlags(String name) {
		super(name);
	}

	private Button closeButton = new Button("close");
	private Button facebookButton = new Button("Facebook");
	private LightDarkButtonWidget googlePlusButton = new LightDarkButtonWidget("Google+");
	private UIPanel blackBackground = new UIPanel("Black");
	private UIPanel scene = new UIPanel("Scene");

	/**
	 * Set to true by either bind button just before its sign-in flow starts; this class never
	 * resets it.
	 */
	public static boolean bindPending = false;

	/**
	 * Chooses the texts drawSelf shows: 504 and 505 when true, 502 and 503 otherwise.
	 */
	public static boolean showBindWarning = false;

	/**
	 * Read and cleared by onBackPressed, so it affects only the next back action.
	 */
	static public boolean returnToSettings = false;
	
	public static Image facebookSkin;

	public static Image googleSkin;
	
	/**
	 * Assigned in start() and read by drawSelf, so drawing depends on start() having run first.
	 */
	public static short[][] layoutData;
	@Override
	public void onBackPressed() {
		// With the flag set, back opens target 0 and clears the flag; otherwise it opens target
		// 21.
		if(returnToSettings)
		{
			GameContext.audioPlayer.open(0);
			returnToSettings = false;
		}
		else
		{
			GameContext.audioPlayer.open(21);
		}
	}

	@Override
	protected void drawSelf(DrawCommand[] cmd) {
		if (AccountFlags.showBindWarning) {
			renderer.drawText(SpriteUtil.frameEndX(layoutData, -11), SpriteUtil.frameEndY(layoutData,-11), TextTable.getText(504), 108.0F);
			renderer.drawTextBlock(Renderer.defaultFont, 768, 1250, TextTable.getText(505), 77.0F, 49, 49, 49, 980);
		} else {
			renderer.drawText(SpriteUtil.frameEndX(layoutData, -11), SpriteUtil.frameEndY(layoutData, -11), TextTable.getText(502), 108.0F);
			renderer.drawTextBlock(Renderer.defaultFont, 768, 1250, TextTable.getText(503), 77.0F, 49, 49, 49, 980);
		}
	}

	@Override
	void start() {
		layoutData = FinishBuildingGemScene.layoutOffsets;
		blackBackground.setTiles(layoutB);
		blackBackground.setListener(new ClickListener() {

			@Override
			public void onScrolled(int x, int y) {
				onBackPressed();
			}
		});
		googlePlusButton.texture = googleSkin;
		googlePlusButton.drawFrame(768, 1715, 120, 10);
		scene.addChild(googlePlusButton);
		googlePlusButton.setListener(new ClickListener() {

			@Override
			public void onScrolled(int x, int y) {
				EventLogger.logEvent("BindGoogleSignIn");
				bindPending = true;
				SignInHelper.getInstance().startSignIn();
			}
		});
		facebookButton.texture = facebookSkin;
		facebookButton.drawFrame(768, 1535, 120, 10);
		scene.addChild(facebookButton);
		facebookButton.setListener(new ClickListener() {

			@Override
			public void onScrolled(int x, int y) {
				EventLogger.logEvent("BindFacebookSignIn");
				bindPending = true;
				FacebookSession.getInstance().ensureLogin();
			}
		});

		scene.setTiles(layoutData);

		blackBackground.addChild(scene);
		closeButton.texture = sprites;
		// Frame -10 of the same layout places the close button, while frame -11 anchors the title
		// in drawSelf.
		closeButton.drawSprite(layoutData, -10, 100, 5);
		scene.addChild(closeButton);
		closeButton.setListener(new ClickListener() {

			@Override
			public void onScrolled(int x, int y) {
				onBackPressed();
			}

		});
		scene.addChild(this);
		MainScene.gameScene.addChild(blackBackground);
	}

	@Override
	void stop() {
		blackBackground.startFade(1, 1);
		FacebookSession.getInstance().onPause();
	}

}
