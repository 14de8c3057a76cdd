/*
 * Holds the battle's card bar: three parallel arrays of card type, remaining count and used count,
 * one entry per slot, plus a scroller and the selected slot. init must run first, since it sets
 * the geometry, builds the scroller and allocates the arrays that the setters, draw, update and
 * setPageIndex rely on. Touch handling picks a slot from input regions numbered slot + 40 and
 * moves the scroller; draw tints each card by whether it can be used; useCurrentCard spends one
 * card from the selected slot. Types group by their value divided by 10000, and the remainder
 * holds a zero-based level.
 */
package com.calvora.game.coc.ui;

import com.calvora.batch.Image;
import com.calvora.batch.Renderer;
import com.calvora.gesture.Device;
import com.calvora.core.ui.ScrollPhysics;
import com.calvora.game.GameEventHandler;
import com.calvora.game.coc.CoinSpawner;
import com.calvora.game.coc.GameContext;
import com.calvora.game.coc.VillageScene;
import com.calvora.game.coc.gae.cmd.FighterEntity;
import com.calvora.game.coc.util.ConfigTables;
import com.calvora.game.coc.data.BuildTimeTables;
import com.calvora.game.coc.weapon.BaseWeapon;
import com.calvora.game.coc.weapon.WeaponManager;
import com.calvora.gl.Clock;
import com.calvora.gl.DrawCommand;

public class BattleCardBar {
    public static Image cardTexture;
    public static String[] cardNames = new String[FighterEntity.heroTypes.length];
    private int cardSpacing;
    private int cardY;
    private int currentCardIndex;
    private int pageIndex;
    private ScrollPhysics cardScroller;
    public int[] cardCounts;
    public int[] cardTypes;
    public int[] cardUsedCounts;
    private boolean locked;
    private int cardStartX;
    private GameEventHandler inputHandler;
    private GameContext battleState;
    private Renderer renderer;

    public BattleCardBar(GameEventHandler inputHandler, GameContext battleState) {
        this.inputHandler = inputHandler;
        this.battleState = battleState;
        this.renderer = Renderer.getInstance();
    }

    /**
     * One slot more than FighterEntity's type count; slot 0 is never drawn by draw.
     */
    public static int getSlotCount() {
        return FighterEntity.getTypeCount() + 1;
    }

    /**
     * Expects currentCardIndex to be a valid slot. Outside mode 3 the move is recorded before the
     * count drops; the used count rises either way.
     */
    public void useCurrentCard() {
        if (GameContext.attackView.attackState.getMode() != 3) {
            GameContext.attackView.attackState.recordUnitMove(this.currentCardIndex, 12345, 1);
        }

        this.cardCounts[this.currentCardIndex]--;
        this.cardUsedCounts[this.currentCardIndex]++;
    }

    /**
     * Matches on the type group only, so with 30002 stored, asking for 30005 returns that slot; -1
     * when no slot shares the group.
     */
    public int findCardIndex(int cardType) {
        int index;
        for (index = 0; index < this.cardTypes.length; index++) {
            if (this.cardTypes[index] / 10000 == cardType / 10000) {
                return index;
            }
        }

        index = -1;
        return index;
    }

    /**
     * An out-of-range index, including -1 from findCardIndex, reads as 0 cards.
     */
    public int getCardCount(int index) {
        return index > -1 && index < cardCounts.length ? this.cardCounts[index] : 0;
    }

    /**
     * Checks only for a null array; the index must still be in range.
     */
    public int getCardType(int index) {
        return this.cardTypes == null ? 0 : this.cardTypes[index];
    }

    public int getStartX() {
        return this.cardStartX;
    }

    /**
     * Returns 1 instead of 0 before init sets the spacing, so callers never get zero.
     */
    public int getSpacing() {
        return this.cardSpacing == 0 ? 1 : this.cardSpacing;
    }

    public int getY() {
        return this.cardY;
    }

