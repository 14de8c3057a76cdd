/*
 * Shows an upgrade screen for the item at buildingIndex: its name, the level it will reach, an
 * image, a table comparing current stats with the next level's, and two purchase buttons priced in
 * resource 2 (instant) and resource 1 (normal). start() must run first; it works out both costs,
 * builds a panel tree (blackScreen holding scene, which holds the four buttons and this object),
 * attaches the click listeners and hangs the tree on MainScene.gameScene. draw() then renders each
 * frame from the shared layoutTable anchors and from the costs that start() stored. Purchase
 * listeners send a server command, register a pending id and switch scenes.
 */
package com.calvora.game.coc.scene;

import com.calvora.gl.Clock;
import com.calvora.gl.DrawCommand;
import com.calvora.batch.Renderer;
import com.calvora.batch.SpriteUtil;
import com.calvora.gesture.Device;
import com.calvora.core.ui.Button;
import com.calvora.core.ui.ClickListener;
import com.calvora.core.ui.MessageBuffer;
import com.calvora.core.ui.UIPanel;
import com.calvora.game.coc.GameContext;
import com.calvora.game.coc.PendingIdList;
import com.calvora.game.coc.ResourceHud;
import com.calvora.game.coc.ServerCommandHandler;
import com.calvora.game.coc.TextTable;
import com.calvora.game.coc.TimeFormatter;
import com.calvora.game.coc.combat.ai.behavior.BuildingStats;
import com.calvora.game.coc.gae.formula.CostTable;
import com.calvora.game.coc.util.ConfigTables;
import com.calvora.game.coc.data.BuildTimeTables;

public class UpgradeInfoScene extends BaseScene {

    /**
     * Package-private so the caller can set it before start(); the costs and every next-level
     * comparison read stats at buildingIndex + 1, so it must be set first.
     */
    int buildingIndex;
    /**
     * Stays null until start() copies PilotInfoScene.layoutTable, and every SpriteUtil lookup in
     * draw() reads it, so draw() depends on start() having run.
     */
    private short[][] layoutTable;
    /**
     * Set in start(); drawn under the upgrade button, checked against resource 1, folded into
     * instantCost, and handed to scene 29 when resource 1 falls short.
     */
    private int upgradeCost;
    /**
     * Holds BuildTimeTables.getUpgradeSeconds for the next level; draw() renders it through
     * drawTimeScaled, and start() converts it into part of instantCost.
     */
    private int upgradeIconId;
    /**
     * Sum of two CostTable conversions made in start(); checked against resource 2 and sent with
     * command 1205.
     */
    private int instantCost;

    /**
     * Created once per scene object; start() sets their textures, positions and listeners.
     */
    private Button backButton = new Button("back");
    private Button closeButton = new Button("Close");
    private Button instantButton = new Button("instant");
    private Button upgradeButton = new Button("upgrade");

    /**
     * Root of the panel tree; scene is its only child here and holds the buttons.
     */
    private UIPanel blackScreen = new UIPanel("Black");
    private UIPanel scene = new UIPanel("Scene");

    public UpgradeInfoScene(String name) {
        super(name);
    }

    @Override
    public void onBackPressed() {
        // Back also ends the instant-purchase path, so both return to scene 25.
        GameContext.sceneManager.showScene(25);
    }

    @Override
    protected String getSceneName() {
        return "ScenePilotInfoInBase";
    }

