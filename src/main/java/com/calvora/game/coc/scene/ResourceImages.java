/*
 * Shows the achievements screen and unlocks game-service achievements from troop levels. Each of
 * the five tier values has three levels. checkAchievements unlocks a level once the village's
 * troop level reaches that level's configured threshold. Unlocked keys are kept in a static set,
 * so each level is sent at most once while the set lives. start() builds a horizontal slider with
 * one panel per tier, a close button and a button that opens the service's achievement list, then
 * runs the check.
 */
package com.calvora.game.coc.scene;

import com.calvora.batch.Image;
import com.calvora.batch.SpriteUtil;
import com.calvora.core.ui.Button;
import com.calvora.core.ui.ClickListener;
import com.calvora.core.ui.TextWidget;
import com.calvora.core.ui.UIPanel;
import com.calvora.core.ui.UISlidingXPanel;
import com.calvora.game.coc.GameContext;
import com.calvora.game.coc.TextTable;
import com.calvora.game.coc.gae.cmd.VillageState;
import com.calvora.game.coc.util.ConfigTables;
import com.calvora.signin.GamesHelper;

import java.util.HashSet;

public class ResourceImages extends BaseScene {

	public static short[][] layoutData;
	public static Image gameServicesImage;
	public static Image achievementImage;
	public static Image badgeImage;
	public static Image lockedImage;
	public static Image sliderImage;
	/**
	 * Each value serves as the troop id for getTroopLevel, the row for getLevelValue, and the base
	 * index into stringNames. Slot i shows tier i.
	 */
	private static final int[] achievementTiers = { 0, 3, 6, 21, 12 };
	/**
	 * Keys have the form "tier-level", for example "21-2". The set lives only in memory and is
	 * never cleared in this class.
	 */
	private static HashSet<String> unlockedKeys = new HashSet<String>();
	public static AchievementPanel[] achievementSlots = new AchievementPanel[achievementTiers.length];

	public ResourceImages(String id) {
		super(id);

		closeButton = new Button("close");
		gameServicesButton = new Button("GameServices");
		titleLabel = new TextWidget("Title");
		blackBackground = new UIPanel("Black");
		achievementSlider = new UISlidingXPanel("AchievementSlider", false, 30);

		for (int i = 0; i < achievementSlots.length; i++) {
			achievementSlots[i] = new AchievementPanel("achievement" + i,
					achievementTiers[i]);
		}
	}

	private Button closeButton;
	private Button gameServicesButton;
	private TextWidget titleLabel;
	private UIPanel blackBackground;
	private UISlidingXPanel achievementSlider;

	/**
	 * Restarts every slot panel, then checks all 15 tier and level pairs. Example: tier 6, level 1
	 * gives key "6-1" and threshold getLevelValue(6, 1, 2), and unlocks stringNames[7].
	 */
	public static void checkAchievements() {
		for (int i = 0; i < achievementSlots.length; i++) {
			achievementSlots[i].start();
		}
		// Any exception ends the remaining checks and is only printed. Keys added before it stay
		// recorded.
		try {
			final VillageState vs = GameContext.attackerView.villageState;
			for (int i = 0; i < achievementTiers.length; i++) {
				for (int j = 0; j < 3; j++) {
					final String key = achievementTiers[i] + "-" + j;
					if (unlockedKeys.contains(key))
						continue;
					if (vs.getTroopLevel(achievementTiers[i],
							GameContext.attackerView.villageData,
							GameContext.attackerView.fighterData) >= ConfigTables
							.getLevelValue(achievementTiers[i], j, 2)) {
						GamesHelper.getInstance().unlockAchievement(
								ConfigTables.stringNames[achievementTiers[i]
										+ j]);
						unlockedKeys.add(key);
					}
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onBackPressed() {
		GameContext.audioPlayer.openScene(0);
	}

	@Override
	protected String getTypeName() {
		return "SceneAchievement";
	}

	@Override
	void start() {

		blackBackground.setTiles(layoutB);

		blackBackground.setListener(new ClickListener() {
			@Override
			public void onScrolled(int x, int y) {
				onBackPressed();
			};
		});

		this.setLayout(layoutData);
		blackBackground.addChild(this);

		titleLabel.setText(TextTable.getText(206), 108);
		titleLabel.drawSprite(layoutData, -102, 100, 5);
		addWidget(titleLabel);

		addWidget(achievementSlider);
		achievementSlider.positionTiles(layoutData, -10);
		// Scroll range is row spacing (the gap between frames -20 and -21) times the slot count,
		// minus the view height of frame -10, plus 45. With spacing 100, 5 slots and height 300,
		// that is 500 - 300 + 45 = 245.
		achievementSlider.setMax(Math.abs(SpriteUtil.frameOffsetY(layoutData,
				-20) - SpriteUtil.frameOffsetY(layoutData,
				-21))
				* achievementSlots.length
				- SpriteUtil.frameHeight(layoutData, -10) + 45);

		for (int i = 0; i < achievementSlots.length; i++) {
			achievementSlots[i].texture = achievementImage;
			// Slot i takes frame -(i + 20), so the five slots use frames -20 to -24.
			achievementSlots[i].drawSprite(layoutData, -(i + 20), 100, 0);
			achievementSlots[i].start();
			achievementSlider.addChild(achievementSlots[i]);
		}

		closeButton.texture = sprites;
		closeButton.drawSprite(layoutData, -101, 100, 5);
		addWidget(closeButton);

		closeButton.setListener(new ClickListener() {
			@Override
			public void onScrolled(int actionX, int actionY) {
				onBackPressed();
			}
		});

		gameServicesButton.texture = gameServicesImage;
		// Positioned at fixed coordinates rather than by a layout frame.
		gameServicesButton.drawFrame(120, 390, 70, 5);
		addWidget(gameServicesButton);

		gameServicesButton.setListener(new ClickListener() {
			@Override
			public void onScrolled(int actionX, int actionY) {
				GamesHelper.getInstance().showAchievements();
			}
		});

		// Runs on every opening, so newly reached levels are unlocked when the screen is shown.
		checkAchievements();

		MainScene.gameScene.addWidget(blackBackground);
	}

	@Override
	void stop() {
		// Only fades the backdrop; the unlocked keys stay in the static set.
		blackBackground.startFade(1, 10);
	}
}
