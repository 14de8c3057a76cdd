/*
 * Shows an upgrade dialog for the player's selected building and turns its two buttons into
 * upgrade actions. start derives the next level's data id by adding one to the current id. It
 * looks up that level's cost and time and folds them into a gem price. For data ids in the 42xxxx
 * range it also lists which tracked building types gain count at the current town hall level. draw
 * reads those fields every frame to render the preview, stat rows, prices and reward list, so
 * start must run first. Each button checks for a free builder and then funds before acting, and
 * every click path records an analytics event through logAction.
 */
package com.calvora.game.coc.scene;

import com.calvora.analytics.EventLogger;
import com.calvora.gl.Clock;
import com.calvora.gl.DrawCommand;
import com.calvora.gesture.Device;
import com.calvora.batch.Renderer;
import com.calvora.batch.SpriteUtil;
import com.calvora.core.ui.Button;
import com.calvora.core.ui.ClickListener;
import com.calvora.core.ui.MessageBuffer;
import com.calvora.core.ui.TextWidget;
import com.calvora.core.ui.UIPanel;
import com.calvora.game.coc.GameContext;
import com.calvora.game.coc.PendingIdList;
import com.calvora.game.coc.ResourceHud;
import com.calvora.game.coc.ServerCommandHandler;
import com.calvora.game.coc.TextTable;
import com.calvora.game.coc.TimeFormatter;
import com.calvora.game.coc.data.BuildTimeTables;
import com.calvora.game.coc.util.ConfigTables;
import com.calvora.game.coc.gae.formula.CostTable;
import com.calvora.game.coc.building.GameConstants;

import java.util.ArrayList;
import java.util.HashMap;

public class BuildingUpgradeScreen extends BaseScene
{
	/**
	 * Static layout shared by draw and start; negative keys such as -12, -13 and -104 select the
	 * element whose position or bounds SpriteUtil reads.
	 */
	public static short[][] layoutTable;
	private String title;
	/**
	 * Data id of the level being upgraded to, always the selected building's data id plus one; set
	 * in start and used for cost and time lookups, prices and analytics.
	 */
	private int nextBuildingId;
	/**
	 * Gem price for finishing at once, computed in start; it is drawn under the instant button,
	 * checked by its listener and sent with command 1106.
	 */
	private int gemCost;
	/**
	 * Holds the BuildTimeTables.getBuildSeconds value for the next level; start also feeds it into
	 * the gem price, and draw passes it to drawTimeScaled.
	 */
	private int gemIconId;
	/**
	 * Sprite drawn under each reward entry in the 42xxxx reward list.
	 */
	public static short[][] iconFrames;
	/**
	 * Parallel to rewardCounts: entry i here is the preview building and entry i there is how many
	 * more of it the town hall level allows.
	 */
	private ArrayList<GameConstants> rewardBuildings = new ArrayList<>();
	private ArrayList<Integer> rewardCounts = new ArrayList<>();
	/**
	 * Building data ids probed in start; each is mapped to a category and compared across two town
	 * hall levels.
	 */
	private static final int[] trackedBuildingIds = { 
		380000, 390000, 360000, 370000, 280000, 290000, 270000, 320000, 300000, 330000, 310000, 340000, 410000, 400000, 430000, 440000, 450000 };

	private Button closeButton = new Button("close");
	private Button instantButton = new Button("instant");
	private Button upgradeButton = new Button("upgrade");
 private TextWidget titleLabel = new TextWidget("Title");
 /**
  * Root of this dialog's widget tree; start adds it to the game scene and stop fades it, while
  * sceneGroup below holds the title, buttons and this scene.
  */
 private UIPanel blackPanel = new UIPanel("Black");
 private UIPanel sceneGroup = new UIPanel("Scene");

	public BuildingUpgradeScreen(String name)
	{
		super(name);
	}

	@Override
	public void onBackPressed()
	{
		// Back leaves for screen 0; the click listeners call this first, so every button closes
		// the dialog before doing its own work.
		GameContext.screens.openScreen(0);
	}

