/*
 * Developer panel in which start() builds a dark backdrop holding a scene panel with a close
 * button and five action buttons. drawContent prints live diagnostics: remote-config flags, screen
 * size, ratio and offset, the pending verify queue size and a table checksum. The button handlers
 * change static state elsewhere (tutorial counters, the UI-clean flag, GameContext.perfMode),
 * request a test ad, or clear cached text textures. Closing runs onBackPressed, and stop() fades
 * the backdrop.
 */
package com.calvora.game.coc.scene;

import com.calvora.gl.DrawCommand;
import com.calvora.batch.Renderer;
import com.calvora.game.coc.GameFlags;
import com.calvora.game.coc.PendingVerifyQueue;
import com.calvora.game.coc.GameContext;
import com.calvora.game.coc.data.BuildTimeTables;

public class DebugScene extends com.calvora.game.coc.scene.BaseScene {
	/**
	 * Copied from anchors at the top of start(), then used for the scene panel tiles and the close
	 * button position.
	 */
	public static short[][] layoutOffsets;
	/** The loader fills the layout under this name; start() hands it on. */
	public static short[][] anchors;
	private com.calvora.core.ui.Button closeButton = new com.calvora.core.ui.Button("Close");
	private com.calvora.core.ui.Button heyzapButton = new com.calvora.core.ui.Button("");
	private com.calvora.core.ui.Button perfToggleButton = new com.calvora.core.ui.Button("");
	private com.calvora.core.ui.Button rankToggleButton = new com.calvora.core.ui.Button("Rank+ On/Off");
	private com.calvora.core.ui.Button resetTutorialsButton = new com.calvora.core.ui.Button("Reset Tutorials");
	private com.calvora.core.ui.Button blankButton = new com.calvora.core.ui.Button("");

	private com.calvora.core.ui.Button uiCleanButton = new com.calvora.core.ui.Button("");
	private com.calvora.core.ui.Button clearTexturesButton = new com.calvora.core.ui.Button("");
	private com.calvora.core.ui.UIPanel blackPanel = new com.calvora.core.ui.UIPanel("Black");
	private com.calvora.core.ui.UIPanel scenePanel = new com.calvora.core.ui.UIPanel("Scene");
	/**
	 * Static, so the toggle survives the scene being rebuilt; the button label is built from it in
	 * start() and again after each click.
	 */
	public static boolean uiCleanEnabled = false;

	public DebugScene(String blockName) {
		super(blockName);
	}

	@Override
	public void onBackPressed() {
		GameContext.audioPlayer.setState(0);
	}

	/**
	 * Passes its two images straight to setImages in the same order.
	 */
	public void addButtons(com.calvora.batch.Image minusImage, com.calvora.batch.Image plusImage) {
		setImages(minusImage, plusImage);
	}

	public void setImages(com.calvora.batch.Image exchangeImage, com.calvora.batch.Image closeImage) {
	}

	@Override
	protected void drawContent(DrawCommand[] buffer) {
		// Every line is drawn at x 768 with rows 100 apart, grouped as screen rows (1300 to 1500),
		// config rows (1800 to 2100) and queue and checksum rows (2300 to 2400), with gaps between
		// the groups.
		screenDrawer.drawText(768, 1800, "Remote Config", 77.0F);
		screenDrawer.drawText(768, 1900, "isTutorialShortcutT3mT4f: " + GameFlags.modeNone, 77.0F);
		screenDrawer.drawText(768, 2000, "isAlwaysCDN: " + GameFlags.soundEnabled, 77.0F);
		screenDrawer.drawText(768, 2100, "isChristmas: " + GameFlags.debugMode, 77.0F);
		screenDrawer.drawText(768, 1300, "Screen Info: (w: " + screenDrawer.getScreenWidth() + ", h: " + screenDrawer.getScreenHeight() + ")", 77.0F);
		screenDrawer.drawText(768, 1400, "ScreenRatio: " + screenDrawer.getScreenRatio(), 77.0F);
		screenDrawer.drawText(768, 1500, "ScreenOffset: (" + screenDrawer.getScreenOffsetX() + ", " + screenDrawer.getScreenOffsetY() + ")", 77.0F);
		// Reads the pending list size on every draw, so the shown value follows the queue as it
		// changes.
		screenDrawer.drawText(768, 2300, "IAP Retry Size: " + PendingVerifyQueue.getInstance().pending.size(), 77.0F);
		screenDrawer.drawText(768, 2400, "CSV Checksum: " + BuildTimeTables.getAllEntries().get(), 77.0F);
	}

