package com.calvora.game.coc;

import com.calvora.cache.SfxPool;
import com.calvora.cache.SoundPlayer;
import com.calvora.batch.EffectRenderer;
import com.calvora.batch.Image;
import com.calvora.batch.Renderer;
import com.calvora.batch.SpriteSorter;
import com.calvora.gesture.Device;
import com.calvora.game.GameBase;
import com.calvora.game.coc.attack.TroopDragStateMachine;
import com.calvora.game.coc.load.AccountState;
import com.calvora.game.coc.unit.BattleUnit;
import com.calvora.game.coc.building.GameConstants;
import com.calvora.game.coc.combat.ai.CombatUnit;
import com.calvora.gl.DrawCommand;
import java.util.Iterator;

/**
 * Draws the village overlays and units, handles moving a selected building, plays queued sound ids
 * and scrolls the camera by dragging.
 */
public final class GameContext extends GameBase implements GameCallback {
	/**
	 * Compared with dx * dx + dy * dy so no square root is needed; 50 * 50 = 2500.
	 */
	private static final float DRAG_THRESHOLD_SQ = 2500.0F;
	public static Image fanImage;
	public static AccountState accountState;
	public static short[][] acceptButtonData;
	public static short[][] barFrameTexture;
	public static DrawCommand[] baseTextures;
	public static TroopDragStateMachine buildingMover;
	public boolean showAttackRange;
	public boolean hideUnits;
	public GameConstants selectedBuilding;
	private int dropCol;
	private int dropRow;
	private short[][] groundGreenTiles;
	private short[][] groundRedTiles;
	private SoundPlayer angelFighterDeploySound = new SoundPlayer(3, 0, 3);
	private SoundPlayer angelHealingSound = new SoundPlayer(5, 0, 3);
	private SoundPlayer assassinAttackSound = new SoundPlayer(10, 0, 3);
	private SoundPlayer assassinFighterDeploySound = new SoundPlayer(3, 0, 3);
	private SoundPlayer assaultAttackSound = new SoundPlayer(10, 0, 3);
	private SoundPlayer assaultFighterDeploySound = new SoundPlayer(3, 0, 3);
	private SoundPlayer weaponBarrageSound = new SoundPlayer(3, 1, 3);
	private SoundPlayer bomberFighterDeploySound = new SoundPlayer(3, 0, 3);
	private SoundPlayer boomCannonSound = new SoundPlayer(3, 2, 3);
	private SoundPlayer buildingDestroyedSound = new SoundPlayer(5, 2, 3);
	private SoundPlayer buildingFinishedSound = new SoundPlayer(1, 2, 3);
	private SoundPlayer buildingConstructSound = new SoundPlayer(1, 2, 3);
	private SoundPlayer cannonSound = new SoundPlayer(5, 1, 3);
	private SoundPlayer captainAttackSound = new SoundPlayer(5, 0, 3);
	private SoundPlayer captainFighterDeploySound = new SoundPlayer(1, 0, 3);
	private SoundPlayer diamondSpentSound = new SoundPlayer(3, 1, 3);
	private SoundPlayer droneAttackSound = new SoundPlayer(10, 0, 3);
	private SoundPlayer droneFighterDeploySound = new SoundPlayer(3, 0, 3);
	private SoundPlayer fuelCollectSound = new SoundPlayer(3, 2, 3);
	private SoundPlayer goldCollectSound = new SoundPlayer(3, 2, 3);
	private SoundPlayer headQuarterExplosionSound = new SoundPlayer(1, 2, 3);
	private SoundPlayer headQuarterAttackSound = new SoundPlayer(10, 2, 3);
	private SoundPlayer heavyAttackSound = new SoundPlayer(10, 0, 3);
	private SoundPlayer heavyFighterDeploySound = new SoundPlayer(3, 0, 3);
	private SoundPlayer machinegunAttackSound = new SoundPlayer(10, 0, 3);
	private SoundPlayer hitByMissileSound = new SoundPlayer(4, 0, 5);
	private SoundPlayer weaponMissileSound = new SoundPlayer(3, 1, 3);
	private SoundPlayer mmgMachinegunAttackSound = new SoundPlayer(10, 2, 3);
	private SoundPlayer mortarSound = new SoundPlayer(3, 1, 3);
	private SoundPlayer removePowerCellSound = new SoundPlayer(2, 3, 3);
	private SoundPlayer removeTreeSound = new SoundPlayer(2, 3, 3);
	private SoundPlayer pendingActionD = new SoundPlayer(1, 0, 3);
	private SoundPlayer researchSound = new SoundPlayer(1, 0, 3);
	private SoundPlayer sound60007 = new SoundPlayer(8, 2, 11);
	private SoundPlayer shockLauncherSound = new SoundPlayer(2, 3, 3);
	private SoundPlayer shooterFighterDeploySound = new SoundPlayer(3, 0, 3);
	private SoundPlayer deploySound3015 = new SoundPlayer(3, 0, 3);
	private SfxPool deployPool3012 = new SfxPool(3, 0, 3);
	private SfxPool deployPool3014 = new SfxPool(3, 0, 3);
	private SfxPool deployPool3009 = new SfxPool(3, 0, 3);
	private SfxPool deployPool3013 = new SfxPool(3, 0, 3);
	private SfxPool deployPool3007 = new SfxPool(1, 0, 3);
	private SfxPool deployPool3011 = new SfxPool(3, 0, 3);
	private SfxPool deployPool3010 = new SfxPool(3, 0, 3);
	private SfxPool deployPool3008 = new SfxPool(3, 0, 3);
	private SfxPool deployPool3015 = new SfxPool(3, 0, 3);
	private ShakeEffect offsetCalc = ShakeEffect.getInstance();