    @Override
    protected void draw(DrawCommand[] cmds) {
        // Each layout anchor id (-102, -103, -12, -13, -107) gives one screen position, so moving
        // an element means changing the layout table, not this code.
        screenDrawer.draw(SpriteUtil.getX(layoutTable, -102), SpriteUtil.getY(layoutTable, -102),
            BuildingStats.getName(buildingIndex), 108.0f);

        int title_y = SpriteUtil.getY(layoutTable, -103);

        // Shows the level after the upgrade: if getLevel returns 4 the line reads text 63 followed
        // by " 5".
        screenDrawer.drawText(Renderer.mainFont, SpriteUtil.getX(layoutTable, -103), title_y, TextTable
                .getText(63)
            + " " + (GameContext.attackerView.fighterData.getLevel(buildingIndex) + 1), 66.0f, 49, 49, 49, 3);

        // -1 means no image for this item; the index is also checked against the length of the
        // atlas in use, and screen type 13 chooses the HD atlas.
        int time_level = BuildTimeTables.getLevelSlot(buildingIndex);

        if (Device.getInstance().getScreenType() == 13) {
            if ((time_level != -1) && (time_level < PilotInfoScene.pilotImagesHd.getLength()))
                screenDrawer.draw(cmds, PilotInfoScene.pilotImagesHd, 768.0f, 1365.0f, time_level);
        }
        else if ((time_level != -1) && (time_level < PilotInfoScene.pilotImages.getLength()))
            screenDrawer.draw(cmds, PilotInfoScene.pilotImages, 768.0f, 1365.0f, time_level);

        drawLevelStats(cmds);

        // The fee label and cost are scaled by the button's current scalePercent, so they shrink
        // with the button; at scale 80 the label size is 80 * 90 / 100 = 72.
        int instantButton_scale = instantButton.scalePercent;

        int fee_x = SpriteUtil.getX(layoutTable, -12);
        int fee_y = SpriteUtil.getY(layoutTable, -12) - 25;

        screenDrawer.draw(fee_x, fee_y, TextTable.getText(134), instantButton_scale * 90 / 100, 255, instantButton_scale, cmds, TimeFormatter.valueFont, 0, 10);

        ResourceHud.getInstance().drawResourceTiered(cmds, 2, instantCost, true,
            SpriteUtil.getX(layoutTable, -12), SpriteUtil.getY(layoutTable, -12) + 40,
            90, 255, instantButton_scale, 3, true);

        int upgradeButton_scale = upgradeButton.scalePercent;

        fee_x = SpriteUtil.getX(layoutTable, -13);
        fee_y = SpriteUtil.getY(layoutTable, -13) - 25;

        screenDrawer.draw(fee_x, fee_y, TextTable.getText(135),
            upgradeButton_scale * 90 / 100);

        ResourceHud.getInstance().drawResourceTiered(cmds, 1, upgradeCost, false,
            SpriteUtil.getX(layoutTable, -13), SpriteUtil.getY(layoutTable, -13) + 40,
            90, 255, upgradeButton_scale, 3, true);

        // Inherited offsets come from anchor -11 of the button skin's first frame, scaled like the
        // upgrade button; an anchor of 50 at scale 80 gives 40.
        offsetX = (SpriteUtil.getAnchorX(buttonSkin.frames[0], -11) * upgradeButton_scale / 100);
        offsetY = (SpriteUtil.getAnchorY(buttonSkin.frames[0], -11) * upgradeButton_scale / 100);

        // The time value is drawn at anchor -107 at full scale, unlike the two cost blocks, which
        // follow their buttons' scale.
        TimeFormatter.getInstance().drawTimeScaled(upgradeIconId,
            SpriteUtil.getX(layoutTable, -107), SpriteUtil.getY(layoutTable, -107),
            100, 255, cmds, 100, 10);
    }

