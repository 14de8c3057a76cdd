/*
 * A shop card for one building id: refreshState works out from the town hall level and the count
 * of buildings already owned whether the card is locked, its badge number and its locked message,
 * drawSelf paints the card from that state, and onScrolled handles a tap. Ids whose value divided
 * by 10000 is 1006 form the builder card, capped at 3 builders, which sends server command 1109
 * after a resource check instead of selecting a building. refreshState must run before drawSelf
 * for other ids, because it creates the building that drawSelf draws.
 */
package com.calvora.game.coc.scene;

import com.calvora.core.ui.Button;
import com.calvora.core.ui.ClickListener;
import com.calvora.core.ui.MessageBuffer;
import com.calvora.game.coc.GameContext;
import com.calvora.game.coc.ResourceHud;
import com.calvora.game.coc.ServerCommandHandler;
import com.calvora.game.coc.TextTable;
import com.calvora.game.coc.TimeFormatter;
import com.calvora.game.coc.data.BuildTimeTables;
import com.calvora.game.coc.building.GameConstants;
import com.calvora.game.coc.gae.formula.CostTable;
import com.calvora.game.coc.util.ConfigTables;
import com.calvora.game.coc.tutorial.TutorialManager;
import com.calvora.gl.DrawCommand;

public class NewBuildingButton extends Button implements ClickListener {
	/**
	 * Shows how many more of this building can be placed than the player has already seen;
	 * acknowledge zeroes it.
	 */
	public NotifyBadge badge = new NotifyBadge("");
	/**
	 * The requiredCount recorded at the last acknowledge, so the badge only counts places added
	 * since then.
	 */
	public int savedRequired;
	protected int bodyResId;
	private GameConstants building;
	private int buildingId;
	private String message;
	private int nextLevel;
	private int requiredCount;
	/**
	 * 0 while available, 1 when locked and no town hall level below 20 allows more, 2 when locked
	 * with none built, 3 when locked with some built.
	 */
	private int stage;
	private int stockCount;

	public NewBuildingButton(String name, int buildingId) {
		super(name);
		this.buildingId = buildingId;
	}

	@Override
	public void onScrolled(int timesClicked, int touchCount) {
		GameContext.audioPlayer.setState(0);

		// Builder card: at 3 builders it shows text 244 in red; otherwise it checks resource 2
		// against the tier price before sending 1109.
		if (buildingId / 10000 == 1006) {
			if (GameContext.attackerView.villageData
					.getBuilderCount() == 3) {
				MessageBuffer.getInstance().addRedMessage(
						TextTable.getText(244).replaceAll("<number>", "3"));
			} else {

				if (!ResourceHud.getInstance().hasEnough(
						2,
						CostTable
								.getGemBonusForTier(
										GameContext.attackerView.villageData
												.getBuilderCount()))) {
					// Not enough of resource 2: sets audio state 5 and sends nothing.
					GameContext.audioPlayer.setState(5);
					return;
				}
				ServerCommandHandler.getInstance().sendSimple(1109);
			}
			return;
		} else {
			// Tutorial status 12 moves to 13 once a building card is tapped, and the buildings
			// button is hidden.
			if (TutorialManager.getStatus() == 12) {
				HomeMenuButtons.buildingsButton.setHidden(true);
				TutorialManager
						.changeStatus(13);
			}
			// Drops any building already selected, resetting the mover, before the new one is
			// selected for placement.
			if (GameContext.getInstance().selectedBuilding != null) {
				GameContext.buildingMover.setState(0);
				GameContext.getInstance().selectedBuilding = null;
			}
			GameContext.getInstance().selectBuilding(building.getBuildingId());
		}

	}

	public int getBuildingId() {
		return buildingId;
	}

	public int getTypeId() { return getBuildingId(); }

	public void refreshState() {
		bodyResId = 0;
		stage = 0;
		if (buildingId / 10000 == 1006) {
			disabled = GameContext.attackerView.villageData
					.getBuilderCount() >= 3;
		} else {

			// Created once, lazily, and kept for drawing and for its id.
			if (building == null) {
				building = GameContext.attackerView.createBuilding(buildingId, 0,
						0L);
			}
			// Allowed count for this building's category at the current town hall, read at index
			// level - 1.
			requiredCount = ConfigTables.getBuildingBaseValue(BuildTimeTables
					.getCategory(building.getBuildingId()), GameContext.attackerView.villageData
					.getTownHallLevel() - 1);
			stockCount = GameContext.attackerView.countBuildingsOfId(building
					.getBuildingId());

			// Example: 4 allowed, 2 owned, 3 acknowledged gives 4 - max(3, 2) = 1. The result is 0
			// or below when all places are owned or seen, and drawSelf then shows no badge.
			badge.setNumber(requiredCount
					- Math.max(savedRequired, stockCount));
			disabled = stockCount >= requiredCount;

			if (disabled) {
				nextLevel = 0;

				// Scans table indexes from the current town hall level up to 19 for the first
				// whose allowed count exceeds the owned count; nextLevel is that index + 1, the
				// town hall level that unlocks another. Example: at town hall 5 the scan starts at
				// index 5, and a larger allowance there gives nextLevel 6.
				for (int i = GameContext.attackerView.villageData.getTownHallLevel() - 1 + 1; i < 20; i++) {
					if (GameContext.attackerView
							.countBuildingsOfId(building.getBuildingId()) < ConfigTables
							.getBuildingBaseValue(BuildTimeTables
									.getCategory(building.getBuildingId()), i)) {
						nextLevel = 1 + i;
						break;
					}
				}

				if (GameContext.attackerView.countBuildingsOfId(building
						.getBuildingId()) > 0) {
					message = TextTable.getText(512).replaceAll("<number>",
							nextLevel + "");
					stage = 3;
				} else {

					message = TextTable.getText(511).replaceAll("<number>",
							nextLevel + "");
					stage = 2;
				}

				// With no such level the message is still built, but stage 1 keeps it from being
				// drawn and the body frame stays 0.
				if (nextLevel == 0) {
					stage = 1;
				} else {
					bodyResId = 1;
				}
			}
		}
		// interactive mirrors disabled; drawSelf uses it to turn filter 1 on for locked cards and
		// off afterwards.
		this.interactive = disabled;
	}

