package com.calvora.game.coc.scene;

import com.calvora.gl.DrawCommand;
import com.calvora.analytics.EventLogger;
import com.calvora.batch.SpriteUtil;
import com.calvora.core.ui.Button;
import com.calvora.core.ui.ClickListener;
import com.calvora.core.ui.MessageBuffer;
import com.calvora.core.ui.UIPanel;
import com.calvora.game.coc.GameContext;
import com.calvora.game.coc.ResourceHud;
import com.calvora.game.coc.TextTable;
import com.calvora.game.coc.gae.formula.CostTable;

import java.util.HashMap;

/**
 * Dialog that pays gems for the resource an upgrade is missing. setUpgradeTarget() must run before
 * it is shown.
 */
public class UpgradeGemDialog extends BaseScene {

	private int upgradeType; // The type to buy
	private int needCount; // The number to finish the selected upgrade
	private int needGems; // The number of gems required to buy in order to use
							// the selected upgrade

	// Embedded components
	private Button cancelButton = new Button("cancel");
	private Button spendGemsButton = new Button("spend gems");
	private UIPanel blackPanel = new UIPanel("Black");
	private UIPanel scene = new UIPanel("Scene");

	// Layout provided by GemCostScene
	private static short[][] upgradeLayout;

	public UpgradeGemDialog(String debugName) {
		super(debugName);
	}

	@Override
	public void onBackPressed() {
		GameContext.dialogManager.setState(0);
	}

	/**
	 * Set the upgrade target and warn player user we are using gem to upgrade.
	 * @param type The type to buy
	 * @param count The number to buy
	 */
	public void setUpgradeTarget(int type, int count) {
		upgradeType = type;
		// Only the shortfall is priced. For example, count 1000 with 600 held gives needCount 400.
		// An amount of zero or less reaches gemsForResource as it stands.
		needCount = count - ResourceHud.getInstance().getAmount(type);
		needGems = CostTable.gemsForResource(needCount);
	}
	
	@Override
	protected void draw(final DrawCommand[] commands) {
		// Upgrade title
		screenDrawer.drawText(SpriteUtil.getX(upgradeLayout, -11),
				SpriteUtil.getY(upgradeLayout, -11), TextTable.getText(136), 108f);
		// Warn user we are spending gems
		screenDrawer.drawText(SpriteUtil.getX(upgradeLayout, -12),
				SpriteUtil.getY(upgradeLayout, -12), TextTable.getText(137), 100f);

		// Draw pile of resource and gem
		ResourceHud.getInstance().drawAmount(commands, upgradeType, needCount, true,
				SpriteUtil.getX(upgradeLayout, -13),
				SpriteUtil.getY(upgradeLayout, -13), 100);
		ResourceHud.getInstance().drawAmountWithButton(commands, 2, needGems, true,
				SpriteUtil.getX(upgradeLayout, -14) + 260,
				SpriteUtil.getY(upgradeLayout, -14), 108, 255,
				spendGemsButton.scalePercent, 3);
	}

	@Override
	void start() {
		// Shares GemCostScene's layout, which must be loaded before start().
		upgradeLayout = GemCostScene.layoutOffsets;

		// Add the black panel in back
		blackPanel.setLayout(blackPanelLayout);
		blackPanel.setClickListener(new ClickListener() {

			@Override
			public void onClick(int x, int y) {
				onBackPressed();
				// Log Event.
				logUpgradeEvent("BlackPanel", "UseBlackPanel");
			}
		});

		// Add the scene panel
		scene.setLayout(upgradeLayout);
		blackPanel.addChild(scene);

		// Add the cancel button
		cancelButton.texture = cancelButtonImage;
		cancelButton.setText(TextTable.getText(160), 90);
		cancelButton.setBounds(SpriteUtil.getX(upgradeLayout, -14) - 260,
				SpriteUtil.getY(upgradeLayout, -14), 90, 5,
				buttonImage.getFrameWidth(0), buttonImage.getFrameHeight(0));
		scene.addChild(cancelButton);
		// Add a listener to the button
		cancelButton.setClickListener(new ClickListener() {

			@Override
			public void onClick(int x, int y) { 
				onBackPressed();
				// Log Event.
				logUpgradeEvent("CloseButton", "cancelUIButton");
			}
		});

		// Add the spend gems button
		spendGemsButton.texture = buttonImage;
		spendGemsButton.setBounds(SpriteUtil.getX(upgradeLayout, -14) + 260,
				SpriteUtil.getY(upgradeLayout, -14), 90, 5,
				buttonImage.getFrameWidth(0), buttonImage.getFrameHeight(0));
		scene.addChild(spendGemsButton);
		// Add a listener to the buy button
		spendGemsButton.setClickListener(new ClickListener() {

			@Override
			public void onClick(int x, int y) {

				// If the player has one or more builder(s) free
				if (GameContext.attackerView.villageData.hasIdleBuilder()) {
					// An idle builder is required before any gems are taken. Otherwise only
					// message 148 is shown and the gems are left alone.
					if (ResourceHud.getInstance().trySpend(2, needGems)) {
						// If there's enough gems, start the upgrade directly.
						GameContext.dialogManager.setState(0);
						// The upgrade starts through the world's command 1107, not through a
						// server command from this dialog.
						GameContext.getInstance().finishSelected(
								1107);
						// Log Event.
						logUpgradeEvent("GemButton", "UseGemSuccess");
					} else {

						GameContext.dialogManager
								.setState(5);
						// Log Event.
						logUpgradeEvent("GemButton", "NotEnoughGem");
					}
				} else {
					// The dialog stays open here; only the busy-builders message is shown.
					MessageBuffer.getInstance().show(
							TextTable.getText(148));
					// Log Event.
					logUpgradeEvent("GemButton", "AllBulidersBusy");
				}
			}
		});

		// Add the UIObject
		scene.addChild(this);

		// Add the scene to MainScene
		MainScene.gameScene.addChild(blackPanel);
	}

	@Override
	void stop() {
		blackPanel.playAnimation(1, 10);
	}

	/**
	 * Reads popupBuilding without a null check, so a popup building must exist whenever an event
	 * is logged. The logged index is that building's index plus one.
	 */
	private void logUpgradeEvent(String action, String result) {
		
		// Get the index of new popup building.
		int newObjectIndex = GameContext.getInstance().selectedBuilding
				.getTypeId() + 1;
		
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("Action", action);
		map.put("Result", result);
		map.put("CurrentGem",
				String.valueOf(ResourceHud.getInstance()
						.getAmount(2)));
		map.put("CurrentGold",
				String.valueOf(ResourceHud.getInstance()
						.getAmount(0)));
		map.put("CurrentWater",
				String.valueOf(ResourceHud.getInstance()
						.getAmount(1)));
		map.put("NeedGem", String.valueOf(needGems));
		map.put("newObjectIndex", String.valueOf(newObjectIndex));
		// Logs the event with all the required params saved in the form of a
		// HashMap.
		EventLogger.logEventWithParams("ActionSpendGemsUpgradeBuilding", map);
	}
}
