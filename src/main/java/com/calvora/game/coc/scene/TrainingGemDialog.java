package com.calvora.game.coc.scene;

import com.calvora.gl.DrawCommand;
import com.calvora.gl.Clock;
import com.calvora.analytics.EventLogger;
import com.calvora.batch.SpriteUtil;
import com.calvora.core.ui.Button;
import com.calvora.core.ui.ClickListener;
import com.calvora.core.ui.UIPanel;
import com.calvora.game.coc.GameContext;
import com.calvora.game.coc.ResourceHud;
import com.calvora.game.coc.ServerCommandHandler;
import com.calvora.game.coc.TextTable;
import com.calvora.game.coc.gae.formula.CostTable;

import java.util.HashMap;

/**
 * Dialog that buys the missing resource for training with gems. setTrainingTarget() must be called
 * before it is shown, because draw() uses the values it sets.
 */
public class TrainingGemDialog extends BaseScene {

	private int needCount; // The number to finish the selected training
	private int needGems; // The number of gems required to buy in order to
							// training

	private int trainingType; // The resource type that is missing
	private int fighterCount;
	private int trainingX;

	// Embedded components
	private Button cancelButton = new Button("cancel");
	private Button spendGemsButton = new Button("spend gems");
	private UIPanel blackPanel = new UIPanel("Black");
	private UIPanel scene = new UIPanel("Scene");

	// Layout provided by GemCostScene
	private static short[][] trainingLayout;

	public TrainingGemDialog(String debugName) {
		super(debugName);
	}

	@Override
	public void onBackPressed() {
		// Back returns to dialog state 12, not 0, so the player goes back to training.
		GameContext.dialogManager.setState(12);
	}

	/**
	 * Set the training target and warn player user we are using gem to train.
	 * 
	 * @param type
	 *            The resource type that is missing
	 * @param count
	 *            The amount of that resource needed
	 * @param x
	 *            Sent to the server when the gems are spent
	 * @param fighterCount
	 *            Sent to the server when the gems are spent
	 */
	public void setTrainingTarget(int type, int count, int x, int fighterCount) {

		// Not used here except to be sent with command 2007 and, for fighterCount, in the event
		// log.
		this.trainingX = x;
		this.fighterCount = fighterCount;

		trainingType = type;
		// Only the shortfall is charged. For example, count 500 with 350 held gives needCount 150.
		// If the player already holds count or more, a zero or negative amount goes to
		// gemsForResource.
		needCount = count - ResourceHud.getInstance().getAmount(type);
		needGems = CostTable.gemsForResource(needCount);
	}

	@Override
	protected void draw(final DrawCommand[] commands) {
		// Train title
		screenDrawer.drawText(SpriteUtil.getX(trainingLayout, -11),
				SpriteUtil.getY(trainingLayout, -11), TextTable.getText(136), 108f);
		// Warn user we are spending gems
		screenDrawer.drawText(SpriteUtil.getX(trainingLayout, -12),
				SpriteUtil.getY(trainingLayout, -12), TextTable.getText(137), 100f);

		// Draw pile of resource and gem
		ResourceHud.getInstance().drawAmount(commands, trainingType, needCount, true,
				SpriteUtil.getX(trainingLayout, -13),
				SpriteUtil.getY(trainingLayout, -13), 100);
		ResourceHud.getInstance().drawAmountWithButton(commands, 2, needGems, true,
				SpriteUtil.getX(trainingLayout, -14) + 260,
				SpriteUtil.getY(trainingLayout, -14), 108, 255,
				spendGemsButton.scalePercent, 3);
	}

	@Override
	void start() {
		// Shares GemCostScene's layout, which must be loaded before start().
		trainingLayout = GemCostScene.layoutOffsets;

		// Add the black panel in back
		blackPanel.setLayout(blackPanelLayout);
		blackPanel.setClickListener(new ClickListener() {

			@Override
			public void onClick(int x, int y) {
				onBackPressed();
				// Log Event.
				logTrainingEvent("BlackPanel", "UseBlackPanel");
			}
		});

		// Add the scene panel
		scene.setLayout(trainingLayout);
		blackPanel.addChild(scene);

		// Add the cancel button
		cancelButton.texture = cancelButtonImage;
		cancelButton.setText(TextTable.getText(160), 90);
		cancelButton.setBounds(SpriteUtil.getX(trainingLayout, -14) - 260,
				SpriteUtil.getY(trainingLayout, -14), 90, 5,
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
		spendGemsButton.setBounds(SpriteUtil.getX(trainingLayout, -14) + 260,
				SpriteUtil.getY(trainingLayout, -14), 90, 5,
				buttonImage.getFrameWidth(0), buttonImage.getFrameHeight(0));
		scene.addChild(spendGemsButton);
		// Add a listener to the buy button
		spendGemsButton.setClickListener(new ClickListener() {

			@Override
			public void onClick(int x, int y) {

				if (ResourceHud.getInstance().trySpend(
						2, needGems)) {
					// The dialog state is switched before the command is sent, and the training
					// panel is refreshed after it.
					GameContext.dialogManager.setState(12);
					// If there's enough
					// gems, send message
					// to speed up the
					// build then start the
					// train
					ServerCommandHandler.getInstance().sendWithThreeLongs(
							2007, trainingX,
							fighterCount, Clock.now());
					GameContext.dialogManager.trainTroops.refreshParking();
					// Log Event.
					logTrainingEvent("GemButton", "UseGemSuccess");
				} else {

					// A gem shortfall opens dialog state 5. No command is sent.
					GameContext.dialogManager
							.setState(5);
					// Log Event.
					logTrainingEvent("GemButton","NotEnoughGem");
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
	 * Reads the live HUD amounts, so after a successful spend CurrentGem holds the balance left
	 * once trySpend has run. Resource types 0, 1 and 2 are logged as gold, water and gems.
	 */
	private void logTrainingEvent(String action, String result) {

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
		map.put("Fighter", String.valueOf(fighterCount));
		// Logs the event with all the required params saved in the form of a
		// HashMap.
		EventLogger.logEventWithParams("ActionGemsTraining", map);
	}
}
