/*
 * Shows a three-tab picker of buildings to place, grouped by the economy, defense and support id
 * lists. The constructor makes one self-listening building button and one info label per id.
 * start() places them on the tab's sliding panels by layout frame, wires each info label to open
 * scene 1 with that building, and sets up one badge per tab. Switching tabs or closing
 * acknowledges the buttons of the tab being left. The button arrays and images are static, so
 * buildingLayoutMain, buildingImage and buildingImageAlt must be assigned before start(), and a
 * second instance replaces the first one's buttons.
 */
package com.calvora.game.coc.scene;

import com.calvora.analytics.EventLogger;
import com.calvora.batch.Image;
import com.calvora.batch.SpriteUtil;
import com.calvora.core.ui.Button;
import com.calvora.core.ui.ClickListener;
import com.calvora.core.ui.UIPanel;
import com.calvora.core.ui.UITabPanel;
import com.calvora.game.coc.GameContext;
import com.calvora.game.coc.TextTable;
import com.calvora.game.coc.VillageScene;
import com.calvora.game.coc.building.GameConstants;
import com.calvora.game.coc.tutorial.TutorialManager;

public class AddBuildingScene extends BaseScene {

	public static short[][] buildingLayout;
	public static short[][] buildingLayoutMain;

	/**
	 * Passed to setupTabs as the tab panel's image. buildingImageAlt below becomes the texture of
	 * every building button.
	 */
	public static Image buildingImage;
	public static Image buildingImageAlt;
	/**
	 * Array order sets each id's row index i. That index picks layout frame -(i + 10) and the
	 * button name suffix, and the array length sizes the matching button and label arrays.
	 */
	private static final int[] economyBuildingIds = {
			380000, 390000,
			360000, 370000 };
	private static final int[] defenseBuildingIds = { 280000,
			290000, 270000,
			320000, 300000,
			330000, 310000, 340000 };
	/**
	 * The final id here gets its own branch in the support info listener.
	 */
	private static final int[] supportBuildingIds = { 410000,
			400000, 430000,
			440000, 450000,
			10060000 };

	/**
	 * Static, so every constructor call overwrites the entries that any earlier scene instance
	 * used.
	 */
	public static NewBuildingButton[] defenseButtons = new NewBuildingButton[defenseBuildingIds.length];
	public static NewBuildingButton[] economyButtons = new NewBuildingButton[economyBuildingIds.length];
	public static NewBuildingButton[] supportButtons = new NewBuildingButton[supportBuildingIds.length];

	/**
	 * Each category badge collects the badges of its tab's buttons in init() and sits beside that
	 * tab's button.
	 */
	public NotifyBadge defenseCategory;
	public NotifyBadge economyCategory;
	public NotifyBadge supportCategory;
	/**
	 * Parallel to the id arrays: label i belongs to button i and carries id i.
	 */
	private Button[] defenseInfoLabels;
	private Button[] economyInfoLabels;
	private Button[] supportInfoLabels;
	private UIPanel blackBackground;
	private UITabPanel categoryTabs;

	public AddBuildingScene(String id) {
		super(id);

		defenseCategory = new NotifyBadge("defense");
		economyCategory = new NotifyBadge("economy");
		supportCategory = new NotifyBadge("support");
		defenseInfoLabels = new Button[defenseBuildingIds.length];
		economyInfoLabels = new Button[economyBuildingIds.length];
		supportInfoLabels = new Button[supportBuildingIds.length];
		blackBackground = new UIPanel("Black");
		categoryTabs = new UITabPanel("", 3);

		for (int i = 0; i < economyButtons.length; i++) {
			economyButtons[i] = new NewBuildingButton("Economy" + i,
					economyBuildingIds[i]);
			// The button is its own click listener. This cast only succeeds if NewBuildingButton
			// implements ClickListener; otherwise construction throws ClassCastException.
			economyButtons[i]
					.setListener((ClickListener) economyButtons[i]);
			economyInfoLabels[i] = new Button("EconomyInfo" + i);
		}
		for (int i = 0; i < defenseButtons.length; i++) {
			defenseButtons[i] = new NewBuildingButton("Defense" + i,
					defenseBuildingIds[i]);
			defenseButtons[i].setListener((ClickListener) defenseButtons[i]);
			defenseInfoLabels[i] = new Button("DefenseInfo" + i);
		}
		for (int i = 0; i < supportButtons.length; i++) {
			supportButtons[i] = new NewBuildingButton("Support" + i,
					supportBuildingIds[i]);
			supportButtons[i].setListener((ClickListener) supportButtons[i]);
			supportInfoLabels[i] = new Button("SupportInfo" + i);
		}
	}

