/*
 * Builds the store tab: a horizontally sliding panel holding seven gem purchase buttons with the
 * first hidden, three gold and three fuel pack buttons, three section labels and a title bar, all
 * placed by frames of the scene_store layout. load() must run before buildStore, which creates the
 * buttons once and lays them out again on each call. refreshPackAvailability, run at the end of
 * each build, enables each gold and fuel pack only when the player's matching storage is full
 * enough. Two static helpers send store actions and purchase data to analytics with the player's
 * current resource totals.
 */
package com.calvora.game.coc.scene;

import com.calvora.analytics.EventLogger;
import com.calvora.batch.Image;
import com.calvora.batch.Renderer;
import com.calvora.batch.SpriteUtil;
import com.calvora.core.ui.ClickListener;
import com.calvora.core.ui.ImageWidget;
import com.calvora.core.ui.TextWidget;
import com.calvora.core.ui.UIPanel;
import com.calvora.core.ui.UISlidingXPanel;
import com.calvora.game.coc.GameContext;
import com.calvora.game.coc.ResourceHud;
import com.calvora.game.coc.TextTable;
import com.calvora.gesture.ResourceLoader;

import java.util.HashMap;

public class StorePanel {

    static short[][] storeSceneData;
    static short[][] storeBarData;
    static short[][] storeVideoAdSceneData;
    static Image gemFrame;
    static Image goldFrame;
    static Image fuelFrame;
    /**
     * Index-aligned with itemIds: pack i uses itemIds[i] and, except the 30000 pack, product id
     * gemProductIds[i - 1].
     */
    private static final long gemPackAmounts[] = new long[]{30000, 800030, 5000150, 12000300, 25000590, 65001490, 140002990};
    /**
     * goldPackIds pairs by index with goldButtonIds and fuelPackIds with fuelButtonIds;
     * refreshPackAvailability switches on these same ids.
     */
    private static final int goldPackIds[] = new int[]{70000600, 70011667, 70024999};
    private static final int fuelPackIds[] = new int[]{80000067, 80010507, 80024507};
    private static final int itemIds[] = new int[]{174, 164, 165, 166, 167, 168, 169};
    private static final int goldButtonIds[] = new int[]{175, 176, 177};
    private static final int fuelButtonIds[] = new int[]{175, 176, 178};
    private RewardButton[] goldPacks = new RewardButton[goldPackIds.length];
    private PurchaseButton[] gemPacks = new PurchaseButton[gemPackAmounts.length];
    private ImageWidget storeBar = new ImageWidget("StoreBar");
    private TextWidget diamondsLabel = new TextWidget("Diamonds");
    private TextWidget goldLabel = new TextWidget("Gold");
    private TextWidget storeLabel = new TextWidget("Store");
    private TextWidget totalExpenseLabel = new TextWidget("totalExpense");
    private TextWidget waterLabel = new TextWidget("Water");
    private UISlidingXPanel storeSliding = new UISlidingXPanel("StoreSliding", false, 30);

    private IapButton[] fuelPacks = new IapButton[fuelPackIds.length];

    public static void load() {
        storeSceneData = ResourceLoader.getInstance().loadTiles("scene_store.ung");
        storeBarData = ResourceLoader.getInstance().loadTiles("store_bar.ung");
        storeVideoAdSceneData = ResourceLoader.getInstance().loadTiles("scene_store_with_video_ad.ung");
        gemFrame = ResourceLoader.getInstance().loadTileMap("store_gem.uif");
        goldFrame = ResourceLoader.getInstance().loadTileMap("store_gold.uif");
        fuelFrame = ResourceLoader.getInstance().loadTileMap("store_fuel.uif");
    }

    /**
     * Logs the action prefixed with "To IAP By " together with the player's current gem count from
     * the attacker view.
     */
    public static void logActionToIap(String action) {
        HashMap<String, String> parameters = new HashMap<String, String>();
        parameters.put("Action", "To IAP By " + action);
        parameters.put("Gem", String.valueOf(GameContext.attackerView.resourceData.getGems()));
        EventLogger.logEventWithParams("ActionToIAP", parameters);
    }

