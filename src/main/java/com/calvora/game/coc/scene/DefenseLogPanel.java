/*
 * Renders the BattleLogStore.attackLogEntries item at a fixed index as a log row with replay and
 * revenge buttons. addButtons attaches both buttons and sets them up from the entry's
 * attackerLevel and defenderLevel. drawSelf reads the same entry on each draw to lay out loot,
 * trophies, stars, elapsed time and the deployed units. Both button listeners act only when
 * VillageScene.gameState and GameContext.audioPlayer both report state 0.
 */
package com.calvora.game.coc.scene;

import com.calvora.batch.Renderer;
import com.calvora.batch.SpriteUtil;
import com.calvora.gesture.StringTable;
import com.calvora.core.ui.Button;
import com.calvora.core.ui.ClickListener;
import com.calvora.core.ui.UIPanel;
import com.calvora.game.coc.GameContext;
import com.calvora.game.coc.ResourceHud;
import com.calvora.game.coc.TextTable;
import com.calvora.game.coc.TimeFormatter;
import com.calvora.game.coc.VillageScene;
import com.calvora.game.coc.data.BuildTimeTables;
import com.calvora.game.coc.gae.cmd.BattleLogEntity;
import com.calvora.game.coc.gae.cmd.CardBattleRecord;
import com.calvora.game.coc.util.ConfigTables;
import com.calvora.game.coc.weapon.BaseWeapon;
import com.calvora.gl.Clock;
import com.calvora.gl.DrawCommand;

class DefenseLogPanel extends UIPanel {

	private Button replayButton = new Button("Replay");
	private Button revengeButton = new Button("Revenge");
	private int index;

	public DefenseLogPanel(String name, int index) {
		super(name);
		this.index = index;
	}

	/**
	 * Places the revenge button 400 below the replay button's y. index must be a valid position in
	 * attackLogEntries, because the lookup below is not range-checked.
	 */
	public void addButtons(int x, int y) {
		this.replayButton.texture = BattleLogStore.replayFrame;
		this.replayButton.setCornerRadius(1);
		this.replayButton.drawFrame(x, y, 100, 5);

		this.replayButton.setListener(new ClickListener() {
			@Override
			public void onScrolled(int clickX, int clickY) {
				if (VillageScene.gameState.getState() == 0) {
					if (GameContext.audioPlayer.getState() == 0) {
						// The range check runs again at click time against the current list size,
						// so a click on a position that no longer exists does nothing.
						if (DefenseLogPanel.this.index >= 0
								&& DefenseLogPanel.this.index < BattleLogStore.attackLogEntries
										.size()) {
							BattleLogEntity entity = BattleLogStore.attackLogEntries
									.get(DefenseLogPanel.this.index);
							GameContext.getInstance()
									.onBattleEnd(entity.getFinishTime());
						}
					}
				}
			}
		});

		this.addChild(this.replayButton);

		BattleLogEntity entity = BattleLogStore.attackLogEntries.get(index);

		// Replay stays visible only when attackerLevel is exactly 8707; zero and every other value
		// hide it, and drawSelf then shows text 522 in its place.
		replayButton.setHidden(false);
		if (entity.attackerLevel == 0) {
			this.replayButton.setHidden(true);
		} else {
			if (8707 == entity.attackerLevel) {
				this.replayButton.setHidden(false);
			} else {
				this.replayButton.setHidden(true);
			}
		}

		this.revengeButton.texture = BattleLogStore.replayFrame;
		this.revengeButton.setCornerRadius(2);
		this.revengeButton
				.drawFrame(x, y - 400, 100, 5);
		this.revengeButton.setListener(new ClickListener() {
			@Override
			public void onScrolled(int clickX, int clickY) {
				if (VillageScene.gameState.getState() == 0) {
					if (GameContext.audioPlayer.getState() == 0) {
						if (DefenseLogPanel.this.index >= 0
								&& DefenseLogPanel.this.index < BattleLogStore.attackLogEntries
										.size()) {
							BattleLogEntity entity = BattleLogStore.attackLogEntries
									.get(DefenseLogPanel.this.index);
							GameContext.getInstance().refreshTroops(
									entity.lootTimestamp, entity.getFinishTime());
						}
					}
				}
			}
		});
		this.addChild(this.revengeButton);

		// defenderLevel 0 gives a visible, enabled, non-interactive button; 1 gives a visible,
		// disabled, interactive one; 2 hides it; any other value leaves the button's state
		// untouched.
		switch (entity.defenderLevel) {
		case 0:
			this.revengeButton.setHidden(false);
			((Button) this.revengeButton).disabled = false;
			((Button) this.revengeButton).interactive = false;
			break;
		case 1:
			this.revengeButton.setHidden(false);
			((Button) this.revengeButton).disabled = true;
			((Button) this.revengeButton).interactive = true;
			break;
		case 2:
			this.revengeButton.setHidden(true);
			break;
		}

	}
	
	
	@Override
	protected String getTypeName() {
		return "DefenseLogUIPanel";
	}