	@Override
	void start() {
		// Must come first, because the scene panel tiles and the close button position below read
		// layoutOffsets.
		layoutOffsets = anchors;
		this.scenePanel.setTiles(layoutOffsets);
		this.blackPanel.addChild(this.scenePanel);
		this.closeButton.texture = closeTexture;
		this.closeButton.drawSprite(layoutOffsets, -101, 100, 5);
		this.scenePanel.addChild(this.closeButton);
		this.closeButton.setListener(new com.calvora.core.ui.ClickListener() {
			@Override
			public void onClick(int x, int y) {
				DebugScene.this.onBackPressed();
			}
		});
		this.resetTutorialsButton.texture = buttonSkin;
		// The action buttons sit on a fixed grid at x 500 or 1000 and y 700, 900 or 1100, all with
		// 80 as the last argument.
		this.resetTutorialsButton.draw(500, 700, 80);
		this.resetTutorialsButton.setText("Reset Tutorials", 90);
		this.scenePanel.addChild(this.resetTutorialsButton);
		this.resetTutorialsButton.setListener(new com.calvora.core.ui.ClickListener() {
			@Override
			public void onClick(int x, int y) {
				// Rewind every tutorial to its first step
				com.calvora.game.coc.tutorial.TutorialScene.tutorialComplete = 0;
				com.calvora.game.coc.tutorial.TutorialState.tutorialComplete = 0;
				com.calvora.game.coc.tutorial.TutorialManager.tutorialComplete = 0;
				com.calvora.game.coc.tutorial.TutorialFlow.tutorialDone = 0;
				// Set after the counters are zeroed, marking that a reset has happened.
				com.calvora.game.coc.tutorial.TutorialState.tutorialReset = 1;
			}
		});
		this.uiCleanButton.texture = buttonSkin;
		this.uiCleanButton.draw(1000, 700, 80);
		this.uiCleanButton.setText("UIClean: " + uiCleanEnabled, 90);
		this.scenePanel.addChild(this.uiCleanButton);
		this.uiCleanButton.setListener(new com.calvora.core.ui.ClickListener() {
			@Override
			public void onClick(int x, int y) {
				// Flips the static flag, then relabels the button so its text matches the new
				// value.
				DebugScene.uiCleanEnabled = !DebugScene.uiCleanEnabled;
				DebugScene.this.uiCleanButton.setText("UIClean: " + DebugScene.uiCleanEnabled, 90);
			}
		});
		this.perfToggleButton.texture = buttonSkin;
		this.perfToggleButton.draw(500, 900, 80);
		this.perfToggleButton.setText("Perf: " + GameContext.perfMode, 90);
		this.scenePanel.addChild(this.perfToggleButton);
		this.perfToggleButton.setListener(new com.calvora.core.ui.ClickListener() {
			@Override
			public void onClick(int x, int y) {
				// Same pattern as the UI-clean toggle: flip the shared flag first, then rebuild
				// the label from it.
				GameContext.perfMode = !GameContext.perfMode;
				DebugScene.this.perfToggleButton.setText("Perf: " + GameContext.perfMode, 90);
			}
		});
		this.heyzapButton.texture = buttonSkin;
		this.heyzapButton.draw(1000, 900, 80);
		this.heyzapButton.setText("Heyzap test", 90);
		this.scenePanel.addChild(this.heyzapButton);
		this.heyzapButton.setListener(new com.calvora.core.ui.ClickListener() {
			@Override
			public void onClick(int x, int y) {
				com.calvora.core.ads.AdManager.getInstance().showTestAd();
			}
		});
		this.clearTexturesButton.texture = buttonSkin;
		this.clearTexturesButton.draw(500, 1100, 80);
		this.clearTexturesButton.setText("ClearTextTextures", 90);
		this.scenePanel.addChild(this.clearTexturesButton);
		this.clearTexturesButton.setListener(new com.calvora.core.ui.ClickListener() {
			@Override
			public void onClick(int x, int y) {
				Renderer.getInstance().clearTextTextures();
			}
		});
		// The scene joins its panel after all the buttons, and then the whole backdrop tree is
		// attached to the game scene in one step.
		this.scenePanel.addChild(this);
		MainScene.gameScene.addChild(this.blackPanel);
	}

	@Override
	void stop() {
		this.blackPanel.startFade(1, 10);
	}
}
