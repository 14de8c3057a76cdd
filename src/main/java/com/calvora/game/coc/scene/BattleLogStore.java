/*
 * Builds the log screen: a three-tab panel whose tabs list two battle-log lists and a short news
 * feed, each row drawn from a fixed pool of panels made in the constructor. The static load() must
 * run first, because layoutData and activityFrames supply every frame position and texture the
 * build methods use. buildLogScene fills tab 0 from attackLogEntries, tab 1 from defenseLogEntries
 * and tab 2 from newsText rows up to entryCount, then places the newsTabButton badge over tab 2.
 * The lists, news rows and badge are static, so every instance shows the same data.
 */
package com.calvora.game.coc.scene;

import com.calvora.batch.Image;
import com.calvora.batch.Renderer;
import com.calvora.batch.SpriteUtil;
import com.calvora.core.ui.ClickListener;
import com.calvora.core.ui.TextWidget;
import com.calvora.core.ui.UIPanel;
import com.calvora.core.ui.UITabPanel;
import com.calvora.game.coc.TextTable;
import com.calvora.game.coc.gae.cmd.BattleLogEntity;
import com.calvora.gesture.ResourceLoader;

import java.util.ArrayList;

public class BattleLogStore {

    /**
     * Frame table set by load(); the build methods read positions from its negative frame indices
     * (-11, -12 and -13 for the tab buttons, -20 for the first row, -41 for the tab strip).
     */
    private static short[][] layoutData;
    public static Image activityFrames;
    static Image replayFrame;
    /**
     * Number of news rows shown in tab 2; buildNewsTab and layoutNewsFeed index newsFeedPanels and
     * newsText with it, so it must not exceed the 10 panels or the rows of newsText.
     */
    public static int entryCount;
    /**
     * Each row holds a header then a message, copied into a news panel by buildNewsTab.
     */
    public static String[][] newsText = new String[][]{{"null", "null"}, {"null", "null"}, {"null", "null"}};
    /** The server's news reply fills the same rows under this name. */
    public static String[][] slotNames = newsText;
    /**
     * Badge on the news tab; its count is cleared whenever the news tab is opened, by a click or
     * by the jump in buildLogScene.
     */
    public static NotifyBadge newsTabButton = new NotifyBadge("news");
    public static ArrayList<BattleLogEntity> attackLogEntries = new ArrayList<BattleLogEntity>();
    public static ArrayList<BattleLogEntity> defenseLogEntries = new ArrayList<BattleLogEntity>();
    // Other names for the two lists: the attacks on the player fill tab 0 (text 346, Defenses),
    // the player's own attacks (the enemies' logs) tab 1 (text 347, Attacks).
    public static ArrayList<BattleLogEntity> myBattleLogs = attackLogEntries;
    public static ArrayList<BattleLogEntity> battleLogs = defenseLogEntries, enemyBattleLogs = defenseLogEntries;
    /**
     * Row pools of fixed size: only the first 50 entries of a list get a panel, though the scroll
     * range still counts every entry.
     */
    private AttackLogPanel[] attackLogPanels = new AttackLogPanel[50];
    private DefenseLogPanel[] defenseLogPanels = new DefenseLogPanel[50];
    private NewsFeedPanel[] newsFeedPanels = new NewsFeedPanel[10];
    private TextWidget noAttackEventsLabel = new TextWidget("NoAttackEvents");
    private TextWidget noDefenseEventsLabel = new TextWidget("NoDefenseEvents");
    private UIPanel logPanel = new UIPanel("");
    private UITabPanel logTabs = new UITabPanel("DefenseAttackTabs", 3);

    /**
     * Fills each pool once, so later builds only reposition and show or hide panels; news panels
     * also receive this store.
     */
    public BattleLogStore() {
        for (int i = 0; i < defenseLogPanels.length; i++) {
            defenseLogPanels[i] = new DefenseLogPanel("defenseLogUIPanel" + i, i);
        }
        for (int i = 0; i < attackLogPanels.length; i++) {
            attackLogPanels[i] = new AttackLogPanel("attackLogUIPanel" + i, i);
        }
        for (int i = 0; i < newsFeedPanels.length; i++) {
            newsFeedPanels[i] = new NewsFeedPanel("newsFeedUIPanels" + i, this);
        }
    }

