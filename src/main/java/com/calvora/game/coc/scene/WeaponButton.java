/*
 * Draws a troop upgrade button with its background, a troop frame, the icon chosen by getActionY,
 * and a level badge whose frame shows whether the next level's requirement is met. Below the
 * button it draws the first case that applies. If the player's own village is training one unit of
 * this troop type, it shows a progress bar and countdown. If interactive is set, it shows the
 * message. If a message is set, it shows that. Otherwise it shows the next level's resource cost.
 */
package com.calvora.game.coc.scene;

import com.calvora.gl.Clock;
import com.calvora.gl.DrawCommand;
import com.calvora.core.ui.Button;
import com.calvora.game.coc.GameContext;
import com.calvora.game.coc.ResourceHud;
import com.calvora.game.coc.TimeFormatter;
import com.calvora.game.coc.VillageScene;
import com.calvora.game.coc.data.BuildTimeTables;
import com.calvora.game.coc.util.ConfigTables;
import com.calvora.game.coc.unit.BattleUnit;

class WeaponButton extends Button {

    /**
     * Text shown below the button in place of the cost; when it is null, the cost is drawn.
     */
    String message;
    public WeaponButton(String id) {
        super(id);
    }
    
    @Override
    protected String getTypeName() {
        return "WeaponButton";
    }

    @Override
    protected void drawSelf(DrawCommand drawCmds[]) {
        if (interactive) {
            renderer.setTint(1, new int[] {
                255, 255, 255
            });
        }
        int iconType = getActionY();
        // scalePercent 100 gives about 186.1.
        float scale = (float)(super.scalePercent * 268) / 144F;
        renderer.draw(drawCmds, super.texture, getX(), getY(), 0, (float)(super.scalePercent * super.scale) / 100F);
        renderer.draw(drawCmds, SceneTrainTroops.troopFrameImage, (float)getX(), (float)getY(), 0, (float)super.scalePercent);
        renderer.draw(drawCmds, GameContext.getIconByCode(iconType), getX(), getY() + super.offsetY, super.frame, scale);
        // The factors cancel at scalePercent 100: 186.1 / 268 * 144 / 100 is 1.0, giving offsets
        // of 99 and -125.
        int badgeOffsetX = (int)(99F * scale / 268F * 144F / 100F);
        int badgeOffsetY = -(int)(125F * scale / 268F * 144F / 100F);
        // The code's last four digits hold the level minus one, so code 40002 gives level 3.
        int level = (iconType % 10000) + 1;
        // Compares the current level with column 1 of the config row for the next code; badge
        // frame 1 means the level meets it.
        boolean enough = level >= ConfigTables.getValue(BuildTimeTables.getLevelId(iconType + 1), 1);
        renderer.draw(drawCmds, GameContext.fighterLevelIcon, getX() + badgeOffsetX, getY() + badgeOffsetY, enough ? 1 : 0);
        renderer.drawText(getX() + badgeOffsetX, getY() + badgeOffsetY, (new StringBuilder()).append("").append(level).toString(), 90F);
        if (pressed) {
            renderer.draw(drawCmds, super.texture, getX(), getY(), super.frame, highlight, highlight, highlight, 255, 1, 769, 0, (float)(super.scalePercent * super.scale) / 100F);
        }
        // Requires attackerView to be the player's own village with exactly one unit training, and
        // the training unit's type (its code divided by 10000) to match this icon's.
        if (GameContext.attackerView == VillageScene.instance && GameContext.attackerView.fighterData.unitCount == 1 && GameContext.attackerView.fighterData.unitLevel / 10000 == iconType / 10000) {
            long endTime = GameContext.attackerView.fighterData.trainingEndTime;
            long totalTime = GameContext.attackerView.fighterData.trainingStartTime;
            // The bar is given trainingStartTime as its maximum, and that value minus the
            // remaining time as its current value.
            BattleUnit.healthBar.drawScaledFrame(drawCmds, getX() - 100, getY() + 187, 1.0F, 1, 0, 200, 40, 
                    (int)(totalTime - (endTime - Clock.now())), (int)totalTime, 255, 255, 255, 255, 
                    3);
            TimeFormatter.getInstance().drawTime((int)(endTime - Clock.now()), getX(), getY() + 187, 78);
        } else if (interactive) {
            // The tint is cleared before the message so that the text draws untinted.
            renderer.setTint(0, null);
            renderer.drawTextBox(getX(), getY() + 203, message, 78F, 55);            
        } else {
            if( message!=null ) {
                renderer.drawTextBox(getX(), getY() + 203, message, 78F, 55);
            }
            else {
                // The cost comes from column 12 of the next level's config row and is drawn as
                // resource type 1.
                int cost = ConfigTables.getValue(BuildTimeTables.getLevelId(iconType + 1), 12);
                ResourceHud.getInstance().drawResourceAlpha(drawCmds, 1, cost, false, getX(), getY() + (super.scalePercent * 203) / 100, 90, super.scalePercent, 3);
            }
        }
    }
}
