/*
 * Dialog that offers a reward for gems. setReward(id) turns a reward id into the resource type,
 * amount, kind and count to show. drawContent draws the title, the prompt and those values at
 * anchors in the shared layout, and the Spend gems button sends the id to the server. start()
 * borrows the layout table from GemCostScene, so both setReward and start should run before
 * drawing. The backdrop, the close button and onBackPressed share one close path, and stop() fades
 * the backdrop.
 */
package com.calvora.game.coc.scene;

import com.calvora.gl.DrawCommand;
import com.calvora.batch.SpriteUtil;
import com.calvora.game.coc.GameContext;
import com.calvora.game.coc.ResourceHud;
import com.calvora.game.coc.ServerCommandHandler;

public class ExchangeScene extends com.calvora.game.coc.scene.BaseScene {

	public static short[][] layoutOffsets;
	/**
	 * Kept so the Spend gems handler can send the exact id that was passed to setReward.
	 */
	private long rewardId;
	private int resourceType;
	private int resourceCount;
	private int resourceKind;
	private int resourceAmount;
	private com.calvora.core.ui.Button closeButton = new com.calvora.core.ui.Button("close");
	private com.calvora.core.ui.Button spendGemsButton = new com.calvora.core.ui.Button("Spend gems");
	private com.calvora.core.ui.UIPanel blackPanel = new com.calvora.core.ui.UIPanel("Black");
	private com.calvora.core.ui.UIPanel scenePanel = new com.calvora.core.ui.UIPanel("Scene");

	public ExchangeScene(String blockName) {
		super(blockName);
	}

	@Override
	public void onBackPressed() {
		GameContext.audioPlayer.setState(0);
	}

	/**
	 * An id matched by neither branch leaves the four fields as they were, either from an earlier
	 * call or at their zero defaults.
	 */
	public void setReward(long id) {
		this.rewardId = id;
		if (id == 800030L || id == 5000150L || id == 12000300L || id == 25000590L || id == 65001490L
				|| id == 140002990L) {
			// These ids carry the amount in the upper digits and the count in the last four
			this.resourceType = 2;
			// For 800030 this gives amount 80 and count 30; for 140002990 it gives amount 14000
			// and count 2990.
			this.resourceAmount = ((int) (id / 10000L));
			// Kind 3 means drawContent skips the scaled count, which it draws only for kind 2.
			this.resourceKind = 3;
			this.resourceCount = ((int) (id % 10000L));
		} else {
			// The remaining ids are matched as ints, and their amount and count come from
			// RewardButton or IapButton helpers keyed by the same id.
			switch ((int) id) {
			case 70000600:
			case 70011667:
			case 70024999:
				this.resourceType = 0;
				this.resourceAmount = RewardButton.getRewardAmount((int) id);
				this.resourceKind = 2;
				this.resourceCount = RewardButton.formatReward((int) id);
				break;
			case 80000067:
			case 80010507:
			case 80024507:
				this.resourceType = 1;
				this.resourceAmount = IapButton.getAmount((int) id);
				this.resourceKind = 2;
				this.resourceCount = IapButton.getGemBonus((int) id);
			}
		}
	}

	@Override
	protected void drawContent(DrawCommand[] buffer) {
		screenDrawer.drawText(SpriteUtil.getX(layoutOffsets, -11), SpriteUtil.getY(layoutOffsets, -11), com.calvora.game.coc.TextTable.getText(171), 108.0F);

		screenDrawer.drawText(SpriteUtil.getX(layoutOffsets, -12), SpriteUtil.getY(layoutOffsets, -12), com.calvora.game.coc.TextTable.getText(172), 100.0F);

		ResourceHud.getInstance().drawResource(buffer, this.resourceType, this.resourceAmount, true, SpriteUtil.getX(layoutOffsets, -13), SpriteUtil.getY(layoutOffsets, -13), 100);
		if (this.resourceKind == 2) {
			// The count shares anchor -14 with the Spend gems button and uses that button's
			// scalePercent, so it scales along with the button.
			ResourceHud.getInstance().drawResourceScaled(buffer, this.resourceKind, this.resourceCount, true, SpriteUtil.getX(layoutOffsets, -14), SpriteUtil.getY(layoutOffsets, -14), 108, 255, this.spendGemsButton.scalePercent, 3);
		}
	}

	@Override
	void start() {
		// Done first because the scene panel tiles, the button positions and drawContent all read
		// layoutOffsets.
		layoutOffsets = GemCostScene.layoutOffsets;
		this.blackPanel.setTiles(this.baseTiles);
		this.blackPanel.setListener(new com.calvora.core.ui.ClickListener() {
			@Override
			public void onClick(int x, int y) {
				ExchangeScene.this.onBackPressed();
			}
		});
		this.scenePanel.setTiles(layoutOffsets);
		this.blackPanel.addChild(this.scenePanel);
		this.closeButton.texture = closeTexture;
		this.closeButton.drawSprite(layoutOffsets, -10, 100, 5);
		this.scenePanel.addChild(this.closeButton);
		this.closeButton.setListener(new com.calvora.core.ui.ClickListener() {
			@Override
			public void onClick(int x, int y) {
				ExchangeScene.this.onBackPressed();
			}
		});
		this.spendGemsButton.texture = buttonSkin;
		this.spendGemsButton.drawSprite(layoutOffsets, -14, 90, 5);
		this.scenePanel.addChild(this.spendGemsButton);
		this.spendGemsButton.setListener(new com.calvora.core.ui.ClickListener() {
			@Override
			public void onClick(int x, int y) {
				// Sends command 3001 with the stored reward id as a decimal string, then sets the
				// audio state to 15.
				ServerCommandHandler.getInstance().sendWithFourStrings(3001, "com.example.lightningrangers", ExchangeScene.this.rewardId + "", "ExchangeToken", "GemEX");
				GameContext.audioPlayer.setState(15);
			}
		});
		this.scenePanel.addChild(this);
		MainScene.gameScene.addChild(this.blackPanel);
	}

	@Override
	void stop() {
		this.blackPanel.startFade(1, 10);
	}
}