    /**
     * Picks the iPhone X variant of the layout file when the renderer reports that screen; the
     * replay and activity frame images are loaded alongside for the row panels.
     */
    public static void load() {
        layoutData = ResourceLoader.getInstance().loadTiles(Renderer.getInstance().isIphoneX() ? "scene_main_tab3_log_iphonex.ung" : "scene_main_tab3_log.ung");
        replayFrame = ResourceLoader.getInstance().loadTileMap("replay.uif");
        activityFrames = ResourceLoader.getInstance().loadTileMap("activity_frames.uif");
    }

    /**
     * Stacks the news panels from the top with a 20-unit gap, replacing the i*610 positions set in
     * buildNewsTab; each panel is placed by its centre. With a start y of S and heights 200 then
     * 100, panel 0 is centred at S+100, the next top is S+220 and panel 1 is centred at S+270.
     */
    public void layoutNewsFeed() {
        int y = SpriteUtil.frameEndY(layoutData, -20) - 305;
        for (int i = 0; i < entryCount; i++) {
            int x = y + newsFeedPanels[i].getHeight() / 2;
            newsFeedPanels[i].setBounds(SpriteUtil.frameEndX(layoutData, -20), x, 100, 5, newsFeedPanels[i].getWidth(), newsFeedPanels[i].getHeight());
            y = x + (newsFeedPanels[i].getHeight() / 2 + 20);
        }
    }

    public void attach(UIPanel tab, boolean jumpToNewsFeedTab) {
        buildLogScene(tab, jumpToNewsFeedTab);
    }

    /**
     * The three build calls come before the badge is placed, because the badge reads tab button
     * 2's position after buildNewsTab has drawn that button.
     */
    public void buildLogScene(UIPanel container, boolean jumpToNewsFeedTab) {
        logPanel.setTiles(layoutData);
        container.addChild(logPanel);
        logTabs.setupTabsAt(layoutData, -41, SceneHighScores.tabCenterRes);
        logTabs.setHorizontal(false);
        logTabs.setTabMode(1);
        container.addChild(logTabs);
        buildAttackTab();
        buildDefenseTab();
        buildNewsTab();
        newsTabButton.draw(logTabs.getTabButton(2).getX() + 150, logTabs.getTabButton(2).getY() - 30, 100);
        container.addChild(newsTabButton);
        // Jumps to news only when asked and the badge counts unread items; it then clears the
        // count just as a click on the news tab would.
        if (jumpToNewsFeedTab && newsTabButton.getNumber() > 0) {
            logTabs.selectTab(2);
            newsTabButton.setNumber(0);
            newsTabButton.refresh();
        }
    }

    /**
     * Fills tab 1 from defenseLogEntries using the attackLogPanels pool, with text 347 on the
     * button and text 483 when the list is empty.
     */
    private void buildDefenseTab() {
        logTabs.getTabButton(1).texture = SceneHighScores.tabCenterRes;
        logTabs.getTabButton(1).drawSprite(layoutData, -12, 100, 0);
        logTabs.getTabButton(1).setText(TextTable.getText(347), 90);
        logTabs.getTabButton(1).setListener(new ClickListener() {
            @Override
            public void onScrolled(int action, int position) {
                logTabs.selectTab(1);
            }
        });

        //layout defense tab
        logTabs.getSlidingPanel(1).setHorizontal(false);
        // Rows are 610 apart and three fit without scrolling, so the range is the extra rows plus
        // 45: 5 entries give 2*610+45 = 1265, while 0 to 2 entries go negative and clamp to 0.
        int max = (defenseLogEntries.size() - 3) * 610 + 45;
        if (max < 0) {
            max = 0;
        }
        logTabs.getSlidingPanel(1).setMax(max);
        if (defenseLogEntries.size() == 0) {
            noAttackEventsLabel.draw(768, 1365, 100);
            noAttackEventsLabel.setText(TextTable.getText(483), 90);
            logTabs.getSlidingPanel(1).addChild(noAttackEventsLabel);
        } else {
            noAttackEventsLabel.setHidden(true);
        }

        //logDefensePanels
        for (int i = 0; i < attackLogPanels.length; i++) {
            if (i < defenseLogEntries.size()) {
                attackLogPanels[i].texture = activityFrames;
                attackLogPanels[i].draw(SpriteUtil.frameEndX(layoutData, -20), SpriteUtil.frameEndY(layoutData, -20) + i * 610, 100);
                //replay button

                attackLogPanels[i].setupReplayButton(SpriteUtil.frameEndX(layoutData, -20) + 480, SpriteUtil.frameEndY(layoutData, -20) + i * 610 + 205);
                logTabs.getSlidingPanel(1).addChild(attackLogPanels[i]);
                attackLogPanels[i].setHidden(false);
            } else {
                attackLogPanels[i].setHidden(true);
            }
        }

    }