    @Override
    void start() {
        // Costs are computed before any listener is attached, since both purchase listeners and
        // draw() read these fields.
        upgradeCost = ConfigTables.getTrainingStat(BuildTimeTables.getLevelId(buildingIndex + 1), 12);
        upgradeIconId = BuildTimeTables.getUpgradeSeconds(buildingIndex + 1);
        // Example: if the cost conversion of upgradeCost gives 30 and the time conversion of
        // upgradeIconId gives 12, instantCost is 42.
        instantCost = CostTable.getBuildCostByAmount(upgradeCost) + CostTable.getBuildTimeByAmount(upgradeIconId);

        // A click that reaches the backdrop returns to scene 0, the same target as the close
        // button.
        blackScreen.setTiles(blackTiles);
        blackScreen.setListener(new ClickListener() {
            @Override
            public void onClick(int itemId, int type) {
                GameContext.sceneManager.showScene(0);
            }
        });

        // Borrowed from PilotInfoScene and assigned before any drawSprite call below, because
        // those calls place buttons from this table.
        layoutTable = PilotInfoScene.layoutTable;
        scene.setTiles(layoutTable);
        blackScreen.addChild(scene);

        backButton.texture = backTexture;
        // Buttons sit at the same anchors draw() uses for their labels (-12 for instant, -13 for
        // upgrade), so text and buttons stay aligned.
        backButton.drawSprite(layoutTable, -106, 100, 5);
        scene.addChild(backButton);

        backButton.setListener(new ClickListener() {
            @Override
            public void onClick(int itemId, int type) {
                UpgradeInfoScene.this.onBackPressed();
            }
        });

        closeButton.texture = closeTexture;
        closeButton.drawSprite(layoutTable, -101, 100, 5);
        scene.addChild(closeButton);

        closeButton.setListener(new ClickListener() {
            @Override
            public void onClick(int itemId, int type) {
                GameContext.sceneManager.showScene(0);
            }
        });

        instantButton.texture = instantTexture;
        instantButton.drawSprite(layoutTable, -12, 100, 5);
        scene.addChild(instantButton);

        instantButton.setListener(new ClickListener() {
            @Override
            public void onClick(int itemId, int type) {
                // When unitCount is 1, red message 144 is shown and nothing is sent or spent; the
                // upgrade button applies the same guard.
                if (1 == GameContext.attackerView.fighterData.unitCount) {
                    MessageBuffer
                            .getInstance()
                            .addRedMessage(
                                    TextTable
                                            .getText(144));
                    return;
                }
                // With enough of resource 2, command 1205 carries buildingIndex and the cost,
                // pending id 100005 is recorded, and the screen returns to scene 25; otherwise
                // scene 5 is shown.
                if (ResourceHud.getInstance().hasEnough(2, instantCost)) {
                    ServerCommandHandler.getInstance().sendWithTwoLongs(1205,
                        buildingIndex, instantCost);
                    PendingIdList.getInstance().addId(100005);
                    GameContext.sceneManager.showScene(25);
                } else {
                    GameContext.sceneManager.showScene(5);
                }
            }
        });

        upgradeButton.texture = buttonSkin;
        upgradeButton.drawSprite(layoutTable, -13, 100, 5);
        scene.addChild(upgradeButton);

        upgradeButton.setListener(new ClickListener() {
            @Override
            public void onClick(int itemId, int type) {
                if (1 == GameContext.attackerView.fighterData.unitCount) {
                    MessageBuffer
                            .getInstance()
                            .addRedMessage(
                                    TextTable
                                            .getText(144));
                    return;
                }
                if (ResourceHud.getInstance().hasEnough(1, upgradeCost)) {
                    // The normal upgrade sends the current clock time instead of a cost and
                    // records pending id 100004.
                    ServerCommandHandler.getInstance().sendWithTwoLongs(1201,
                        buildingIndex, Clock.now());
                    PendingIdList.getInstance().addId(100004);

                    // selectedBuilding is null-checked because it is dereferenced; its buttons are
                    // refreshed only while the mover is in state 1.
                    if ((GameContext.buildingMover.getState() == 1) && (GameContext.getInstance().selectedBuilding != null)) {
                        GameContext.getInstance().selectedBuilding.updateButtons();
                    }
                    GameContext.sceneManager.showScene(0);
                } else {
                    // Both fields of spendGemsUpgradeFighter must be set before showScene(29). That scene is
                    // given no other way to learn which building and which cost it is dealing
                    // with.
                    GameContext.sceneManager.spendGemsUpgradeFighter.shortageTarget = upgradeCost;
                    GameContext.sceneManager.spendGemsUpgradeFighter.fighterCount = buildingIndex;
                    GameContext.sceneManager.showScene(29);
                }
            }
        });

        // The tree is hung on gameScene only after every child and listener is in place.
        scene.addChild(this);

        MainScene.gameScene.addChild(scene);
    }