	/**
	 * The passes must run in this order. The sorter is flushed between the 3 and 4 passes. The 8,
	 * 16 and 64 passes draw with the sorter off, each in its own effect batch that is flushed
	 * before and after. The sorter is left enabled on return.
	 */
	private void drawOverlays() {
		renderBuildings(3, false);
		SpriteSorter.getInstance().flush();
		renderBuildings(4, false);
		SpriteSorter.getInstance().flush();
		SpriteSorter.getInstance().setEnabled(false);
		// Flush before begin so effects queued by earlier passes are not merged into this pass's
		// batch.
		EffectRenderer.getInstance().flushBatch();
		EffectRenderer.getInstance().beginBatch();
		renderBuildings(8, false);
		EffectRenderer.getInstance().flushBatch();
		EffectRenderer.getInstance().beginBatch();
		renderBuildings(16, false);
		EffectRenderer.getInstance().flushBatch();
		SpriteSorter.getInstance().setEnabled(true);
		renderBuildings(32, false);
		SpriteSorter.getInstance().setEnabled(false);
		EffectRenderer.getInstance().flushBatch();
		EffectRenderer.getInstance().beginBatch();
		renderBuildings(64, false);
		EffectRenderer.getInstance().flushBatch();
		SpriteSorter.getInstance().setEnabled(true);

		// Name and level labels for attacker units. The selected building gets its label and
		// button panel only in mover state 1; states 2 to 6 are drawn further down.
		for (int unitIndex = 0; unitIndex < VillageScene.instance.getBuildingCount(); ++unitIndex) {
			BattleUnit unit = VillageScene.instance.getBuilding(unitIndex);
			if (unit.isAttacker()) {
				if (unit == selectedBuilding) {
					if (buildingMover.getState() == 1) {
						selectedBuilding.drawNameAndLevel(baseTextures, VillageScene.instance.isoToPixelX(selectedBuilding.getColumn(), selectedBuilding.getRow()), VillageScene.instance.isoToPixelY(selectedBuilding.getColumn(), selectedBuilding.getRow()));
						drawSelectedBuilding(baseTextures, VillageScene.instance.isoToPixelX(selectedBuilding.getColumn(), selectedBuilding.getRow()), VillageScene.instance.isoToPixelY(selectedBuilding.getColumn(), selectedBuilding.getRow()));
					}
				} else {
					// The cast has no instanceof check, so a failing unit only prints a trace and
					// the other labels still draw.
					try {
						GameConstants building = (GameConstants) unit;
						DrawCommand[] baseTextures = GameContext.baseTextures;
						// The offsets 768 and 1365 are added after scaling, so they do not change
						// with zoom.
						float x = 768.0F + (VillageScene.instance.getOffsetX(false) + unit.getScreenKeyA()) * VillageScene.instance.getScale();
						float offsetY = VillageScene.instance.getOffsetY(false);
						building.drawNameAndLevel(baseTextures, x, (unit.getScreenKeyB() + offsetY) * VillageScene.instance.getScale() + 1365.0F);
					} catch (Exception ex) {
						ex.printStackTrace();
					}
				}
			}
		}

		// States 2 to 6 draw the building being moved, its footprint tiles and, in attack mode,
		// the buttons at regions 71 and 72.
		if (selectedBuilding != null) {
			switch (buildingMover.getState()) {
				case 2:
				case 3:
				case 4:
				case 5:
				case 6:
					selectedBuilding.drawEffects(baseTextures, VillageScene.instance.isoToPixelX(selectedBuilding.getColumn(), selectedBuilding.getRow()), VillageScene.instance.isoToPixelY(selectedBuilding.getColumn(), selectedBuilding.getRow()));
					// Green footprint tiles in states 2 and 5, red in states 3, 4 and 6.
					short[][] tiles = buildingMover.getState() != 2 && buildingMover.getState() != 5 ? groundRedTiles : groundGreenTiles;

					// Footprint is tileWidth by tileWidth, with columns going down and rows going
					// up from the anchor. For example, width 3 at (10, 4) covers columns 10, 9, 8
					// and rows 4, 5, 6. selectBuilding clears the same cells.
					for (int col = selectedBuilding.getColumn(); col > selectedBuilding.getColumn() - selectedBuilding.getTileWidth(); --col) {
						for (int row = selectedBuilding.getRow(); row < selectedBuilding.getRow() + selectedBuilding.getTileWidth(); ++row) {
							hudState.drawFrame(baseTextures, tiles, VillageScene.instance.isoToPixelX(col, row), VillageScene.instance.isoToPixelY(col, row));
						}
					}

					selectedBuilding.render(baseTextures, VillageScene.instance.isoToPixelX(selectedBuilding.getColumn(), selectedBuilding.getRow()), VillageScene.instance.isoToPixelY(selectedBuilding.getColumn(), selectedBuilding.getRow()), 255, 255, 255, 255);
					selectedBuilding.drawNameAndLevel(baseTextures, VillageScene.instance.isoToPixelX(selectedBuilding.getColumn(), selectedBuilding.getRow()), VillageScene.instance.isoToPixelY(selectedBuilding.getColumn(), selectedBuilding.getRow()));
					if (VillageScene.instance.isAttackMode()) {
						if (buildingMover.getState() == 5) {
							// Pressing shrinks the button: scale = 100 - depth * 2, so depth 10
							// draws at 90.
							hudState.drawFrameScaled(baseTextures, acceptButtonData, accountState.getRegionCenterX(71), accountState.getRegionCenterY(71), 0, 100 - accountState.getPressDepth(71) * 2);
							int pressDepth = accountState.getPressDepth(72);
							// With showGrid, region 72 draws unpressed under effect 1. The effect
							// is reset to 0 right after so later draws are not tinted.
							if (VillageScene.showGrid) {
								hudState.setEffect(1, new int[]{255, 255, 255});
								pressDepth = 0;
							}

							hudState.drawFrameScaled(baseTextures, barFrameTexture, accountState.getRegionCenterX(72), accountState.getRegionCenterY(72), 0, 100 - pressDepth * 2);
							if (VillageScene.showGrid) {
								hudState.setEffect(0, null);
							}
						} else if (buildingMover.getState() == 6) {
							// State 6 draws the region 71 button greyed to RGB 155.
							hudState.drawFrameTinted(baseTextures, acceptButtonData, accountState.getRegionCenterX(71), accountState.getRegionCenterY(71), 155, 155, 155, 255, 770, 771, 0, 100.0F);
							int pressDepth = accountState.getPressDepth(72);
							if (VillageScene.showGrid) {
								hudState.setEffect(1, new int[]{255, 255, 255});
								pressDepth = 0;
							}

							hudState.drawFrameScaled(baseTextures, barFrameTexture, accountState.getRegionCenterX(72), accountState.getRegionCenterY(72), 0, 100 - pressDepth * 2);
							if (VillageScene.showGrid) {
								hudState.setEffect(0, null);
							}
						}
					}
				default:
					break;
			}
		}

	}

