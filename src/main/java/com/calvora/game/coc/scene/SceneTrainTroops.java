/*
 * Builds and runs the troop-training screen for up to three army camps. start picks a camp and
 * lays out one sliding tab panel per camp, holding troop buttons, queue slots, and remove, finish
 * and reinforce buttons, then wires their click handlers. The handlers send server commands or
 * call CampState, then call refreshParking, which rebuilds the visible queue slots and enables or
 * locks each troop button from camp level and free space. CampState.selectedIndex is the shared
 * cursor for the current camp, and the tab index is that value plus one because tab 0 holds the
 * overview. The static load must run before start, since start reads the tiles and images that
 * load fills.
 */
package com.calvora.game.coc.scene;

import com.calvora.analytics.EventLogger;
import com.calvora.gl.Clock;
import com.calvora.gesture.Device;
import com.calvora.gesture.ResourceLoader;
import com.calvora.batch.Image;
import com.calvora.batch.Sprite;
import com.calvora.batch.SpriteUtil;
import com.calvora.core.ui.Button;
import com.calvora.core.ui.ClickListener;
import com.calvora.core.ui.ImageWidget;
import com.calvora.core.ui.MessageBuffer;
import com.calvora.core.ui.TextWidget;
import com.calvora.core.ui.UIPanel;
import com.calvora.core.ui.UITabPanel;
import com.calvora.game.coc.CampState;
import com.calvora.game.coc.GameContext;
import com.calvora.game.coc.ResourceHud;
import com.calvora.game.coc.ServerCommandHandler;
import com.calvora.game.coc.TextTable;
import com.calvora.game.coc.VillageScene;
import com.calvora.game.coc.building.GameConstants;
import com.calvora.game.coc.building.types.ArmyCamp;
import com.calvora.game.coc.data.BuildTimeTables;
import com.calvora.game.coc.gae.cmd.FighterEntity;
import com.calvora.game.coc.gae.cmd.TroopEntry;
import com.calvora.game.coc.util.ConfigTables;
import com.calvora.game.coc.gae.formula.CostTable;
import com.calvora.game.coc.tutorial.TutorialFlow;

import java.util.HashMap;
import java.util.List;

public class SceneTrainTroops extends BaseScene {
	private BroadcastButton placeholder = new BroadcastButton("");
	static short[][] sceneData;
	static short[][] sliderData;
	static short[][] overviewData;
	static short[][] greenArrowData;
	static Image tabsAllImage;
	static Image tabs1234Image;
	public static Image finishButtonImage;
	static Image reinforceButtonImage;
	public static Image troopFrameImage;
	public static Image upgradeButtonImage;
	public static Image trainFrameImage;
	static Image overviewFrameImage;
	public static Image removeButtonImage;
	/**
	 * Both arrays are indexed by fighter type and filled by countTroops: the number of queued
	 * entries of that type, and the row of the last entry that matched it.
	 */
	private int[] troopCounts = new int[FighterEntity.getTypeCount()];
	private int[] troopIds = new int[FighterEntity.getTypeCount()];
	/**
	 * Absolute time, in Clock.currentTime units, at which the selected camp's queue ends.
	 * refreshParking sets it and update reads it to derive timeLeft.
	 */
	private double finishTime;
	/**
	 * Static camp chosen by start and shared by every instance. refreshParking returns early while
	 * it is null.
	 */
	static ArmyCamp armyCamp;
	/**
	 * Set in update from the time left until finishTime through CostTable.getBuildTimeByAmount.
	 * The finish button passes it both to hasEnough and to finishTraining.
	 */
	private int timeLeft;

	public static Sprite capacityBarImages = new Sprite();

