package com.calvora.game.coc;

import com.calvora.batch.Image;
import com.calvora.batch.Renderer;
import com.calvora.batch.Sprite;
import com.calvora.batch.SpriteUtil;
import com.calvora.gesture.Device;
import com.calvora.gesture.StringTable;
import com.calvora.core.time.Timer;
import com.calvora.game.GameBase;
import com.calvora.game.coc.attack.TroopDragStateMachine;
import com.calvora.game.coc.combat.ai.CombatUnit;
import com.calvora.game.coc.combat.ai.PathNode;
import com.calvora.game.coc.combat.ai.behavior.Dasher;
import com.calvora.game.coc.building.GameConstants;
import com.calvora.game.coc.util.ConfigTables;
import com.calvora.game.coc.load.AccountState;
import com.calvora.game.coc.tutorial.TutorialFlow;
import com.calvora.game.coc.ui.BattleCardBar;
import com.calvora.game.coc.scene.AttackHud;
import com.calvora.game.coc.scene.ChatButton;
import com.calvora.game.coc.scene.DebugScene;
import com.calvora.game.coc.scene.MainScene;
import com.calvora.game.coc.scene.TopInfoPanel;
import com.calvora.game.coc.weapon.BaseWeapon;
import com.calvora.game.coc.weapon.WeaponManager;
import com.calvora.gl.DrawCommand;
import com.calvora.analytics2.EventLogger;

public final class GameContext extends GameBase implements GameCallback {

    public static float lastTouchX;
    public static float lastTouchY;
    public static Image crystalButtonImage;
    public static AccountState accountState;
    public static DrawCommand[] baseTextures;
    public static TroopDragStateMachine buildingMover = new TroopDragStateMachine();
    public static VillageScene attackerView = new VillageScene();
    public static VillageScene attackView = new VillageScene();
    public static Sprite barRenderer = new Sprite();
    public boolean showAttackRange;
    public GameConstants selectedBuilding;
    private float dragStartY;
    private int healthBonus;
    private int activeSlot;
    private int attackStartTime;
    private int dragTargetId;
    private int grabOffsetX;
    private int grabOffsetY;
    public String allianceName;
    public String allianceTag;
    public String allianceRole;
    public String allianceBadge;
    public BattleCardBar battleMap;
    private boolean hasTouch;
    private boolean buildingsLoaded;
    private boolean fighterMoveLogged;
    private boolean inBattle;
    private boolean wasHeld;
    private boolean wasDragging;
    private float dragElapsed;
    private float dragStartX;
    private int touchOffsetX;
    private int touchOffsetY;
    private Image troopIcon;
    public int deployRange = 272;
    public WeaponManager battleRules = WeaponManager.getInstance();
    private Timer dragTimer = new Timer();
    private CoinSpawner battleState = CoinSpawner.getInstance();
    /**
     * Per-pointer arrays hold ten entries, so pointer ids must stay below 10. onPointerDown
     * indexes these arrays directly and would throw for larger ids.
     */
    private int[] pressX = new int[10];
    private int[] pressY = new int[10];
    private int[] anchorX = new int[50];
    private int[] anchorY = new int[50];
    private int[] dragDistance = new int[10];
    private ResourceHud resourceHud = ResourceHud.getInstance();

