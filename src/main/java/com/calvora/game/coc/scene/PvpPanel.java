/*
 * Builds the battle tab: a find-match button, achievement and high-score buttons, a team overview,
 * three tier buttons, an item button, troop badges and three team selectors, all placed by frames
 * of the layout given to buildScene. The buttons shared by all instances are static and get their
 * textures from load(), which must run first. CampState.selectedIndex ties the parts together: a
 * team button sets it, then troop counts are taken again, the badges rebuilt and the find-match
 * disabled flag recomputed for that team. buildScene must come before buildTeamSlots or
 * refreshSlots, since it stores the container and layout they use.
 */
package com.calvora.game.coc.scene;

import com.calvora.analytics.EventLogger;
import com.calvora.batch.Image;
import com.calvora.batch.Renderer;
import com.calvora.batch.SpriteUtil;
import com.calvora.core.ui.Button;
import com.calvora.core.ui.ClickListener;
import com.calvora.core.ui.ImageWidget;
import com.calvora.core.ui.UIPanel;
import com.calvora.core.ui.UIToggleButton;
import com.calvora.core.ui.WidgetGroup;
import com.calvora.game.coc.CampState;
import com.calvora.game.coc.GameContext;
import com.calvora.game.coc.ServerCommandHandler;
import com.calvora.game.coc.tutorial.TutorialFlow;
import com.calvora.gesture.ResourceLoader;
import com.calvora.gl.Clock;

public class PvpPanel {

    private static Image teamButtonFrame;
    private static ResourceLoader resourceLoader = ResourceLoader.getInstance();
    private static FindMatchButton findMatchButton = new FindMatchButton("FindMatch - Search");
    private static Button achievementButton = new Button("achievement");
    private static Button highScoresButton = new Button("HighScores");
    private static Button logButton = new Button("log");
    /**
     * Badge over the achievement button; buildScene sets its count to 1 and hangs every
     * achievement slot's badge under it.
     */
    public static NotifyBadge achievementPanel = new NotifyBadge("achievement");
    private short[][] sceneData;
    private UIPanel container;
    /**
     * Created on the first buildScene and reused on later builds; index 0 to 2 is the value stored
     * into selectedIndex.
     */
    public UIToggleButton[] teamButtons = new UIToggleButton[3];
    private BroadcastButton emptyLabel = new BroadcastButton("");
    private WidgetGroup buttonGroup = new WidgetGroup();
    private CountBadge itemButton = new CountBadge("");
    /**
     * Twelve badge slots, created on the first buildTeamSlots call and indexed like the arrays
     * from getTroopCounts and getTroopIds.
     */
    private CountBadge[] slotButtons = new CountBadge[12];
    private FindAMatchOverviewPanel teamPanel = new FindAMatchOverviewPanel("");
    private ImageWidget[] tierButtons = new ImageWidget[3];

    public static void load() {
        achievementButton.texture = resourceLoader.loadTileMap("button_achievement.uif");
        findMatchButton.texture = resourceLoader.loadTileMap("button_find_a_match.uif");
        highScoresButton.texture = resourceLoader.loadTileMap("button_rank.uif");
        logButton.texture = resourceLoader.loadTileMap("button_log.uif");
        teamButtonFrame = resourceLoader.loadTileMap("find_a_match_team_button.uif");
    }

    /**
     * Assigns rather than combines, so any disable set before this call is replaced by the flag of
     * the team at index selectedIndex.
     */
    public static void updateFindMatchEnabled() {
        // The button is also disabled while a ban lasts (lastLogin holds its end).
        findMatchButton.disabled = CampState.getInstance().slotEnabled[CampState.selectedIndex]
                || ServerCommandHandler.getInstance().village.getUserInfo(true).lastLogin > Clock.now();
    }