    /**
     * Returns 1 for an affordable weapon card when config 85 is on, otherwise the card count; a -1
     * selection or any exception gives 0, and the exception is logged.
     */
    public int getCurrentCardState() {
        int state = 0;

        try {
            if (this.currentCardIndex >= 0) {
                state = ConfigTables.isConfigEnabled(85) && BaseWeapon.isWeaponId(this.cardTypes[this.currentCardIndex]) && CoinSpawner.getInstance().getCount() >= WeaponManager.getInstance().getWeaponCost(this.cardTypes[this.currentCardIndex]) ? 1 : this.getCardCount(this.currentCardIndex);
            }
        } catch (Exception e) {
            Clock.logMessage("currentCardIndex: " + this.currentCardIndex + ", cardTypes: " + this.cardTypes);
            Clock.logException(e);
        }

        return state;
    }

    public int getCurrentCardIndex() {
        return this.currentCardIndex;
    }

    public int getCurrentCardType() {
        return this.currentCardIndex == -1 ? 0 : this.cardTypes[this.currentCardIndex];
    }

    public int getScrollOffset() {
        return this.cardScroller.getPosition();
    }

    public int getPageIndex() {
        return this.pageIndex;
    }

    public int getCardUsedCount(int index) {
        return index > -1 && index < this.cardUsedCounts.length ? this.cardUsedCounts[index] : 0;
    }

    /**
     * Slot 1 is the first slot drawn, at cardStartX + spacing, so subtracting one spacing puts it
     * at offset + 150. cardY converts the screen height and bottom inset to unscaled units and
     * sits 200 above the bottom.
     */
    public void init() {
        this.cardSpacing = 275;
        this.cardStartX = GameContext.getScaledOffsetX() + 150;
        this.cardStartX -= this.cardSpacing;
        this.cardY = (int)(this.renderer.getScreenHeight() / this.renderer.getScaleFactor()) - 200 - (int)(this.renderer.getBottomInset() / this.renderer.getScaleFactor());
        // Config 81 other than 0 or 2 builds the scroller with 1 as its first argument; 0 or 2
        // give the slot count minus 4.
        if (ConfigTables.getConfigValue(81) != 0 && ConfigTables.getConfigValue(81) != 2) {
            this.cardScroller = new ScrollPhysics(1, this.cardSpacing, 0);
        } else {
            this.cardScroller = new ScrollPhysics(getSlotCount() - 4, this.cardSpacing, 0);
        }

        this.cardTypes = new int[getSlotCount()];
        this.cardCounts = new int[getSlotCount()];
        this.cardUsedCounts = new int[getSlotCount()];
        this.currentCardIndex = 0;
    }

