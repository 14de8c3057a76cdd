/*
 * Builds a two-tab upgrade screen. The first tab lists a base fighter plus every id in
 * FighterEntity.fighterIds, and the second lists every id in FighterEntity.weaponIds. start places
 * the scene inside a click-to-close backdrop, positions the title, close button and tab panel from
 * the static layout, fills both tabs, and only then adds the backdrop to MainScene.gameScene. Each
 * slot gets an upgrade button, which opens popup 26, and an info button, which opens popup 24. The
 * upgrade button's state comes from comparing owned resource 400000 with table lookups for the
 * slot's id and current level.
 */
package com.calvora.game.coc.scene;

import com.calvora.batch.Image;
import com.calvora.batch.SpriteUtil;
import com.calvora.core.ui.Button;
import com.calvora.core.ui.ClickListener;
import com.calvora.core.ui.TextWidget;
import com.calvora.core.ui.UIPanel;
import com.calvora.core.ui.UITabPanel;
import com.calvora.game.coc.GameContext;
import com.calvora.game.coc.TextTable;
import com.calvora.game.coc.building.GameConstants;
import com.calvora.game.coc.gae.cmd.FighterEntity;

public class LabScene extends BaseScene {
    private TextWidget titleLabel;
    private Button closeButton;
    /**
     * Layout table read through negative entry ids: -60 and -61 place the tab buttons, -101 the
     * close button, -102 the title, and -(10 + i) slot i in either tab.
     */
    public static short[][] layout;

    /**
     * Frame sprite for every fighter and weapon slot; its frame 0, point -10, also offsets each
     * info button from its slot.
     */
    public static Image fighterFrame;
    private Button[] fighterInfos;
    private Button[] weaponInfos;

    private FighterButton fighters[];
    private WeaponButton weapons[];

    private UITabPanel tabs;
    private UIPanel blackBackdrop;

    public LabScene(String name) {
        super(name);
        titleLabel = new TextWidget("Title");
        closeButton = new Button("close");
        blackBackdrop = new UIPanel("Black");
        // The fighter arrays are one longer than fighterIds: index 0 holds the base fighter
        // 30070000 and index i holds fighterIds[i - 1].
        fighterInfos = new Button[FighterEntity.fighterIds.length + 1];
        weaponInfos = new Button[FighterEntity.weaponIds.length];

        fighters = new FighterButton[FighterEntity.fighterIds.length + 1];
        weapons = new WeaponButton[FighterEntity.weaponIds.length];

        for (int i = 0; i < fighters.length; i++) {
            fighters[i] = new FighterButton("Fighter" + i);
            fighterInfos[i] = new Button("FighterInfo" + i);
        }

        for (int i = 0; i < weapons.length; i++) {
            weapons[i] = new WeaponButton("Weapon" + i);
            weaponInfos[i] = new Button("WeaponInfo" + i);
        }

        // Tab index 0 is for fighters and index 1 for weapons; each tab's sliding panel gets its
        // buttons in buildFighterTab or buildWeaponTab.
        tabs = new UITabPanel("LabTabs", 2);
    }