    /**
     * Shows a badge for each troop kind with a positive count and packs the shown badges into
     * consecutive layout frames -30, -31 and so on, so a zero count leaves no gap. For counts {3,
     * 0, 5}, badge 0 goes to frame -30, badge 1 is hidden and badge 2 goes to frame -31. Badges at
     * indexes past the counts array are left as they were.
     */
    public void buildTeamSlots() {
        // Every badge takes its width and height from frame 0 of the troop overview frame image.
        int w = SceneTrainTroops.overviewFrameImage.getFrameEndX(0);
        int h = SceneTrainTroops.overviewFrameImage.getFrameStartY(0);
        int[] counts = GameContext.audioPlayer.listener.getTroopCounts();
        int[] ids = GameContext.audioPlayer.listener.getTroopIds();
        if (slotButtons[0] == null) {
            for (int i = 0; i < slotButtons.length; i++) {
                slotButtons[i] = new CountBadge("");
            }
        }
        int sbIndex = 0;
        for (int i = 0; i < slotButtons.length; i++) {
            if (i < counts.length) {
                if (counts[i] > 0) {
                    slotButtons[i].setBounds(SpriteUtil.frameEndX(sceneData, -30 - sbIndex), SpriteUtil.frameEndY(sceneData, -30 - sbIndex) , 100, 5, w, h);
                    slotButtons[i].frames = GameContext.getIconByCode(ids[i]).frames[0];
                    slotButtons[i].count = counts[i];
                    slotButtons[i].setActionX(ids[i]);
                    // A click passes the badge's action value to troopSelector and opens screen
                    // 24, the same as the tier and item buttons do.
                    slotButtons[i].setListener(new ClickListener() {
                        @Override
                        public void onScrolled(int action, int code) {
                            GameContext.audioPlayer.troopSelector.select(action, 0);
                            GameContext.audioPlayer.openScreen(24);
                        }

                    });
                    container.addChild(slotButtons[i]);
                    sbIndex++;
                } else {
                    slotButtons[i].setHidden(true);
                }
            }
        }
    }

    public void attach(UIPanel tab, short[][] layout) {
        buildScene(tab, layout);
    }

    /** A team's camp changed: its badges and the find-match flag are read again. */
    public void refreshSlots() {
        buildTeamSlots();
    }

    public static void refreshAll() {
        updateFindMatchEnabled();
    }