    @Override
    void stop() {
        // The panel is faded with startFade rather than detached here.
        scene.startFade(1, 10);
    }

    /**
     * Builds the text for the final stat row from stat 26. Categories 2 and 512 replace "<number>"
     * with (100 + stat) / 100 in integer division: a stat of 50 gives 150 / 100 = 1, a stat of 150
     * gives 2. Any other category, including 0, falls back to text 100.
     */
    private String getDescription(int category) {
        switch (category) {
            case 1:
                return TextTable.getText(131);
            case 2:
                // replaceAll treats its first argument as a regex, but "<number>" holds no special
                // characters, and the replacement is digits only, so the text is substituted
                // literally.
                return TextTable.getText(101).replaceAll(
                    "<number>",
                    "" + (100 + BuildingStats.getStat(buildingIndex, 27)) / 100);
            case 512:
                return TextTable.getText(102).replaceAll(
                    "<number>",
                    "" + (100 + BuildingStats.getStat(buildingIndex, 28)) / 100);
        }
        return TextTable.getText(100);
    }

    /**
     * Draws stat rows downward from anchor -110, 70 units apart, counting rows in line. Most rows
     * are drawn only when their stat is above zero; the hit-point row and the final description
     * row are always drawn. Rows with an even line index get the rowFrame strip. On screen type 13
     * the label and icon are placed from the right edge of anchor -110 instead of its left edge
     * and anchor -111.
     */
    private void drawLevelStats(DrawCommand[] cmds) {
        int startY = SpriteUtil.getY(layoutTable, -110);
        int line = 0;

        // This is the first possible row, so line is 0 and its strip is drawn without a parity
        // check.
        int time_level = BuildingStats.getStat(buildingIndex, 3);
        if (time_level > 0) {
            screenDrawer.draw(cmds, PilotInfoScene.rowFrame,
                SpriteUtil.getLeft(layoutTable, -114)
                    + SpriteUtil.getWidth(PilotInfoScene.rowFrame) / 2
                    + 40, startY + 70 * line, getAlpha(), getAlpha(), getAlpha(),
                getAlpha(), 1, 771);

            if (Device.getInstance().getScreenType() == 13) {
                screenDrawer.drawText(Renderer.mainFont, SpriteUtil.getRight(layoutTable, -110) + 50,
                    startY + 70 * line, TextTable.getText(97), 77.0f, 49, 49, 49, 34);
                screenDrawer.draw(cmds, PilotInfoScene.rowIcon,
                    SpriteUtil.getRight(layoutTable, -110) + 100,
                    startY + 70 * line, 0);
            } else {
                screenDrawer.drawText(Renderer.mainFont, SpriteUtil.getLeft(layoutTable, -110), startY + 70 * line,
                    TextTable.getText(97), 77.0f, 49, 49, 49, 18);
                screenDrawer.draw(cmds, PilotInfoScene.rowIcon,
                    SpriteUtil.getX(layoutTable, -111),
                    startY + 70 * line, 0);
            }

            screenDrawer.drawValue(SpriteUtil.getRight(layoutTable, -112) + 244, startY + 70 * line,
                Clock.formatNumber(time_level), 78.0f, 34);

            // The next-level gain is drawn in green at the same point as the value, with alignment
            // 18 instead of 34, and only when it is positive: 120 now and 150 next shows "+30".
            int time_increase = BuildingStats.getStat(buildingIndex + 1, 3)
                - BuildingStats.getStat(buildingIndex, 3);
            if (time_increase > 0) {
                screenDrawer.drawText(SpriteUtil.getRight(layoutTable, -112) + 244, startY + 70 * line,
                    "+" + Clock.formatNumber(time_increase), 78.0f, 189, 235, 106, 18);
            }
            line++;
        }

        // even rows get a background strip
        if (line % 2 == 0) {
            screenDrawer.draw(cmds, PilotInfoScene.rowFrame,
                SpriteUtil.getLeft(layoutTable, -114)
                    + SpriteUtil.getWidth(PilotInfoScene.rowFrame) / 2
                    + 40, startY + 70 * line, getAlpha(), getAlpha(), getAlpha(),
                getAlpha(), 1, 771);
        }
        // This row always appears. A positive stat uses text 98 and icon 1; otherwise text 110 and
        // icon 6 with the value negated, so -200 shows as 200, and a next value of -250 gives a
        // difference of -50, shown as "+50" through Math.abs.
        int hp = BuildingStats.getStat(buildingIndex, 29);
        int hp_increase = BuildingStats.getStat(buildingIndex + 1,
            29) - hp;
        if (hp > 0) {
            if (Device.getInstance().getScreenType() == 13) {
                screenDrawer.drawText(Renderer.mainFont, SpriteUtil.getRight(layoutTable, -110) + 50, startY + 70
                    * line, TextTable.getText(98), 77.0f, 49, 49, 49, 34);
                screenDrawer.draw(cmds, PilotInfoScene.rowIcon,
                    SpriteUtil.getRight(layoutTable, -110) + 100,
                    startY + 70 * line, 1);
            } else {
                screenDrawer.drawText(Renderer.mainFont, SpriteUtil.getLeft(layoutTable, -110), startY + 70 * line,
                    TextTable.getText(98), 77.0f, 49, 49, 49, 18);
                screenDrawer.draw(cmds, PilotInfoScene.rowIcon,
                    SpriteUtil.getX(layoutTable, -111),
                    startY + 70 * line, 1);
            }
            screenDrawer.drawValue(SpriteUtil.getRight(layoutTable, -112) + 244, startY + 70 * line,
                Clock.formatNumber(hp), 78.0f, 34);
            if (hp_increase != 0)
                screenDrawer.drawText(SpriteUtil.getRight(layoutTable, -112) + 244, startY + 70
                        * line, "+" + Clock.formatNumber(hp_increase), 78.0f, 189, 235,
                    106, 18);
        }
        else {
            if (Device.getInstance().getScreenType() == 13) {
                screenDrawer.drawText(Renderer.mainFont, SpriteUtil.getRight(layoutTable, -110) + 50, startY + 70
                    * line, TextTable.getText(110), 77.0f, 49, 49,
                    49, 34);
                screenDrawer.draw(cmds, PilotInfoScene.rowIcon,
                    SpriteUtil.getRight(layoutTable, -110) + 100,
                    startY + 70 * line, 6);
            } else {
                screenDrawer.drawText(Renderer.mainFont, SpriteUtil.getLeft(layoutTable, -110), startY + 70 * line,
                    TextTable.getText(110), 77.0f, 49, 49,
                    49, 18);
                screenDrawer.draw(cmds, PilotInfoScene.rowIcon,
                    SpriteUtil.getX(layoutTable, -111),
                    startY + 70 * line, 6);
            }
            screenDrawer.drawValue(SpriteUtil.getRight(layoutTable, -112) + 244, startY + 70 * line,
                Clock.formatNumber(-hp), 78.0f, 34);
            if (hp_increase != 0) screenDrawer.drawText(SpriteUtil.getRight(layoutTable, -112) + 244, startY + 70
                    * line, "+"
                    + Clock.formatNumber(Math.abs(hp_increase)),
                78.0f, 189, 235, 106, 18);
        }
        line++;

        // Stat 41 is shown divided by 60 with text 238 as a suffix, so 90 shows as
        // formatDecimal(1.5); a rise of 30 at the next level shows "+" with formatDecimal(0.5).
        int base_attack_cycle = BuildingStats.getStat(buildingIndex, 41);
        if (base_attack_cycle > 0) {
            if (line % 2 == 0) {
                screenDrawer.draw(cmds, PilotInfoScene.rowFrame,
                    SpriteUtil.getLeft(layoutTable, -114)
                        + SpriteUtil.getWidth(PilotInfoScene.rowFrame) / 2
                        + 40, startY + 70 * line, getAlpha(),
                    getAlpha(), getAlpha(), getAlpha(), 1, 771);
            }

            if (Device.getInstance().getScreenType() == 13) {
                screenDrawer.drawText(Renderer.mainFont, SpriteUtil.getRight(layoutTable, -110) + 50,
                    startY + 70 * line, TextTable.getText(111),
                    77.0f, 49, 49, 49, 34);

                screenDrawer.draw(cmds, BuildingDetailScene.iconTexture,
                    SpriteUtil.getRight(layoutTable, -110) + 100,
                    startY + 70 * line, 10);
            } else {
                screenDrawer.drawText(Renderer.mainFont, SpriteUtil.getLeft(layoutTable, -110),
                    startY + 70 * line, TextTable.getText(111),
                    77.0f, 49, 49, 49, 18);

                screenDrawer.draw(cmds, BuildingDetailScene.iconTexture,
                    SpriteUtil.getX(layoutTable, -111),
                    startY + 70 * line, 10);
            }

            screenDrawer.drawValue(SpriteUtil.getRight(layoutTable, -112) + 244, startY + 70 * line, Device.formatDecimal(base_attack_cycle / 60.0F)
                    + " "
                    + TextTable.getText(238),
                78.0f, 34);
            int base_attack_cycle_decrease = BuildingStats.getStat(buildingIndex + 1,
                41)
                - BuildingStats.getStat(buildingIndex, 41);
            if (base_attack_cycle_decrease > 0) {
                screenDrawer.drawText(SpriteUtil.getRight(layoutTable, -112) + 244, startY + 70
                    * line, "+"
                    + Device.formatDecimal(base_attack_cycle_decrease / 60.0F),
                    78.0f, 189, 235, 106, 18);
            }
            line++;
        }

        // This row shows no next-level comparison, only the current value.
        int damage = BuildingStats.getStat(buildingIndex, 4);
        if (damage > 0) {
            if (line % 2 == 0) {
                screenDrawer.draw(cmds, PilotInfoScene.rowFrame,
                    SpriteUtil.getLeft(layoutTable, -114)
                        + SpriteUtil.getWidth(PilotInfoScene.rowFrame) / 2
                        + 40, startY + 70 * line, getAlpha(),
                    getAlpha(), getAlpha(), getAlpha(), 1, 771);
            }
            if (Device.getInstance().getScreenType() == 13) {
                screenDrawer.drawText(Renderer.mainFont, SpriteUtil.getRight(layoutTable, -110) + 50,
                    startY + 70 * line,
                    TextTable.getText(106), 77.0f, 49,
                    49, 49, 34);
                screenDrawer.draw(cmds, PilotInfoScene.rowIcon,
                    SpriteUtil.getRight(layoutTable, -110) + 100,
                    startY + 70 * line, 8);
            } else {
                screenDrawer.drawText(Renderer.mainFont, SpriteUtil.getLeft(layoutTable, -110),
                    startY + 70 * line,
                    TextTable.getText(106), 77.0f, 49,
                    49, 49, 18);
                screenDrawer.draw(cmds, PilotInfoScene.rowIcon,
                    SpriteUtil.getX(layoutTable, -111),
                    startY + 70 * line, 8);
            }

            screenDrawer.drawValue(SpriteUtil.getRight(layoutTable, -112) + 244, startY + 70 * line, damage
                + "", 78.0f, 34);
            line++;
        }

        // Each optional row runs the same sequence: parity strip, label and icon, value, green
        // difference, then line++, and skipping a row moves the strip pattern for every row after
        // it.
        int attack_area_radius = BuildingStats.getStat(buildingIndex, 8);
        if (attack_area_radius > 0) {
            if (line % 2 == 0) {
                screenDrawer.draw(cmds, PilotInfoScene.rowFrame,
                    SpriteUtil.getLeft(layoutTable, -114)
                        + SpriteUtil.getWidth(PilotInfoScene.rowFrame) / 2
                        + 40, startY + 70 * line, getAlpha(),
                    getAlpha(), getAlpha(), getAlpha(), 1, 771);
            }

            if (Device.getInstance().getScreenType() == 13) {
                screenDrawer.drawText(Renderer.mainFont, SpriteUtil.getRight(layoutTable, -110) + 50,
                    startY + 70 * line, TextTable.getText(107), 77.0f,
                    49, 49, 49, 34);
                screenDrawer.draw(cmds, PilotInfoScene.rowIcon,
                    SpriteUtil.getRight(layoutTable, -110) + 100,
                    startY + 70 * line, 3);
            } else {
                screenDrawer.drawText(Renderer.mainFont, SpriteUtil.getLeft(layoutTable, -110),
                    startY + 70 * line, TextTable.getText(107), 77.0f,
                    49, 49, 49, 18);
                screenDrawer.draw(cmds, PilotInfoScene.rowIcon,
                    SpriteUtil.getX(layoutTable, -111),
                    startY + 70 * line, 3);
            }
            screenDrawer.drawValue(SpriteUtil.getRight(layoutTable, -112) + 244, startY + 70 * line, attack_area_radius
                + "", 78.0f, 34);
            int attack_area_radius_increase = BuildingStats.getStat(buildingIndex + 1,
                8)
                - BuildingStats.getStat(buildingIndex, 8);
            if (attack_area_radius_increase > 0) {
                screenDrawer.drawText(SpriteUtil.getRight(layoutTable, -112) + 244, startY + 70
                    * line, "+"
                    + Clock.formatNumber(attack_area_radius_increase),
                    78.0f, 189, 235, 106, 18);
            }
            line++;
        }

        // The value goes through TimeFormatter.formatTime, while the difference is printed as a
        // plain number; the icon comes from frame 0 of TimeFormatter.labelFont.
        int repair_time = BuildingStats.getStat(buildingIndex, 6);
        if (repair_time > 0) {
            if (line % 2 == 0) {
                screenDrawer.draw(cmds, PilotInfoScene.rowFrame,
                    SpriteUtil.getLeft(layoutTable, -114)
                        + SpriteUtil.getWidth(PilotInfoScene.rowFrame) / 2
                        + 40, startY + 70 * line, getAlpha(),
                    getAlpha(), getAlpha(), getAlpha(), 1, 771);
            }

            if (Device.getInstance().getScreenType() == 13) {
                screenDrawer.drawText(Renderer.mainFont, SpriteUtil.getRight(layoutTable, -110) + 50,
                    startY + 70 * line,
                    TextTable.getText(108), 77.0f,
                    49, 49, 49, 34);
                screenDrawer.draw(cmds, TimeFormatter.labelFont, SpriteUtil.getRight(layoutTable, -110)
                    + 100, startY + 70 * line, 0);
            } else {
                screenDrawer.drawText(Renderer.mainFont, SpriteUtil.getLeft(layoutTable, -110),
                    startY + 70 * line,
                    TextTable.getText(108), 77.0f,
                    49, 49, 49, 18);
                screenDrawer.draw(cmds, TimeFormatter.labelFont, SpriteUtil.getX(layoutTable, -111)
                    , startY + 70 * line, 0);
            }
            screenDrawer.drawValue(SpriteUtil.getRight(layoutTable, -112) + 244, startY + 70 * line,
                TimeFormatter.formatTime(repair_time), 78.0f, 34);
            int repair_time_decrease = BuildingStats.getStat(buildingIndex + 1,
                6)
                - BuildingStats.getStat(buildingIndex, 6);
            if (repair_time_decrease > 0) {
                screenDrawer.drawText(SpriteUtil.getRight(layoutTable, -112) + 244, startY + 70
                        * line,
                    "+" + Clock.formatNumber(repair_time_decrease),
                    78.0f, 189, 235, 106, 18);
            }
            line++;
        }

        // Stat 9 is printed as a raw integer, and its gain uses Clock.formatNumber.
        int construct_time = BuildingStats.getStat(buildingIndex, 9);
        if (construct_time > 0) {
            if (line % 2 == 0) {
                screenDrawer.draw(cmds, PilotInfoScene.rowFrame,
                    SpriteUtil.getLeft(layoutTable, -114)
                        + SpriteUtil.getWidth(PilotInfoScene.rowFrame) / 2
                        + 40, startY + 70 * line, getAlpha(),
                    getAlpha(), getAlpha(), getAlpha(), 1, 771);
            }

            if (Device.getInstance().getScreenType() == 13) {
                screenDrawer.drawText(Renderer.mainFont, SpriteUtil.getRight(layoutTable, -110) + 50,
                    startY + 70 * line,
                    TextTable.getText(109), 77.0f,
                    49, 49, 49, 34);
                screenDrawer.draw(cmds, PilotInfoScene.rowIcon,
                    SpriteUtil.getRight(layoutTable, -110) + 100,
                    startY + 70 * line, 7);
            } else {
                screenDrawer.drawText(Renderer.mainFont, SpriteUtil.getLeft(layoutTable, -110),
                    startY + 70 * line,
                    TextTable.getText(109), 77.0f,
                    49, 49, 49, 18);
                screenDrawer.draw(cmds, PilotInfoScene.rowIcon,
                    SpriteUtil.getX(layoutTable, -111),
                    startY + 70 * line, 7);
            }

            screenDrawer.drawValue(SpriteUtil.getRight(layoutTable, -112) + 244, startY + 70 * line, construct_time
                + "", 78.0f, 34);
            int construct_time_decrease = BuildingStats.getStat(buildingIndex + 1,
                9)
                - BuildingStats.getStat(buildingIndex, 9);
            if (construct_time_decrease > 0) {
                screenDrawer.drawText(SpriteUtil.getRight(layoutTable, -112) + 244, startY + 70
                        * line,
                    "+" + Clock.formatNumber(construct_time_decrease),
                    78.0f, 189, 235, 106, 18);
            }
            line++;
        }

        if (line % 2 == 0) {
            screenDrawer.draw(cmds, PilotInfoScene.rowFrame,
                SpriteUtil.getLeft(layoutTable, -114)
                    + SpriteUtil.getWidth(PilotInfoScene.rowFrame) / 2
                    + 40, startY + 70 * line, getAlpha(), getAlpha(), getAlpha(),
                getAlpha(), 1, 771);
        }

        if (Device.getInstance().getScreenType() == 13) {
            screenDrawer.drawText(Renderer.mainFont, SpriteUtil.getRight(layoutTable, -110) + 50, startY + 70
                * line, TextTable.getText(99), 77.0f, 49, 49,
                49, 34);
            screenDrawer.draw(cmds, PilotInfoScene.rowIcon,
                SpriteUtil.getRight(layoutTable, -110) + 100,
                startY + 70 * line, 9);
        } else {
            screenDrawer.drawText(Renderer.mainFont, SpriteUtil.getLeft(layoutTable, -110), startY + 70 * line,
                TextTable.getText(99), 77.0f, 49, 49,
                49, 18);
            screenDrawer.draw(cmds, PilotInfoScene.rowIcon,
                SpriteUtil.getX(layoutTable, -111),
                startY + 70 * line, 9);
        }

        // Both branches print getDescription of stat 26; buildingIndex / 10000 equals 3009 for
        // indexes 30090000 through 30099999.
        if ((buildingIndex / 10000 == 3009) || (buildingIndex / 10000 == 3013)) {
            screenDrawer.drawValue(SpriteUtil.getRight(layoutTable, -112) + 244, startY + 70 * line,
                getDescription(BuildingStats.getStat(buildingIndex, 26)), 78.0f, 34);
        } else {
            screenDrawer.drawValue(SpriteUtil.getRight(layoutTable, -112) + 244, startY + 70 * line,
                getDescription(BuildingStats.getStat(buildingIndex, 26)), 78.0f, 34);
        }
        line++;
    }
}
