/*
 * Builds the home tab's button bar. The shared button objects are static fields created once, load
 * gives them their textures, and an instance attaches them to a panel through addButtons. Which
 * buttons are laid out and shown depends on the TutorialManager and TutorialFlow states read at
 * attach time. refresh reruns the same attach on tab 0 with MainScene.layout, so the bar can
 * follow later state changes. Clicks open GameContext.screenManager screens or request an ad.
 */
package com.calvora.game.coc.scene;

import com.calvora.core.ads.AdManager;
import com.calvora.batch.Image;
import com.calvora.batch.Renderer;
import com.calvora.batch.SpriteUtil;
import com.calvora.gesture.ResourceLoader;
import com.calvora.core.ui.Button;
import com.calvora.core.ui.ClickListener;
import com.calvora.core.ui.UIPanel;
import com.calvora.game.coc.GameContext;
import com.calvora.game.coc.VillageScene;
import com.calvora.game.coc.tutorial.TutorialFlow;
import com.calvora.game.coc.tutorial.TutorialManager;

public class HomeMenuButtons
{
    private static ResourceLoader resourceManager;
    public static Image shieldSmallImage;
    private static Renderer drawer;
    static BuilderButton builderButton;
    public static Button buildingsButton;
    private static Button mailButton;
    private static VideoAdButton videoAdButton;
    private static Button settingsButton;
    public static NotifyBadge buildingsWidget;
    /**
     * Status screen that is added as a child of each panel passed to addButtons.
     */
    private GameStatusScreen statusModel;
    /** The home tab's buttons, made by MainScene. */
    public static HomeMenuButtons instance;
    
    static {
        HomeMenuButtons.resourceManager = ResourceLoader.getInstance();
        HomeMenuButtons.drawer = Renderer.getInstance();
        HomeMenuButtons.builderButton = new BuilderButton("");
        HomeMenuButtons.buildingsButton = new Button("buildings");
        HomeMenuButtons.mailButton = new Button("mail");
        HomeMenuButtons.videoAdButton = new VideoAdButton("");
        HomeMenuButtons.settingsButton = new Button("settings");
        HomeMenuButtons.buildingsWidget = new NotifyBadge("buildings");
    }
    
    /**
     * Every construction replaces the shared instance, so the most recent object is the one
     * reachable through it.
     */
    public HomeMenuButtons() {
        this.statusModel = GameStatusScreen.getInstance();
        instance = this;
    }
    
    /**
     * The static initializer creates the buttons without textures; this sets all of them, so it
     * belongs before the first draw.
     */
    public static void load() {
        HomeMenuButtons.mailButton.texture = ResourceLoader.getInstance().loadTileMap("button_mail.uif");
        HomeMenuButtons.buildingsButton.texture = HomeMenuButtons.resourceManager.loadTileMap("button_building.uif");
        HomeMenuButtons.builderButton.texture = HomeMenuButtons.resourceManager.loadTileMap("builder.uif");
        HomeMenuButtons.videoAdButton.texture = HomeMenuButtons.resourceManager.loadTileMap("button_video_ad.uif");
        HomeMenuButtons.settingsButton.texture = HomeMenuButtons.resourceManager.loadTileMap("button_settings.uif");
        HomeMenuButtons.shieldSmallImage = HomeMenuButtons.resourceManager.loadTileMap("shield_small.uif");
    }
    
    public void attach(UIPanel tab, short[][] anchors) {
        addButtons(tab, anchors);
    }

    /** Lays the buttons out again on the home tab, once the tutorial or the HQ level changes what shows. */
    public void refresh() {
        attach(MainScene.getTab(0), MainScene.layout);
    }