	private ReinforceButton[] reinforceButtons = new ReinforceButton[3];
	/**
	 * Indexed [camp][slot]. Each camp tab shows at most 10 queue slots, and refreshParking stops
	 * filling at that count.
	 */
	private TrainingMinusButton[][] troopSlots = new TrainingMinusButton[3][10];
	private TrainTroopPanel[] parkingHeaders = new TrainTroopPanel[3];
	private CampState parkingManager = CampState.getInstance();
	private Button upgradeButton = new Button("upgrade");
	private Button[] finishButtons = new Button[3]; // Finish button for 3 parking tabs
	private Button[][] removeButtons = new Button[3][10];
	private ImageWidget[] greenArrows = new ImageWidget[3];
	private TextWidget titleLabel = new TextWidget("Title");
	private UIPanel sceneGroup = new UIPanel("scene");
	private UITabPanel trainPanel = new UITabPanel("", 5);
	/**
	 * Indexed [camp][fighter type]. start sets each button's action X to the fighter type id and
	 * its action Y to the camp index, and the click handler receives these as its two arguments.
	 */
	private TroopButton[][] troopButtons = new TroopButton[3][FighterEntity.fighterTypes.length];
	private Button[][] infoButtons = new Button[3][FighterEntity.fighterTypes.length];

	/**
	 * Creates every widget up front, so start only positions, textures and wires them.
	 */
	public SceneTrainTroops(String name) {
		super(name);
		for (int i = 0; i < 3; i++) {
			finishButtons[i] = new Button("Finish" + i);
			reinforceButtons[i] = new ReinforceButton("Reinforce" + i);
			parkingHeaders[i] = new TrainTroopPanel("" + i, this);
			for (int j = 0; j < FighterEntity.fighterTypes.length; j++) {
				troopButtons[i][j] = new TroopButton(i + "-" + j);
				infoButtons[i][j] = new Button("Info" + i + "-" + j);
			}
			for (int j = 0; j < 10; j++) {
				troopSlots[i][j] = new TrainingMinusButton(i + "-" + j);
				removeButtons[i][j] = new Button("Remove" + i + "-" + j);
			}
			for (int j = 0; j < greenArrows.length; j++) {
				greenArrows[j] = new ImageWidget("GreenArrow" + j);
				greenArrows[j].useTransform = true;
			}
		}
	}

	/**
	 * Loads the shared tile layouts and images from the ResourceLoader into static fields. start
	 * reads them, so this must run first.
	 */
	public static void load() {
		ResourceLoader rl = ResourceLoader.getInstance();
		sceneData = rl.loadTiles("scene_train_troops.ung");
		sliderData = rl.loadTiles("scene_train_troops_slider.ung");
		overviewData = rl.loadTiles("scene_train_troops_overview.ung");
		tabsAllImage = rl.loadTileMap("troops_tab_all.uif");
		tabs1234Image = rl.loadTileMap("troops_tab1234.uif");
		finishButtonImage = rl.loadTileMap("button_finish.uif");
		reinforceButtonImage = rl.loadTileMap("button_reinforce.uif");
		troopFrameImage = rl.loadTileMap("troop_frame.uif");
		upgradeButtonImage = rl.loadTileMap("button_troop_upgrade.uif");
		trainFrameImage = rl.loadTileMap("train_troops_frame.uif");
		overviewFrameImage = rl.loadTileMap("train_troops_overview_frame.uif");
		removeButtonImage = rl.loadTileMap("remove_button.uif");
		capacityBarImages.sprite = rl.loadTileMap("capacity_bar.uif");
		greenArrowData = rl.loadTiles("green_arrow.ung");
	}

	/**
	 * Returns the finish button of the camp in CampState.selectedIndex, so the result changes when
	 * another tab is chosen.
	 */
	public Button getFinishButton() {
		return finishButtons[CampState.selectedIndex];
	}

	@Override
	public void onBackPressed() {
	}

	/**
	 * Clears both arrays, then walks the troop queue of the selected camp and counts each entry
	 * under the first fighter type of the same group. Entries that match no type are skipped.
	 */
	public void countTroops() {
		for (int i = 0; i < troopCounts.length; i++) {
			troopCounts[i] = 0;
			troopIds[i] = 0;
		}
		List<TroopEntry> troops = GameContext.attackerView.fighterData.getTroopQueue(CampState.selectedIndex);
		for (int i = 0; i < troops.size(); i++) {
			TroopEntry troop = troops.get(i);
			int types;
			for (types = 0; types < FighterEntity.getTypeCount(); types++) {
				// Matches by group, meaning row and type id agree once divided by 10000. For
				// example, row 10003 and type id 10001 both give 1.
				if (troop.row / 10000 == GameContext.attackerView.fighterData.getFighterTypeId(types) / 10000) {
					troopIds[types] = troop.row;
					break;
				}
			}
			// No matching fighter type
			if (types >= FighterEntity.getTypeCount()) {
				types = -1;
			}
			if (types != -1) {
				troopCounts[types]++;
			}
		}
	}

