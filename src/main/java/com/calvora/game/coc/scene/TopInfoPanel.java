/*
 * Draws the top status bar of the main scene: gold and elixir bars, and, when the shown village is
 * the attacker view itself, the shield timer, gem count, a dark elixir bar, experience bar, name
 * and level. The panel is a lazily created single instance. init places and wires the gem purchase
 * button, and drawSelf runs on each draw, reading the shared game context and the main scene's
 * selected tab. Positions come from negative anchor ids in MainScene.layout, shifted by the
 * screen's vertical and side offsets.
 */
package com.calvora.game.coc.scene;

import com.calvora.gl.Clock;
import com.calvora.gl.DrawCommand;
import com.calvora.batch.Image;
import com.calvora.batch.Sprite;
import com.calvora.batch.SpriteUtil;
import com.calvora.core.ui.ClickListener;
import com.calvora.core.ui.UIPanel;
import com.calvora.game.coc.GameContext;
import com.calvora.game.coc.ResourceHud;
import com.calvora.game.coc.TextTable;
import com.calvora.game.coc.TimeFormatter;
import com.calvora.game.coc.VillageScene;
import com.calvora.game.coc.util.ConfigTables;

public class TopInfoPanel extends UIPanel {
    private static TopInfoPanel instance;

    /**
     * Read statically by BattleLogPanel as well as by this panel, so both draw the same image
     * object.
     */
    public static Image countIcon;
    public static Image nameIcon;
    public static Image gemIcon;
    /**
     * Created with the class, so init adds and drawSelf removes this same button object.
     */
    public static ConditionalButton buyGemButton = new ConditionalButton("BuyGem");

    private ResourceHud resourceHud = ResourceHud.getInstance();

    private TopInfoPanel(String text) {
        super(text);
    }

    /**
     * Creates the panel on the first call and returns that same object on each later call.
     */
    public static TopInfoPanel getInstance() {
        if (instance == null) {
            instance = new TopInfoPanel("TopInfo(Singleton)");
        }
        return instance;
    }

    public void init() {
        // The button sits 43 pixels left of the -65 anchor's left edge plus the side offset, and
        // at the anchor's centre plus this vertical offset, where drawSelf also draws the dark
        // elixir bar.
        int intY = ScreenDrawer.getOffsetY();

        //购买宝石按钮
        buyGemButton.draw(SpriteUtil.getLeft(MainScene.layout, -65) - 43 + ScreenDrawer.getSideOffsetX(false), intY
                + SpriteUtil.getCenterY(MainScene.layout, -65), 100);
        // Tapping logs the action and then calls MainScene.closeStore; init adds the button as a
        // child each time it runs.
        buyGemButton.setListener(new ClickListener() {
            @Override
            public void onClick(int x, int y) {
                StorePanel.logActionToIap("gemPlus Button");
                MainScene.closeStore();
            }
        });
        //增加到主界面
        addChild(buyGemButton);

    }