    /**
     * Fills tab 0 from attackLogEntries with the defenseLogPanels pool, text 346 on the button and
     * text 482 when empty; the scroll range and 610 row spacing follow buildDefenseTab.
     */
    private void buildAttackTab() {
        logTabs.getTabButton(0).texture = SceneHighScores.tabLeftRes;
        logTabs.getTabButton(0).drawSprite(layoutData, -11, 100, 0);
        logTabs.getTabButton(0).setText(TextTable.getText(346), 90);
        logTabs.getTabButton(0).setListener(new ClickListener() {
            @Override
            public void onScrolled(int action, int position) {
                logTabs.selectTab(0);
            }
        });
        logTabs.getSlidingPanel(0).setHorizontal(false);
        int max = (attackLogEntries.size() - 3) * 610 + 45;
        if (max < 0) {
            max = 0;
        }
        logTabs.getSlidingPanel(0).setMax(max);
        if (attackLogEntries.size() == 0) {
            noDefenseEventsLabel.draw(768, 1365, 100);
            noDefenseEventsLabel.setText(TextTable.getText(482), 90);
            logTabs.getSlidingPanel(0).addChild(noDefenseEventsLabel);
        } else {
            noDefenseEventsLabel.setHidden(true);
        }
        for (int i = 0; i < defenseLogPanels.length; i++) {
            if (i < attackLogEntries.size()) {
                defenseLogPanels[i].texture = activityFrames;
                defenseLogPanels[i].draw(SpriteUtil.frameEndX(layoutData, -20), SpriteUtil.frameEndY(layoutData, -20) + i * 610, 100);
                //replay button
                defenseLogPanels[i].addButtons(SpriteUtil.frameEndX(layoutData, -20) + 480, SpriteUtil.frameEndY(layoutData, -20) + i * 610 + 205);
                logTabs.getSlidingPanel(0).addChild(defenseLogPanels[i]);
                defenseLogPanels[i].setHidden(false);
            } else {
                defenseLogPanels[i].setHidden(true);
            }
        }
    }

    /**
     * Draws and fills one panel per news row, then layoutNewsFeed restacks them by height; the
     * click handler here also clears the badge count.
     */
    private void buildNewsTab() {
        logTabs.getTabButton(2).texture = SceneHighScores.tabLeftRes;
        logTabs.getTabButton(2).drawSprite(layoutData, -13, 100, 0);
        logTabs.getTabButton(2).setText(TextTable.getText(209), 90);
        logTabs.getTabButton(2).setListener(new ClickListener() {
            @Override
            public void onScrolled(int action, int position) {
                logTabs.selectTab(2);
                newsTabButton.setNumber(0);
                newsTabButton.refresh();
            }
        });
        logTabs.getSlidingPanel(2).setHorizontal(false);

        //logNewsPanels
        for (int i = 0; i < entryCount; i++) {
            newsFeedPanels[i].texture = activityFrames;
            newsFeedPanels[i].setTiles(layoutData);
            newsFeedPanels[i].draw(SpriteUtil.frameEndX(layoutData, -20), SpriteUtil.frameEndY(layoutData, -20) + i * 610, 100);
            newsFeedPanels[i].header = newsText[i][0];
            newsFeedPanels[i].message = newsText[i][1];
            logTabs.getSlidingPanel(2).addChild(newsFeedPanels[i]);
        }
        layoutNewsFeed();
    }
}
