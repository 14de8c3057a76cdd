/*
 * Builds the main screen: a five-tab panel inside gameScene with home at tab 0, training at 1, PvP
 * at 2, clan at 3 and store at 4. start configures the tabs from the static layout and always
 * builds the home tab. It builds the other four tabs and a black bottom panel only when neither
 * VillageScene.tutorialManagerActive nor TutorialManager.inputLocked is set. The static open and
 * close helpers reattach a tab's shared panel, select that tab and show a scene through
 * GameContext.sceneManager; openTrain and openPvp also advance the tutorial status.
 */
package com.calvora.game.coc.scene;

import com.calvora.batch.Image;
import com.calvora.batch.Renderer;
import com.calvora.core.ui.ClickListener;
import com.calvora.core.ui.UIPanel;
import com.calvora.core.ui.UITabPanel;
import com.calvora.core.ui.UiManager;
import com.calvora.game.coc.CampState;
import com.calvora.game.coc.GameContext;
import com.calvora.game.coc.VillageScene;
import com.calvora.game.coc.tutorial.TutorialFlow;
import com.calvora.game.coc.tutorial.TutorialManager;

public class MainScene extends BaseScene {
    public MainScene(String name) {
        super(name);
    }

    /**
     * layout also places the tab buttons: entries -10 to -14 on normal screens and -20 to -24 when
     * the renderer reports a wide layout, one per tab in order.
     */
    public static short[][] layout;
    public static short[][] homeLayout;
    public static short[][] pvpLayout;
    public static short[][] trainLayout;
    public static short[][] clanLayout;

    public static Image pvpButtonSkin;
    public static Image clanFrameSkin;
    public static Image clanIconSkin;
    public static Image clanButtonSkin;
    public static Image homeButtonSkin;
    public static Image storeButtonSkin;
    public static Image trainButtonSkin;
    public static Image troopFrameSkin;
    public static Image troopStatusSkin;

    /**
     * These static widgets are shared by all helpers and by other scenes through getTab and
     * selectTab; LabScene and LanguageScene add their widgets to gameScene.
     */
    public static UITabPanel tabPanel = new UITabPanel("UITabPanel5Tabs", 5);
    public static TextInput nameInput = new TextInput("");
    public static SceneStage gameScene = new SceneStage("GameScene");
    private static StorePanel storePanel = new StorePanel();

    public static BattleLogStore clanPanel = new BattleLogStore();
    private static HomeMenuButtons homePanel = new HomeMenuButtons();
    public static PvpPanel pvpPanel = new PvpPanel();

    public static NotifyBadge logChat = new NotifyBadge("log");
    public static NotifyBadge pvpChat = new NotifyBadge("pvp");

    private BlackBottomPanel blackBottom = new BlackBottomPanel("BlackBottom");
    private boolean firstVisit = true;

    /**
     * A single instance is added to the sliding panel of each tab that gets built, except the clan
     * tab on layouts that are not wide.
     */
    private TopInfoPanel topInfoPanel = TopInfoPanel.getInstance();
    /** The renderer, which knows the screen's layout. */
    static Renderer screen = Renderer.getInstance();

    public static int getSelectedTab() {
        return tabPanel.getSelectedIndex();
    }

    public static UIPanel getTab(int i) {
        return tabPanel.getSlidingPanel(i);
    }

    /**
     * Each index maps to the helper for the tab one below it: openTab(2) calls openTrain, which
     * selects tab 1, and openTab(3) calls openPvp for tab 2. Index 0 and values outside 1 to 4 do
     * nothing, and no case reaches the store.
     */
    public static void openTab(int i) {
        switch (i) {
            case 0:
                break;
            case 1:
                closeHome();
                break;
            case 2:
                openTrain();
                break;
            case 3:
                openPvp();
                break;
            case 4:
                openClan();
                break;
        }
    }

    /**
     * The store tab button uses this to show the store: the store panel is reattached to sliding
     * panel 4 before tab 4 is selected and scene 0 shown.
     */
    public static void closeStore() {
        storePanel.attach(tabPanel.getSlidingPanel(4));
        selectTab(4);
        GameContext.sceneManager.showScene(0);
    }