    public void addButtons(final UIPanel uiPanel, final short[][] anchors) {
        uiPanel.addChild(this.statusModel);
        // Wide layouts place the buildings button 27 px further right and 132 px lower than the
        // anchor-based position.
        HomeMenuButtons.buildingsButton.layout(HomeMenuButtons.drawer.getLeft() + (HomeMenuButtons.drawer.isWideLayout() ? 187 : 160), SpriteUtil.alignedY(anchors, -15) + (HomeMenuButtons.drawer.isWideLayout() ? 132 : 0), 130, 20);
        uiPanel.addChild(HomeMenuButtons.buildingsButton);
        HomeMenuButtons.buildingsButton.setListener(new ClickListener() {
            @Override
            public void onClick(final int x, final int y) {
                // Clicks are ignored during TutorialManager statuses 13 to 15; at status 11 the
                // click also advances the tutorial to 12 before screen 3 opens.
                if (TutorialManager.getStatus() != 13 && TutorialManager.getStatus() != 14 && TutorialManager.getStatus() != 15) {
                    if (TutorialManager.getStatus() == 11) {
                        TutorialManager.changeStatus(12);
                    }
                    GameContext.screenManager.openScreen(3);
                }
            }
        });
        // The badge sits 100 px right of and 100 px above the buildings button, so that button has
        // to be laid out first.
        HomeMenuButtons.buildingsWidget.draw(HomeMenuButtons.buildingsButton.getX() + 100, -100 + HomeMenuButtons.buildingsButton.getY(), 100);
        // The building screen is initialised here so that its three category widgets exist before
        // they are put into the badge.
        GameContext.screenManager.addNewBuilding.init();
        HomeMenuButtons.buildingsWidget.addChild(GameContext.screenManager.addNewBuilding.economyCategory);
        HomeMenuButtons.buildingsWidget.addChild(GameContext.screenManager.addNewBuilding.defenseCategory);
        HomeMenuButtons.buildingsWidget.addChild(GameContext.screenManager.addNewBuilding.supportCategory);
        uiPanel.addChild(HomeMenuButtons.buildingsWidget);
        // Reaching this attach while the flow is at status 21 moves the flow to 22 and reports it.
        if (TutorialFlow.getStatus() == 21) {
            TutorialFlow.setStatusAndReport(22);
        }
        // Tutorial steps and read-only views only hide buttons instead of setting up the full menu
        if (VillageScene.tutorialManagerActive || TutorialManager.inputLocked || TutorialFlow.getStatus() == 9 || TutorialFlow.getStatus() == 12) {
            // Flow statuses 9 and 12 hide three buttons; otherwise only the buildings button is
            // hidden, for manager statuses below 1 or from 13 up. In this branch, this call does
            // not add the settings, builder or video buttons to the panel.
            if (TutorialFlow.getStatus() == 9 || TutorialFlow.getStatus() == 12) {
                HomeMenuButtons.buildingsButton.setHidden(true);
                HomeMenuButtons.builderButton.setHidden(true);
                HomeMenuButtons.videoAdButton.setHidden(true);
            }
            else if (TutorialManager.getStatus() < 1 || TutorialManager.getStatus() >= 13) {
                HomeMenuButtons.buildingsButton.setHidden(true);
            }
            // The badge is hidden unless GameContext.areAllFlagsSet holds.
            if (!GameContext.areAllFlagsSet()) {
                HomeMenuButtons.buildingsWidget.setHidden(true);
            }
        }
        else {
            HomeMenuButtons.buildingsButton.setHidden(false);
            HomeMenuButtons.buildingsWidget.setHidden(false);
            // Compact layouts lift the settings button by 210 px, to top + 390 instead of top +
            // 600.
            final int offsetY = HomeMenuButtons.drawer.isCompactLayout() ? -210 : 0;
            HomeMenuButtons.settingsButton.layout(HomeMenuButtons.drawer.getLeft() + (HomeMenuButtons.drawer.isWideLayout() ? 132 : 100), offsetY + (HomeMenuButtons.drawer.getTop() + 600), 100, 5);
            uiPanel.addChild(HomeMenuButtons.settingsButton);
            HomeMenuButtons.settingsButton.setListener(new ClickListener() {
                @Override
                public void onClick(final int x, final int y) {
                    GameContext.screenManager.openScreen(21);
                }
            });
            HomeMenuButtons.builderButton.draw(HomeMenuButtons.drawer.getRight() - (HomeMenuButtons.drawer.isWideLayout() ? 132 : 100), HomeMenuButtons.drawer.getTop() + 400, 100);
            uiPanel.addChild(HomeMenuButtons.builderButton);
            HomeMenuButtons.builderButton.setListener(new ClickListener() {
                @Override
                public void onClick(final int x, final int y) {
                    // Unlike the buildings button, this one resets the building screen's tab
                    // position before opening the same screen 3.
                    GameContext.screenManager.addNewBuilding.resetTabPosition();
                    GameContext.screenManager.openScreen(3);
                }
            });
            HomeMenuButtons.videoAdButton.draw(HomeMenuButtons.drawer.getRight() - 100, HomeMenuButtons.drawer.getTop() + 600, 100);
            uiPanel.addChild(HomeMenuButtons.videoAdButton);
            HomeMenuButtons.videoAdButton.setListener(new ClickListener() {
                @Override
                public void onClick(final int x, final int y) {
                    if (AdManager.getInstance().isAdReady()) {
                        // The ad is requested only when it is ready, and is tagged with the
                        // attacker view's user id followed by ":1".
                        AdManager.getInstance().showAd(String.valueOf(GameContext.attackerView.userInfo.getID()) + ":1");
                    }
                }
            });
            // The video ad button is added and given its listener, but starts hidden.
            HomeMenuButtons.videoAdButton.setHidden(true);
        }
        // Debug clean mode removes three buttons from the panel again, leaving the buildings
        // button, the badge and the status screen in place.
        if (DebugScene.uiCleanEnabled) {
            uiPanel.removeChild(HomeMenuButtons.settingsButton);
            uiPanel.removeChild(HomeMenuButtons.videoAdButton);
            uiPanel.removeChild(HomeMenuButtons.builderButton);
        }
    }
}
