/*
 * Offers to buy the missing amount of resource type 1 by paying with resource type 2. start reads
 * shortageTarget and fighterCount, which this class never assigns. It works out the shortfall and
 * its price once, then builds the backdrop and two buttons on GemCostScene's layout. draw redraws
 * the title, the warning and both amounts on each frame. The spend button either sends command
 * 1206 and closes with state 0, or switches the dialog manager to state 5 when trySpend fails.
 */
package com.calvora.game.coc.scene;

import com.calvora.gl.DrawCommand;
import com.calvora.gl.Clock;
import com.calvora.batch.SpriteUtil;
import com.calvora.core.ui.Button;
import com.calvora.core.ui.ClickListener;
import com.calvora.core.ui.UIPanel;
import com.calvora.game.coc.GameContext;
import com.calvora.game.coc.ResourceHud;
import com.calvora.game.coc.ServerCommandHandler;
import com.calvora.game.coc.PendingIdList;
import com.calvora.game.coc.TextTable;
import com.calvora.game.coc.gae.formula.CostTable;

/**
 * 资源短缺的时候使用钻石购买的Dialog
 */
public class ResourceShortageDialog extends BaseScene {

	/**
	 * Set once in start as shortageTarget minus the held type-1 amount; a target of 5000 with 3200
	 * held gives 1800. Nothing here keeps it above zero.
	 */
	private int needCount; // 购买水的数量
	private int needGems; // 使用钻石购买水需要的钻石数量

	/**
	 * Not assigned in this class; it is used only as the first value of command 1206.
	 */
	int fighterCount;
	/**
	 * Not assigned in this class; start subtracts the held type-1 amount from it.
	 */
	int shortageTarget; // 水的数量

	// Embedded components
	private Button cancelButton = new Button("cancel");
	private Button spendGemsButton = new Button("spend gems");
	private UIPanel blackPanel = new UIPanel("Black");
	private UIPanel scene = new UIPanel("Scene");

	// Layout provided by GemCostScene
	private static short[][] resourceLayout;

	public ResourceShortageDialog(String debugName) {
		super(debugName);
	}

	@Override
	public void onBackPressed() {
		GameContext.dialogManager.setState(0);
	}

	@Override
	protected void draw(final DrawCommand[] commands) {
		// Title
		screenDrawer.drawText(SpriteUtil.getX(resourceLayout, -11),
				SpriteUtil.getY(resourceLayout, -11), TextTable.getText(136), 108f);
		// Warn user we are spending gems
		screenDrawer.drawText(SpriteUtil.getX(resourceLayout, -12),
				SpriteUtil.getY(resourceLayout, -12), TextTable.getText(137), 100f);

		// Draw pile of resource and gem
		ResourceHud.getInstance().drawAmount(commands, 1, needCount, true,
				SpriteUtil.getX(resourceLayout, -13),
				SpriteUtil.getY(resourceLayout, -13), 100);
		// Drawn 260 to the right of key -14, where the spend button sits, and given that button's
		// scalePercent so both scale together.
		ResourceHud.getInstance().drawAmountWithButton(commands, 2, needGems, true,
				SpriteUtil.getX(resourceLayout, -14) + 260,
				SpriteUtil.getY(resourceLayout, -14), 108, 255,
				spendGemsButton.scalePercent, 3);
	}

	@Override
	void start() {
		resourceLayout = GemCostScene.layoutOffsets;

		// 设置购买水的数量和需要花费的钻石的数量
		needCount = shortageTarget - ResourceHud.getInstance().getAmount(1);
		// Priced once here, so the amount charged on click is the one shown, even if holdings
		// change while the dialog is open.
		needGems = CostTable.gemsForResource(needCount);

		// 黑色的Panel，覆盖屏幕
		blackPanel.setLayout(blackPanelLayout);
		blackPanel.setClickListener(new ClickListener() {
			@Override
			public void onClick(int x, int y) {
				onBackPressed();
			}
		});

		// Add the scene panel
		scene.setLayout(resourceLayout);
		blackPanel.addChild(scene);

		// Add the cancel button
		cancelButton.texture = cancelButtonImage;
		cancelButton.setText(TextTable.getText(160), 90);
		// Both buttons share row -14, cancel 260 to the left and spend 260 to the right of its x.
		// Both are sized from frame 0 of buttonImage.
		cancelButton.setBounds(SpriteUtil.getX(resourceLayout, -14) - 260,
				SpriteUtil.getY(resourceLayout, -14), 90, 5,
				buttonImage.getFrameWidth(0), buttonImage.getFrameHeight(0));
		scene.addChild(cancelButton);
		// Add a listener to the button
		cancelButton.setClickListener(new ClickListener() {
			@Override
			public void onClick(int x, int y) { 
				onBackPressed();
			}
		});

		// Add the spend gems button
		spendGemsButton.texture = buttonImage;
		spendGemsButton.setBounds(SpriteUtil.getX(resourceLayout, -14) + 260,
				SpriteUtil.getY(resourceLayout, -14), 90, 5,
				buttonImage.getFrameWidth(0), buttonImage.getFrameHeight(0));
		scene.addChild(spendGemsButton);
		// Add a listener to the buy button
		spendGemsButton.setClickListener(new ClickListener() {
			@Override
			public void onClick(int x, int y) {
				// 判断钻石是否足够购买水
				if (ResourceHud.getInstance().trySpend(2, needGems)) {
					// 钻石足够，发送消息到服务器购买水
					ServerCommandHandler.getInstance().sendWithTwoLongs(
							1206,
							fighterCount, Clock.now());
					PendingIdList.getInstance().addId(100004);
					// The popup goes only in state manager state 1 and only while a building is
					// still selected.
					if(GameContext.stateManager.getState() ==1){
					// 删除弹窗
					if(GameContext.getInstance().selectedBuilding!=null)
					  GameContext.getInstance().selectedBuilding.removePopup();
					}
					// This is the same state as onBackPressed, set directly.
					GameContext.dialogManager.setState(0);
				} else {
					// 钻石不足
					GameContext.dialogManager.setState(5);
				}
			}
		});

		// 添加UIObject
		scene.addChild(this);

		// 添加到MainScene
		MainScene.gameScene.addChild(blackPanel);
	}

	@Override
	void stop() {
		blackPanel.playAnimation(1, 10);
	}
}