	/**
	 * Rebuilds the training queue, the troop buttons and the action buttons of the selected camp tab.
	 */
	/** A camp's team changed: the troops are counted and the queue rebuilt. */
	public void refreshSlots() {
		countTroops();
	}

	/**
	 * Only delegates to refreshParking.
	 */
	public void refreshAll() {
		refreshParking();
	}

	/**
	 * Rebuilds the selected camp's queue slots, troop button states and action buttons from
	 * fighterData and CampState. It is called after every training, removal, finish or tab change.
	 */
	public void refreshParking() {
		// Runs only in game state 0, the same gate update uses.
		if (VillageScene.gameState.getState() != 0) {
			return;
		}
		try {
			if (armyCamp == null) {
				return;
			}
			int lastId = -1;
			int lastLength = 0;
			// Reset all training slots

			for (int i = 0; i < 3; i++) {
				for (int j = 0; j < 10; j++) {
					troopSlots[i][j].trainCount = 0;
					troopSlots[i][j].setHidden(true);
					removeButtons[i][j].setHidden(true);
				}
			}
			// Only adjacent queue entries with the same row merge into one slot, whose trainCount
			// grows. Rows A, A, B, A give three slots with counts 2, 1 and 1.
			List<TroopEntry> queue = GameContext.attackerView.fighterData.getQueue(CampState.selectedIndex);
			for (int i = 0; i < queue.size(); i++) {
				TroopEntry troop = queue.get(i);
				if (troop.row == lastId) {
					troopSlots[CampState.selectedIndex][lastLength - 1].trainCount++;
					// Later entries of a run overwrite the action X, so the slot and its remove
					// button point at the slot value of the run's last entry.
					troopSlots[CampState.selectedIndex][lastLength - 1].setActionX(troop.slot);
					removeButtons[CampState.selectedIndex][lastLength - 1].setActionX(troop.slot);
					continue;
				}
				// A different fighter type starts the next slot; stop when all slots are used
				if (lastLength == 10) {
					break;
				}
				troopSlots[CampState.selectedIndex][lastLength].setHidden(false);
				removeButtons[CampState.selectedIndex][lastLength].setHidden(false);
				troopSlots[CampState.selectedIndex][lastLength].setIcon(GameContext.getIconByCode(troop.row));
				troopSlots[CampState.selectedIndex][lastLength].trainCount = 1;
				troopSlots[CampState.selectedIndex][lastLength].disabled = true;
				removeButtons[CampState.selectedIndex][lastLength].setActionX(troop.slot);

				lastId = troop.row;
				lastLength++;
			}
			// Runs before the space checks below, which read trained, queued and capacity values
			// from parkingManager.
			parkingManager.refresh();

			// Looks up the selected tab's camp afresh instead of using armyCamp, so button states
			// follow CampState.selectedIndex.
			ArmyCamp camp = (ArmyCamp) GameContext.attackerView.findBuildingByTypeOrder(410000, CampState.selectedIndex);
			if (camp != null) {
				for (int i = 0; i < FighterEntity.fighterTypes.length; i++) {
					int trainedTypeId = troopButtons[CampState.selectedIndex][i].getActionX();
					// Column 4 of the fighter's level row gives its space. Column 11 of the next
					// row (id + 1) gives the camp level the fighter needs, which is compared with
					// this camp's level.
					int space = ConfigTables.getValue(BuildTimeTables.getLevelId(trainedTypeId), 4);
					boolean canTrain = camp.getLevel() >= ConfigTables.getValue(BuildTimeTables.getLevelId(trainedTypeId + 1), 11);
					troopButtons[CampState.selectedIndex][i].slotIndex = 0;
					troopButtons[CampState.selectedIndex][i].locked = false;
					// A locked button stores the required level in slotIndex. Unlocked buttons
					// reset it to 0.
					if (!canTrain) {
						troopButtons[CampState.selectedIndex][i].interactive = true;
						troopButtons[CampState.selectedIndex][i].slotIndex = ConfigTables.getValue(
								BuildTimeTables.getLevelId(trainedTypeId + 1), 11);
						troopButtons[CampState.selectedIndex][i].locked = true;
					} else {
						// Example: trained 20, queued 5, capacity 30. A fighter of space 5 gives
						// 30, which is not above 30, so the button is enabled. Space 6 gives 31
						// and disables it.
						if (parkingManager.getTrainedSpace(CampState.selectedIndex)
								+ parkingManager.getQueuedSpace(CampState.selectedIndex) + space > parkingManager
								.getCapacity(CampState.selectedIndex)) {
							troopButtons[CampState.selectedIndex][i].disabled = true;
							troopButtons[CampState.selectedIndex][i].interactive = true;
							troopButtons[CampState.selectedIndex][i].pressed = false;
						} else {
							troopButtons[CampState.selectedIndex][i].disabled = false;
							troopButtons[CampState.selectedIndex][i].interactive = false;
						}
					}
				}
			}

			finishTime = GameContext.attackerView.fighterData.getLastQueueEndTime(CampState.selectedIndex, Clock.currentTime());
			// A full camp hides reinforce, finish and the arrow. An empty training queue shows
			// reinforce only when the spell queue has entries. Any other case shows finish and the
			// arrow.
			if (parkingManager.getTrainedSpace(CampState.selectedIndex) == parkingManager
					.getCapacity(CampState.selectedIndex)) {
				reinforceButtons[CampState.selectedIndex].setHidden(true);
				finishButtons[CampState.selectedIndex].setHidden(true);
				greenArrows[CampState.selectedIndex].setHidden(true);
			} else if (GameContext.attackerView.fighterData.getQueue(CampState.selectedIndex).size() == 0) {
				if (GameContext.attackerView.fighterData.getSpellQueue(CampState.selectedIndex).size() != 0) {
					reinforceButtons[CampState.selectedIndex].setHidden(false);
					finishButtons[CampState.selectedIndex].setHidden(true);
					greenArrows[CampState.selectedIndex].setHidden(false);
				} else {
					reinforceButtons[CampState.selectedIndex].setHidden(true);
					finishButtons[CampState.selectedIndex].setHidden(true);
					greenArrows[CampState.selectedIndex].setHidden(false);
				}
			} else {
				reinforceButtons[CampState.selectedIndex].setHidden(true);
				finishButtons[CampState.selectedIndex].setHidden(false);
				greenArrows[CampState.selectedIndex].setHidden(false);
			}
		} catch (Exception e) {
			// Any exception during the rebuild is logged together with the current camp and is not
			// rethrown.
			Clock.logMessage("parkingApron: " + armyCamp);
			Clock.logException(e);
		}
	}

