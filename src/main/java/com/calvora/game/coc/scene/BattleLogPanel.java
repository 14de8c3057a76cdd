/*
 * Draws a battle log panel from the shared list of battle log entries: up to four rows of loot,
 * defender name and elapsed time, then a total score with one of two messages chosen by its sign.
 */
package com.calvora.game.coc.scene;

import com.calvora.gl.Clock;
import com.calvora.gl.DrawCommand;
import com.calvora.batch.Renderer;
import com.calvora.batch.SpriteUtil;
import com.calvora.core.ui.UIPanel;
import com.calvora.game.coc.GameContext;
import com.calvora.game.coc.ResourceHud;
import com.calvora.game.coc.TextTable;
import com.calvora.game.coc.TimeFormatter;
import com.calvora.game.coc.gae.cmd.BattleLogEntity;

import java.util.ArrayList;

class BattleLogPanel extends UIPanel {

    public BattleLogPanel(String text) {
        super(text);
    }

    @Override
    protected String getTypeName() {
        return "BattleLogUIPanel";
    }

    @Override
    protected void drawSelf(DrawCommand[] commands) {
        ScreenDrawer.drawLayout(commands, tiles, 768f, 1365f);
        //画分数
        ArrayList<BattleLogEntity> rst = GameContext.getInstance().battleLogs;
        // Score is the negated sum of the star counts over every entry, not only the four drawn,
        // so any stars make it negative; an empty list leaves it at 0.
        int score = 0;

        for (int i = 0; i < rst.size(); i++) {
            BattleLogEntity log = rst.get(i);
            score -= log.starCount;
            // Row i uses anchors -(i+20), -(i+30) and -(i+40) for loot, name and time; for i = 2
            // these are -22, -32 and -42.
            if (i < 4) {
                ScreenDrawer.drawImageScaled(commands, TopInfoPanel.countIcon, SpriteUtil.getCenterX(tiles, -(i + 20)) - 2, SpriteUtil.getCenterY(tiles, -(i + 20)), 0, 70.0F);
                ScreenDrawer.drawText(SpriteUtil.getCenterX(tiles, -(i + 20)), SpriteUtil.getCenterY(tiles, -(i + 20)), log.goldLoot + "", 90.0F);
                //名字
                ScreenDrawer.drawTextAligned(SpriteUtil.getLeft(tiles, -(i + 30)) + 5, SpriteUtil.getCenterY(tiles, -(i + 30)), log.defenderName, 90.0F, 16);
                //时间与描述
                String str = TextTable.getText(294);

                // The time since the entry's return timestamp is cast to int, formatted, and put
                // in place of the <time> marker in text 294.
                str = str.replaceAll("<time>", TimeFormatter.formatDuration((int) (Clock.now() - log.returnTimestamp), false));
                ScreenDrawer.drawText(Renderer.plainFont, SpriteUtil.getCenterX(tiles, -(i + 40)), SpriteUtil.getCenterY(tiles, -(i + 40)), str, 78.0F, 49, 49, 49, 255, 3);
            }

        }
        //画分数
        ScreenDrawer.drawText(SpriteUtil.getCenterX(tiles, -12), SpriteUtil.getCenterY(tiles, -12), "Score", 100.0F);
        ResourceHud.getInstance().drawResource(commands, 5, score, true, SpriteUtil.getCenterX(tiles, -13), SpriteUtil.getCenterY(tiles, -13), 100);
        String str = TextTable.getText(360);
        // Text 361 replaces text 360 only when the score is below zero, that is, when at least one
        // star was counted.
        if (score < 0)
            str = TextTable.getText(361);
        ScreenDrawer.drawWrappedText(SpriteUtil.getCenterX(tiles, -11), SpriteUtil.getCenterY(tiles, -11), str, 90.0F, 800);

    }
}