	@Override
	public void setCornerRadius(int resId) {
		this.bodyResId = resId;
	}

	/**
	 * Marks the current badge count as seen.
	 */
	public void acknowledge() {
		// The badge reappears only when refreshState finds requiredCount larger than this saved
		// value.
		savedRequired = requiredCount;
		badge.setNumber(0);
	}

	@Override
	protected String getTypeName() {
		return "NewBuildingUIButton";
	}

	@Override
	protected void drawSelf(DrawCommand[] dc) {

		if (interactive) {
			renderer.setFilter(1, new int[]{255, 255, 255});
		}
		// Combined percent, e.g. scalePercent 80 and scale 100 give 80; all offsets below are
		// scaled by it.
		float scale = this.scalePercent * (this.scale) / 100f;
		// Pressed: frame 0 first, then a blended pass of the body frame tinted by highlight.
		if (pressed) {
			renderer.drawScaled(dc, texture, getX(), getY(),
					0, scale);
			renderer.drawBlended(dc, texture, getX(), getY(),
					bodyResId, this.highlight, this.highlight, this.highlight, 255, 1, 769, 0, scale);

		} else {
			renderer.drawScaled(dc, texture, getX(), getY(),
					bodyResId, scale);
		}

		// Builder card: builder icon, text 50, the tier price, a zero time and the builder count
		// out of 3.
		if (buildingId / 10000 == 1006) {
			renderer.drawFrame(dc, HomeMenuButtons.builderButton.texture,
					getX() - 20, getY() - 160, 1);

			renderer.drawText(getX(), getY() + (int) (70f * scale / 100),
					TextTable.getText(50), 78f * scale / 100);

			ResourceHud.getInstance().drawResourceTiered(dc,
					2,
					CostTable.getGemBonusForTier(GameContext.attackerView.villageData
									.getBuilderCount()), false, getX(),
					getY() + (int) (150f * scale / 100), 90, 255, (int) scale,
					3, true);

			renderer.drawScaled(dc, TimeFormatter.labelFont, getX()
					- 200f * scale / 100, getY() + 220f * scale / 100, 0,
					scale);

			TimeFormatter.getInstance().drawTimeAlpha(
					0,
					getX() - (int) (150f * scale / 100),
					getY() + (int) (220f * scale / 100), 78, 255, 18);

			renderer.drawText(getX() + (int) (180f * scale / 100),
					getY() + (int) (220f * scale / 100),
					GameContext.attackerView.villageData
							.getBuilderCount()
							+ "/3",
					78f * scale / 100);
		} else {
			building.drawSprite(dc, true, getX(), getY() - 190f * scale / 100,
					255, 255, 255, 255, (int) scale * 140 / 100);

			// Details show while available, or when locked with no unlocking level; stages 2 and 3
			// show the locked message instead.
			if (!disabled || stage == 1) {
				renderer.drawText(getX(), getY() + (int) (70f * scale / 100),
						building.getSubtitle(), 78f * scale / 100);

				ResourceHud.getInstance().drawResourceTiered(dc,
						BuildTimeTables.hasBuildTimer(buildingId),
						BuildTimeTables.getBuildTime(buildingId), false, getX(),
						getY() + (int) (150f * scale / 100), 90, 255,
						(int) scale, 3, true);

				renderer.drawScaled(dc, TimeFormatter.labelFont, getX()
						- 200f * scale / 100, getY() + 220f * scale / 100, 0,
						scale);

				TimeFormatter.getInstance().drawTimeAlpha(
						BuildTimeTables.getBuildSeconds(buildingId),
						getX() - (int) (150f * scale / 100),
						getY() + (int) (220f * scale / 100), 78, 255, 18);

				renderer.drawWrappedText(getX() + (int) (180f * scale / 100),
						getY() + (int) (220f * scale / 100),
						GameContext.attackerView
								.countBuildingsOfId(building.getBuildingId())
								+ "/"
								+ requiredCount, 78f * scale / 100, 500);
			}

		}

		if (interactive) {
			renderer.setFilter(0, null);
		}

		// The locked message is drawn after the filter is reset, at a fixed size of 78 not scaled
		// with the card.
		if (disabled && (stage == 3 || stage == 2)
				&& buildingId / 10000 != 1006) {
			renderer.drawWrappedText(getX(), getY()
					+ (int) (150f * scale / 100), message, 78f, 500);
		}

		// Badge frame follows the digit count: 1 to 9 uses frame 0, 10 to 99 frame 1, above 99
		// frame 2.
		if (badge.getNumber() > 0 && GameContext.areAllFlagsSet()) {
			if (badge.getNumber() > 99) {
				renderer.drawFrame(dc, NotifyBadge.badgeTexture,
						getX() + 200, getY() - 250, 2);
			} else if (badge.getNumber() > 9) {
				renderer.drawFrame(dc, NotifyBadge.badgeTexture,
						getX() + 200, getY() - 250, 1);
			} else {
				renderer.drawFrame(dc, NotifyBadge.badgeTexture,
						getX() + 200, getY() - 250, 0);
			}

			renderer.drawText(getX() + 200, getY() - 250,
					badge.getNumber() + "", 90f);
		}
	}
}