    public void draw(DrawCommand[] commands, boolean active) {
        int startX = this.cardStartX;
        int baseY = this.cardY;
        int spacing = this.cardSpacing;
        // Starts at -1 and counts slots whose type is neither 12345, 0 nor a weapon, so it ends
        // one below that count.
        int visibleCount = -1;

        for (int i = 0; i < this.cardTypes.length; i++) {
            if (this.cardTypes[i] != 12345 && this.cardTypes[i] != 0 && !BaseWeapon.isWeaponId(this.cardTypes[i])) {
                visibleCount++;
            }
        }

        // modes 3 and 4 draw a smaller, centred card bar
        boolean compact;
        if (GameContext.attackView.attackState.getMode() != 3 && GameContext.attackView.attackState.getMode() != 4) {
            compact = false;
        } else {
            compact = true;
        }

        int iconOffsetY = 163;
        float cardScale = 81.0F;
        if (compact) {
            // Centring example: 4 counted slots give visibleCount 3, raised to 4 here, so startX =
            // 768 - 4*180/2 = 408 and slot 1 sits at 588 before scrolling.
            visibleCount++;
            startX = 768 - visibleCount * 180 / 2;
            baseY += 78;
            // Keeps the icon offset in proportion to the smaller scale: 163*47/81 truncates to 94.
            iconOffsetY = (int)(163.0F * 47.0F / 81.0F);
            cardScale = 47.0F;
            spacing = 180;
            if (this.renderer.isTallScreen()) {
                baseY -= 63;
            }
        } else if (this.renderer.isTallScreen()) {
            baseY -= 115;
        }

        int countIndex = 1;
        for (int slot = 1; slot < this.cardTypes.length; slot++) {
            int red = 255;
            int green = 255;
            int blue = 255;
            // Press offset for this slot's input region; it shrinks the card via (100 -
            // offset)*scale/44, so at offset 0 a normal card draws at about 184 and a compact one
            // at about 107.
            int pressOffset = this.inputHandler.getRegionHighlight(slot + 40);
            if (this.cardTypes[slot] != 12345) {
                if (!active) {
                    pressOffset = 0;
                }

                // Weapon cards are hidden when config 81 is 2, and grey out when the selected
                // troop is not ready, when config 85 is on and coins fall short of the cost, or
                // when it is off and the count is 0.
                if (BaseWeapon.isWeaponId(this.cardTypes[slot])) {
                    if (ConfigTables.getConfigValue(81) == 2) {
                        continue;
                    }

                    if (VillageScene.instance.selectedTroop != null && !VillageScene.instance.selectedTroop.isReady() || ConfigTables.isConfigEnabled(85) && CoinSpawner.getInstance().getCount() < WeaponManager.getInstance().getWeaponCost(this.cardTypes[slot]) || !ConfigTables.isConfigEnabled(85) && this.cardCounts[slot] == 0) {
                        red = 150;
                        green = 150;
                        blue = 150;
                    }
                } else if (this.cardCounts[slot] == 0 || VillageScene.instance.selectedTroop != null && !VillageScene.instance.selectedTroop.isReady()) {
                    red = 150;
                    green = 150;
                    blue = 150;
                }

                if (this.cardTypes[slot] != 0) {
                    this.renderer.drawFrameTinted(commands, cardTexture, startX - this.cardScroller.getPosition() + spacing * slot, baseY, 2, red, green, blue, 255, 770, 771, 0, (100 - pressOffset) * cardScale / 44.0F);
                    // The selected slot gets a frame-1 overlay only while active with a weapon
                    // active. With no target, green and blue drop by offset*255/8, so offset 8
                    // gives pure red; with a target, red and blue drop instead.
                    if (slot == this.currentCardIndex && active && WeaponManager.getInstance().getActiveWeapon() != null) {
                        if (WeaponManager.getInstance().getActiveWeapon().getTarget() == null) {
                            this.renderer.drawFrameTinted(commands, cardTexture, startX - this.cardScroller.getPosition() + spacing * slot, baseY, 1, 255, 255 - pressOffset * 255 / 8, 255 - pressOffset * 255 / 8, 255, 770, 771, 0, (100 - pressOffset) * cardScale / 44.0F);
                        } else {
                            this.renderer.drawFrameTinted(commands, cardTexture, startX - this.cardScroller.getPosition() + spacing * slot, baseY, 1, 255 - pressOffset * 255 / 8, 255, 255 - pressOffset * 255 / 8, 255, 770, 771, 0, (100 - pressOffset) * cardScale / 44.0F);
                        }
                    }

                    this.renderer.drawFrameTinted(commands, GameContext.getIconByCode(this.cardTypes[slot]), startX - this.cardScroller.getPosition() + spacing * slot + 1, baseY + iconOffsetY, 0, red, green, blue, 255, 770, 771, 0, (100 - pressOffset) * cardScale / 44.0F);
                    int levelScale = 100;
                    int levelTextSize;
                    int levelOffsetY;
                    int levelOffsetX;
                    if (compact) {
                        levelScale = 75;
                        levelTextSize = 78;
                        levelOffsetY = -18;
                        levelOffsetX = 48;
                    } else {
                        levelTextSize = 90;
                        levelOffsetY = -26;
                        levelOffsetX = 94;
                    }

                    int cardType = this.cardTypes[slot];
                    // The remainder is the zero-based level: 30002 gives index 2 and shows level
                    // 3.
                    int levelIndex = cardType % 10000;

                    // Any exception in the lookup or the drawing below skips only this slot's
                    // level badge.
                    try {
                        int level = levelIndex + 1;
                        int levelFrame;
                        // Frame 1 once the level reaches the training stat looked up for the level
                        // id of cardType + 1, else frame 0.
                        if (level >= ConfigTables.getTrainingStat(BuildTimeTables.getLevelId(cardType + 1), 1)) {
                            levelFrame = 1;
                        } else {
                            levelFrame = 0;
                        }

                        this.renderer.drawFrameTinted(commands, GameContext.fighterLevelIcon, startX - this.cardScroller.getPosition() + spacing * slot + 1 + levelOffsetX, baseY + iconOffsetY + levelOffsetY, levelFrame, red, green, blue, 255, 770, 771, 0, levelScale);
                        this.renderer.drawTextTinted(startX - this.cardScroller.getPosition() + spacing * slot + 1 + levelOffsetX, baseY + iconOffsetY + levelOffsetY, "" + level, levelTextSize, red, green, blue, 255);
                    } catch (Exception e) {
                    }
                }
            }
        }

        // Counts draw only when config 80 is 1 or 2, starting at slot 1 and skipping weapon slots
        // while config 85 is on.
        if (ConfigTables.getConfigValue(80) == 1 || ConfigTables.getConfigValue(80) == 2) {
            for (; countIndex < this.cardTypes.length; countIndex++) {
                if (this.cardTypes[countIndex] != 12345 && this.cardTypes[countIndex] != 0) {
                    if (!ConfigTables.isConfigEnabled(85) || !BaseWeapon.isWeaponId(this.cardTypes[countIndex])) {
                        int countX = startX - this.cardScroller.getPosition() + spacing * countIndex + 5;
                        int countBaseY = baseY + 15;
                        // Lifts the count above the card in proportion to its scale: at normal
                        // scale 76*81/44 is about 139.9, so baseY 800 gives 815 - 139.9, truncated
                        // to 675.
                        int countY = (int)(countBaseY - 76.0F * cardScale / 44.0F);
                        this.renderer.drawText(countX, countY, "" + this.cardCounts[countIndex], 90.0F);
                    } else if (ConfigTables.getConfigValue(81) == 2) {
                    }
                }
            }
        }

    }