    /**
     * Each slot ends in one of four states: short of resource (disabled, still interactive,
     * message with the required amount), no further level (disabled, message 146), id in the same
     * 10000 group as the current unitLevel (disabled, no message), or enabled.
     */
    public void buildFighterTab() {
        tabs.getTabButton(0).texture = SceneHighScores.tabCenterRes;
        tabs.getTabButton(0).drawSprite(layout, -60, 100, 0);
        tabs.getTabButton(0).setText(TextTable.getText(363), 90);
        tabs.getSlidingPanel(0).setLocked(true);
        // One is added to the owned amount before comparing with metalReq, so a slot passes when
        // the amount is at least metalReq - 1: with 4 owned, metalOwned is 5, so a requirement of
        // 5 passes and 6 fails.
        int metalOwned = GameContext.attackerView.resourceData.getAmount(400000)+1;

        for (int i = 0; i < fighters.length; i++) {
            fighters[i].texture = fighterFrame;
            fighters[i].drawSprite(layout, -(10 + i), 100, 5);
            tabs.getSlidingPanel(0).addChild(fighters[i]);
            // the first slot is the base fighter, the others follow the fighter id table
            if (i == 0) {
                fighters[i].setActionX(30070000);
            } else {
                fighters[i].setActionX(FighterEntity.fighterIds[i - 1]);
            }
            // An id plus its current level gives the level-specific id, which is also stored in
            // actionY: id 30070000 at level 3 gives 30070003, and fighterLvl + 1 is the next
            // level's id.
            int fighterLvl = fighters[i].getActionX()
                    + GameContext.attackerView.fighterData.getLevel(fighters[i].getActionX());
            fighters[i].setActionY(fighterLvl);
            // Column 1 of the current-level and next-level rows is compared below; when the
            // current value is not lower than the next, the slot takes the disabled state with
            // message 146.
            int lastMetalId = com.calvora.game.coc.util.ConfigTables
                    .lookup(com.calvora.game.coc.data.BuildTimeTables
                            .getLevelId(fighterLvl), 1);
            int nextMetalId = com.calvora.game.coc.util.ConfigTables
                    .lookup(com.calvora.game.coc.data.BuildTimeTables
                            .getLevelId(fighterLvl + 1), 1);
            // The requirement is column 70 of the row found by adding 1 + current level to the
            // base id's row: for id 30070000 at level 2 that row is getLevelId(30070000) + 3.
            int metalReq = com.calvora.game.coc.util.ConfigTables
                    .lookup(com.calvora.game.coc.data.BuildTimeTables
                            .getLevelId(fighters[i].getActionX()) + 1
                            + GameContext.attackerView.fighterData
                                    .getLevel(fighters[i].getActionX()), 70);
            // The resource check comes first, so a slot short of resource shows the amount message
            // even when it also fails the next-level check; this is the only disabled state that
            // keeps interactive true.
            if (metalOwned < metalReq) {
                fighters[i].disabled = true;
                fighters[i].interactive = true;
                fighters[i].message = TextTable.getText(145).replaceAll(
                        "<number>", "" + metalReq);
            } else {
                if (lastMetalId >= nextMetalId) {
                    fighters[i].disabled = true;
                    fighters[i].interactive = false;
                    fighters[i].message = TextTable.getText(146);
                } else {
                    fighters[i].message = null;
                    // Integer division by 10000 keeps the id's group: 30070003 / 10000 is 3007, so
                    // a slot whose group equals unitLevel / 10000 is disabled without a message.
                    if (fighters[i].getActionX() / 10000 == GameContext.attackerView.fighterData.unitLevel / 10000) {
                        fighters[i].disabled = true;
                        fighters[i].interactive = false;
                    } else {
                        fighters[i].disabled = false;
                        fighters[i].interactive = false;
                    }
                }
            }
            // Recomputes type plus level from the level at click time, not from the actionY stored
            // at build, and stores it in upgradingFighter.buildingIndex before opening popup 26.
            fighters[i].setListener(new ClickListener() {
                @Override
                public void onClick(int type, int parameter) {
                    GameContext.sceneManager.upgradingFighter.buildingIndex = type
                            + GameContext.attackerView.fighterData.getLevel(type);
                    GameContext.sceneManager
                            .showPopup(26);
                }
            });

            // The info button sits at slot i's layout point plus fighterFrame frame 0's point -10,
            // so it follows its slot.
            fighterInfos[i].texture = GameConstants.dustSprite;
            fighterInfos[i].setFrameIndex(0);
            fighterInfos[i].drawFrame(SpriteUtil.layoutX(layout, -(10 + i))
                    + SpriteUtil.spriteX(fighterFrame.getFrame(0), -10),
                    SpriteUtil.layoutY(layout, -(10+ i))
                            + SpriteUtil.spriteY(fighterFrame.getFrame(0), -10),
                    70, 5);
            tabs.getSlidingPanel(0).addChild(fighterInfos[i]);
            // Gets the same id as the upgrade button in this slot; its listener passes the clicked
            // type to infoDialog.show before popup 24 opens.
            if (i == 0) {
                fighterInfos[i].setActionX(30070000);
            } else {
                fighterInfos[i].setActionX(FighterEntity.fighterIds[i - 1]);
            }
            fighterInfos[i].setListener(new ClickListener() {
                @Override
                public void onClick(int type, int parameter) {
                    GameContext.sceneManager.infoDialog.show(
                            type, 25);
                    GameContext.sceneManager
                            .showPopup(24);
                }
            });
        }
    }

