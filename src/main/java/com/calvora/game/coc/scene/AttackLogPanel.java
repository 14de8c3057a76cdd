/*
 * Draws one row of the attack log for the record at a fixed position in BattleLogStore.battleLogs,
 * and owns that row's replay button. setupReplayButton lays the button out, wires it to start that
 * record's replay and sets its visibility from the record's attackerLevel. drawSelf reads the same
 * record on every draw and places the result banner, loot, trophies, stars, elapsed time and the
 * troop cards used at anchor points taken from the first activity frame. The two methods are
 * linked through the button: when it is hidden, drawSelf adds a fixed notice text in its place.
 */
package com.calvora.game.coc.scene;

import com.calvora.gl.Clock;
import com.calvora.gl.DrawCommand;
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

class AttackLogPanel extends UIPanel
{
    private Button replayButton = new Button("Replay");
    /**
     * Position of this row's record in BattleLogStore.battleLogs; it is read again on each click
     * and each draw, so the row shows whatever record currently sits at that position.
     */
    private int index;

    public AttackLogPanel(final String name, final int index) {
        super(name);
        this.index = index;
    }

    /**
     * Expects index to address an existing record, because the record is read here without the
     * bounds check that drawSelf makes.
     */
    public void setupReplayButton(final int x, final int y) {
        this.replayButton.texture = BattleLogStore.replayFrame;
        this.replayButton.setFrame(1);
        this.replayButton.layout(x, y, 100, 5);
        this.replayButton.setListener(new ClickListener() {
            @Override
            public void onClick(final int x, final int y) {
                // A replay starts only while both the village game state and the screen manager
                // report state 0; clicks at any other time do nothing.
                if (VillageScene.gameState.getState() == 0 && GameContext.screenManager.getState() == 0) {
                    GameContext.getInstance().playReplay(BattleLogStore.battleLogs.get(AttackLogPanel.this.index).replayId);
                }
            }
        });
        this.addChild(this.replayButton);
        final BattleLogEntity battleLogEntity = BattleLogStore.battleLogs.get(index);
        // The button is hidden for every attackerLevel (the replay version) except 8707, including 0.
        this.replayButton.setHidden(false);
        // Only logs of version 8707 keep the replay button visible
        if (battleLogEntity.attackerLevel == 0) {
            this.replayButton.setHidden(true);
        }
        else if (8707 == battleLogEntity.attackerLevel) {
            this.replayButton.setHidden(false);
        }
        else {
            this.replayButton.setHidden(true);
        }
    }

    @Override
    protected String getTypeName() {
        return "AttackLogUIPanel";
    }