    public void buildScene(UIPanel p, short[][] d) {
        // Kept in fields so that later buildTeamSlots calls, from refreshSlots and the team
        // buttons, add to this same container and layout.
        container = p;
        sceneData = d;
        boolean iphoneX = Renderer.getInstance().isIphoneX();
        findMatchButton.drawSprite(sceneData, -68, 100, 5);
        findMatchButton.setListener(new ClickListener() {
            @Override
            public void onScrolled(int action, int position) {
                // The find-match click resets troops through GameContext, moves tutorial status 16
                // on to 17, and logs an analytics event only when GameContext.areAllFlagsSet() is
                // true.
                GameContext.getInstance().resetTroops();
                if (TutorialFlow.getStatus() == 16) {
                    TutorialFlow.setStatusAndReport(17);
                }
                if (GameContext.areAllFlagsSet()) {
                    EventLogger.logEvent("FindAMatchClick");
                }
            }

        });
        container.addChild(findMatchButton);

        // Recomputed on every build, because the flag depends on the current selectedIndex and the
        // clock.
        updateFindMatchEnabled();
        // On iPhone X the achievement button moves 17 right and the high-score button 17 left.
        achievementButton.drawFrame(SpriteUtil.frameEndX(sceneData, -18) + (iphoneX ? 17 : 0), SpriteUtil.frameEndY(sceneData, -18), 100, 5);
        container.addChild(achievementButton);
        achievementButton.setListener(new ClickListener() {
            @Override
            public void onScrolled(int action, int position) {
                GameContext.audioPlayer.openScreen(19);
            }

        });
        achievementPanel.draw(achievementButton.getX() + 90, achievementButton.getY() - 90, 100);
        achievementPanel.setNumber(1);
        container.addChild(achievementPanel);
        for (int i = 0; i < ResourceImages.achievementSlots.length; i++) {
            achievementPanel.addChild(ResourceImages.achievementSlots[i].badge);
        }
        highScoresButton.drawFrame(SpriteUtil.frameEndX(sceneData, -19) - (iphoneX ? 17 : 0), SpriteUtil.frameEndY(sceneData, -19), 100, 5);
        container.addChild(highScoresButton);
        highScoresButton.setListener(new ClickListener() {
            @Override
            public void onScrolled(int action, int position) {
                GameContext.audioPlayer.openScreen(20);
            }

        });
        teamPanel.setOverview(GameContext.audioPlayer.listener);
        teamPanel.setLayout(sceneData);
        container.addChild(teamPanel);
        // Action codes for the three tier buttons, paired by index with the shock bomb, barrage
        // and lock missile skins set below.
        int[] ids = new int[]{40010000, 40020000, 40000000};
        if (tierButtons[0] == null) {
            for (int i = 0; i < tierButtons.length; i++) {
                tierButtons[i] = new ImageWidget("");
            }
        }
        tierButtons[0].frames = AttackHud.shockBombSkin.frames[0];
        tierButtons[1].frames = AttackHud.barrageSkin.frames[0];
        tierButtons[2].frames = AttackHud.lockMissileSkin.frames[0];

        for (int i = 0; i < tierButtons.length; i++) {
            // Tier buttons are scaled to 90/144 of the overview frame size, so a 144-wide frame
            // gives 90; they use frames -23 to -25 and sit 17 higher than those frames.
            int w = SceneTrainTroops.overviewFrameImage.getFrameEndX(0)  * 90 /144;
            int h = SceneTrainTroops.overviewFrameImage.getFrameStartY(0) * 90 /144;
            tierButtons[i].setBounds(SpriteUtil.frameEndX(sceneData, -23 - i), SpriteUtil.frameEndY(sceneData, -23 - i) - 17 , 144, 5, w, h);
            tierButtons[i].setActionX(ids[i]);

            tierButtons[i].setListener(new ClickListener() {
                @Override
                public void onScrolled(int action, int position) {
                    GameContext.audioPlayer.troopSelector.select(action, 0);
                    GameContext.audioPlayer.openScreen(24);
                }

            });
            container.addChild(tierButtons[i]);
        }
        int w = SceneTrainTroops.overviewFrameImage.getFrameEndX(0);
        int h = SceneTrainTroops.overviewFrameImage.getFrameStartY(0);
        itemButton.setBounds(SpriteUtil.frameEndX(sceneData, -22), SpriteUtil.frameEndY(sceneData, -22) , 100, 5, w, h);
        // The item button uses the same code 30070000 for its icon and its action value.
        itemButton.frames = GameContext.getIconByCode(30070000).frames[0];

        itemButton.setActionX(30070000);
        itemButton.setListener(new ClickListener() {
            @Override
            public void onScrolled(int action, int position) {
                GameContext.audioPlayer.troopSelector.select(action, 0);
                GameContext.audioPlayer.openScreen(24);
            }

        });
        container.addChild(itemButton);
        // Counts are taken before buildTeamSlots reads them, the same order the team click handler
        // follows.
        GameContext.audioPlayer.listener.countTroops();
        buildTeamSlots();
        // Team buttons are created once. Each button's action value is its index, which becomes
        // selectedIndex when clicked, and its label runs from 1 to 3.
        for (int i = 0; i < teamButtons.length; i++) {
            if (teamButtons[i] == null) {
                teamButtons[i] = new UIToggleButton("team" + i);
                teamButtons[i].texture = teamButtonFrame;
            }
            buttonGroup.addChild(teamButtons[i]);
            // Team buttons use layout frames -70 to -72.
            teamButtons[i].drawFrame(SpriteUtil.frameEndX(sceneData, -(i + 70)), SpriteUtil.frameEndY(sceneData, -(i + 70)) , 100, 5);
            teamButtons[i].setActionX(i);
            teamButtons[i].setText("" + (i + 1), 100);
            teamButtons[i].setListener(new ClickListener() {
                @Override
                public void onScrolled(int action, int position) {
                    CampState.selectedIndex = action;
                    GameContext.audioPlayer.listener.countTroops();
                    buildTeamSlots();
                    updateFindMatchEnabled();
                }
            });
            container.addChild(teamButtons[i]);
        }
        // The first team button is always shown. The second and third are shown only when
        // findBuildingByTypeOrder(410000, n) returns a building.
        if (GameContext.attackerView.findBuildingByTypeOrder(410000, 1) != null) {
            teamButtons[1].setHidden(false);
        } else {
            teamButtons[1].setHidden(true);
        }

        if (GameContext.attackerView.findBuildingByTypeOrder(410000, 2) != null) {
            teamButtons[2].setHidden(false);
        } else {
            teamButtons[2].setHidden(true);
        }
    }


}