	@Override
	protected void drawSelf(DrawCommand[] commands) {
		// An index past the end of the list draws nothing, so the row stays blank rather than
		// reading a missing entry.
		if (index < BattleLogStore.attackLogEntries.size()) {
			BattleLogEntity entity = BattleLogStore.attackLogEntries
					.get(index);
			// Every position below is an offset from marker points in frame 0 of activityFrames,
			// chosen by the negative ids passed to SpriteUtil, so moving an element means changing
			// those markers or the added constants.
			short[][] markers = BattleLogStore.activityFrames.frames[0];
			// A negative starCount selects background frame 0 and caption 162; zero or more
			// selects frame 1 and caption 163, each in its own text color.
			boolean starsNegative = entity.starCount < 0;

			this.renderer.drawFrame(commands, BattleLogStore.activityFrames, this.getX(),
					this.getY(), starsNegative ? 0 : 1);
			this.renderer.drawFrameScaled(
					commands,
					TopInfoPanel.countIcon,
					this.getX() + SpriteUtil.frameStartX(markers, -10) - 68,
					this.getY() + SpriteUtil.frameStartY(markers, -10), 0, 70.0F);
			this.renderer.drawText(
					this.getX() + SpriteUtil.frameStartX(markers, -10) - 65,
					this.getY() + SpriteUtil.frameStartY(markers, -10), ""
							+ entity.goldLoot, 90.0F);
			// The literal string "null" counts as a missing name, so it is neither translated nor
			// drawn.
			final boolean hasAttackerName = entity.attackerName != null
					&& !entity.attackerName.equals("null");
			int nameOffset = 0;
			int textX;
			// With a replayId, the attacker name starts 20 past the x returned from drawing that
			// id, so it follows the id's width; without one, it starts at the defender name's x.
			if (entity.replayId != null) {
				textX = this.renderer.drawFontText(Renderer.plainFont,
						this.getX() + SpriteUtil.frameStartX(markers, -10) + 25,
						this.getY() + SpriteUtil.frameStartY(markers, -10) - 30,
						entity.replayId, 78.0F) + 20;
			} else {
				textX = this.getX() + SpriteUtil.frameStartX(markers, -10) - 5;
			}

			if (hasAttackerName) {
				this.renderer.drawFontTextAligned(Renderer.plainFont, textX,
						this.getY() + SpriteUtil.frameStartY(markers, -10) - 30,
						StringTable.getInstance().translate(entity.attackerName),
						78.0F, 49, 49, 49, 16);
				// The attacker name sits 30 above the marker line, so the defender name moves 30
				// below that line only when the attacker name is shown.
				nameOffset += 30;
			}

			this.renderer.drawTextAligned(this.getX()
					+ SpriteUtil.frameStartX(markers, -10) - 5, this.getY()
					+ SpriteUtil.frameStartY(markers, -10) + nameOffset, entity.defenderName,78.0F, 16);
			
			ResourceHud.getInstance().drawResourceAligned(commands, 0, entity.defenderTrophies, true,
					this.getX() + SpriteUtil.frameStartX(markers, -14) - 320,
					this.getY() + SpriteUtil.frameStartY(markers, -14) + 15, 78,
					16);

			ResourceHud.getInstance().drawResourceAligned(commands, 1,
					entity.destructionPercent, true,
					this.getX() + SpriteUtil.frameStartX(markers, -14) + 50,
					this.getY() + SpriteUtil.frameStartY(markers, -14) + 15, 78,
					16);


			// starCount is negated here, so a negative count, which also selects frame 0 and
			// caption 162, is displayed as a positive number.
			ResourceHud.getInstance().drawResource(commands, 5, -entity.starCount,
					true,
					this.getX() + SpriteUtil.frameStartX(markers, -18),
					this.getY() + SpriteUtil.frameStartY(markers, -18), 100);
			if (starsNegative) {
				this.renderer.drawTextColored(this.getX()
								+ SpriteUtil.frameStartX(markers, -20), this.getY()
								+ SpriteUtil.frameStartY(markers, -20),
						TextTable.getText(162), 90.0F, 0, 234, 255, 255);
			} else {
				this.renderer.drawTextColored(this.getX()
								+ SpriteUtil.frameStartX(markers, -20), this.getY()
								+ SpriteUtil.frameStartY(markers, -20),
						TextTable.getText(163), 90.0F, 255, 51, 102, 255);
			}

			// The <time> placeholder in text 294 is replaced with the span from entity.startTime
			// to Clock.currentTime(), cut to an int before formatting.
			String timeText = TextTable.getText(294).replaceAll("<time>",
					TimeFormatter.formatDuration(
							(int) (Clock.currentTime() - entity.startTime), false));
			this.renderer.drawFontTextColored(
					Renderer.plainFont,
					this.getX() + SpriteUtil.frameStartX(markers, -15),
					this.getY() + SpriteUtil.frameStartY(markers, -15), timeText,
					66.0F, 49, 49, 49, 255);

			this.renderer.drawText(
					this.getX() + SpriteUtil.frameStartX(markers, -16),
					this.getY() + SpriteUtil.frameStartY(markers, -16),
					entity.darkElixirLoot + "%", 90.0F);
			this.renderer.drawFrameScaled(
					commands,
					ResourceImages.lockedImage,
					this.getX() + SpriteUtil.frameStartX(markers, -17),
					this.getY() + SpriteUtil.frameStartY(markers, -17),
					entity.durationSeconds, 50.0F);

			ResourceHud.getInstance().drawResource(commands, 5,
					entity.elixirLoot, true,
					this.getX() + SpriteUtil.frameStartX(markers, -12),
					this.getY() + SpriteUtil.frameStartY(markers, -12), 78);

			// column counts only the cards that are drawn, so skipped cards leave no gap; each
			// drawn card sits 135 further right, e.g. the third at offset 270.
			int column = 0;

			for (CardBattleRecord battleCard : entity.replayEvents) {
				// Weapon codes and cards whose coordZ is zero or less are skipped; coordY supplies
				// the icon code and coordZ the number shown after "x".
				if (!BaseWeapon.isWeaponId(battleCard.coordY)
						&& battleCard.coordZ > 0) {
					int cellX = this.getX() + 20
							+ SpriteUtil.frameStartX(markers, -40) + column * 135;
					int cellY = this.getY() + 40
							+ SpriteUtil.frameStartY(markers, -40) + 15 + 3;
					this.renderer.drawFrameScaled(commands,
							SceneTrainTroops.overviewFrameImage, cellX,
							cellY, 0, 60.0F);
					this.renderer.drawFrameScaled(commands,
							GameContext.getIconByCode(battleCard.coordY),
							cellX, cellY + 70, 0, 81.0F);
					this.renderer.drawText(
							cellX - 35,
							cellY - 70, "x"
									+ battleCard.coordZ,
							78.0F);

					int code = battleCard.coordY;
					// Level is the code's last four digits plus one, e.g. 30004 gives 5. It counts
					// as maximum, and selects badge frame 1, once it reaches column 1 of the
					// training stats for the level id of code + 1.
					int level = code % 10000 + 1;
					boolean atMaxLevel = level >= ConfigTables
							.getTrainingStat(BuildTimeTables.getLevelId(code + 1), 1);
					this.renderer.drawFrameScaled(commands,
							GameContext.fighterLevelIcon, cellX + 38,
							cellY + 66, atMaxLevel ? 1 : 0, 86.0F);
					this.renderer.drawText(cellX + 38 + 3, cellY + 66, "" + level,
							78.0F);
					
					column++;
				}
			}
			
			// Rows whose replay button addButtons hid show the wrapped text 522 at a fixed x of
			// 1250 instead.
			if (replayButton.isHidden()) {			
				this.renderer.drawFontTextWrapped(Renderer.plainFont, 1250,
						this.getY() + 200, TextTable.getText(522),
						66.0F, 49, 49, 49, 3, 400);
			}

		}
	}

}