    /**
     * Loads the static assets of the five panel classes that the tabs attach.
     */
    public static void load() {
        HomeMenuButtons.load();
        PvpPanel.load();
        ClanSceneAssets.load();
        BattleLogStore.load();
        StorePanel.load();
    }

    public static void selectTab(final int i) {
        tabPanel.selectTab(i);
    }

    /**
     * Reattaches the home panel with layout before selecting tab 0; the home tab button and
     * openTab(1) both end here.
     */
    public static void closeHome() {
        homePanel.attach(tabPanel.getSlidingPanel(0), layout);
        tabPanel.selectTab(0);
        GameContext.sceneManager.showScene(0);
    }

    /**
     * The home panel is always attached. The tab button, its listener and the top info panel are
     * skipped while the grid is shown or the tutorial locks input.
     */
    public void buildHomeTab() {
        tabPanel.getSlidingPanel(0).setName("HomeBase");
        homePanel.attach(tabPanel.getSlidingPanel(0), layout);
        // the other tabs stay hidden while the grid is shown or input is locked
        if (VillageScene.tutorialManagerActive || TutorialManager.inputLocked)
            return;
        tabPanel.getTabButton(0).texture = homeButtonSkin;
        tabPanel.getTabButton(0).setSpriteBounds(layout, screen.isWideLayout() ? -20 : -10, 100, 5, 284, 251);
        tabPanel.getTabButton(0).setListener(new ClickListener() {
            @Override
            public void onClick(int type, int parameter) {
                closeHome();
            }
        });
        tabPanel.getSlidingPanel(0).addChild(topInfoPanel);
    }

    public void buildTrainTab() {
        tabPanel.getSlidingPanel(1).setName("TrainTroops");
        tabPanel.getTabButton(1).texture = trainButtonSkin;
        tabPanel.getTabButton(1).setSpriteBounds(layout, screen.isWideLayout() ? -21 : -11, 100, 5, 284, 251);
        tabPanel.getTabButton(1).setListener(new ClickListener() {
            @Override
            public void onClick(int type, int parameter) {
                openTrain();
            }
        });
        tabPanel.getSlidingPanel(1).setTiles(trainLayout);
        tabPanel.getSlidingPanel(1).addChild(topInfoPanel);
    }

    public void buildPvpTab() {
        tabPanel.getSlidingPanel(2).setName("PvPAttack");
        tabPanel.getSlidingPanel(2).setTiles(pvpLayout);
        pvpPanel.attach(tabPanel.getSlidingPanel(2), pvpLayout);
        tabPanel.getTabButton(2).texture = pvpButtonSkin;
        // The PvP tab button is 400 wide, where the other tab buttons are 284.
        tabPanel.getTabButton(2).setSpriteBounds(layout, screen.isWideLayout() ? -22 : -12, 100, 5, 400, 251);
        tabPanel.getTabButton(2).setListener(new ClickListener() {
            @Override
            public void onClick(int type, int parameter) {
                openPvp();
            }
        });
        tabPanel.getSlidingPanel(2).addChild(topInfoPanel);
    }

    public void buildClanTab() {
        tabPanel.getSlidingPanel(3).setName("ClanChat");
        // Attached with false here and with true in openClan each time the clan tab opens.
        clanPanel.attach(tabPanel.getSlidingPanel(3), false);
        tabPanel.getTabButton(3).texture = clanButtonSkin;
        tabPanel.getTabButton(3).setSpriteBounds(layout, screen.isWideLayout() ? -23 : -13, 100, 5, 284, 251);
        tabPanel.getTabButton(3).setListener(new ClickListener() {
            @Override
            public void onClick(int type, int parameter) {
                openClan();
            }
        });
        // The top info panel goes into the clan tab only on wide layouts.
        if (screen.isWideLayout())
            tabPanel.getSlidingPanel(3).addChild(topInfoPanel);
    }

    public void buildStoreTab() {
        tabPanel.getSlidingPanel(4).setName("Store");
        storePanel.attach(tabPanel.getSlidingPanel(4));
        tabPanel.getTabButton(4).texture = storeButtonSkin;
        tabPanel.getTabButton(4).setSpriteBounds(layout, screen.isWideLayout() ? -24 : -14, 100, 5, 284, 251);
        tabPanel.getTabButton(4).setListener(new ClickListener() {
            @Override
            public void onClick(int type, int parameter) {
                // Logged before closeStore switches to the store tab.
                StorePanel.logActionToIap("Tab");
                closeStore();
            }
        });
        tabPanel.getSlidingPanel(4).addChild(topInfoPanel);
    }