    public void drawHud() {
        if (DebugScene.uiCleanEnabled) {
            return;
        }
        // Nothing is drawn in state 5 while an attack runs.
        if (VillageScene.gameState.getState() == 5 && VillageScene.instance.attackState.isAttacking()) {
            return;
        }
        int i = g.getBaseY();
        switch (VillageScene.gameState.getState()) {
            case 1:
            case 3:
            case 4:
            case 5:
                if (VillageScene.gameState.getState() != 1 && ConfigTables.isConfigEnabled(85)) {
                    Renderer canvasObject = Renderer.acquire();
                    for (int i2 = 0; i2 < battleState.coins.size(); i2++) {
                        Coin obj = battleState.coins.get(i2);
                        // World coordinates are offset, scaled, then shifted by fixed screen
                        // offsets. The frame advances once every 2 time units and wraps at the
                        // image's frame count.
                        canvasObject.drawFrame(baseTextures, ResourceHud.images[3], (attackView.getOffsetX(false) + obj.shadowX) * attackView.getScale() + (768F), (attackView.getOffsetY(false) + obj.shadowY) * attackView.getScale() + (1365F), (Device.getTime() / 2) % ResourceHud.images[3].getLength(), 0, obj.radius);
                    }

                    // A zero centre X for region 11 means the crystal button is not shown.
                    if ((!VillageScene.battleMode || TutorialFlow.getStatus() >= 18) && accountState.getRegionCenterX(11) != 0) {
                        int i3 = accountState.getRegionCenterX(11) + canvasObject.getOffsetX(false);
                        int j = accountState.getRegionCenterY(11);
                        // In attack modes 3 and 4 the button moves up 100 pixels.
                        if (attackView.attackState.getMode() == 3 || attackView.attackState.getMode() == 4) {
                            j -= 100;
                        }
                        canvasObject.drawImage(baseTextures, crystalButtonImage, i3, j, 0);
                        canvasObject.drawImage(baseTextures, ResourceHud.images[3], i3, j - 25, (Device.getTime() / 2) % ResourceHud.images[3].getLength(), 61.0F);
                        canvasObject.drawText(i3, j + 50, (new StringBuilder()).append("").append(battleState.coinCounter.getCount()).toString(), 90.0F);
                    }
                }
                if (VillageScene.gameState.getState() != 1 && !VillageScene.zoomed && (!VillageScene.battleMode || TutorialFlow.getStatus() >= 18)) {
                    g.drawText(SpriteUtil.frameEndX(AttackHud.layoutTiles, -60) + g.getOffsetX(true), SpriteUtil.frameEndY(AttackHud.layoutTiles, -60) + 110, (new StringBuilder()).append(attackView.lootPercent).append("%").toString(), 60.0F);
                    g.drawImageColored(baseTextures, AttackHud.common, SpriteUtil.frameEndX(AttackHud.layoutTiles, -60) + g.getOffsetX(true), SpriteUtil.frameEndY(AttackHud.layoutTiles, -60), attackView.starCount, 0, 30.0F);
                }
                // fall through: the loot panels are drawn in these states as well
            case 2:
                if (!VillageScene.zoomed && (!VillageScene.battleMode || TutorialFlow.getStatus() >= 18)) {
                    int j1 = 0;
                    // During an attack every line below moves down 100 pixels to make room for the
                    // two headers 120 pixels above.
                    if (attackView.attackState.isAttacking()) {
                        j1 = 100;
                        g.drawTextColored(g.getLeft() + 20, (SpriteUtil.frameEndY(ChatButton.layout, -15) - 120) + i, GameText.getText(521), 90.0F, 254, 198, 77, 18);
                        g.drawTextColored(g.getRight() - 20, (SpriteUtil.frameEndY(ChatButton.layout, -15) - 120) + i, GameText.getText(520), 90.0F, 254, 198, 77, 34);
                    }
                    g.drawTextColored(g.getLeft() + 20, ((SpriteUtil.frameEndY(ChatButton.layout, -15) + j1) + i), GameText.getText(125), 90.0F, 18);
                    // The left panel shows remaining space (capacity minus amount), while the
                    // right panel during an attack shows the amount itself.
                    resourceHud.drawResourceTiered(baseTextures, 0, attackView.storageInfo.getGoldCapacity() - attackView.getGoldAmount(), true, g.getLeft() + 40, (SpriteUtil.frameEndY(ChatButton.layout, -16) + j1) + i, 90, 255, 100, 18, true);
                    resourceHud.drawResourceTiered(baseTextures, 1, attackView.storageInfo.getElixirCapacity() - attackView.getElixirAmount(), true, g.getLeft() + 40, (SpriteUtil.frameEndY(ChatButton.layout, -17) + j1) + i, 90, 255, 100, 18, true);
                    if (attackView.attackState.isAttacking()) {
                        g.drawImage(baseTextures, TopInfoPanel.countIcon, g.getLeft() + 80, (SpriteUtil.frameEndY(MainScene.layout, -60) + j1) + i, 1);
                        g.drawText(g.getLeft() + 80, (SpriteUtil.frameEndY(MainScene.layout, -60) + j1) + i, (new StringBuilder()).append("").append(attackView.attackState.leftValue).toString(), 100.0F);
                        int k1 = g.getLeft() + 150;
                        // The next text starts 20 pixels after the badge ends. Without a badge it
                        // starts at the fixed anchor.
                        if (allianceBadge != null) {
                            k1 = g.drawText(Renderer.defaultFont, g.getLeft() + 150, (SpriteUtil.frameEndY(ChatButton.layout, -11) + j1) - 65 + i, allianceBadge, 78.0F) + 20;
                        }
                        g.drawTextColored(Renderer.defaultFont, k1, (SpriteUtil.frameEndY(ChatButton.layout, -11) + j1) - 65 + i, StringTable.getInstance().translate(allianceRole), 78.0F, 49, 49, 49, 18);
                        g.drawText(g.getLeft() + 150, (SpriteUtil.frameEndY(ChatButton.layout, -11) + j1) + i, attackView.attackState.leftCaption, 90.0F, 255, 18);
                    } else {
                        g.drawImage(baseTextures, troopIcon, g.getLeft() + 70, (SpriteUtil.frameEndY(ChatButton.layout, -61) + j1) + i, 0, 80.0F);
                        g.drawTextColored(g.getLeft() + 120, (SpriteUtil.frameEndY(ChatButton.layout, -61) + j1) + i, (new StringBuilder()).append("").append(attackView.darkElixirLooted).toString(), 78.0F, 18);
                        g.drawImage(baseTextures, troopIcon, g.getLeft() + 70, (SpriteUtil.frameEndY(ChatButton.layout, -62) + j1) + i, 0, 80.0F);
                        g.drawTextColored(g.getLeft() + 120, (SpriteUtil.frameEndY(ChatButton.layout, -62) + j1) + i, (new StringBuilder()).append("").append(attackView.goldLooted).toString(), 78.0F, 255, 180, 180, 18);
                        g.drawText(g.getLeft() + 200, (SpriteUtil.frameEndY(ChatButton.layout, -62) - 50) + i, GameText.getText(116), 78.0F);
                        g.drawImage(baseTextures, TopInfoPanel.countIcon, g.getLeft() + 80, (SpriteUtil.frameEndY(MainScene.layout, -60) + j1) + i, 1);
                        g.drawText(g.getLeft() + 80, (SpriteUtil.frameEndY(MainScene.layout, -60) + j1) + i, (new StringBuilder()).append("").append((int) attackView.userInfo.amount).toString(), 100.0F);
                        int l1 = g.getLeft() + 150;
                        if (attackView.userInfo.clanName != null) {
                            l1 = g.drawText(Renderer.defaultFont, g.getLeft() + 150, (SpriteUtil.frameEndY(ChatButton.layout, -11) - 65) + i, attackView.userInfo.clanName, 78.0F) + 20;
                        }
                        g.drawTextColored(Renderer.defaultFont, l1, (SpriteUtil.frameEndY(ChatButton.layout, -11) - 65) + i, StringTable.getInstance().translate(attackView.userInfo.clanTag), 78.0F, 49, 49, 49, 18);
                        g.drawText(g.getLeft() + 150, SpriteUtil.frameEndY(ChatButton.layout, -11) + i, attackView.userInfo.name, 90.0F, 255, 18);
                    }
                    if (attackView.attackState.isAttacking()) {
                        g.drawTextColored(g.getRight() - 20, (SpriteUtil.frameEndY(ChatButton.layout, -15) + j1) + i, GameText.getText(519), 90.0F, 34);
                        resourceHud.drawResourceTiered(baseTextures, 0, attackView.getGoldAmount(), true, g.getRight() - 40, (SpriteUtil.frameEndY(ChatButton.layout, -16) + j1) + i, 90, 255, 100, 34, true);
                        resourceHud.drawResourceTiered(baseTextures, 1, attackView.getElixirAmount(), true, g.getRight() - 40, (SpriteUtil.frameEndY(ChatButton.layout, -17) + j1) + i, 90, 255, 100, 34, true);
                        g.drawImage(baseTextures, TopInfoPanel.countIcon, g.getRight() - 80, (SpriteUtil.frameEndY(MainScene.layout, -60) + j1) + i, 1);
                        g.drawText(g.getRight() - 80, (SpriteUtil.frameEndY(MainScene.layout, -60) + j1) + i, (new StringBuilder()).append("").append(attackView.attackState.rightValue).toString(), 100.0F);
                        int i2 = g.getRight() - 150;
                        if (allianceTag != null) {
                            i2 = g.drawText(Renderer.defaultFont, g.getRight() - 150, (SpriteUtil.frameEndY(ChatButton.layout, -11) + j1) - 65 + i, allianceTag, 78.0F) + 20;
                        }
                        // the name is right-aligned: mirror the tag's width to the left of the anchor
                        g.drawTextColored(Renderer.defaultFont, g.getRight() - 150 - (i2 - (g.getRight() - 150)), (SpriteUtil.frameEndY(ChatButton.layout, -11) + j1) - 65 + i, StringTable.getInstance().translate(allianceName), 78.0F, 49, 49, 49, 34);
                        g.drawText(g.getRight() - 150, SpriteUtil.frameEndY(ChatButton.layout, -11) + j1 + i, attackView.attackState.rightCaption, 90.0F, 255, 34);
                    } else {
                        // The shown value is capped at the storage limit so the bar never
                        // overfills. A capacity of 12000 with a limit of 10000 draws a full bar
                        // labelled 10000.
                        int i1 = resourceHud.getGoldCapacity();
                        if (i1 > attackerView.storageInfo.getGoldLimit()) {
                            i1 = attackerView.storageInfo.getGoldLimit();
                        }
                        barRenderer.drawBar(baseTextures, g.getRight() - 500, (SpriteUtil.frameEndY(ChatButton.layout, -12) - 40) + i, 1, 0, 470, 80, i1, attackerView.storageInfo.getGoldLimit(), 34);
                        resourceHud.drawResourceAlphaCentered(baseTextures, 0, i1, true, g.getRight() - 30, SpriteUtil.frameEndY(ChatButton.layout, -12) + i, 90, 90, 34);

                        i1 = resourceHud.getElixirCapacity();
                        if (i1 > attackerView.storageInfo.getElixirLimit()) {
                            i1 = attackerView.storageInfo.getElixirLimit();
                        }
                        barRenderer.drawBar(baseTextures, g.getRight() - 500, (SpriteUtil.frameEndY(ChatButton.layout, -13) - 40) + i, 2, 0, 470, 80, i1, attackerView.storageInfo.getElixirLimit(), 34);
                        resourceHud.drawResourceAlphaCentered(baseTextures, 1, i1, true, g.getRight() - 30, SpriteUtil.frameEndY(ChatButton.layout, -13) + i, 90, 90, 34);
                    }
                    // The card bar is drawn under the same config 81 condition that lets touches
                    // reach it.
                    if (ConfigTables.getConfigValue(81) == 0 || ConfigTables.getConfigValue(81) == 2) {
                        // The flag is true only when a card-bar pointer is active and it has moved
                        // less than 25 pixels horizontally since its press.
                        battleMap.draw(baseTextures, !(activeSlot == -1 || dragDistance[activeSlot] >= 25));
                    }
                }
                break;
            default:
                break;
        }
        if (showAttackRange) {
            // debug overlay of the path-finding costs per grid cell
            PathNode nodes[][] = CombatUnit.getNodeGrid();
            if (nodes != null) {
                // Scale is truncated to int, so any scale below 1 gives 0 and the overlay text
                // gets size 0.
                int z = (int) VillageScene.instance.getScale();
                for (int i4 = 0; i4 < nodes.length; i4++) {
                    for (int j4 = 0; j4 < nodes[i4].length; j4++) {
                        // Cells with a non-positive cost or a cost of Integer.MAX_VALUE are
                        // skipped.
                        if (nodes[i4][j4].getGCost() <= 0 || nodes[i4][j4].getGCost() == 0x7fffffff) {
                            continue;
                        }
                        // The costs stack per cell at -17, 0, 17 and, when positive, 34 times the
                        // scale.
                        g.drawText(VillageScene.instance.isoToPixelX((float) i4 - 0.5F, (float) j4 + 0.5F), VillageScene.instance.isoToPixelY((float) i4 - 0.5F, (float) j4 + 0.5F) + z * -17, String.valueOf(nodes[i4][j4].getFCost()), z * 15);
                        g.drawTextColored(VillageScene.instance.isoToPixelX((float) i4 - 0.5F, (float) j4 + 0.5F), VillageScene.instance.isoToPixelY((float) i4 - 0.5F, (float) j4 + 0.5F) + z * 0, String.valueOf(nodes[i4][j4].getGCost()), z * 15, 200, 255, 255, 3);
                        g.drawTextColored(VillageScene.instance.isoToPixelX((float) i4 - 0.5F, (float) j4 + 0.5F), VillageScene.instance.isoToPixelY((float) i4 - 0.5F, (float) j4 + 0.5F) + z * 17, String.valueOf(nodes[i4][j4].getHCost()), z * 15, 255, 200, 255, 3);
                        if (nodes[i4][j4].getBonus() > 0) {
                            g.drawTextColored(VillageScene.instance.isoToPixelX((float) i4 - 0.5F, (float) j4 + 0.5F), VillageScene.instance.isoToPixelY((float) i4 - 0.5F, (float) j4 + 0.5F) + z * 34, String.valueOf(nodes[i4][j4].getBonus()), z * 15, 255, 255, 200, 3);
                        }
                    }

                }

            }
        }
    }