    @Override
    protected void drawSelf(final DrawCommand[] commands) {
        // Nothing is drawn when the log list has shrunk below this row's index.
        if (this.index < BattleLogStore.battleLogs.size()) {
            final BattleLogEntity battleLogEntity = BattleLogStore.battleLogs.get(this.index);
            final short[][] anchors = BattleLogStore.activityFrames.frames[0];
            boolean won = false;
            // Any star counts as a win, which selects background frame 0 instead of 1 and, further
            // down, the win text.
            if (battleLogEntity.starCount > 0) {
                won = true;
            }
            this.renderer.drawImage(commands, BattleLogStore.activityFrames, this.getX(), this.getY(), won ? 0 : 1);
            this.renderer.drawImage(commands, TopInfoPanel.countIcon, this.getX() + SpriteUtil.anchorX(anchors, -10) - 68, this.getY() + SpriteUtil.anchorY(anchors, -10), 0, 70.0f);
            this.renderer.drawText(this.getX() + SpriteUtil.anchorX(anchors, -10) - 65, this.getY() + SpriteUtil.anchorY(anchors, -10), battleLogEntity.goldLoot + "", 90.0f);
            int textX = this.getX() + SpriteUtil.anchorX(anchors, -10) - 5;
            // With an opponent tag, the attacker name starts 20 px after the x value that drawText
            // returns for the tag; without one, it starts at the anchor's x minus 5.
            if (battleLogEntity.opponentTag != null) {
                textX = this.renderer.drawText(Renderer.labelFont, this.getX() + SpriteUtil.anchorX(anchors, -10) + 25, this.getY() + SpriteUtil.anchorY(anchors, -10) - 30, battleLogEntity.opponentTag, 78.0f) + 20;
            }
            int nameOffsetY = 0;
            // A null name or the literal string "null" is skipped; a drawn name pushes the
            // defender name 30 px down.
            if (battleLogEntity.attackerName != null && !battleLogEntity.attackerName.equals("null")) {
                this.renderer.drawAlignedText(Renderer.labelFont, textX, this.getY() + SpriteUtil.anchorY(anchors, -10) - 30, StringTable.getInstance().translate(battleLogEntity.attackerName), 78.0f, 49, 49, 49, 16);
                nameOffsetY = 30;
            }
            this.renderer.drawAlignedText(this.getX() + SpriteUtil.anchorX(anchors, -10) - 5, this.getY() + SpriteUtil.anchorY(anchors, -10) + nameOffsetY, battleLogEntity.defenderName, 78.0f, 16);
            ResourceHud.getInstance().drawResourceAligned(commands, 0, battleLogEntity.defenderTrophies, true, this.getX() + SpriteUtil.anchorX(anchors, -14) - 320, this.getY() + SpriteUtil.anchorY(anchors, -14) + 15, 78, 16);
            ResourceHud.getInstance().drawResourceAligned(commands, 1, battleLogEntity.destructionPercent, true, this.getX() + SpriteUtil.anchorX(anchors, -14) + 50, this.getY() + SpriteUtil.anchorY(anchors, -14) + 15, 78, 16);
            ResourceHud.getInstance().drawAmount(commands, 5, battleLogEntity.starCount, true, this.getX() + SpriteUtil.anchorX(anchors, -18), this.getY() + SpriteUtil.anchorY(anchors, -18), 100);
            // A win shows text 162 in the colour (0, 234, 255); a loss shows text 163 in (255, 51,
            // 102).
            if (won) {
                this.renderer.drawText(this.getX() + SpriteUtil.anchorX(anchors, -20), this.getY() + SpriteUtil.anchorY(anchors, -20), TextTable.getText(162), 90.0f, 0, 234, 255, 255);
            }
            else {
                this.renderer.drawText(this.getX() + SpriteUtil.anchorX(anchors, -20), this.getY() + SpriteUtil.anchorY(anchors, -20), TextTable.getText(163), 90.0f, 255, 51, 102, 255);
            }
            // The time since startTime is cut to an int, formatted, and put in place of the <time>
            // placeholder in text 294.
            this.renderer.drawText(Renderer.labelFont, this.getX() + SpriteUtil.anchorX(anchors, -15), this.getY() + SpriteUtil.anchorY(anchors, -15), TextTable.getText(294).replaceAll("<time>", TimeFormatter.formatDuration((int)(Clock.now() - battleLogEntity.startTime), false)), 66.0f, 49, 49, 49, 255);
            this.renderer.drawText(this.getX() + SpriteUtil.anchorX(anchors, -16), this.getY() + SpriteUtil.anchorY(anchors, -16), battleLogEntity.darkElixirLoot + "%", 90.0f);
            this.renderer.drawImage(commands, ResourceImages.lockedImage, this.getX() + SpriteUtil.anchorX(anchors, -17), this.getY() + SpriteUtil.anchorY(anchors, -17), battleLogEntity.durationSeconds, 50.0f);
            ResourceHud.getInstance().drawAmount(commands, 5, battleLogEntity.elixirLoot, true, this.getX() + SpriteUtil.anchorX(anchors, -12), this.getY() + SpriteUtil.anchorY(anchors, -12), 78);
            int slot = 0;
            for (final CardBattleRecord cardBattleRecord : battleLogEntity.replayEvents) {
                // Weapon ids and entries with a count of zero or less take no slot; each remaining
                // entry moves the next card 135 px to the right.
                if (BaseWeapon.isWeaponId(cardBattleRecord.coordY)) {
                    continue;
                }
                if (cardBattleRecord.coordZ <= 0) {
                    continue;
                }
                final int cardX = this.getX() + 20 + SpriteUtil.anchorX(anchors, -40) + slot * 135;
                final int cardY = this.getY() + 40 + SpriteUtil.anchorY(anchors, -40) + 15 + 3;
                this.renderer.drawImage(commands, SceneTrainTroops.overviewFrameImage, cardX, cardY, 0, 60.0f);
                this.renderer.drawImage(commands, GameContext.getIconByCode(cardBattleRecord.coordY), cardX, cardY + 70, 0, 81.0f);
                this.renderer.drawText(cardX - 35, cardY - 70, "x" + cardBattleRecord.coordZ, 78.0f);
                final int cardId = cardBattleRecord.coordY;
                // The level comes from the id's remainder by 10000: an id of 40002 gives 40002 %
                // 10000 = 2, so level 3.
                final int level = 1 + cardId % 10000;
                // The badge uses frame 1 once the level reaches the column-1 ConfigTables value
                // for the level entry of cardId + 1, and frame 0 below that.
                this.renderer.drawImage(commands, GameContext.fighterLevelIcon, cardX + 38, cardY + 66, (level >= ConfigTables.getValue(BuildTimeTables.getLevelId(cardId + 1), 1)) ? 1 : 0, 86.0f);
                this.renderer.drawText(cardX + 38 + 3, cardY + 66, "" + level, 78.0f);
                ++slot;
            }
            // Whenever the replay button is hidden, for whatever reason, text 522 is drawn at the
            // fixed screen x of 1250.
            if (this.replayButton.isHidden()) {
                this.renderer.drawAlignedText(Renderer.labelFont, 1250, this.getY() + 200, TextTable.getText(522), 66.0f, 49, 49, 49, 3, 400);
            }
        }
    }
}