	@Override
	protected void update() {
		if (VillageScene.gameState.getState() != 0) {
			return;
		}
		timeLeft = CostTable.getBuildTimeByAmount((int) (finishTime - Clock.currentTime()));
		if (TutorialFlow.getStatus() == 10) {
			if (parkingManager.getTrainedSpace(CampState.selectedIndex)
					+ parkingManager.getQueuedSpace(CampState.selectedIndex) == parkingManager
					.getCapacity(CampState.selectedIndex)) {
				TutorialFlow.setStatusAndReport(11);
			}
		}
		if (TutorialFlow.getStatus() == 11) {
			if (parkingManager.getTrainedSpace(CampState.selectedIndex) == parkingManager
					.getCapacity(CampState.selectedIndex)) {
				TutorialFlow.setStatusAndReport(12);
				MainScene.selectTab(0);
			}
		}
		// Every tenth frame, all three reinforce buttons recalculate their cost, not only the
		// selected camp's button.
		if (Device.getFrameCount() % 10 == 0) {
			for (int i = 0; i < reinforceButtons.length; i++) {
				reinforceButtons[i].recalculateCost();
			}
		}
	}

	/**
	 * Package-private accessors over the state computed by countTroops, refreshParking and update.
	 */
	int[] getTroopCounts() {
		return troopCounts;
	}