    public void showDeployMode() {
        renderBuildings(3, true);
    }

    /**
     * Pointer movement: in states 0 and 2 it moves the selected building or scrolls. In state 3 it
     * drags a card, the troop, or the view.
     */
    public void onPointerMove(int id, int id1, int type, int x, int y, int pressure) {
        // Only horizontal movement adds to the per-pointer drag distance. It must run before
        // pressX is overwritten, because it needs the previous x. drawHud compares this total
        // against 25 for the active card slot.
        dragDistance[id] += Math.abs(x - pressX[id]);
        pressX[id] = x;
        pressY[id] = y;
        switch (VillageScene.gameState.getState()) {
            case 0:
            case 2:
                // Only pointer 0 moves a building or scrolls, and only when its press did not land
                // on region 71/72 or on a building button.
                if (id == 0 && !buildingsLoaded && !hasTouch) {
                    if (inBattle) {
                        if (wasDragging) {
                            selectedBuilding.setCoordinates(attackerView.cellXWithOffset(x, y, grabOffsetX, grabOffsetY), attackerView.cellYWithOffset(x, y, grabOffsetX, grabOffsetY));
                            // States 5/6 and 2/3 are each a free/blocked pair, chosen by whether
                            // the building's new cells are free. The 5/6 pair also redraws the
                            // selection highlight.
                            switch (buildingMover.getState()) {
                                case 5:
                                case 6:
                                    {
                                        drawSelectionHighlight();
                                        if (VillageScene.instance.isAreaFree(selectedBuilding.getColumn(), selectedBuilding.getRow(), selectedBuilding.getTileWidth())) {
                                            buildingMover.setState(5);
                                        } else {
                                            buildingMover.setState(6);
                                        }
                                    }
                                    break;

                                default:
                                    if (VillageScene.instance.isAreaFree(selectedBuilding.getColumn(), selectedBuilding.getRow(), selectedBuilding.getTileWidth())) {
                                        buildingMover.setState(2);
                                    } else {
                                        buildingMover.setState(3);
                                    }
                                    break;
                            }
                        }
                        else {
	                        // A drag starts only after more than 10 pixels of combined x plus y
	                        // movement from the press point. Smaller jitter leaves the building in
	                        // place.
	                        if (Math.abs(x - anchorX[id]) + Math.abs(y - anchorY[id]) > 10) {
	                            anchorX[id] = x;
	                            anchorY[id] = y;
	                            wasDragging = true;
	                            if (buildingMover.getState() == 1) {
	                                // The grab offset keeps the building where it was relative to
	                                // the finger instead of snapping its origin to the touch.
	                                grabOffsetX = (int) (selectedBuilding.getScreenX() - attackerView.cellXToWorld(x));
	                                grabOffsetY = (int) (selectedBuilding.getScreenY() - attackerView.cellYToWorld(y));
	                            } 
	                            else if (buildingMover.getState() == 4) {
	                                // In state 4 the position comes from the grid cell, scaled by
	                                // 100, raised by 70, and not from the building's stored screen
	                                // position.
	                                int j1 = selectedBuilding.getColumn() * 100;
	                                int k1 = selectedBuilding.getRow() * 100;
	                                grabOffsetX = (int) (VillageScene.gridToScreenX(j1, k1) - attackerView.cellXToWorld(x));
	                                grabOffsetY = (int) (VillageScene.gridToScreenY(j1, k1, -70F) - attackerView.cellYToWorld(y));
	                            }
	                        }
                        }
                    } 
                    else {
                        dragScroll(id, x, y);
                        if (buildingMover.getState() == 5 || buildingMover.getState() == 6)
                            drawSelectionHighlight();
                    }
                }
                break;

            case 3:
                if ((ConfigTables.getConfigValue(81) == 0 || ConfigTables.getConfigValue(81) == 2)
                        && accountState.hitTestRegion(x, y, 39)) {
                    battleMap.onDragStart(id, x, y);
                } else if (ConfigTables.getConfigValue(80) != 2 || !wasHeld) {
                    // && binds tighter than ||. Any pointer other than the one holding the troop
                    // scrolls, and so does the holding pointer while the troop is stunned, unless
                    // mode is 3.
                    if (id != dragTargetId
                            || VillageScene.instance.selectedTroop.isStunned() && attackView.attackState.getMode() != 3) {
                        dragScroll(id, x, y);
                    } else if (attackView.attackState.getMode() == 3) {
                        dragScroll(id, x, y);
                    } else {
                        // Logged at most once per instance, because the flag is set here and not
                        // cleared in this class.
                        if (areAllFlagsSet() && !fighterMoveLogged) {
                            fighterMoveLogged = true;
                            EventLogger.logEvent("SceneAttackMoveFighter");
                        }
                        if (ConfigTables.isConfigEnabled(77)) {
                            // With config 77 the position is relative. The hero's position plus
                            // how far the finger has moved since the press, with dragStartX/Y set
                            // in onPointerDown.
                            lastTouchX = Dasher.heroX + (attackView.cellToIsoX(pressX[id], pressY[id]) - dragStartX);
                            lastTouchY = Dasher.heroY + (attackView.cellToIsoY(pressX[id], pressY[id]) - dragStartY);
                        } 
                        else {
                            lastTouchX = attackView.cellToIsoX(pressX[id], pressY[id]);
                            lastTouchY = attackView.cellToIsoY(pressX[id], pressY[id]);
                        }
                        if (VillageScene.instance.selectedTroop != null) {
                            int troopX = attackView.cellXToWorld(x) - touchOffsetX;
                            int troopY = attackView.cellYToWorld(y) - touchOffsetY;
                            // The troop is clamped horizontally to config 60 ± config 63 / 2, with
                            // an extra 95 of slack on the left. For example, 1000 and 400 give a
                            // range of 705 to 1200. Vertically it is only capped from above, at
                            // targetHeight.
                            if (troopX < ConfigTables.getConfigValue(60) - ConfigTables.getConfigValue(63) / 2 - 95) {
                                troopX = ConfigTables.getConfigValue(60) - ConfigTables.getConfigValue(63) / 2 - 95;
                            }
                            if (troopX > ConfigTables.getConfigValue(60) + ConfigTables.getConfigValue(63) / 2) {
                                troopX = ConfigTables.getConfigValue(60) + ConfigTables.getConfigValue(63) / 2;
                            }
                            if (troopY > VillageScene.instance.targetHeight) {
                                troopY = (int) VillageScene.instance.targetHeight;
                            }
                            VillageScene.instance.selectedTroop.onCellPressed(troopX, troopY);
                            healthBonus = pressure;
                        }
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * Pointer press: records the start point for this pointer, then decides per state what the
     * touch grabbed.
     */
    public void onPointerDown(int pointerId, int pressure, int bounce, int x, int y, int deviceType) {
        if (VillageScene.instance != null) {
            anchorX[pointerId] = x;
            anchorY[pointerId] = y;
            pressX[pointerId] = x;
            pressY[pointerId] = y;
            dragDistance[pointerId] = 0;
            // Each press restarts the drag timing and distance for this pointer.
            dragElapsed = 0F;
            dragTimer.reset();
            // In relative mode the press records the start point and marks the hero departed, and
            // lastTouch is left untouched.
            if (ConfigTables.isConfigEnabled(77)) {
                Dasher.markHeroDeparted();
                dragStartX = VillageScene.instance.cellToIsoX(pressX[pointerId], pressY[pointerId]);
                dragStartY = VillageScene.instance.cellToIsoY(pressX[pointerId], pressY[pointerId]);
            } 
            else {
                lastTouchX = VillageScene.instance.cellToIsoX(pressX[pointerId], pressY[pointerId]);
                lastTouchY = VillageScene.instance.cellToIsoY(pressX[pointerId], pressY[pointerId]);
            }
            switch (VillageScene.gameState.getState()) {
                case 0:
                    if (selectedBuilding != null) {
                        // A state-0 press classifies the touch: region 71/72, the building itself
                        // (70, unless passive), or one of its buttons (regions 80 upward).
                        buildingsLoaded = accountState.hitTestRegion(x, y, 71) || accountState.hitTestRegion(x, y, 72);
                        inBattle = accountState.hitTestRegion(x, y, 70) && !selectedBuilding.isPassive();
                        for (int i = 0; i < selectedBuilding.getButtonCount(); i++) {
                        	// |= means a button hit stays recorded. A later miss does not clear
                        	// it.
                        	hasTouch |= accountState.hitTestRegion(x, y, i + 80);
                        }
                    }
                    break;

                case 3:
                    // The offset is taken only by the pointer already holding the troop, or by any
                    // pointer when none holds it (-1). Adding the troop's height keeps a lifted
                    // troop from jumping to the finger.
                    if (VillageScene.instance.selectedTroop != null && (pointerId == dragTargetId || dragTargetId == -1)) {
                        touchOffsetX = (int) (attackView.cellXToWorld(x) - VillageScene.instance.selectedTroop.getScreenX());
                        touchOffsetY = (int) (attackView.cellYToWorld(y) - VillageScene.instance.selectedTroop.getScreenY() + VillageScene.gridToScreenY(0F, 0F, VillageScene.instance.selectedTroop.getZ()));
                    }
                    switch (ConfigTables.getConfigValue(80)) {
                        default:
                            break;

                        case 1:
                            if ((ConfigTables.getConfigValue(81) == 0 || ConfigTables.getConfigValue(81) == 2)
                                    && accountState.hitTestRegion(x, y, 39)) {
                                // A press on the card bar ends here via break, so it never becomes
                                // dragTargetId, though it always becomes the active slot.
                                if (battleMap.getCardCount(0) > 0) {
                                    battleMap.onDragEnd(pointerId, x, y);
                                } 
                                else if (attackView.attackState.getMode() != 3) {
                                    battleMap.onDragEnd(pointerId, x, y);
                                    battleMap.selectCardAt(pointerId, x, y);
                                    // With config 81 at 2 the weapon is always reset to 0.
                                    // Otherwise it follows the selected card type.
                                    if (ConfigTables.getConfigValue(81) == 2) {
                                        battleRules.setActiveWeapon(0);
                                    } 
                                    else {
                                        battleRules.setActiveWeapon(battleMap.getCurrentCardType());
                                        if (BaseWeapon.isWeaponId(battleMap.getCurrentCardType())) {
                                            battleRules.getActiveWeapon().setLevel(battleMap.getCurrentCardType());
                                            battleRules.getActiveWeapon().onTick();
                                        }
                                    }
                                    if (ConfigTables.isConfigEnabled(79))
                                        deployTroops(x, y, false);
                                    attackStartTime = Device.getTime();
                                }
                                activeSlot = pointerId;
                                break;
                            }
                            // Unless config 81 is 2, any press outside the bar grabs the troop.
                            // With 2, only a press near a living troop does.
                            if (ConfigTables.getConfigValue(81) != 2) {
                                dragTargetId = pointerId;
                            } 
                            else if (VillageScene.instance.selectedTroop != null && !VillageScene.instance.selectedTroop.isDead()) {
                                // only grab the troop when the touch lands inside its isometric deploy range
                                float f = attackView.cellXToWorld(x) - VillageScene.instance.selectedTroop.getScreenX();
                                // The vertical offset is divided by a sine below 1, which
                                // stretches it, so the accepted area is an ellipse that is flatter
                                // vertically than horizontally. The sine is about 0.75, so with
                                // deployRange 272 a touch straight to the side grabs the troop up
                                // to 272 units away, but straight above or below only up to about
                                // 204.
                                float f1 = (float) ((attackView.cellYToWorld(y) - VillageScene.instance.selectedTroop.getScreenY()) / Math.sin(0.8480620775309038));
                                if (Math.sqrt(f * f + f1 * f1) < deployRange) {
                                    dragTargetId = pointerId;
                                }
                            }
                            break;
                    }
                    break;
                default:
                    break;
            }
        }
    }
}