	/**
	 * Layer 3 holds tileMapB under effect 4. The effect is only set and cleared when the current
	 * effect type is not 2, so an active type-2 effect stays in place.
	 */
	private void drawUnits() {
		Device.getInstance().beginLayer(3);
		int[] colors = new int[]{90, 15, Device.getFrameCount()};
		if (hudState.getEffectType() != 2) {
			hudState.setWaterTexture(baseTextures[14]);
			hudState.setEffect(4, colors);
		}

		// tileMapB is drawn 180 units lower than tileMapA. The shake offset is applied to both.
		hudState.drawFrame(baseTextures, VillageScene.tileMapB, 768.0F + (VillageScene.instance.getCameraX() + this.offsetCalc.getOffsetX()) * VillageScene.instance.getScale(), 1365.0F + (VillageScene.instance.getCameraY() + 180.0F + this.offsetCalc.getOffsetY()) * VillageScene.instance.getScale());
		if (hudState.getEffectType() != 2) {
			hudState.setEffect(0, null);
		}

		Device.getInstance().endLayer(3);
		hudState.drawFrame(baseTextures, VillageScene.tileMapA, 768.0F + (VillageScene.instance.getCameraX() + this.offsetCalc.getOffsetX()) * VillageScene.instance.getScale(), 1365.0F + (VillageScene.instance.getCameraY() + this.offsetCalc.getOffsetY()) * VillageScene.instance.getScale());
		if (showAttackRange) {
			for (int unitIndex = 0; unitIndex < VillageScene.instance.getBuildingCount(); ++unitIndex) {
				BattleUnit unit = VillageScene.instance.getBuilding(unitIndex);
				if (unit.isSelectable()) {
					// Units that report isSelectable are cast to CombatUnit here.
					int targetCol = ((CombatUnit) unit).getTargetCol();
					int targetRow = ((CombatUnit) unit).getTargetRow();
					Renderer renderer = hudState;
					DrawCommand[] baseTextures = GameContext.baseTextures;
					short[][] groundRedTiles = this.groundRedTiles;
					// Isometric cell to world point, in integer math: x = (col + row) * 112 / 2
					// and y = (row - col) * 84 / 2. For example, col 2, row 3 gives x 280, y 42.
					float x = 768.0F + (VillageScene.instance.getOffsetX(false) + (targetCol + targetRow) * 112 / 2) * VillageScene.instance.getScale();
					float offsetY = VillageScene.instance.getOffsetY(false);
					// Alpha pulses between 1 and 255 with the frame counter
					renderer.drawFrameAlpha(baseTextures, groundRedTiles, x, ((targetRow - targetCol) * 84 / 2 + offsetY) * VillageScene.instance.getScale() + 1365.0F, (int) (127.0 * Math.sin(Device.getFrameCount() * 7 * 3.141592653589793 / 180.0)) + 128);
				}
			}
		}

		// Effects for all units are drawn in a first pass and renderExtra in a second, so extras
		// sit above every unit's effects.
		if (!hideUnits) {
			int unitIndex;
			for (unitIndex = 0; unitIndex < VillageScene.instance.getBuildingCount(); ++unitIndex) {
				BattleUnit unit = VillageScene.instance.getBuilding(unitIndex);
				if (unit == selectedBuilding) {
					// In states 2 to 6, drawOverlays draws the selected building's effects
					// instead.
					if (buildingMover.getState() == 1) {
						selectedBuilding.drawEffects(baseTextures, VillageScene.instance.isoToPixelX(selectedBuilding.getColumn(), selectedBuilding.getRow()), VillageScene.instance.isoToPixelY(selectedBuilding.getColumn(), selectedBuilding.getRow()));
					}
				} else if (unit.isAttacker() && unit instanceof GameConstants) {
					GameConstants building = (GameConstants) unit;
					DrawCommand[] baseTextures = GameContext.baseTextures;
					float x = 768.0F + (VillageScene.instance.getOffsetX(true) + unit.getScreenKeyA()) * VillageScene.instance.getScale();
					float offsetY = VillageScene.instance.getOffsetY(true);
					building.drawEffects(baseTextures, x, (unit.getScreenKeyB() + offsetY) * VillageScene.instance.getScale() + 1365.0F);
				}
			}

			for (unitIndex = 0; unitIndex < VillageScene.instance.getBuildingCount(); ++unitIndex) {
				BattleUnit unit = VillageScene.instance.getBuilding(unitIndex);
				// The selected building and dying units get no extras.
				if (unit != selectedBuilding && !unit.isDying()) {
					unit.renderExtra(baseTextures, 768.0F + (VillageScene.instance.getOffsetX(true) + unit.getScreenKeyA()) * VillageScene.instance.getScale(), 1365.0F + (VillageScene.instance.getOffsetY(true) + unit.getScreenKeyB()) * VillageScene.instance.getScale());
				}
			}
		}

	}