    @Override
    protected void drawSelf(DrawCommand[] commands) {
        // In the debug clean mode the button is taken out of the child list and nothing else is
        // drawn this frame.
        if (DebugScene.uiCleanEnabled) {
            removeChild(buyGemButton);
            return;
        }

        int intY = ScreenDrawer.getOffsetY();

        // Identity check: the own-village block draws only when the current village scene is the
        // attacker view object itself, while the gold and elixir bars below draw in either case
        // unless a tab 3 return happens inside this block.
        if (VillageScene.instance == GameContext.attackerView) {
            // The shield timer shows while tab 0 is selected, or always in the compact layout.
            if (MainScene.getSelectedTab() == 0 || ScreenDrawer.isCompactLayout()) {
                drawShieldTimer(commands);
            }

            // In the compact layout the gem count is pinned near the top edge, offset from the -64
            // anchor, so it is drawn even when selected tab 3 ends drawing early.
            if (ScreenDrawer.isCompactLayout()) {
                int x = SpriteUtil.getCenterX(MainScene.layout, -64) + 456;
                int y = ScreenDrawer.getTopY() + 79;
                ScreenDrawer.drawImage(commands, gemIcon, x, y, 1);
                ScreenDrawer.drawText(x - 18, y, GameContext.attackerView.resourceData.getGems() + "", 90.0F);
                if (MainScene.getSelectedTab() == 3) {
                    return;
                }
            } else {
                // Selected tab 3 skips the rest of the own-village block and also the gold and
                // elixir bars.
                if (MainScene.getSelectedTab() == 3) {
                    return;
                } else if (ScreenDrawer.isWideLayout()) {
                    ScreenDrawer.drawImage(commands, gemIcon, SpriteUtil.getCenterX(MainScene.layout, -60) + 150, SpriteUtil.getCenterY(MainScene.layout, -60), 0);
                    ScreenDrawer.drawText(SpriteUtil.getCenterX(MainScene.layout, -60) + 150, SpriteUtil.getCenterY(MainScene.layout, -60), GameContext.attackerView.resourceData.getGems() + "", 90.0F);
                } else {
                    ScreenDrawer.drawImage(commands, gemIcon, SpriteUtil.getCenterX(MainScene.layout, -64), SpriteUtil.getCenterY(MainScene.layout, -64) + intY, 0);
                    ScreenDrawer.drawText(SpriteUtil.getCenterX(MainScene.layout, -64), SpriteUtil.getCenterY(MainScene.layout, -64) + intY, GameContext.attackerView.resourceData.getGems() + "", 90.0F);
                }
            }

            // The dark elixir bar passes fixed 0 and 100 as its values, where the gold and elixir
            // bars pass live amounts; the amount itself is shown by the centred resource figure
            // drawn next.
            Sprite p = GameContext.barSprite;
            p.drawBar(commands, SpriteUtil.getLeft(MainScene.layout, -65) - 50 + ScreenDrawer.getSideOffsetX(false), intY
                    + SpriteUtil.getTop(MainScene.layout, -65), 1, 0,
                    SpriteUtil.getWidth(MainScene.layout, -65) + 50,
                    SpriteUtil.getHeight(MainScene.layout, -65),
                    0, 100, 34);
            //最上边宝石那里画上
            resourceHud.drawResourceAlphaCentered(commands, 2, resourceHud.getDarkElixirCapacity(), true, SpriteUtil.getCenterX(MainScene.layout, -65) + 30 + ScreenDrawer.getSideOffsetX(false), SpriteUtil.getCenterY(MainScene.layout, -65) + intY, 90, 90, 34);

            //画用户等级进度条
            int min = ConfigTables.getUpgradeCost(2, GameContext.attackerView.userInfo.townHallLevel - 1);
            // Experience is measured from the cost for the previous level: with costs 100 and 250
            // for levels n-1 and n and experience 180, cur = 180 - 26 - 100 = 54 and max = 150,
            // shown as 54/150.
            int cur = GameContext.attackerView.userInfo.experience - 26 - min;
            int max = ConfigTables.getUpgradeCost(2, GameContext.attackerView.userInfo.townHallLevel) - min;
            p.drawBar(commands, SpriteUtil.getLeft(MainScene.layout, -60) + 95 + ScreenDrawer.getSideOffsetX(true), SpriteUtil.getTop(MainScene.layout, -60) + intY, 3, 0,
                    SpriteUtil.getWidth(MainScene.layout, -60) - 95,
                    SpriteUtil.getHeight(MainScene.layout, -60),
                    cur, max, 18);
            ScreenDrawer.drawTextAligned(SpriteUtil.getLeft(MainScene.layout, -60) + 125 + ScreenDrawer.getSideOffsetX(true), SpriteUtil.getCenterY(MainScene.layout, -60) + intY, cur + "/" + max, 78.0F, 18);
            //画名字
            ScreenDrawer.drawImage(commands, nameIcon, SpriteUtil.getCenterX(MainScene.layout, -63) + ScreenDrawer.getSideOffsetX(true), SpriteUtil.getCenterY(MainScene.layout, -63) + intY, 0);
            ScreenDrawer.drawText(SpriteUtil.getCenterX(MainScene.layout, -63) + ScreenDrawer.getSideOffsetX(true), SpriteUtil.getCenterY(MainScene.layout, -63) + intY, GameContext.attackerView.userInfo.name, 90.0F);
            //画等级数字
            ScreenDrawer.drawImage(commands, countIcon, SpriteUtil.getLeft(MainScene.layout, -60) + 40 + ScreenDrawer.getSideOffsetX(true), SpriteUtil.getCenterY(MainScene.layout, -60) + intY, 0);
            ScreenDrawer.drawText(SpriteUtil.getLeft(MainScene.layout, -60) + 46 + ScreenDrawer.getSideOffsetX(true), SpriteUtil.getCenterY(MainScene.layout, -60) + intY, "" + (int) GameContext.attackerView.userInfo.townHallLevel, 108.0F);
        }

        //金币
        Sprite p = GameContext.barSprite;
        // The gold bar fills by the HUD's gold amount against the village's maximum gold; the
        // label drawn above it is text 224 followed by that maximum, 20 pixels over the bar's top.
        p.drawBar(commands, SpriteUtil.getLeft(MainScene.layout, -61) + ScreenDrawer.getSideOffsetX(false), SpriteUtil.getTop(MainScene.layout, -61) + intY, 1, 0,
                SpriteUtil.getWidth(MainScene.layout, -61),
                SpriteUtil.getHeight(MainScene.layout, -61),
                resourceHud.getGoldCapacity(), GameContext.attackerView.resourceData.getMaxGold(), 34);
        //最上边金币那里画上
        resourceHud.drawResourceAlphaCentered(commands, 0, resourceHud.getGoldCapacity(), true, SpriteUtil.getCenterX(MainScene.layout, -61) + 30 + ScreenDrawer.getSideOffsetX(false), SpriteUtil.getCenterY(MainScene.layout, -61) + intY, 90, 90, 34);
        //在上边写上仓库金币。
        ScreenDrawer.drawTextAligned(SpriteUtil.getCenterX(MainScene.layout, -61) + ScreenDrawer.getSideOffsetX(false), SpriteUtil.getTop(MainScene.layout, -61) - 20 + intY, TextTable.getText(224) + GameContext.attackerView.resourceData.getMaxGold(), 78.0F, 3);


        //圣水
        p = GameContext.barSprite;
        // Elixir repeats the gold layout on anchor -62, using the HUD's elixir amount against the
        // village's elixir capacity.
        p.drawBar(commands, SpriteUtil.getLeft(MainScene.layout, -62) + ScreenDrawer.getSideOffsetX(false), SpriteUtil.getTop(MainScene.layout, -62) + intY, 2, 0, SpriteUtil.getWidth(MainScene.layout, -62),
                SpriteUtil.getHeight(MainScene.layout, -62),
                resourceHud.getElixirCapacity(), GameContext.attackerView.resourceData.getElixirCapacity(), 34);
        //最上边圣水那里画上
        resourceHud.drawResourceAlphaCentered(commands, 1, resourceHud.getElixirCapacity(), true, SpriteUtil.getCenterX(MainScene.layout, -62) + 30 + ScreenDrawer.getSideOffsetX(false), SpriteUtil.getCenterY(MainScene.layout, -62) + intY, 90, 90, 34);

        //在上边写上仓库圣水。
        ScreenDrawer.drawTextAligned(SpriteUtil.getCenterX(MainScene.layout, -62) + ScreenDrawer.getSideOffsetX(false), SpriteUtil.getTop(MainScene.layout, -62) - 20 + intY, TextTable.getText(224) + GameContext.attackerView.resourceData.getElixirCapacity(), 78.0F, 3);

    }