    /**
     * Drag and fling input is ignored while locked or before init has built the scroller.
     */
    public void onDragStart(int pointer, int x, int y) {
        if (!this.locked && this.cardScroller != null) {
            this.cardScroller.onDrag(x);
        }

    }

    public void onDragEnd(int pointer, int x, int y) {
        if (!this.locked && this.cardScroller != null) {
            this.cardScroller.onTouchDown(x);
        }

    }

    /**
     * Takes the first slot whose region is pressed and stops there. When config 80 is 1 and slot 0
     * holds cards, only slot 0 can be chosen; a press on another slot changes nothing.
     */
    public void selectCardAt(int pointer, int x, int y) {
        for (int slot = 0; slot < this.cardTypes.length; slot++) {
            if (this.inputHandler.isRegionPressed(x, y, slot + 40)) {
                if (ConfigTables.getConfigValue(80) != 1 || this.getCardCount(0) <= 0 || slot == 0) {
                    this.currentCardIndex = slot;
                }
                break;
            }
        }

    }

    public void onScrollFling(int x, int y) {
        if (!this.locked && this.cardScroller != null) {
            this.cardScroller.onRelease(x, y);
        }

    }

    /**
     * Setting a count also resets that slot's used count to 0; out-of-range or pre-init calls do
     * nothing.
     */
    public void setCardCount(int index, int count) {
        if (index > -1 && this.cardCounts != null && index < this.cardCounts.length) {
            this.cardCounts[index] = count;
            this.cardUsedCounts[index] = 0;
        }

    }

    public void setCardType(int index, int cardType) {
        if (index > -1 && this.cardTypes != null && index < this.cardTypes.length) {
            this.cardTypes[index] = cardType;
        }

    }

    /**
     * No range check; -1 is read by getCurrentCardType and getCurrentCardState as no selection.
     */
    public void setCurrentCardIndex(int currentCardIndex) {
        this.currentCardIndex = currentCardIndex;
    }

    public void setLocked(boolean locked) {
        this.locked = locked;
    }

    /**
     * Needs init, as the page count goes straight to the scroller.
     */
    public void setPageIndex(int pageIndex, int pageCount) {
        this.pageIndex = pageIndex;
        this.cardScroller.setPageCount(pageCount);
    }

    /**
     * Advances the scroller by the device frame time; needs init.
     */
    public void update() {
        this.cardScroller.update(Device.getDeltaTime());
    }
}