	@Override
	protected void draw(DrawCommand[] drawCmds)
	{
		// Re-read each frame rather than cached, so nothing is drawn once no building is selected.
		GameConstants selectedBuilding = GameContext.getPlayer().selectedBuilding;

		if (selectedBuilding != null) {
			selectedBuilding.drawPreview(drawCmds, true, SpriteUtil.getX(
				layoutTable, -104), 
				SpriteUtil.getY(layoutTable, -104), 
				255, 255, 255, 255, 140);

			drawResourceRows(drawCmds);

			// Texts under the instant button follow its current scalePercent, so they shrink with
			// the button; the label uses 90% of it, e.g. 100 gives 90 and 80 gives 72.
			int instantButtonScale = this.instantButton.scalePercent;

			screenDrawer.drawText(SpriteUtil.getX(
				layoutTable, -12), 
				SpriteUtil.getY(layoutTable, -12) - 25, 
				TextTable.getText(134), instantButtonScale * 90 / 100, 255, instantButtonScale, drawCmds, TimeFormatter.valueFont, 0, 10);

			// Resource index 2 is the same one the instant listener checks with hasEnough(2,
			// gemCost) and logAction reports as CurrentGem.
			ResourceHud.getInstance().drawResourceTiered(drawCmds, 2, this.gemCost, true, SpriteUtil.getX(
				layoutTable, -12), SpriteUtil.getY(
				layoutTable, -12) + 40, 90, 255, instantButtonScale, 3, true);

			int upgradeButtonScale = this.upgradeButton.scalePercent;

			screenDrawer.drawText(SpriteUtil.getX(
				layoutTable, -13), 
				SpriteUtil.getY(layoutTable, -13) - 25, 
				TextTable.getText(135), upgradeButtonScale * 90 / 100);

			// Draws the same resource type and amount pair that the upgrade listener checks, so
			// the shown price matches the test; unlike the gem price its scale is fixed at 100.
			ResourceHud.getInstance().drawResourceTiered(drawCmds, BuildTimeTables.hasBuildTimer(this.nextBuildingId), BuildTimeTables.getBuildTime(this.nextBuildingId), false, SpriteUtil.getX(
				layoutTable, -13), SpriteUtil.getY(
				layoutTable, -13) + 40, 90, 255, 100, 3, true);

			// Offsets come from frame -11 of the upgrade skin, scaled by that button's current
			// percentage.
			this.offsetX = (SpriteUtil.getFrameX(buttonSkin.frames[0], -11) * upgradeButtonScale / 100);
			this.offsetY = (SpriteUtil.getFrameY(buttonSkin.frames[0], -11) * upgradeButtonScale / 100);

			TimeFormatter.getInstance().drawTimeScaled(this.gemIconId, 768, SpriteUtil.getY(
				layoutTable, -107) + 20, 100, 255, drawCmds, 100, 10);

			// Integer division keeps the id's leading digits, e.g. 420005 / 10000 = 42; at most
			// five rewards are shown, 250 apart from x 210, so at 210, 460, 710, 960 and 1210.
			if ((selectedBuilding.getDataId() / 10000 == 42) && (this.rewardBuildings.size() > 0)) {
				screenDrawer.drawString(100, 1810, TextTable.getText(70), 90.0F, 18, 235, 35, 18);
				for (int i = 0; (i < this.rewardBuildings.size()) && (i < 5); i++) {
					GameConstants building = this.rewardBuildings.get(i);
					int px = 210 + i * 250;
					screenDrawer.drawSprite(drawCmds, iconFrames, px, 1964);
					// The count label sits 65 to the right of the entry's x and reads from
					// rewardCounts at the same index as the building.
					screenDrawer.drawString(Renderer.ALIGN_LEFT, px + 65, 2055, "x" + String.valueOf(this.rewardCounts.get(i)), 66.0F, 49, 49, 49, 18);

					building.drawPreview(drawCmds, true, 
						px, 
						1900, 
						255, 255, 255, 255, 80);
				}
			}
		}
	}

