/*
 * Asks whether to quit, with a dark backdrop holding a scene panel that shows a title, a timed
 * message, a Cancel button and an Exit button. Backdrop taps, Cancel and onBackPressed all end up
 * setting the audio state to 0, while Exit stops the Clock instance. The layout comes from
 * GemCostScene and the textures from CancelBuildDialog and SceneTrainTroops, so those statics must
 * be loaded before start().
 */
package com.calvora.game.coc.scene;

import com.calvora.gl.DrawCommand;
import com.calvora.batch.SpriteUtil;
import com.calvora.game.coc.GameContext;

public class ExitConfirmScene extends com.calvora.game.coc.scene.BaseScene {

	public static short[][] layoutOffsets;

	private com.calvora.core.ui.Button cancelButton = new com.calvora.core.ui.Button("Cancel");
	private com.calvora.core.ui.Button exitButton = new com.calvora.core.ui.Button("Exit");
	private com.calvora.core.ui.UIPanel blackPanel = new com.calvora.core.ui.UIPanel("Black");
	private com.calvora.core.ui.UIPanel scenePanel = new com.calvora.core.ui.UIPanel("Scene");

	public ExitConfirmScene(String blockName) {
		super(blockName);
	}

	@Override
	public void onBackPressed() {
		GameContext.audioPlayer.setState(0);
	}

	@Override
	protected void drawContent(DrawCommand[] buffer) {
		screenDrawer.drawText(SpriteUtil.getX(layoutOffsets, -11),
				SpriteUtil.getY(layoutOffsets, -11), com.calvora.game.coc.TextTable.getText(245),
				108.0F);

		screenDrawer.drawTextTimed(768, 1304,
				com.calvora.game.coc.TextTable.getText(246), 100.0F, 1000);
	}

	@Override
	void start() {
		blackPanel.setTiles(baseTiles);
		blackPanel.setListener(new com.calvora.core.ui.ClickListener() {
			@Override
			public void onClick(int x, int y) {
				ExitConfirmScene.this.onBackPressed();
			}
		});
		// Assigned before setTiles and before drawContent reads the title anchor -11.
		layoutOffsets = GemCostScene.layoutOffsets;
		scenePanel.setTiles(layoutOffsets);
		blackPanel.addChild(this.scenePanel);
		cancelButton.texture = CancelBuildDialog.buttonSkin;
		// Cancel and Exit share row 1644, placed 500 apart at x 518 and x 1018.
		cancelButton.drawFrame(518, 1644, 90, 5);
		cancelButton.setText(com.calvora.game.coc.TextTable.getText(160), 90);
		scenePanel.addChild(cancelButton);
		cancelButton.setListener(new com.calvora.core.ui.ClickListener() {
			@Override
			public void onClick(int x, int y) {
				ExitConfirmScene.this.onBackPressed();
			}
		});
		exitButton.texture = SceneTrainTroops.finishButtonImage;
		exitButton.drawFrame(1018, 1644, 90, 5);
		exitButton.setText(com.calvora.game.coc.TextTable.getText(248), 90);
		scenePanel.addChild(exitButton);
		exitButton.setListener(new com.calvora.core.ui.ClickListener() {
			@Override
			public void onClick(int x, int y) {
				// The handler only stops the Clock; it neither calls onBackPressed nor fades the
				// backdrop.
				com.calvora.gl.Clock.getInstance().stop();
			}
		});
		// Added after the buttons, and then the backdrop goes onto the game scene as the final
		// step.
		scenePanel.addChild(this);
		MainScene.gameScene.addChild(blackPanel);
	}

	@Override
	void stop() {
		blackPanel.startFade(1, 10);
	}
}