    public void attach(UISlidingXPanel tab) {
        buildStore(tab);
    }

    public void buildStore(UIPanel currentScreen) {
        // Buttons are created only on the first build, judged by slot 0; each button serves as its
        // own click listener.
        if (gemPacks[0] == null) {
            for (int i = 0; i < gemPacks.length; i++) {
                // The 30000 pack is the only one given no product id, which is why the others read
                // gemProductIds one index lower; it is also the pack hidden below.
                if (gemPackAmounts[i] == 30000) {
                    gemPacks[i] = new PurchaseButton(gemPackAmounts[i], itemIds[i], null);
                } else {
                    gemPacks[i] = new PurchaseButton(gemPackAmounts[i], itemIds[i], GameContext.gemProductIds[i - 1]);
                }
                gemPacks[i].setListener((ClickListener) gemPacks[i]);
            }
        }

        if (goldPacks[0] == null) {
            for (int i = 0; i < goldPacks.length; i++) {
                goldPacks[i] = new RewardButton(goldPackIds[i], goldButtonIds[i]);
                goldPacks[i].setListener((ClickListener) goldPacks[i]);
            }
        }

        if (fuelPacks[0] == null) {
            for (int i = 0; i < fuelPacks.length; i++) {
                fuelPacks[i] = new IapButton(fuelPackIds[i], fuelButtonIds[i]);
                fuelPacks[i].setListener((ClickListener) fuelPacks[i]);
            }
        }
        int y = 0;
        // On iPhone X every button and label moves 170 up through this offset.
        if(Renderer.getInstance().isIphoneX()) {
            y = -170;
        }

        short data[][] = storeSceneData;
        storeSliding.setTiles(data);
        storeSliding.setMax(1050);
        gemPacks[0].setHidden(true);
        for (int i = 1; i < gemPacks.length; i++) {
            gemPacks[i].texture = gemFrame;
            gemPacks[i].setCornerRadius(i);
            // Gem pack i (1 to 6) uses layout frame -(19 + i), so frames -20 to -25, and takes
            // that frame's width and height as its size.
            gemPacks[i].setSpriteBoundsOffset(data, -(20 + i - 1), 100, 0, SpriteUtil.frameWidth(data, -(20 + i - 1)), SpriteUtil.frameHeight(data, -(20 + i - 1)), 0, y);
            gemPacks[i].loadPrice();
            storeSliding.addChild(gemPacks[i]);
        }

        for (int i = 0; i < goldPacks.length; i++) {
            goldPacks[i].texture = goldFrame;
            goldPacks[i].setCornerRadius(i);
            // Gold packs use frames -30 to -32 and fuel packs -40 to -42, sized the same way.
            goldPacks[i].setSpriteBoundsOffset(data, -(30 + i), 100, 0, SpriteUtil.frameWidth(data, -(30 + i)), SpriteUtil.frameHeight(data, -(30 + i)), 0, y);
            storeSliding.addChild(goldPacks[i]);
        }

        for (int i = 0; i < fuelPacks.length; i++) {
            fuelPacks[i].texture = fuelFrame;
            fuelPacks[i].setCornerRadius(i);
            fuelPacks[i].setSpriteBoundsOffset(data, -(40 + i), 100, 0, SpriteUtil.frameWidth(data, -(40 + i)), SpriteUtil.frameHeight(data, -(40 + i)), 0, y);
            storeSliding.addChild(fuelPacks[i]);
        }

        currentScreen.addChild(storeSliding);
        // The three section labels sit at frames -11, -10 and -12, placed by the frame's left
        // edge.
        diamondsLabel.draw(SpriteUtil.frameLeft(data, -11), SpriteUtil.frameEndY(data, -11) + y, 100);
        diamondsLabel.setTextAligned(TextTable.getText(181), 100, 18);
        storeSliding.addChild(diamondsLabel);

        goldLabel.draw(SpriteUtil.frameLeft(data, -10), SpriteUtil.frameEndY(data, -10) + y, 100);
        goldLabel.setTextAligned(TextTable.getText(179), 100, 18);
        storeSliding.addChild(goldLabel);

        waterLabel.draw(SpriteUtil.frameLeft(data, -12), SpriteUtil.frameEndY(data, -12) + y, 100);
        waterLabel.setTextAligned(TextTable.getText(180), 100, 18);
        storeSliding.addChild(waterLabel);

        storeBar.frames = storeBarData;
        storeBar.draw(SpriteUtil.frameEndX(data, -102), SpriteUtil.frameEndY(data, -102) + y, 100);
        storeSliding.addChild(storeBar);

        storeLabel.draw(SpriteUtil.frameEndX(data, -102), SpriteUtil.frameEndY(data, -102) + y, 100);
        storeLabel.setTextAligned(TextTable.getText(182), 108, 3);
        storeSliding.addChild(storeLabel);

        totalExpenseLabel.setHidden(true);
        refreshPackAvailability();
    }