	@Override
	void start()
	{
		GameConstants selectedBuilding = GameContext.getPlayer().selectedBuilding;

		if (selectedBuilding != null) {
			// Fills the title template with the building's title and the next level number; the
			// number gets a leading space, so level 3 becomes " 4".
			this.title = TextTable.getText(133).replaceAll("<building_name>", selectedBuilding.getTitle()).replaceAll("<number>", " " + (selectedBuilding.getLevel() + 1));
			// Next level is the following data id, e.g. 360004 becomes 360005; the tables below
			// are all keyed by it.
			this.nextBuildingId = (selectedBuilding.getDataId() + 1);

			int buildTime = BuildTimeTables.getBuildTime(this.nextBuildingId);
			this.gemIconId = BuildTimeTables.getBuildSeconds(this.nextBuildingId);

			// Gem price is the sum of two conversions: the build amount from getBuildTime through
			// getBuildCostByAmount, and gemIconId through getBuildTimeByAmount.
			this.gemCost = (CostTable.getBuildCostByAmount(buildTime) + CostTable.getBuildTimeByAmount(this.gemIconId));
		}

		// Reward lists are rebuilt only here and only for 42xxxx buildings; draw shows them only
		// under the same test, so leftover entries from other buildings are never drawn.
		if ((selectedBuilding != null) && (selectedBuilding.getDataId() / 10000 == 42)) {
			this.rewardBuildings.clear();
			this.rewardCounts.clear();

			for (int i = 0; i < trackedBuildingIds.length; i++) {
				// Compares each category's allowed count one town hall level below with the
				// current level; e.g. prev 2 and new 3 adds one entry with count 1, while equal
				// counts add nothing.
				int prevCount = ConfigTables.getCountForLevel(BuildTimeTables.getCategory(trackedBuildingIds[i]), GameContext.attackerView.villageData.getTownHallLevel() - 1);

				int newCount = ConfigTables.getCountForLevel(BuildTimeTables.getCategory(trackedBuildingIds[i]), GameContext.attackerView.villageData.getTownHallLevel());

				if (newCount > prevCount) {
					// Creates a preview instance with arguments 0 and 0L only so draw can call
					// drawPreview on it.
					this.rewardBuildings.add(GameContext.attackerView.createBuilding(trackedBuildingIds[i], 0, 0L));
					this.rewardCounts.add(Integer.valueOf(newCount - prevCount));
				}
			}
		}

  // Full-screen backdrop; clicking it acts like the close button but logs a different action name.
  blackPanel.setTiles(blackTiles);
  blackPanel.setListener(new ClickListener()
  {
   @Override
   public void onClick(int button, int args)
   {
    onBackPressed();
    logAction("BlackPanel", "UseBlackPanel");
   }
  });
  sceneGroup.setTiles(layoutTable);
  blackPanel.addChild(sceneGroup);

  Renderer.applyLayout(layoutTable);

		titleLabel.setText(this.title, 108);
		titleLabel.setLineHeight(70);
		titleLabel.setMaxWidth(1200);
		// Places the title at layout element -102; the buttons use -101, -12 and -13 the same way,
		// and draw positions its price texts from -12 and -13 so they line up with the buttons.
		titleLabel.drawSprite(layoutTable, -102, 100, 5);
		sceneGroup.addChild(titleLabel);

		closeButton.texture = closeTexture;
		closeButton.drawSprite(layoutTable, -101, 100, 5);
		sceneGroup.addChild(closeButton);
  closeButton.setListener(new ClickListener()
  {
   @Override
   public void onClick(int button, int args)
   {
    onBackPressed();
    logAction("CloseButton", "UseCloseButton");
   }
  });
		instantButton.texture = instantTexture;
		instantButton.drawSprite(layoutTable, -12, 100, 5);
		sceneGroup.addChild(instantButton);
  instantButton.setListener(new ClickListener()
  {
   @Override
   public void onClick(int button, int args)
   {
    // Checks in a fixed order, builder first and then gems, so a busy builder is reported even
    // when gems are short.
    if (GameContext.attackerView.villageData.hasFreeBuilder())
    {
     if (ResourceHud.getInstance().hasEnough(2, gemCost))
     {
      onBackPressed();

      // At most one extra command is sent, 1004 if hasUpgrade(360000) holds and otherwise 1005 if
      // hasUpgrade(380000) holds; command 1106 with the instance id, gem price and server time is
      // always sent.
      if (GameContext.getPlayer().selectedBuilding.hasUpgrade(360000)) {
       ServerCommandHandler.getInstance().sendWithTwoLongs(1004, 
        GameContext.getPlayer().selectedBuilding.getInstanceId(), 
        Clock.getServerTime());
      }
      else if (GameContext.getPlayer().selectedBuilding.hasUpgrade(380000)) {
       ServerCommandHandler.getInstance().sendWithTwoLongs(1005, 
        GameContext.getPlayer().selectedBuilding.getInstanceId(), 
        Clock.getServerTime());
      }
      ServerCommandHandler.getInstance().sendWithThreeLongs(1106, 
       GameContext.getPlayer().selectedBuilding.getInstanceId(), 
       gemCost, 
       Clock.getServerTime());

      // Records id 100000 in the shared pending list right after the gem command.
      PendingIdList.getInstance().addId(100000);

      // Sets the building's status locally to 201 after the commands are queued.
      GameContext.getPlayer().selectedBuilding.setStatus(201);
      logAction("GemButton", "UseGemSuccess");
     }
     else
     {
      // Short on gems opens screen 5 instead of spending.
      GameContext.screens.openScreen(5);
      logAction("GemButton", "NotEnoughGem");
     }
    }
    else
    {
     // Same red message (text 148) as the upgrade button when no builder is free.
     MessageBuffer.getInstance().addRedMessage(TextTable.getText(148));
     logAction("GemButton", "AllBulidersBusy");
    }
   }
  });
		upgradeButton.texture = buttonSkin;
		upgradeButton.drawSprite(layoutTable, -13, 100, 5);
		sceneGroup.addChild(upgradeButton);
  upgradeButton.setListener(new ClickListener()
  {
   @Override
   public void onClick(int button, int args)
   {
    if (GameContext.attackerView.villageData.hasFreeBuilder())
    {
     // Tests the same resource type and amount that draw shows under this button and that
     // logAction reports as NeedGold.
     if (ResourceHud.getInstance().hasEnough(
      BuildTimeTables.hasBuildTimer(
      nextBuildingId), BuildTimeTables.getBuildTime(nextBuildingId)))
     {
      onBackPressed();
      // The dialog is closed before finishSelected(1102) runs.
      GameContext.getPlayer().finishSelected(1102);

      logAction("GoldButton", "UseGoldSuccess");
     }
     else
     {
      // The target must be set on the gem purchase screen before screen 8 opens, so that screen
      // sees the missing resource type and amount.
      GameContext.screens.spendGemsUpgradeBuilding.setUpgradeTarget(
       BuildTimeTables.hasBuildTimer(nextBuildingId), BuildTimeTables.getBuildTime(nextBuildingId));
      GameContext.screens.openScreen(8);
      logAction("GoldButton", "NotEnoughGold");
     }
    }
    else
    {
     MessageBuffer.getInstance().addRedMessage(TextTable.getText(148));
     logAction("GoldButton", "AllBulidersBusy");
    }
   }
  });
		Renderer.applyLayout(layoutTable);

		// This scene joins sceneGroup after the buttons, inside the tree that is attached to the
		// game scene on the next line.
		sceneGroup.addChild(this);
  MainScene.gameScene.addChild(blackPanel);
	}

