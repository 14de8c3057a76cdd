/*
 * Draws one troop button from the code in getActionY(): the background, the troop frame, the unit
 * icon and a level badge whose frame marks the maximum level. Beneath it goes one of three things.
 * When VillageScene's fighter data shows a running upgrade of the same troop type, it is a
 * progress bar with the remaining time; otherwise it is the caption message, or failing that the
 * next level's cost. For interactive buttons, a color filter is set at the start and cleared only
 * in the branch for an interactive button without a running upgrade.
 */
package com.calvora.game.coc.scene;

import com.calvora.batch.SpriteUtil;
import com.calvora.core.ui.Button;
import com.calvora.game.coc.GameContext;
import com.calvora.game.coc.ResourceHud;
import com.calvora.game.coc.TimeFormatter;
import com.calvora.game.coc.VillageScene;
import com.calvora.game.coc.unit.BattleUnit;
import com.calvora.game.coc.data.BuildTimeTables;
import com.calvora.game.coc.util.ConfigTables;
import com.calvora.game.coc.weapon.BaseWeapon;
import com.calvora.gl.Clock;
import com.calvora.gl.DrawCommand;

class FighterButton extends Button {
	String message;

	public FighterButton(String name) {
		super(name);
	}

	@Override
	protected String getTypeName() {
		return "FighterButton";
	}

	@Override
	protected void drawSelf(DrawCommand[] commands) {
		if (this.interactive) {
			this.renderer.setColorFilter(1, new int[] { 255, 255, 255 });
		}

		int troopId = this.getActionY();
		// At scalePercent 100 the icon scale is 100 * 268 / 144, about 186.1.
		float iconScale = (float) this.scalePercent * 268 / 144;
		this.renderer.drawFrameScaled(commands, this.texture, this.getX(), this.getY(), 0, (float) this.scalePercent * this.scale / 100);
		this.renderer.drawFrameAt(commands, SceneTrainTroops.troopFrameImage, (float) this.getX(), (float) this.getY(), 0, (float) this.scalePercent);

		int frameHeight = SpriteUtil.frameHeight(LabScene.fighterFrame.getFrameMarkers(0), -11);
		int iconOffsetY = BaseWeapon.isWeaponId(troopId) ? 0 : frameHeight / 2;
		this.renderer.drawFrameScaled(commands, GameContext.getIconByCode(troopId), this.getX(), this.getY() + iconOffsetY, this.frame, iconScale);
		// The badge offsets reduce to 99 and -125 times scalePercent / 100, because "/ 268 * 144"
		// cancels the factor in iconScale. At 100 the badge sits at (+99, -125).
		int badgeX = (int) (99.0F * iconScale / 268 * 144 / 100);
		int badgeY = -(int) (125.0F * iconScale / 268 * 144 / 100);
		// Level is the code's last four digits plus one, e.g. 40002 gives 3. It is checked against
		// column 1 of the stats for the level id of code + 1.
		int level = troopId % 10000;
		++level;
		boolean atMaxLevel = level >= ConfigTables.getTrainingStat(BuildTimeTables.getLevelId(troopId + 1), 1);
		this.renderer.drawFrame(commands, GameContext.fighterLevelIcon, this.getX() + badgeX, this.getY() + badgeY, atMaxLevel ? 1 : 0);
		this.renderer.drawText(this.getX() + badgeX, this.getY() + badgeY, "" + level, 90.0F);
		if (this.pressed) {
			this.renderer.drawFrameBlended(commands, this.texture, this.getX(), this.getY(), this.frame, this.highlight, this.highlight, this.highlight, 255, 1, 769, 0, (float) this.scalePercent * this.scale / 100);
		}

		// A running upgrade of this troop type shows a progress bar and the remaining time.
		if (GameContext.attackerView == VillageScene.instance
				&& GameContext.attackerView.fighterData.unitCount == 1
				&& GameContext.attackerView.fighterData.unitLevel / 10000 == troopId / 10000) {
			// The bar's filled value is duration minus the time left until endTime, out of a total
			// of duration, so it grows as endTime approaches.
			long endTime = GameContext.attackerView.fighterData.trainingEndTime;
			long duration = GameContext.attackerView.fighterData.trainingStartTime;
			BattleUnit.healthBar.drawScaledFrame(commands, this.getX() - 100, this.getY() + 187, 1.0F, 1, 0, 200, 40, (int) (duration - (endTime - Clock.currentTime())), (int) duration, 255, 255, 255, 255, 3);
			TimeFormatter.getInstance().drawTime((int) (endTime - Clock.currentTime()), this.getX(), this.getY() + 187, 78);
		} else if (this.interactive) {
			this.renderer.setColorFilter(0, (int[]) null);
			if (this.message != null) {
				this.renderer.drawCaption(this.getX(), this.getY() + 203, this.message, 78.0F, 55);
			}
		} else if (this.message != null) {
			this.renderer.drawCaption(this.getX(), this.getY() + 203, this.message, 78.0F, 55);
		} else {
			// With no message and no running upgrade, a non-interactive button shows the next
			// level's cost from training stat column 12.
			int cost = ConfigTables.getTrainingStat(BuildTimeTables.getLevelId(troopId + 1), 12);
			ResourceHud.getInstance().drawResourceAlpha(commands, 1, cost, false, this.getX(), this.getY() + 203 * this.scalePercent / 100, 90, this.scalePercent, 3);
		}
	}
}