    /**
     * Enables a gold pack by how full gold storage is: 70000600 above 90% of max, 70011667 above
     * 50%, 70024999 only when current reaches max. With max 10000 and 6000 stored only 70011667 is
     * enabled; at 10000 all three are. A pack whose id matches no case keeps its previous state.
     * Fuel packs follow the same three tiers against water.
     */
    public void refreshPackAvailability() {
        for (int i = 0; i < goldPacks.length; i++) {
            switch (goldPacks[i].getItemId()) {
                case 70000600:
                    // Max times 0.9 is a double, so the limit is not rounded: with max 1001 the
                    // limit is 900.9, and 901 passes.
                    if (GameContext.attackerView.resourceData.getCurrentGold() > GameContext.attackerView.resourceData.getMaxGold() * 0.9) {
                        goldPacks[i].interactive = true;
                    } else {
                        goldPacks[i].interactive = false;
                    }
                    break;
                case 70011667:
                    if (GameContext.attackerView.resourceData.getCurrentGold() > GameContext.attackerView.resourceData.getMaxGold() * 0.5) {
                        goldPacks[i].interactive = true;
                    } else {
                        goldPacks[i].interactive = false;
                    }
                    break;
                case 70024999:
                    if (GameContext.attackerView.resourceData.getCurrentGold() >= GameContext.attackerView.resourceData.getMaxGold()) {
                        goldPacks[i].interactive = true;
                    } else {
                        goldPacks[i].interactive = false;
                    }
            }
        }
        for (int i = 0; i < fuelPacks.length; i++) {
            switch (fuelPacks[i].getPackId()) {
                case 80000067:
                    if (GameContext.attackerView.resourceData.getCurrentWater() > GameContext.attackerView.resourceData.getMaxWater() * 0.9) {
                        fuelPacks[i].interactive = true;
                    } else {
                        fuelPacks[i].interactive = false;
                    }
                    break;
                case 80010507:
                    if (GameContext.attackerView.resourceData.getCurrentWater() > GameContext.attackerView.resourceData.getMaxWater() * 0.5) {
                        fuelPacks[i].interactive = true;
                    } else {
                        fuelPacks[i].interactive = false;
                    }
                    break;
                case 80024507:
                    if (GameContext.attackerView.resourceData.getCurrentWater() >= GameContext.attackerView.resourceData.getMaxWater()) {
                        fuelPacks[i].interactive = true;
                    } else {
                        fuelPacks[i].interactive = false;
                    }
            }
        }
    }

    /**
     * Logs a purchase price together with HUD resource counts 2, 0 and 1, under the gem, gold and
     * water keys.
     */
    static void logIap(long price) {
        HashMap<String, String> parameters = new HashMap<String, String>();
        parameters.put("CurrentGem", String.valueOf(ResourceHud.getInstance().getResourceCount(2)));
        parameters.put("CurrentGold", String.valueOf(ResourceHud.getInstance().getResourceCount(0)));
        parameters.put("CurrentWater", String.valueOf(ResourceHud.getInstance().getResourceCount(1)));
        parameters.put("IAP", String.valueOf(price));
        EventLogger.logEventWithParams("IAP", parameters);
    }
}