    /**
     * Back opens scene 36 only when the map is loaded, the scene state is 4 and every flag is set;
     * in any other case it does nothing.
     */
    @Override
    public void onBackPressed() {
        if (GameContext.getInstance().mapLoaded
                && GameContext.gameContext.sceneState.getState() == 4
                && GameContext.areAllFlagsSet()) {
            GameContext.sceneManager.showScene(36);
        }
    }

    @Override
    protected String getSceneName() {
        return "SceneMain";
    }

    @Override
    void start() {

        // The renderer gets the same layout before the tabs are set up from it.
        gameScene.setTiles(layout);
        Renderer.applyLayout(layout);
        tabPanel.setupTabs(layout, null);
        tabPanel.setTabMode(1);
        tabPanel.lockSlidingPanels();
        gameScene.addChild(tabPanel);
        topInfoPanel.init();
        buildHomeTab();
        // Checks the same condition as buildHomeTab, so during the tutorial only the home panel is
        // built.
        if (!VillageScene.tutorialManagerActive && !TutorialManager.inputLocked) {
            buildTrainTab();
            buildPvpTab();
            buildClanTab();
            buildStoreTab();
            blackBottom.setTiles(homeLayout);
            blackBottom.positionTiles(homeLayout, -10);
            tabPanel.addChild(blackBottom);
            blackBottom.resetTransition();

            // firstVisit belongs to the instance, so tab 0 is forced only on the first full build;
            // later starts keep whichever tab is selected.
            if (firstVisit) {
                firstVisit = false;
                tabPanel.selectTab(0);
            }
        }
        UiManager.getInstance().addWidget(gameScene);
        // The tab panel is set fully opaque on every start.
        tabPanel.setAlpha(255);
        // The badges are placed from the positions of tab buttons 2 and 3, at x + 150 and x + 100
        // with y - 100, so this must run after those buttons get their bounds.
        pvpChat.draw(tabPanel.getTabButton(2).getX() + 150, tabPanel.getTabButton(2).getY() - 100, 100);
        pvpChat.addChild(PvpPanel.achievementPanel);
        gameScene.addChild(pvpChat);
        logChat.draw(tabPanel.getTabButton(3).getX() + 100, tabPanel.getTabButton(3).getY() - 100, 100);
        logChat.addChild(BattleLogStore.newsTabButton);
        gameScene.addChild(logChat);
        // The text input is registered hidden, holding GameStatusScreen in its content and the
        // status bar as a child; the notification layer is registered last.
        UiManager.getInstance().addWidget(nameInput);
        nameInput.setHidden(true);
        nameInput.content.addChild(GameStatusScreen.getInstance());
        nameInput.addChild(GameContext.sceneManager.statusBar);
        UiManager.getInstance().addWidget(GameContext.sceneManager.notificationLayer);
    }

    @Override
    void stop() {
    }

    private static void openTrain() {
        tabPanel.selectTab(1);
        GameContext.sceneManager.showScene(12);
        // advance the tutorial when it waits for this tab
        if (TutorialFlow.getStatus() == 9) {
            TutorialFlow.setStatusAndReport(10);
        }
    }

    private static void openPvp() {
        // The PvP panel is reattached on every open, and the team button at
        // CampState.selectedIndex is marked selected before the find-match state is refreshed.
        pvpPanel.attach(tabPanel.getSlidingPanel(2), pvpLayout);
        pvpPanel.teamButtons[CampState.selectedIndex].setSelected(true);
        PvpPanel.updateFindMatchEnabled();
        tabPanel.selectTab(2);
        GameContext.sceneManager.showScene(0);
        // advance the tutorial when it waits for this tab
        if (TutorialFlow.getStatus() == 13) {
            TutorialFlow.setStatusAndReport(14);
        }
    }

    private static void openClan() {
        clanPanel.attach(tabPanel.getSlidingPanel(3), true);
        tabPanel.selectTab(3);
        GameContext.sceneManager.showScene(0);
    }
}