	@Override
	void stop() { blackPanel.startFade(1, 10); }

	/**
	 * Builds a fresh map per event with the current gem, gold and water counts (resource indices
	 * 2, 0 and 1) plus the price fields from start, so start must have set them first.
	 */
	private void logAction(String action, String result)
	{
		HashMap<String, String> hash = new HashMap<>();
		hash.put("Action", action);
		hash.put("Result", result);
		hash.put("CurrentGem", String.valueOf(ResourceHud.getInstance().getResourceCount(2)));
		hash.put("CurrentGold", String.valueOf(ResourceHud.getInstance().getResourceCount(0)));
		hash.put("CurrentWater", String.valueOf(ResourceHud.getInstance().getResourceCount(1)));
		hash.put("NeedGem", String.valueOf(this.gemCost));
		hash.put("NeedGold", String.valueOf(BuildTimeTables.getBuildTime(this.nextBuildingId)));
		hash.put("newObjectIndex", String.valueOf(this.nextBuildingId));
		EventLogger.logEventWithParams("ActionUpgradeBuilding", hash);
	}

	/**
	 * Stacks up to nine stat rows 70 apart; rowCount counts rows drawn so far and sets each row's
	 * y. A panel is drawn only behind even rows, giving alternating stripes. E.g. with only damage
	 * and speed present, damage is row 0 at startX with a panel and speed is row 1 at startX + 70
	 * without one. Each row draws its current value, then a green "+diff" 40 past the x that
	 * drawString returns, only when the next-level stat is larger.
	 */
	private void drawResourceRows(DrawCommand[] drawCmds)
	{
		int startX;
		int rowCount;
		GameConstants selectedBuilding = GameContext.getPlayer().selectedBuilding;

		if (selectedBuilding != null) {
			rowCount = 0;
			// Despite its name, startX holds the y coordinate of element -110 and is the vertical
			// origin of all rows.
			startX = SpriteUtil.getY(layoutTable, -110);

			if (selectedBuilding.getGoldStorage() != 0) {
				screenDrawer.drawPanel(drawCmds, PilotInfoScene.rowFrame, SpriteUtil.getLeftX(
					layoutTable, -114) + SpriteUtil.getWidth(PilotInfoScene.rowFrame) / 2 + 40, startX + 0 * 70, 
					getAlpha(), getAlpha(), getAlpha(), getAlpha(), 1, 771);

				// Layout mode 13 puts the label right of element -110 with its icon 100 beyond it
				// and passes 34 instead of 18 as the last text argument; every other mode
				// left-aligns at the left edge of -110.
				if (Device.getInstance().getLayoutMode() == 13) {
					screenDrawer.drawString(Renderer.ALIGN_LEFT, SpriteUtil.getRightX(
						layoutTable, -110) + 50, startX + 0 * 70, 
						TextTable.getText(97), 77.0F, 49, 49, 49, 34);

					screenDrawer.drawIcon(drawCmds, BuildingDetailScene.iconTexture, SpriteUtil.getRightX(
						layoutTable, -110) + 100, startX + 0 * 70, 0);
				} else {
					screenDrawer.drawString(Renderer.ALIGN_LEFT, SpriteUtil.getLeftX(
						layoutTable, -110), startX + 0 * 70, 
						TextTable.getText(97), 77.0F, 49, 49, 49, 18);
					screenDrawer.drawIcon(drawCmds, BuildingDetailScene.iconTexture, SpriteUtil.getX(
						layoutTable, -111), startX + 0 * 70, 0);
				}
				// The value is drawn at 301 past the right edge of element -112, and the returned
				// x places the increase text after it.
				int textOffsetX = screenDrawer.drawString(301 + SpriteUtil.getRightX(
					layoutTable, -112), 
					startX + 0 * 70, 
					Clock.formatAmount(selectedBuilding.getGoldStorage() / 100), 90.0F, 34);

				// Gold storage is divided by 100 both for display and for the difference, e.g.
				// 250000 shows 2500, and a next-level stat 4 of 3000 adds "+500".
				int goldDiff = selectedBuilding.getNextLevelStat(4) - selectedBuilding.getGoldStorage() / 100;
				if (goldDiff > 0) {
					screenDrawer.drawString(textOffsetX + 40, startX + 0 * 70, 
						"+" + Clock.formatAmount(goldDiff), 
						90.0F, 189, 235, 106, 18);
				}
				rowCount++;
			}

			// The row appears when getElixirStorage is non-zero, but the value and difference use
			// getElixirValue.
			if (selectedBuilding.getElixirStorage() != 0) {
				if (rowCount % 2 == 0) {
					screenDrawer.drawPanel(drawCmds, PilotInfoScene.rowFrame, SpriteUtil.getLeftX(
						layoutTable, -114) + 
						SpriteUtil.getWidth(PilotInfoScene.rowFrame) / 2 + 40, rowCount * 70 + startX, 
						getAlpha(), getAlpha(), getAlpha(), getAlpha(), 1, 771);
				}
				if (Device.getInstance().getLayoutMode() == 13) {
					screenDrawer.drawString(Renderer.ALIGN_LEFT, 50 + SpriteUtil.getRightX(
						layoutTable, -110), rowCount * 70 + startX, 
						TextTable.getText(98), 77.0F, 49, 49, 49, 34);
					screenDrawer.drawIcon(drawCmds, BuildingDetailScene.iconTexture, 100 + SpriteUtil.getRightX(
						layoutTable, -110), rowCount * 70 + startX, 1);
				} else {
					screenDrawer.drawString(Renderer.ALIGN_LEFT, SpriteUtil.getLeftX(
						layoutTable, -110), rowCount * 70 + startX, 
						TextTable.getText(98), 77.0F, 49, 49, 49, 18);
					screenDrawer.drawIcon(drawCmds, BuildingDetailScene.iconTexture, SpriteUtil.getX(
						layoutTable, -111), rowCount * 70 + startX, 1);
				}
				int textOffsetX = screenDrawer.drawString(301 + SpriteUtil.getRightX(
					layoutTable, -112), 
					rowCount * 70 + startX, 
					Clock.formatAmount(selectedBuilding.getElixirValue()), 90.0F, 34);

				int elixirDiff = selectedBuilding.getNextLevelStat(5) - selectedBuilding.getElixirValue();
				if (elixirDiff > 0) {
					screenDrawer.drawString(textOffsetX + 40, rowCount * 70 + startX, 
						"+" + Clock.formatAmount(elixirDiff), 
						90.0F, 189, 235, 106, 18);
				}
				rowCount++;
			}

			if (selectedBuilding.getDarkElixirStorage() != 0) {
				if (rowCount % 2 == 0) {
					screenDrawer.drawPanel(drawCmds, PilotInfoScene.rowFrame, SpriteUtil.getLeftX(
						layoutTable, -114) + 
						SpriteUtil.getWidth(PilotInfoScene.rowFrame) / 2 + 40, rowCount * 70 + startX, 
						getAlpha(), getAlpha(), getAlpha(), getAlpha(), 1, 771);
				}
				if (Device.getInstance().getLayoutMode() == 13) {
					screenDrawer.drawString(Renderer.ALIGN_LEFT, 50 + SpriteUtil.getRightX(
						layoutTable, -110), rowCount * 70 + startX, 
						TextTable.getText(111), 77.0F, 49, 49, 49, 34);
					screenDrawer.drawIcon(drawCmds, BuildingDetailScene.iconTexture, 100 + SpriteUtil.getRightX(
						layoutTable, -110), rowCount * 70 + startX, 10);
				} else {
					screenDrawer.drawString(Renderer.ALIGN_LEFT, SpriteUtil.getLeftX(
						layoutTable, -110), rowCount * 70 + startX, 
						TextTable.getText(111), 77.0F, 49, 49, 49, 18);
					screenDrawer.drawIcon(drawCmds, BuildingDetailScene.iconTexture, SpriteUtil.getX(
						layoutTable, -111), rowCount * 70 + startX, 10);
				}

				// The time bonus and its difference are divided by 60.0F before formatMinutes,
				// e.g. 5400 becomes 90.0, followed by text 238.
				int textOffsetX = screenDrawer.drawString(301 + SpriteUtil.getRightX(
					layoutTable, -112), 
					rowCount * 70 + startX, 
					Device.formatMinutes(selectedBuilding.getTimeBonus() / 60.0F) + " " + 
					TextTable.getText(238), 90.0F, 34);

				int elixirDiff = selectedBuilding.getNextLevelStat(10) - selectedBuilding.getTimeBonus();
				if (elixirDiff > 0) {
					screenDrawer.drawString(textOffsetX + 40, rowCount * 70 + startX, 
						"+" + Device.formatMinutes(elixirDiff / 60.0F), 
						90.0F, 189, 235, 106, 18);
				}
				rowCount++;
			}

			// This row is gated by the hasFreeBoost flag, not a non-zero test; getBoostValue is
			// cast to int, dropping any fraction before display and subtraction.
			if (selectedBuilding.hasFreeBoost()) {
				if (rowCount % 2 == 0) {
					screenDrawer.drawPanel(drawCmds, PilotInfoScene.rowFrame, SpriteUtil.getLeftX(
						layoutTable, -114) + 
						SpriteUtil.getWidth(PilotInfoScene.rowFrame) / 2 + 40, rowCount * 70 + startX, 
						getAlpha(), getAlpha(), getAlpha(), getAlpha(), 1, 771);
				}
				if (Device.getInstance().getLayoutMode() == 13) {
					screenDrawer.drawString(Renderer.ALIGN_LEFT, 50 + SpriteUtil.getRightX(
						layoutTable, -110), rowCount * 70 + startX, 
						TextTable.getText(443), 77.0F, 49, 49, 49, 34);
					screenDrawer.drawIcon(drawCmds, BuildingDetailScene.iconTexture, 100 + SpriteUtil.getRightX(
						layoutTable, -110), rowCount * 70 + startX, 12);
				} else {
					screenDrawer.drawString(Renderer.ALIGN_LEFT, SpriteUtil.getLeftX(
						layoutTable, -110), rowCount * 70 + startX, 
						TextTable.getText(443), 77.0F, 49, 49, 49, 18);
					screenDrawer.drawIcon(drawCmds, BuildingDetailScene.iconTexture, SpriteUtil.getX(
						layoutTable, -111), rowCount * 70 + startX, 12);
				}
				int offsetX = screenDrawer.drawString(301 + SpriteUtil.getRightX(
					layoutTable, -112), 
					rowCount * 70 + startX, 
					Clock.formatAmount((int)selectedBuilding.getBoostValue()), 90.0F, 34);

				int boostDiff = selectedBuilding.getNextLevelStat(3) - (int)selectedBuilding.getBoostValue();
				if (boostDiff > 0) {
					screenDrawer.drawString(offsetX + 40, rowCount * 70 + startX, 
						"+" + Clock.formatAmount(boostDiff), 
						90.0F, 189, 235, 106, 18);
				}
				rowCount++;
			}

			if (selectedBuilding.getDamageBonus() != 0) {
				if (rowCount % 2 == 0) {
					screenDrawer.drawPanel(drawCmds, PilotInfoScene.rowFrame, SpriteUtil.getLeftX(
						layoutTable, -114) + 
						SpriteUtil.getWidth(PilotInfoScene.rowFrame) / 2 + 40, rowCount * 70 + startX, 
						getAlpha(), getAlpha(), getAlpha(), getAlpha(), 1, 771);
				}
				if (Device.getInstance().getLayoutMode() == 13) {
					screenDrawer.drawString(Renderer.ALIGN_LEFT, 50 + SpriteUtil.getRightX(
						layoutTable, -110), rowCount * 70 + startX, 
						TextTable.getText(64), 77.0F, 49, 49, 49, 34);
					screenDrawer.drawIcon(drawCmds, BuildingDetailScene.iconTexture, 100 + SpriteUtil.getRightX(
						layoutTable, -110), rowCount * 70 + startX, 4);
				} else {
					screenDrawer.drawString(Renderer.ALIGN_LEFT, SpriteUtil.getLeftX(
						layoutTable, -110), rowCount * 70 + startX, 
						TextTable.getText(64), 77.0F, 49, 49, 49, 18);
					screenDrawer.drawIcon(drawCmds, BuildingDetailScene.iconTexture, SpriteUtil.getX(
						layoutTable, -111), rowCount * 70 + startX, 4);
				}
				int offsetX = screenDrawer.drawString(301 + SpriteUtil.getRightX(
					layoutTable, -112), 
					rowCount * 70 + startX, 
					Clock.formatAmount(selectedBuilding.getDamageBonus()) + "%", 90.0F, 34);

				int damageDiff = selectedBuilding.getNextLevelStat(5) - selectedBuilding.getDamageBonus();
				if (damageDiff > 0) {
					screenDrawer.drawString(offsetX + 40, rowCount * 70 + startX, 
						"+" + Clock.formatAmount(damageDiff), 
						90.0F, 189, 235, 106, 18);
				}
				rowCount++;
			}

			if (selectedBuilding.getSpeedBonus() != 0) {
				if (rowCount % 2 == 0) {
					screenDrawer.drawPanel(drawCmds, PilotInfoScene.rowFrame, SpriteUtil.getLeftX(
						layoutTable, -114) + 
						SpriteUtil.getWidth(PilotInfoScene.rowFrame) / 2 + 40, rowCount * 70 + startX, 
						getAlpha(), getAlpha(), getAlpha(), getAlpha(), 1, 771);
				}
				if (Device.getInstance().getLayoutMode() == 13) {
					screenDrawer.drawString(Renderer.ALIGN_LEFT, 50 + SpriteUtil.getRightX(
						layoutTable, -110), rowCount * 70 + startX, 
						TextTable.getText(65), 77.0F, 49, 49, 49, 34);
					screenDrawer.drawIcon(drawCmds, BuildingDetailScene.iconTexture, 100 + SpriteUtil.getRightX(
						layoutTable, -110), rowCount * 70 + startX, 5);
				} else {
					screenDrawer.drawString(Renderer.ALIGN_LEFT, SpriteUtil.getLeftX(
						layoutTable, -110), rowCount * 70 + startX, 
						TextTable.getText(65), 77.0F, 49, 49, 49, 18);
					screenDrawer.drawIcon(drawCmds, BuildingDetailScene.iconTexture, SpriteUtil.getX(
						layoutTable, -111), rowCount * 70 + startX, 5);
				}
				int offsetX = screenDrawer.drawString(301 + SpriteUtil.getRightX(
					layoutTable, -112), 
					rowCount * 70 + startX, 
					Clock.formatAmount(selectedBuilding.getSpeedBonus()) + "%", 90.0F, 34);

				int speedDiff = selectedBuilding.getNextLevelStat(5) - selectedBuilding.getSpeedBonus();
				if (speedDiff > 0) {
					screenDrawer.drawString(offsetX + 40, rowCount * 70 + startX, 
						"+" + Clock.formatAmount(speedDiff), 
						90.0F, 189, 235, 106, 18);
				}
				rowCount++;
			}

			if (selectedBuilding.getHousingBonus() != 0) {
				if (rowCount % 2 == 0) {
					screenDrawer.drawPanel(drawCmds, PilotInfoScene.rowFrame, SpriteUtil.getLeftX(
						layoutTable, -114) + 
						SpriteUtil.getWidth(PilotInfoScene.rowFrame) / 2 + 40, rowCount * 70 + startX, 
						getAlpha(), getAlpha(), getAlpha(), getAlpha(), 1, 771);
				}
				if (Device.getInstance().getLayoutMode() == 13) {
					screenDrawer.drawString(Renderer.ALIGN_LEFT, 50 + SpriteUtil.getRightX(
						layoutTable, -110), rowCount * 70 + startX, 
						TextTable.getText(68), 77.0F, 49, 49, 49, 34);
					screenDrawer.drawIcon(drawCmds, BuildingDetailScene.iconTexture, 100 + SpriteUtil.getRightX(
						layoutTable, -110), rowCount * 70 + startX, 2);
				} else {
					screenDrawer.drawString(Renderer.ALIGN_LEFT, SpriteUtil.getLeftX(
						layoutTable, -110), rowCount * 70 + startX, 
						TextTable.getText(68), 77.0F, 49, 49, 49, 18);
					screenDrawer.drawIcon(drawCmds, BuildingDetailScene.iconTexture, SpriteUtil.getX(
						layoutTable, -111), rowCount * 70 + startX, 2);
				}

				int offsetX = screenDrawer.drawString(301 + SpriteUtil.getRightX(
					layoutTable, -112), 
					rowCount * 70 + startX, 
					Clock.formatAmount(selectedBuilding.getHousingBonus()), 90.0F, 34);

				// Housing, capacity, defense and range compare against next-level stats 18, 19, 20
				// and 21.
				int housingDiff = selectedBuilding.getNextLevelStat(18) - selectedBuilding.getHousingBonus();
				if (housingDiff > 0) {
					screenDrawer.drawString(offsetX + 40, rowCount * 70 + startX, 
						"+" + Clock.formatAmount(housingDiff), 
						90.0F, 189, 235, 106, 18);
				}
				rowCount++;
			}

			if (selectedBuilding.getCapacityBonus() != 0) {
				if (rowCount % 2 == 0) {
					screenDrawer.drawPanel(drawCmds, PilotInfoScene.rowFrame, SpriteUtil.getLeftX(
						layoutTable, -114) + 
						SpriteUtil.getWidth(PilotInfoScene.rowFrame) / 2 + 40, rowCount * 70 + startX, 
						getAlpha(), getAlpha(), getAlpha(), getAlpha(), 1, 771);
				}
				if (Device.getInstance().getLayoutMode() == 13) {
					screenDrawer.drawString(Renderer.ALIGN_LEFT, 50 + SpriteUtil.getRightX(
						layoutTable, -110), rowCount * 70 + startX, 
						TextTable.getText(66), 77.0F, 49, 49, 49, 34);
					screenDrawer.drawIcon(drawCmds, BuildingDetailScene.iconTexture, 100 + SpriteUtil.getRightX(
						layoutTable, -110), rowCount * 70 + startX, 2);
				} else {
					screenDrawer.drawString(Renderer.ALIGN_LEFT, SpriteUtil.getLeftX(
						layoutTable, -110), rowCount * 70 + startX, 
						TextTable.getText(66), 77.0F, 49, 49, 49, 18);
					screenDrawer.drawIcon(drawCmds, BuildingDetailScene.iconTexture, SpriteUtil.getX(
						layoutTable, -111), rowCount * 70 + startX, 2);
				}

				int offsetX = screenDrawer.drawString(301 + SpriteUtil.getRightX(
					layoutTable, -112), 
					rowCount * 70 + startX, 
					Clock.formatAmount(selectedBuilding.getCapacityBonus()), 90.0F, 34);

				int capacityDiff = selectedBuilding.getNextLevelStat(19) - selectedBuilding.getCapacityBonus();
				if (capacityDiff > 0) {
					screenDrawer.drawString(offsetX + 40, rowCount * 70 + startX, 
						"+" + Clock.formatAmount(capacityDiff), 
						90.0F, 189, 235, 106, 18);
				}
				rowCount++;
			}

			if (selectedBuilding.getDefenseBonus() != 0) {
				if (rowCount % 2 == 0) {
					screenDrawer.drawPanel(drawCmds, PilotInfoScene.rowFrame, SpriteUtil.getLeftX(
						layoutTable, -114) + 
						SpriteUtil.getWidth(PilotInfoScene.rowFrame) / 2 + 40, rowCount * 70 + startX, 
						getAlpha(), getAlpha(), getAlpha(), getAlpha(), 1, 771);
				}
				if (Device.getInstance().getLayoutMode() == 13) {
					screenDrawer.drawString(Renderer.ALIGN_LEFT, 50 + SpriteUtil.getRightX(
						layoutTable, -110), rowCount * 70 + startX, 
						TextTable.getText(68), 77.0F, 49, 49, 49, 34);
					screenDrawer.drawIcon(drawCmds, BuildingDetailScene.iconTexture, 100 + SpriteUtil.getRightX(
						layoutTable, -110), rowCount * 70 + startX, 3);
				} else {
					screenDrawer.drawString(Renderer.ALIGN_LEFT, SpriteUtil.getLeftX(
						layoutTable, -110), rowCount * 70 + startX, 
						TextTable.getText(68), 77.0F, 49, 49, 49, 18);
					screenDrawer.drawIcon(drawCmds, BuildingDetailScene.iconTexture, SpriteUtil.getX(
						layoutTable, -111), rowCount * 70 + startX, 3);
				}

				int offsetX = screenDrawer.drawString(301 + SpriteUtil.getRightX(
					layoutTable, -112), 
					rowCount * 70 + startX, 
					Clock.formatAmount(selectedBuilding.getDefenseBonus()), 90.0F, 34);

				int defenseDiff = selectedBuilding.getNextLevelStat(20) - selectedBuilding.getDefenseBonus();
				if (defenseDiff > 0) {
					screenDrawer.drawString(offsetX + 40, rowCount * 70 + startX, 
						"+" + Clock.formatAmount(defenseDiff), 
						90.0F, 189, 235, 106, 18);
				}
				rowCount++;
			}

			if (selectedBuilding.getRangeBonus() != 0) {
				if (rowCount % 2 == 0) {
					screenDrawer.drawPanel(drawCmds, PilotInfoScene.rowFrame, SpriteUtil.getLeftX(
						layoutTable, -114) + 
						SpriteUtil.getWidth(PilotInfoScene.rowFrame) / 2 + 40, rowCount * 70 + startX, 
						getAlpha(), getAlpha(), getAlpha(), getAlpha(), 1, 771);
				}
				if (Device.getInstance().getLayoutMode() == 13) {
					screenDrawer.drawString(Renderer.ALIGN_LEFT, 50 + SpriteUtil.getRightX(
						layoutTable, -110), rowCount * 70 + startX, 
						TextTable.getText(67), 77.0F, 49, 49, 49, 34);
					screenDrawer.drawIcon(drawCmds, BuildingDetailScene.iconTexture, 100 + SpriteUtil.getRightX(
						layoutTable, -110), rowCount * 70 + startX, 3);
				} else {
					screenDrawer.drawString(Renderer.ALIGN_LEFT, SpriteUtil.getLeftX(
						layoutTable, -110), rowCount * 70 + startX, 
						TextTable.getText(67), 77.0F, 49, 49, 49, 18);
					screenDrawer.drawIcon(drawCmds, BuildingDetailScene.iconTexture, SpriteUtil.getX(
						layoutTable, -111), rowCount * 70 + startX, 3);
				}

				int offsetX = screenDrawer.drawString(301 + SpriteUtil.getRightX(
					layoutTable, -112), 
					rowCount * 70 + startX, 
					Clock.formatAmount(selectedBuilding.getRangeBonus()), 90.0F, 34);

				int rangeDiff = selectedBuilding.getNextLevelStat(21) - selectedBuilding.getRangeBonus();
				if (rangeDiff > 0) {
					screenDrawer.drawString(offsetX + 40, rowCount * 70 + startX, 
						"+" + Clock.formatAmount(rangeDiff), 
						90.0F, 189, 235, 106, 18);
				}
				rowCount++;
			}
		}
	}
}