	/**
	 * Draws the fan image under the selected building, then its buttons in a row centred on x.
	 */
	private void drawSelectedBuilding(DrawCommand[] commands, float x, float y) {
		int startFrame = GameConstants.pulseTable[selectedBuilding.getPulseIndex()][0];
		int pulseAlpha = GameConstants.pulseTable[selectedBuilding.getPulseIndex()][4];
		int overlapHeight = selectedBuilding.getOverlapHeight();
		int lastIndex = selectedBuilding.getButtonCount() - 1;
		// The fan frame is capped at the last image. For example, 5 buttons with 4 frames uses
		// frame 3.
		int clampedIndex = lastIndex >= fanImage.getLength() ? fanImage.getLength() - 1 : lastIndex;
		hudState.drawImageTinted(commands, fanImage, x, y + (float) overlapHeight * VillageScene.instance.getScale(), clampedIndex, startFrame, startFrame, startFrame, startFrame, 1, 771, 0, 100.0F);
		int panelHeight = selectedBuilding.getPanelHeight();

		for (int i = 0; i < selectedBuilding.getButtonCount(); ++i) {
			// Buttons are spaced panelHeight apart and centred. With 4 buttons and panelHeight
			// 100, the offsets are -150, -50, 50 and 150.
			int iconX = (int) ((float) (panelHeight * i - (selectedBuilding.getButtonCount() - 1) * panelHeight / 2) * VillageScene.instance.getScale() + x);
			int iconY = (int) ((float) (overlapHeight + 10) * VillageScene.instance.getScale() + y);
			// Button 11 is dimmed to 150 when clan gold is 0, and button 12 when clan water is 0.
			int alpha = selectedBuilding.getButtonId(i) == 11 && selectedBuilding.getClanGold() == 0 || selectedBuilding.getButtonId(i) == 12 && selectedBuilding.getClanWater() == 0 ? 150 : 255;
			// Press depth for button i comes from region 80 + i. selectBuilding removes regions 80
			// to 89.
			int maxLevel = accountState.getPressDepth(i + 80);
			if (VillageScene.showGrid && selectedBuilding.getButtonId(i) == 4) {
				hudState.setEffect(1, new int[]{255, 255, 255});
				maxLevel = 0;
			}

			// Button alpha is scaled by the pulse alpha. For example, 150 * 255 / 255 = 150.
			hudState.drawSprite(commands, GameConstants.dustSprite, (float) iconX, (float) iconY, selectedBuilding.getButtonId(i), alpha * pulseAlpha / 255, 0, (float) (100 - maxLevel * 2));
			if (VillageScene.showGrid && selectedBuilding.getButtonId(i) == 4) {
				hudState.setEffect(0, null);
			}

			// Buttons 5 and 15 show the gem cost, with the icon placed after the end x returned
			// for the number.
			if (selectedBuilding.getButtonId(i) == 5 || selectedBuilding.getButtonId(i) == 15) {
				int labelX = hudState.drawNumber((int) ((float) iconX + 0.0F * VillageScene.instance.getScale()), (int) ((float) iconY + 65.0F * VillageScene.instance.getScale()), "" + selectedBuilding.getGemCost(), 100.0F);
				Renderer.getInstance().drawImage(commands, ResourceHud.images[2], (int) ((float) labelX + 55.0F * VillageScene.instance.getScale()), (int) ((float) iconY + 65.0F * VillageScene.instance.getScale()), 0, 100.0F);
			}
		}

	}