    /**
     * Draws the shield icon and its countdown; the time left is lastSeen minus the current clock,
     * and only a positive difference counts as an active shield.
     */
    private void drawShieldTimer(DrawCommand[] commands) {
        //画右边的盾
        int x = ScreenDrawer.getOffsetX() + 130;
        int y = ScreenDrawer.getOffsetY() + 400;
        int offly = 0;
        int offlx = 0;
        int scale = 100;

        // The compact layout moves the icon 93 pixels right, pins it to topY + 16, halves the
        // scale to 50 and shifts the second shield image by -144 and 86 from the label position.
        if (ScreenDrawer.isCompactLayout()) {
            x = x + 93;
            y = ScreenDrawer.getTopY() + 400 - 384;
            scale = 50;
            offly = 86;
            offlx = -144;
        }
        ScreenDrawer.drawImage(commands, HomeMenuButtons.shieldSmallImage, x, y, 1);

        // Text 147 shows when no time is left; otherwise the time left, cast to int, is formatted
        // in its place.
        String v = TextTable.getText(147);
        if (GameContext.attackerView.userInfo.lastSeen - Clock.now() > 0) {
            v = TimeFormatter.formatTime((int) (GameContext.attackerView.userInfo.lastSeen - Clock.now()));
        }
        ScreenDrawer.drawText(x + 5, y + 65, v, 78.0F);

        // An active shield draws the image at full colour, with a highlight overlay while pressed;
        // an inactive one draws it tinted to grey 160.
        if (GameContext.attackerView.userInfo.lastSeen - Clock.now() > 0) {
            ScreenDrawer.drawImageScaled(commands, HomeMenuButtons.shieldSmallImage, (float) (x + offlx), (float) (y + offly), 0, (float) scale);

            if (pressed)
                ScreenDrawer.drawImageBlended(commands, HomeMenuButtons.shieldSmallImage, x + offlx, y + offly, 0, highlight, highlight, highlight, 255, 1, 769, 0, scale);
        } else {
            ScreenDrawer.drawImageBlended(commands, HomeMenuButtons.shieldSmallImage, x + offlx, y + offly, 0, 160, 160, 160, 255, 770, 771, 0, scale);
        }
    }

}