    /**
     * Works like buildFighterTab but has no base slot, so weapon slot i uses weaponIds[i] and
     * layout entry -(10 + i), the same entries the fighter tab uses in its own panel.
     */
    public void buildWeaponTab() {
        tabs.getTabButton(1).texture = SceneHighScores.tabCenterRes;
        tabs.getTabButton(1).drawSprite(layout, -61, 100, 0);
        tabs.getTabButton(1).setText(TextTable.getText(364), 90);
        tabs.getSlidingPanel(1).setLocked(true);
        int metalOwned = GameContext.attackerView.resourceData.getAmount(400000)+1;

        for (int i = 0; i < weapons.length; i++) {
            weapons[i].texture = fighterFrame;
            weapons[i].drawSprite(layout, -(10 + i), 100, 5);
            tabs.getSlidingPanel(1).addChild(weapons[i]);
            weapons[i].setActionX(FighterEntity.weaponIds[i]);
            int weaponLvl = weapons[i].getActionX()
                    + GameContext.attackerView.fighterData.getLevel(weapons[i].getActionX());
            weapons[i].setActionY(weaponLvl);
            int lastMetalId = com.calvora.game.coc.util.ConfigTables
                    .lookup(com.calvora.game.coc.data.BuildTimeTables
                            .getLevelId(weaponLvl), 1);
            int nextMetalId = com.calvora.game.coc.util.ConfigTables
                    .lookup(com.calvora.game.coc.data.BuildTimeTables
                            .getLevelId(weaponLvl + 1), 1);
            int metalReq = com.calvora.game.coc.util.ConfigTables
                    .lookup(com.calvora.game.coc.data.BuildTimeTables
                            .getLevelId(weapons[i].getActionX()) + 1
                            + GameContext.attackerView.fighterData
                                    .getLevel(weapons[i].getActionX()), 70);
            // The four states and their thresholds match the fighter tab, including the one added
            // to the owned amount.
            if (metalOwned < metalReq) {
                weapons[i].disabled = true;
                weapons[i].interactive = true;
                weapons[i].message = TextTable.getText(145).replaceAll(
                        "<number>", "" + metalReq);
            } else {
                if (lastMetalId >= nextMetalId) {
                    weapons[i].disabled = true;
                    weapons[i].interactive = false;
                    weapons[i].message = TextTable.getText(146);
                } else {
                    weapons[i].message = null;
                    if (weapons[i].getActionX() / 10000 == GameContext.attackerView.fighterData.unitLevel / 10000) {
                        weapons[i].disabled = true;
                        weapons[i].interactive = false;
                    } else {
                        weapons[i].disabled = false;
                        weapons[i].interactive = false;
                    }
                }
            }
            weapons[i].setListener(new ClickListener() {
                @Override
                public void onClick(int type, int parameter) {
                    GameContext.sceneManager.upgradingFighter.buildingIndex = type
                            + GameContext.attackerView.fighterData.getLevel(type);
                    GameContext.sceneManager
                            .showPopup(26);
                }
            });
            weaponInfos[i].texture = GameConstants.dustSprite;
            weaponInfos[i].setFrameIndex(0);
            weaponInfos[i].drawFrame(SpriteUtil.layoutX(layout, -(10 + i))
                    + SpriteUtil.spriteX(fighterFrame.getFrame(0), -10),
                            SpriteUtil.layoutY(layout, -(10 + i))
                            + SpriteUtil.spriteY(fighterFrame.getFrame(0), -10),
                            70, 5);
            tabs.getSlidingPanel(1).addChild(weaponInfos[i]);
            weaponInfos[i].setActionX(FighterEntity.weaponIds[i]);
            weaponInfos[i].setListener(new ClickListener() {
                @Override
                public void onClick(int type, int parameter) {
                    GameContext.sceneManager.infoDialog.show(
                            type, 25);
                    GameContext.sceneManager
                            .showPopup(24);
                }
            });
        }
    }

    /**
     * The back key, the close button and a click on the backdrop all lead here and return to scene
     * 0.
     */
    @Override
    public void onBackPressed() {
        GameContext.sceneManager.showScene(0);
    }

    @Override
    void start() {
        // backdropLayout comes from BaseScene; the scene is added inside the backdrop, so the
        // backdrop is what goes into gameScene and what stop and showBackdrop fade.
        blackBackdrop.setTiles(backdropLayout);
        blackBackdrop.setListener(new ClickListener() {

            @Override
            public void onClick(int type, int parameter) {
                onBackPressed();
            }
        });
        setTiles(layout);
        blackBackdrop.addChild(this);
        // Title text 143 is used when the attacker has exactly one unit, and text 52 otherwise.
        if (GameContext.attackerView.fighterData.unitCount == 1) {
            titleLabel.setText(TextTable.getText(143), 108);
        } else {
            titleLabel.setText(TextTable.getText(52), 108);
        }
        titleLabel.drawSprite(layout, -102, 100, 5);
        addChild(titleLabel);
        closeButton.texture = closeButtonImage;
        closeButton.drawSprite(layout, -101, 100, 5);
        addChild(closeButton);
        closeButton.setListener(new ClickListener() {
            @Override
            public void onClick(int arg0, int arg1) {
                onBackPressed();
            }
        });

        // The tab panel is set up and added before the two build methods fill its sliding panels.
        tabs.setTabMode(1);
        tabs.setupTabsAt(layout, -60, SceneHighScores.tabCenterRes);
        tabs.setHorizontal(false);

        addChild(tabs);
        buildFighterTab();
        buildWeaponTab();
        // Added last, once both tabs are filled.
        MainScene.gameScene.addChild(blackBackdrop);
    }

    @Override
    void stop() {
        // Fading the backdrop fades the scene inside it as well; showBackdrop makes the same call
        // with 1 in place of 10.
        blackBackdrop.startFade(1, 10);
    }

    @Override
    void showBackdrop() {
        blackBackdrop.startFade(1, 1);
    }

}