	/**
	 * Precondition: the unit is a GameConstants. Clears its footprint cells to 0, enters mover
	 * state 1 and records the start cell in dropCol and dropRow.
	 */
	private void selectBuilding(BattleUnit unit) {
		if (unit.isFrozen()) {
			VillageScene.instance.setBonusValue(unit.getColumn(), unit.getRow(), 0);
		}

		for (int col = unit.getColumn(); col > unit.getColumn() - unit.getTileWidth(); --col) {
			for (int row = unit.getRow(); row < unit.getRow() + unit.getTileWidth(); ++row) {
				VillageScene.instance.setGridValue(col, row, 0);
			}
		}

		buildingMover.setState(1);
		selectedBuilding = (GameConstants) unit;
		selectedBuilding.updateButtons();
		dropCol = unit.getColumn();
		dropRow = unit.getRow();

		// Drops regions 80 to 89 so button regions from an earlier selection are removed.
		for (int i = 0; i < 10; ++i) {
			accountState.removeRegion(i + 80);
		}

	}

	/**
	 * Plays a random pool clip plus a fixed deploy sound for types 3007 to 3015. For example,
	 * 30120005 / 10000 = 3012. Other types play nothing.
	 */
	private void resetCountersForId(int id) {
		// The unit type sits above the last four digits of the id
		switch (id / 10000) {
			case 3007:
				deployPool3007.playRandom();
				captainFighterDeploySound.playDefault();
				break;
			case 3008:
				deployPool3008.playRandom();
				shooterFighterDeploySound.playDefault();
				break;
			case 3009:
				deployPool3009.playRandom();
				assaultFighterDeploySound.playDefault();
				break;
			case 3010:
				deployPool3010.playRandom();
				heavyFighterDeploySound.playDefault();
				break;
			case 3011:
				deployPool3011.playRandom();
				droneFighterDeploySound.playDefault();
				break;
			case 3012:
				deployPool3012.playRandom();
				angelFighterDeploySound.playDefault();
				break;
			case 3013:
				deployPool3013.playRandom();
				bomberFighterDeploySound.playDefault();
				break;
			case 3014:
				deployPool3014.playRandom();
				assassinFighterDeploySound.playDefault();
				break;
			case 3015:
				deployPool3015.playRandom();
				deploySound3015.playDefault();
				break;
			default:
		}

	}