	/**
	 * Runs at the top of every start(). It refreshes each button's state before its badge is
	 * attached to the category badge, so the badges reflect current state when drawn.
	 */
	public void init() {

		for (int i = 0; i < economyButtons.length; i++) {
			economyButtons[i].refreshState();
			economyCategory.addChild(economyButtons[i].badge);
		}

		for (int i = 0; i < defenseButtons.length; i++) {
			defenseButtons[i].refreshState();
			defenseCategory.addChild(defenseButtons[i].badge);
		}

		for (int i = 0; i < supportButtons.length; i++) {
			supportButtons[i].refreshState();
			supportCategory.addChild(supportButtons[i].badge);
		}
	}

	@Override
	public void onBackPressed() {
		// stop() fades the overlay out, then scene 0 is opened.
		stop();
		GameContext.audioPlayer.openScene(0);
	}

	/**
	 * Selects the support tab and shifts its sliding panel to x = -200.
	 */
	public void resetTabPosition() {
		categoryTabs.selectTab(2);
		categoryTabs.getSlidingPanel(2).setX(-200);
	}

	@Override
	protected String getTypeName() {
		return "SceneAddNewBuilding";
	}

	@Override
	void start() {
		// The screen view is logged only when every flag checked by GameContext is set.
		if (GameContext.areAllFlagsSet()) {
			EventLogger.logEvent("SceneAddNewBuilding");
		}
		init();

		// layoutB comes from the base scene. Tapping anywhere on this dim backdrop acts like back.
		blackBackground.setTiles(layoutB);
		blackBackground.setListener(new ClickListener() {
			@Override
			public void onScrolled(int x, int y) {
				onBackPressed();
			};
		});
		this.setLayout(buildingLayoutMain);
		// The scene hangs under the backdrop, so the whole tree is shown once the backdrop is
		// added to the game scene at the end of start().
		blackBackground.addChild(this);

		categoryTabs.setupTabs(buildingLayoutMain, buildingImage);
		addWidget(categoryTabs);

		// Tab buttons take layout frames -35, -36 and -37 and text entries 130, 131 and 132.
		categoryTabs.getTabButton(0).drawSprite(buildingLayoutMain,
				-35, 100, 5);
		categoryTabs.getTabButton(0).setText(TextTable.getText(130), 90);
		categoryTabs.getTabButton(0).setListener(new ClickListener() {
			@Override
			public void onScrolled(int actionX, int actionY) {
				// The selected index is read before selectTab, so the buttons acknowledged are
				// those of the tab being left. For example, from tab 2 to tab 0, the support
				// buttons are acknowledged. Then the new tab's badge is hidden and the other two
				// are shown.
				refreshCategory(categoryTabs.getSelectedIndex());
				categoryTabs.selectTab(0);
				economyCategory.setHidden(true);
				defenseCategory.setHidden(false);
				supportCategory.setHidden(false);
			}
		});

		categoryTabs.getTabButton(1).drawSprite(buildingLayoutMain,
				-36, 100, 5);
		categoryTabs.getTabButton(1).setText(TextTable.getText(131), 90);
		categoryTabs.getTabButton(1).setListener(new ClickListener() {
			@Override
			public void onScrolled(int actionX, int actionY) {
				refreshCategory(categoryTabs.getSelectedIndex());
				categoryTabs.selectTab(1);
				economyCategory.setHidden(false);
				defenseCategory.setHidden(true);
				supportCategory.setHidden(false);
			}
		});

		categoryTabs.getTabButton(2).drawSprite(buildingLayoutMain,
				-37, 100, 5);
		categoryTabs.getTabButton(2).setText(TextTable.getText(132), 90);
		categoryTabs.getTabButton(2).setListener(new ClickListener() {
			@Override
			public void onScrolled(int actionX, int actionY) {
				refreshCategory(categoryTabs.getSelectedIndex());
				categoryTabs.selectTab(2);
				economyCategory.setHidden(false);
				defenseCategory.setHidden(false);
				supportCategory.setHidden(true);
			}
		});

		// Rows reuse frames per tab. The 4 economy rows use frames -10 to -13, the 8 defense rows
		// -10 to -17, and the 6 support rows -10 to -15.
		for (int i = 0; i < economyButtons.length; i++) {
			economyButtons[i].texture = buildingImageAlt;
			// Row i uses layout frame -(i + 10). For i = 2 that is frame -12. The button sits 40
			// right of the frame's left edge. Its info label sits 175 left of that edge and 230
			// above the frame's centre.
			economyButtons[i].drawFrame(
					SpriteUtil.frameLeft(buildingLayoutMain, -(i + 10)) + 40,
					SpriteUtil.frameEndY(buildingLayoutMain, -(i + 10)), 100, 5);
			categoryTabs.getSlidingPanel(0).addChild(economyButtons[i]);
			economyInfoLabels[i].texture = GameConstants.dustSprite;
			economyInfoLabels[i].setCornerRadius(0);
			economyInfoLabels[i].drawFrame(
					SpriteUtil.frameLeft(buildingLayoutMain, -(i + 10)) - 175,
					SpriteUtil.frameEndY(buildingLayoutMain, -(i + 10)) - 230, 59, 5);
			categoryTabs.getSlidingPanel(0).addChild(
					economyInfoLabels[i]);
			// The building id is stored as the label's actionX. The listener treats its actionX
			// argument as that id instead of capturing i.
			economyInfoLabels[i].setActionX(economyBuildingIds[i]);
			economyInfoLabels[i].setListener(new ClickListener() {
				@Override
				public void onScrolled(int actionX, int actionY) {
					// The new building reaches the detail scene through a static field, and it
					// must be set before scene 1 is opened.
					BuildingDetailScene.pendingBuilding = GameContext.attackerView
							.createBuilding(actionX, 0, 0L);
					GameContext.audioPlayer.openScene(1);
				}
			});
		}

		// Each panel gets its own setMax value: 0 for economy, 782 for defense and 200 for
		// support.
		categoryTabs.getSlidingPanel(0).setMax(0);

		for (int i = 0; i < defenseButtons.length; i++) {
			defenseButtons[i].texture = buildingImageAlt;
			defenseButtons[i].drawFrame(
					SpriteUtil.frameLeft(buildingLayoutMain, -(i + 10)) + 40,
					SpriteUtil.frameEndY(buildingLayoutMain, -(i + 10)), 100, 5);
			categoryTabs.getSlidingPanel(1).addChild(defenseButtons[i]);
			defenseInfoLabels[i].texture = GameConstants.dustSprite;
			defenseInfoLabels[i].setCornerRadius(0);
			defenseInfoLabels[i].drawFrame(
					SpriteUtil.frameLeft(buildingLayoutMain, -(i + 10)) - 175,
					SpriteUtil.frameEndY(buildingLayoutMain, -(i + 10)) - 230, 59, 5);
			categoryTabs.getSlidingPanel(1).addChild(
					defenseInfoLabels[i]);
			defenseInfoLabels[i].setActionX(defenseBuildingIds[i]);
			defenseInfoLabels[i].setListener(new ClickListener() {
				@Override
				public void onScrolled(int actionX, int actionY) {
					BuildingDetailScene.pendingBuilding = GameContext.attackerView
							.createBuilding(actionX, 0, 0L);
					GameContext.audioPlayer.openScene(1);
				}
			});
		}

		categoryTabs.getSlidingPanel(1).setMax(782);

		for (int i = 0; i < supportButtons.length; i++) {
			supportButtons[i].texture = buildingImageAlt;
			supportButtons[i].drawFrame(
					SpriteUtil.frameLeft(buildingLayoutMain, -(i + 10)) + 40,
					SpriteUtil.frameEndY(buildingLayoutMain, -(i + 10)), 100, 5);
			categoryTabs.getSlidingPanel(2).addChild(supportButtons[i]);
			supportInfoLabels[i].texture = GameConstants.dustSprite;
			supportInfoLabels[i].setCornerRadius(0);
			supportInfoLabels[i].drawFrame(
					SpriteUtil.frameLeft(buildingLayoutMain, -(i + 10)) - 175,
					SpriteUtil.frameEndY(buildingLayoutMain, -(i + 10)) - 230, 59, 5);
			categoryTabs.getSlidingPanel(2).addChild(
					supportInfoLabels[i]);
			supportInfoLabels[i].setActionX(supportBuildingIds[i]);
			supportInfoLabels[i].setListener(new ClickListener() {
				@Override
				public void onScrolled(int actionX, int actionY) {
					// this id opens the detail scene without a building instance
					if (actionX == 10060000) {
						// pendingBuilding is static, so clearing it stops a building from an
						// earlier tap from showing with the empty state.
						BuildingDetailScene.pendingBuilding = null;
						BuildingDetailScene.showEmptyState = true;
						GameContext.audioPlayer.openScene(1);
					} else {
						BuildingDetailScene.pendingBuilding = GameContext.attackerView
								.createBuilding(actionX, 0, 0L);
						GameContext.audioPlayer.openScene(1);
					}
				}
			});
		}

		categoryTabs.getSlidingPanel(2).setMax(200);

		// During the tutorial, status 12 forces the defense tab, whatever tab was selected before.
		if (VillageScene.tutorialManagerActive) {
			if (TutorialManager.getStatus() == 12) {
				categoryTabs.selectTab(1);
			}
		}

		// Each category badge is drawn 200 right of and 40 above its tab button.
		economyCategory.draw(categoryTabs.getTabButton(0).getX() + 200,
				categoryTabs.getTabButton(0).getY() - 40, 100);
		addWidget(economyCategory);

		defenseCategory.draw(categoryTabs.getTabButton(1).getX() + 200,
				categoryTabs.getTabButton(1).getY() - 40, 100);
		addWidget(defenseCategory);

		supportCategory.draw(categoryTabs.getTabButton(2).getX() + 200,
				categoryTabs.getTabButton(2).getY() - 40, 100);
		addWidget(supportCategory);

		// All three badges are shown first, then only the selected tab's badge is hidden. An index
		// outside 0 to 2 matches no case and leaves all three visible.
		economyCategory.setHidden(false);
		defenseCategory.setHidden(false);
		supportCategory.setHidden(false);

		switch (categoryTabs.getSelectedIndex()) {
		case 0:
			economyCategory.setHidden(true);
			break;
		case 1:
			defenseCategory.setHidden(true);
			break;
		case 2:
			supportCategory.setHidden(true);
			break;
		}

		MainScene.gameScene.addWidget(blackBackground);
	}

	@Override
	void stop() {
		// Closing fades the backdrop. The current tab's buttons are acknowledged only when all
		// flags are set, the same condition as the analytics event.
		blackBackground.startFade(1, 10);
		if (GameContext.areAllFlagsSet()) {
			refreshCategory(categoryTabs.getSelectedIndex());
		}
	}

	/**
	 * Acknowledges every button of the given category, where 0 is economy, 1 defense and 2
	 * support. Any other index acknowledges nothing.
	 */
	private void refreshCategory(final int category) {
		switch (category) {
		case 0:
			for (int i = 0; i < economyButtons.length; i++) {
				economyButtons[i].acknowledge();
			}
			break;
		case 1:
			for (int i = 0; i < defenseButtons.length; i++) {
				defenseButtons[i].acknowledge();
			}
			break;
		case 2:
			for (int i = 0; i < supportButtons.length; i++) {
				supportButtons[i].acknowledge();
			}
			break;
		}
		economyCategory.refresh();
	}
}