	int[] getTroopIds() {
		return troopIds;
	}

	int getTimeLeft() {
		return timeLeft;
	}

	/**
	 * Returns the static camp chosen in start, which can differ from the camp of the tab selected
	 * later.
	 */
	ArmyCamp getApron() {
		return armyCamp;
	}

	int getParkingOrder() {
		return CampState.selectedIndex;
	}

	double getFinishTime() {
		return finishTime;
	}

	@Override
	protected String getSceneName() {
		return "SceneTrainTroops";
	}

	@Override
	void start() {
		MainScene.selectTab(1);
		// Use the selected army camp if there is one, else the camp of the current tab or the first camp
		if (GameContext.getInstance().selectedBuilding != null
				&& GameContext.getInstance().selectedBuilding.isType(410000)) {
			armyCamp = (ArmyCamp) GameContext.getInstance().selectedBuilding;
		} else {
			armyCamp = (ArmyCamp) GameContext.attackerView.findBuildingByTypeOrder(410000, CampState.selectedIndex);
			if (armyCamp == null) {
				armyCamp = (ArmyCamp) GameContext.attackerView.findBuildingByTypeOrder(410000, 0);
			}
		}
		// The chosen camp's order becomes the selected index. With no camp at all, the index falls
		// back to 0.
		if (armyCamp != null) {
			CampState.selectedIndex = armyCamp.order;
		} else {
			CampState.selectedIndex = 0;
		}
		// Registers this scene with CampState before any refresh runs.
		parkingManager.attach(this);
		sceneGroup.setTiles(sceneData);
		sceneGroup.addChild(trainPanel);
		sceneGroup.addChild(this);
		trainPanel.setupTabs(sliderData, tabs1234Image);
		trainPanel.setTabMode(1);
		trainPanel.getSlidingPanel(0).setTiles(overviewData);
		trainPanel.lockSlidingPanels();

		// Widget positions come from negative marker ids looked up in the tile layouts through
		// SpriteUtil.
		titleLabel.draw(SpriteUtil.getMarkerX(overviewData, -102), SpriteUtil.getMarkerY(overviewData, -102), 100);
		titleLabel.setTextAligned(TextTable.getText(225), 108, 3);
		sceneGroup.addChild(titleLabel);

		// Tab n shows camp n - 1, matching selectTab(CampState.selectedIndex + 1) below. Tab 1 is
		// always set up.
		trainPanel.getTabButton(1).drawSprite(sliderData, -81, 100, 5);
		trainPanel.getTabButton(1).setText("1", 100);
		trainPanel.getTabButton(1).setListener(new ClickListener() {
			@Override
			public void onClick(int x, int y) {
				trainPanel.selectTab(1);
				CampState.selectedIndex = 0;
				refreshParking();
			}
		});

		// The upgrade button is built only when isAnalyticsEnabled returns true. Its click closes
		// home and opens popup 25, but only when the building of type 400000 exists and its status
		// is neither 200 nor 202.
		if (GameContext.isAnalyticsEnabled()) {
			upgradeButton.texture = upgradeButtonImage;
			upgradeButton.drawFrame(1300, SpriteUtil.getMarkerY(sliderData, -81), 100, 5);
			upgradeButton.setText(TextTable.getText(135), 90);
			upgradeButton.setListener(new ClickListener() {
				@Override
				public void onClick(int x, int y) {
					GameConstants villageHall = (GameConstants) GameContext.attackerView.findBuildingByTypeOrder(400000, 0);
					if (villageHall != null && villageHall.getStatus() != 200
							&& villageHall.getStatus() != 202) {
						MainScene.closeHome();
						GameContext.dialogs.showPopup(25);
					}
				}
			});
			sceneGroup.addChild(upgradeButton);

			// The same status test at layout time sets the button's initial state: enabled when
			// the test passes, disabled otherwise.
			GameConstants villageHall = (GameConstants) GameContext.attackerView.findBuildingByTypeOrder(400000, 0);
			if (villageHall != null && villageHall.getStatus() != 200
					&& villageHall.getStatus() != 202) {
				upgradeButton.disabled = false;
				upgradeButton.interactive = false;
			} else {
				upgradeButton.disabled = true;
				upgradeButton.interactive = true;
			}
		}

		GameConstants camp = (GameConstants) GameContext.attackerView.findBuildingByTypeOrder(410000, 1);
		// Tabs 2 and 3 appear only for existing camps that no builder is still constructing.
		if (camp != null && !GameContext.attackerView.villageData.isConstructing(camp.getUnitId())) {
			trainPanel.getTabButton(2).drawSprite(sliderData, -82, 100, 5);
			trainPanel.getTabButton(2).setText("2", 100);
			trainPanel.getTabButton(2).setListener(new ClickListener() {
				@Override
				public void onClick(int x, int y) {
					trainPanel.selectTab(2);
					CampState.selectedIndex = 1;
					refreshParking();
				}
			});
			trainPanel.getTabButton(2).setHidden(false);
		} else {
			trainPanel.getTabButton(2).setHidden(true);
		}

		// The third camp gets tab 3 under the same rule the second camp's tab follows.
		camp = (GameConstants) GameContext.attackerView.findBuildingByTypeOrder(410000, 2);
		if (camp != null && !GameContext.attackerView.villageData.isConstructing(camp.getUnitId())) {
			trainPanel.getTabButton(3).drawSprite(sliderData, -83, 100, 5);
			trainPanel.getTabButton(3).setText("3", 100);
			trainPanel.getTabButton(3).setListener(new ClickListener() {
				@Override
				public void onClick(int x, int y) {
					trainPanel.selectTab(3);
					CampState.selectedIndex = 2;
					refreshParking();
				}
			});
			trainPanel.getTabButton(3).setHidden(false);
		} else {
			trainPanel.getTabButton(3).setHidden(true);
		}

		// Select the current active tab
		trainPanel.selectTab(CampState.selectedIndex + 1);

		// Canh xanh o Window Train Troops
		for (int i = 0; i < 3; i++) {
			// Camp i uses sliding panel i + 1, because panel 0 holds the overview.
			trainPanel.getSlidingPanel(i + 1).addChild(greenArrows[i]);
			greenArrows[i].frames = greenArrowData;
			greenArrows[i].draw(SpriteUtil.getMarkerX(sliderData, -8), SpriteUtil.getMarkerY(sliderData, -8) - 220, 100);
			
			// Finish Button
			finishButtons[i].texture = finishButtonImage;
			finishButtons[i].drawSprite(sliderData, -30, 100, 5);
			trainPanel.getSlidingPanel(i + 1).addChild(finishButtons[i]);
			// The action X carries the camp index, which the listener receives as its first
			// argument.
			finishButtons[i].setActionX(i);
			finishButtons[i].setListener(new ClickListener() {
				@Override
				public void onClick(int camp, int v) {
					// Adds up the kind field of the queued entries as their space. Finishing is
					// attempted only when trained space plus that sum fits capacity, and it costs
					// timeLeft of resource id 2; otherwise popup 5 opens. The screen is refreshed
					// whenever the queue was non-empty.
					List<TroopEntry> queued = GameContext.attackerView.fighterData.getQueue(camp);
					if (queued.size() > 0) {
						int queuedSpace = 0;
						for (int j = 0; j < queued.size(); j++) {
							queuedSpace += queued.get(j).kind;
						}
						if (parkingManager.getTrainedSpace(camp) + queuedSpace <= parkingManager.getCapacity(camp)) {
							if (ResourceHud.getInstance().hasEnough(2, timeLeft)) {
								parkingManager.finishTraining(camp, timeLeft);
							} else {
								GameContext.dialogs.showPopup(5);
							}
						}
						refreshParking();
					}
				}
			});
			// Reinforce Button
			reinforceButtons[i].texture = reinforceButtonImage;
			reinforceButtons[i].drawSprite(sliderData, -30, 100, 5);
			trainPanel.getSlidingPanel(i + 1).addChild(reinforceButtons[i]);
			reinforceButtons[i].setActionX(i);
			reinforceButtons[i].setListener(new ClickListener() {
				@Override
				public void onClick(int camp, int actionY) {
					// Totals cost over the spell queue and compares it with elixir. When elixir is
					// short, message 241 appears and nothing is sent. Otherwise each entry whose
					// kind fits beside the pending space is sent as command 2001, entries that
					// don't fit are skipped, and finish replaces reinforce.
					List<TroopEntry> ready = GameContext.attackerView.fighterData.getSpellQueue(camp);
					int totalCost = 0;
					for (int i = 0; i < ready.size(); i++) {
						TroopEntry e = ready.get(i);
						totalCost += e.cost;
					}
					if (GameContext.attackerView.resourceData.getElixir() < totalCost) {
						MessageBuffer.getInstance().addRedMessage(TextTable.getText(241));
					} else {
						for (int i = 0; i < ready.size(); i++) {
							TroopEntry e = ready.get(i);
							if (e.kind + parkingManager.getPendingSpace(camp) <= parkingManager.getCapacity(camp)) {
								ServerCommandHandler.getInstance().sendWithThreeLongs(
										2001, camp, e.row, Clock.currentTime());
							}
						}
						refreshParking();
						reinforceButtons[camp].setHidden(true);
						finishButtons[camp].setHidden(false);
					}
				}
			});
			for (int j = 0; j < FighterEntity.fighterTypes.length; j++) {
				// Troop buttons
				troopButtons[i][j].texture = troopFrameImage;
				troopButtons[i][j].drawSprite(sliderData, -(20 + j), 100, 5);
				// Action X is the fighter type id at index j. It is also used to pick the icon and
				// is read back by refreshParking.
				troopButtons[i][j].setActionX(GameContext.attackerView.fighterData.getFighterTypeId(j));
				troopButtons[i][j].setIconAndFrames(GameContext.getIconByCode(GameContext.attackerView.fighterData.getFighterTypeId(j)));
				troopButtons[i][j].isRepeatable = true;
				trainPanel.getSlidingPanel(i + 1).addChild(troopButtons[i][j]);

				troopButtons[i][j].setActionY(i);
				troopButtons[i][j].setListener(new ClickListener() {
					@Override
					public void onClick(int fighterId, int camp) {
						
						// Uses the button's own camp from its action Y, not the selected index.
						ArmyCamp tabCamp = (ArmyCamp) GameContext.attackerView.findBuildingByTypeOrder(410000, camp);
						if (tabCamp != null) {
							try {
								int reqLvToTrain = ConfigTables.getValue(
                                        BuildTimeTables.getLevelId(fighterId + 1), 11);
								if (tabCamp.getLevel() >= reqLvToTrain) {
									int numClicks = 1;
									// During this tutorial step one click fills the whole camp
									if (TutorialFlow.getStatus() == 10) {
										numClicks = tabCamp.getCapacity();
									}
									// Each pass rereads the config and the pending space, so
									// passes beyond capacity send nothing. Column 7 gives the
									// resource id and column 8 the price passed to hasEnough.
									for (int i = 0; i < numClicks; i++) {
										int timeId = BuildTimeTables.getLevelId(fighterId);
										int space = ConfigTables.getValue(timeId, 4);
										int elixirId = ConfigTables.getValue(timeId, 7);
										int price = ConfigTables.getValue(timeId, 8);
                                        if (space + parkingManager.getPendingSpace(camp)
                                                <= tabCamp.getCapacity()) {
											if (ResourceHud.getInstance().hasEnough(elixirId, price)) {
                                                ServerCommandHandler.getInstance()
                                                        .sendWithThreeLongs(2001,
                                                                camp, fighterId, Clock.currentTime());
												refreshParking();
												if (GameContext.isAnalyticsEnabled()) {
													HashMap<String, String> eventParams = new HashMap<>();
													eventParams.put("parkingIndex", camp+"");
													eventParams.put("fighterIndex", fighterId+"");
													eventParams.put("fighterGroup", (fighterId/10000)+"");
                                                    EventLogger.logEventWithParams("SceneTrainTroopsTrainNew", eventParams);
												}
											} else {									
												// In tutorial status 10, an unaffordable troop moves
												// the tutorial to 23 and ends the handler instead of
												// offering the gem popup.
												if(TutorialFlow.getStatus() == 10) {
													TutorialFlow.setStatusAndReport(23);
													return;
												}
												GameContext.dialogs.spendGemsTraining.setTrainingTarget(elixirId, price, camp, fighterId);
												GameContext.dialogs.showPopup(32);
											}
										}
									}
								} else {
									MessageBuffer mb = MessageBuffer.getInstance();
									// The <number> placeholder of text 513 is replaced with the
									// required level.
									String message = TextTable.getText(513).replaceAll("<number>", "" + reqLvToTrain);
									mb.addRedMessage(message);
								}
							} catch (Exception e) {
								// Logs the exception with the static camp and the selected index,
								// then continues without rethrowing.
								Clock.logMessage("parkingApron: " + armyCamp + "\t parkingApronOrder: "
										+ CampState.selectedIndex);
								Clock.logException(e);
							}
						}
					}
				});

				// Info buttons
				infoButtons[i][j].texture = GameConstants.dustSprite;
				infoButtons[i][j].setFrame(0);
				infoButtons[i][j].drawSprite(sliderData, -(40 + j), 59, 5);
				// Attached to its troop button through setFollowTarget. It shares that button's
				// fighter type id as action X, which the info popup receives.
				infoButtons[i][j].setFollowTarget(troopButtons[i][j]);
				infoButtons[i][j].setActionX(GameContext.attackerView.fighterData.getFighterTypeId(j));
				trainPanel.getSlidingPanel(i + 1).addChild(infoButtons[i][j]);
				infoButtons[i][j].setListener(new ClickListener() {
					@Override
					public void onClick(int fighterId, int v) {
						GameContext.dialogs.infoPopup.show(fighterId, 12);
						GameContext.dialogs.showPopup(24);
					}
				});
			}
			for (int j = 0; j < 10; j++) {
				// Slots start with no icon and stay unfilled until refreshParking sets icons and
				// counts.
				troopSlots[i][j].texture = trainFrameImage;
				troopSlots[i][j].drawSprite(sliderData, -(10 + j), 100, 5);
				troopSlots[i][j].setIcon(null);
				trainPanel.getSlidingPanel(i + 1).addChild(troopSlots[i][j]);

				removeButtons[i][j].texture = removeButtonImage;
				removeButtons[i][j].drawSprite(sliderData, -(60 + j), 100, 70);
				// Action Y is the camp, and refreshParking sets action X to a queue entry's slot.
				// When that camp's queue is non-empty, the handler sends command 2004 with both
				// values.
				removeButtons[i][j].setActionY(i);
				removeButtons[i][j].isRepeatable = true;
				removeButtons[i][j].setListener(new ClickListener() {
					@Override
					public void onClick(int slotIndex, int camp) {
						if (GameContext.attackerView.fighterData.getQueue(camp).size() > 0) {
							ServerCommandHandler.getInstance().sendWithThreeLongs(2004, camp,
									slotIndex, Clock.currentTime());
							refreshParking();
						}
					}
				});
				trainPanel.getSlidingPanel(i + 1).addChild(removeButtons[i][j]);
			}
			trainPanel.getSlidingPanel(i + 1).addChild(parkingHeaders[i]);
			// Headers are added last and brought to the front so they sit over the troop buttons.
			trainPanel.getSlidingPanel(i + 1).bringToFront(parkingHeaders[i]);
		}
		sceneGroup.addChild(TopInfoPanel.getInstance());
		// The assembled group is placed under main tab 1, the tab start selected first.
		MainScene.getTab(1).addChild(sceneGroup);
		countTroops();
		refreshParking();
	}

	@Override
	void stop() {
	}
}