	/**
	 * Plays each queued id, then empties the queue so the same ids do not play again on the next
	 * call. Ids with no case are ignored.
	 */
	private void processPendingEvents() {

		Iterator<Integer> iterator = PendingIdList.getInstance().getIds().iterator();
		while (iterator.hasNext()) {
			// Unboxing means a null id would throw NullPointerException.
			switch (iterator.next().intValue()) {

				case 100 : eventPool100.playRandom(); break;
				case 101 : captainAttackSound.playDefault(); break;
				case 200 : eventPool200.playRandom(); break;
				case 201 : shooterAttackSound.playDefault(); break;
				case 300 : eventPool300.playRandom(); break;
				case 301 : assaultAttackSound.playDefault(); break;
				case 400 : eventPool400.playRandom(); break;
				case 401 : heavyAttackSound.playDefault(); break;
				case 500 : eventPool500.playRandom(); break;
				case 501 : angelHealingSound.playDefault(); break;
				case 600 : eventPool600.playRandom(); break;
				case 601 : droneAttackSound.playDefault(); break;
				case 700 : eventPool700.playRandom(); break;
				case 701 : eventPool701.playRandom(); break;
				case 800 : eventPool800.playRandom(); break;
				case 801 : assassinAttackSound.playDefault(); break;
				case 900 : eventPool900.playRandom(); break;
				case 901 : sound901.playDefault(); break;
				case 5100 : weaponBarrageSound.playDefault(); break;
				case 5101 : weaponMissileSound.playDefault(); break;
				case 10000 : eventPool10000.playRandom(); break;
				case 10001 : buildingDestroyedSound.playDefault(); break;
				case 10002 : headQuarterExplosionSound.playDefault(); break;
				case 10003 : sound10003.playDefault(); break;
				case 10004 : sound10004.playDefault(); break;
				case 10005 : hitByMissileSound.playDefault(); break;
				case 10006 : sound10006.playDefault(); break;
				case 20000 : removePowerCellSound.playDefault(); break;
				case 20001 : removeTreeSound.playDefault(); break;
				case 50000 : buildingConstructSound.playDefault(); break;
				case 50001 : buildingFinishedSound.playDefault(); break;
				case 60001 : boomCannonSound.playDefault(); break;
				case 60002 : cannonSound.playDefault(); break;
				case 60003 : headQuarterAttackSound.playDefault(); break;
				case 60004 : machinegunAttackSound.playDefault(); break;
				case 60005 : mmgMachinegunAttackSound.playDefault(); break;
				case 60006 : mortarSound.playDefault(); break;
				case 60007 : sound60007.playDefault(); break;
				case 60008 : shockLauncherSound.playDefault(); break;
				case 60009 : sound60009.playDefault(); break;
				case 60010 : sound60010.playDefault(); break;
				case 100000 : diamondSpentSound.playDefault(); break;
				case 100001 : sound100001.playDefault(); break;
				case 100002 : fuelCollectSound.playDefault(); break;
				case 100003 : goldCollectSound.playDefault(); break;
				case 100004 : researchSound.playDefault(); break;
				case 100005 : pendingActionD.playDefault(); break;
				case 100006 : sound100006.playDefault(); break;
				case 100007 : sound100007.playDefault(); break;
			}
		}

		// Cleared after the loop, not during it, so the collection is not changed while the
		// iterator walks it.
		PendingIdList.getInstance().clear();
	}

	/**
	 * Does nothing without a scene or while dragging is set. A pointer first has to pass the
	 * threshold before it moves the camera.
	 */
	private void dragScroll(int pointerId, int x, int y) {
		if (VillageScene.instance != null && !dragging) {
			if (draggingPointer == pointerId) {
				// Camera = camera at takeover + pointer movement / scale. For example, at scale 2,
				// moving 100 pixels shifts the camera 50 units. The result is truncated to int.
				VillageScene.instance.setCamera((int) (touchXs[pointerId] + (float) (x - anchorX[pointerId]) / VillageScene.instance.getScale()), (int) (touchYs[pointerId] + (float) (y - anchorY[pointerId]) / VillageScene.instance.getScale()));
			} else {
				// Take over the camera only once the pointer has moved more than 50 pixels
				float dx = (float) (x - anchorX[pointerId]);
				float dy = (float) (y - anchorY[pointerId]);
				if (dx * dx + dy * dy > DRAG_THRESHOLD_SQ) {
					touchXs[pointerId] = VillageScene.instance.getCameraX();
					touchYs[pointerId] = VillageScene.instance.getCameraY();
					// The anchor is reset to the current point so the camera does not jump by the
					// distance already moved.
					anchorX[pointerId] = x;
					anchorY[pointerId] = y;
					draggingPointer = pointerId;
				}
			}
		}

	}

	static {
		// Created once at class load and shared by every instance.
		buildingMover = new TroopDragStateMachine();
	}
}
