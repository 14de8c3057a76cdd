package com.calvora.game.coc;

import com.calvora.batch.EffectRenderer;
import com.calvora.batch.Image;
import com.calvora.batch.Renderer;
import com.calvora.batch.SpriteSorter;
import com.calvora.curve.BezierCurve;
import com.calvora.core.ui.UiManager;
import com.calvora.game.GameBase;
import com.calvora.game.coc.attack.TroopDragStateMachine;
import com.calvora.game.coc.config.CategoryIds;
import com.calvora.game.coc.gae.cmd.BuildingEntity;
import com.calvora.game.coc.gae.cmd.TroopEntry;
import com.calvora.game.coc.util.ConfigTables;
import com.calvora.game.coc.tutorial.TutorialFlow;
import com.calvora.game.coc.tutorial.TutorialManager;
import com.calvora.game.coc.tutorial.TutorialState;
import com.calvora.game.coc.unit.BattleUnit;
import com.calvora.game.coc.building.GameConstants;
import com.calvora.game.coc.b.a.effect.Fountain;
import com.calvora.game.coc.b.a.effect.Spray;
import com.calvora.game.coc.scene.BaseScene;
import com.calvora.game.coc.scene.SceneTrainTroops;
import com.calvora.game.coc.weapon.BaseWeapon;
import com.calvora.gl.Clock;
import com.calvora.gl.DrawCommand;
import java.util.HashSet;
import java.util.List;

public final class GameContext extends GameBase implements GameCallback {
	public static DrawCommand[] baseTextures;
	public static Image effectSpriteA;
	public static Image effectSpriteB;
	public static TroopDragStateMachine buildingMover = new TroopDragStateMachine();
	public static VillageScene attackerView = new VillageScene();
	public static VillageScene attackView = new VillageScene();

	public boolean hideUnits;
	public float scrollAngle;
	public float touchX;
	public GameConstants selectedBuilding;

	private int healthBonus;
	private int deployTimer;
	private int deployAnchorX;
	private int brightness;
	private int dragTargetId;
	private int frameCount;
	private boolean inBattle;
	private float dragElapsed;
	private float centerX;
	private float centerY;

	private Image buildingTexture;
	private Image animationFrames;
	private Image overlayTexture;

	public HashSet<Integer> highlightedIds = new HashSet<>();
	public int deployRange = 272;
	private BezierCurve dragTimer = new BezierCurve();

	/**
	 * Stores the latest touch values and, only when not in battle and the id matches dragTargetId,
	 * restarts the drag curve from them.
	 */
	public void updateTouch(int id, float moveX, float angle) {
		this.touchX = moveX;
		this.scrollAngle = angle;
		if(inBattle || dragTargetId != id) {
			return;
		}

		// Reads scale and camera from currentBase below, so there is nothing to set up without a
		// base.
		if(VillageScene.currentBase == null) return;

		dragElapsed = 0.0F;
		frameCount = 0;
		dragTimer.reset();
		// an angle of -1 means no drag curve is set up
		if(angle != -1.0F) {

			// Converts the screen drag distance to base units, e.g. moveX 200 at scale 2 gives
			// 100; the curve's fourth control is one hundredth of that.
			dragElapsed = moveX / VillageScene.currentBase.getScale();
			centerX = VillageScene.currentBase.getCameraX();
			centerY = VillageScene.currentBase.getCameraY();

			dragTimer.setControls(0.0F, dragElapsed, 5.0F, dragElapsed * 1.0F / 100.0F, 18.0F, 0.0F, 45.0F, 0.0F, 45);
		}
	}

	public void renderBaseLayer() {

		UiManager.getInstance().render(baseTextures);

		graphics.disableCounter(2);

		if(VillageScene.zoomed) {
			TutorialState.drawStep(baseTextures);
		} else if(VillageScene.showGrid) {
			TutorialManager.drawScene(baseTextures);
		} else if(VillageScene.soundOn) {
			TutorialFlow.draw(baseTextures);
		}
	}

	/**
	 * Draws every building whose getSpeedFactor shares a bit with the layer mask; a second pass
	 * for layer bit 2 in game state 0 adds timers and particles.
	 */
	public void renderBuildings(int layer, boolean buildingMode) {

		for(int i = 0; i < VillageScene.currentBase.getBuildingCount(); i++) {
			BattleUnit b = VillageScene.currentBase.getBuilding(i);

			if((b.getSpeedFactor() & layer) != 0) {
				// The building being moved is skipped while buildingMover is active; in state 1 it
				// is drawn at its grid cell instead of its stored screen position.
				if(b != selectedBuilding || buildingMover.getState() == 0) {
					int bright;
					if(hideUnits && b.isAttacker()) {
						bright = 100;
					} else {
						bright = 255;
					}
					int step;
					int color;
					// Checking size first avoids boxing the type id when nothing is highlighted.
					if(highlightedIds.size() > 0
							&& b.isAttacker()
							&& highlightedIds.contains(new Integer(b.getTypeId()))) {
						step = 100;
						color = 100;
					} else {
						step = 255;
						color = 255;
					}

					if((ConfigTables.getConfigValue(81) == 2) && (b == VillageScene.currentBase.selectedTroop)) {
						int ai = brightness;
						// The effect batch is ended before the rotated draw and restarted after
						// it, so the rotation applies only to this ring.
						EffectRenderer.getInstance().flushBatch();
						if(TutorialState.isWaitingForTouch() && TutorialState.getStatus() == 3) {
							ai = 255;
							graphics.setScale(1.0F);
							graphics.drawImage(baseTextures, BaseScene.layoutC, 768.0F, 1365.0F);
							graphics.setScale(VillageScene.currentBase.getScale());
						}
						graphics.setRotation(48.590378F);
						// Ring size uses integer math left to right, e.g. deployRange 272 and
						// healthBonus 100 give 272*150/272 = 150, then 150*130/100 = 195.
						graphics.drawImageBlended(baseTextures, buildingTexture,
								768.0F + (VillageScene.currentBase.getOffsetX(false) + b.getScreenKeyA()) * VillageScene.currentBase.getScale(),
								1365.0F + (VillageScene.currentBase.getOffsetY(false) + b.getScreenKeyB()) * VillageScene.currentBase.getScale(),
								0, ai, ai, ai, ai, 1, 769, 0,
								deployRange * 150 / 272 * (healthBonus * 30 / 100 + 100) / 100);
						graphics.resetRotation();
						EffectRenderer.getInstance().beginBatch();
					}

					if(buildingMode) {
						// Screen position is the base offset plus the building's key, scaled, then
						// shifted by the 768, 1365 anchor used throughout.
						b.drawOverlay(baseTextures,
								(VillageScene.currentBase.getOffsetX(b.isAttacker()) + b.getScreenKeyA()) * VillageScene.currentBase
										.getScale() + 768.0F,
								(VillageScene.currentBase.getOffsetY(b.isAttacker()) + b.getScreenKeyB()) * VillageScene.currentBase
										.getScale() + 1365.0F,
								255, color, step, bright);
					} else {
						b.render(baseTextures,
								(VillageScene.currentBase.getOffsetX(b.isAttacker()) + b.getScreenKeyA()) * VillageScene.currentBase.getScale() + 768.0F,
								(VillageScene.currentBase.getOffsetY(b.isAttacker()) + b.getScreenKeyB()) * VillageScene.currentBase.getScale() + 1365.0F,
								255, color, step, bright);
					}

					if(VillageScene.gameState.getState() == 3) {
						b.drawHealthBar(baseTextures,
								768.0F
										+ (VillageScene.currentBase.getOffsetX(b.isAttacker()) + b.getScreenKeyA())
										* VillageScene.currentBase.getScale(),
								1365.0F
										+ (VillageScene.currentBase.getOffsetY(b.isAttacker()) + b.getScreenKeyB())
										* VillageScene.currentBase.getScale());
					}

					// debug information drawn over each building
					if(hideUnits) {
						float u = 768.0F + (VillageScene.currentBase.getOffsetX(false) + b.getScreenKeyA()) * VillageScene.currentBase.getScale();
						float v = 1365.0F + (VillageScene.currentBase.getOffsetY(false) + b.getScreenKeyB()) * VillageScene.currentBase.getScale();
						graphics.drawText((int)u, (int)v, "id: " + b.getUnitId(), 30.0F);

						if(CategoryIds.isCategoryThirtySix(b.getTypeId()) || CategoryIds.isCategoryThirtyEight(b.getTypeId())) {
							BuildingEntity buildingEntity = VillageScene.currentBase.villageData.getBuildingEntity(
									b.getUnitId());

							if(buildingEntity != null) {
								// Only the last four digits of the times are shown, to keep the
								// text short.
								graphics.drawText((int)u, (int)(v + 50.0F), "collectTime: " + buildingEntity.getLastCollectTime() % 10000L, 30.0F);

								if(CategoryIds.isCategoryThirtySix(buildingEntity.buildingType)) {

									graphics.drawText((int)u, (int)(v + 100.0F), "storage: " + buildingEntity.getStoredGold(), 30.0F);
								} else {
									graphics.drawText((int)u, (int)(v + 100.0F), "storage: " + buildingEntity.getStoredElixir(), 30.0F);
								}
							}
						}
						graphics.drawText(768, 273, "System time: " + Clock.currentTime() % 10000L, 30.0F);
					}
				} else {
					if(buildingMover.getState() == 1) {
						selectedBuilding.render(baseTextures,
								VillageScene.currentBase.isoToPixelX(selectedBuilding.getColumn(), selectedBuilding.getRow()),
								VillageScene.currentBase.isoToPixelY(selectedBuilding.getColumn(), selectedBuilding.getRow()),
								255, 255, 255, 255);
					}
				}
			}
		}

		if((layer & 2) == 2 && VillageScene.gameState.getState() == 0) {
			for(int i = 0; i < VillageScene.currentBase.getBuildingCount(); i++) {
				BattleUnit b = VillageScene.currentBase.getBuilding(i);
				if((b.getSpeedFactor() & 2) != 0) {
					if(b != selectedBuilding || buildingMover.getState() == 0) {
						float x = 768.0F + (VillageScene.currentBase.getOffsetX(b.isAttacker()) + b.getScreenKeyA()) * VillageScene.currentBase.getScale();
						float y = 1365.0F + (VillageScene.currentBase.getOffsetY(b.isAttacker()) + b.getScreenKeyB()) * VillageScene.currentBase.getScale();

						if(b.isOfType(410000)) {
							float sw = attackerView.getScale();
							// Integer product before scaling, e.g. tile width 3 gives 3*84/2 =
							// 126.
							float sh = b.getTileWidth() * 84 / 2 * sw;
							List<TroopEntry> activeTroops = attackerView.fighterData.getTroopsForBuilding(
									b.order);
							if(activeTroops.size() > 0) {
								TroopEntry troop = activeTroops.get(0);
								int sx = (int)(x - (graphics.getImageWidth(SceneTrainTroops.troopFrameImage, 0) / 2 * 37 / 100 + 90) * sw);
								int sy = (int)(y + sh - 35.0F * sw);
								graphics.drawScaledImage(baseTextures, SceneTrainTroops.troopFrameImage, sx, sy, 0, 0, 37.0F);
								Image aiIcon = getIconByCode(troop.row);

								// Troop icons sit 60.31 scaled units below the frame; weapon icons
								// further down are drawn at the frame's top.
								graphics.drawScaledImage(baseTextures, aiIcon, sx, sy + 60.31F * sw, 0, 0, 68.0F);

								if(!CampState.getInstance().isSlotFull(b.order)) {
									long finishTime = troop.startTime;
									long totalTime = troop.cost;
									// Bar fill is total time minus time remaining, e.g. total
									// 60000 with 20000 left fills 40000 of 60000.
									BattleUnit.healthBar.draw(baseTextures, (int)(x - 100.0F * sw), sy, sw, 1, 0, 200, 40,
											(int)(totalTime - (finishTime - Clock.currentTime())), (int)totalTime, 255, 255, 255, 255, 3);
									TimeFormatter.getInstance().drawTime((int)(finishTime - Clock.currentTime()), (int)x, sy, 78);
								} else {
									graphics.drawTextAligned((int)(x - 100.0F * sw), sy, TextTable.getText(228), 78.0F, 255, 18);
								}

							}
						} else if(b.isOfType(400000)) {
							float sw = attackerView.getScale();
							float sh = b.getTileWidth() * 84 / 2 * sw;

							if(attackerView.fighterData.state == 1) {
								int sx = (int)(x - (graphics.getImageWidth(SceneTrainTroops.troopFrameImage, 0) / 2 * 37 / 100 + 90) * sw);
								int sy = (int)(sh + y - 35.0F * sw);
								graphics.drawScaledImage(baseTextures, SceneTrainTroops.troopFrameImage, sx, sy, 0, 0, 37.0F);
								Image aiIcon = getIconByCode(attackerView.fighterData.troopId);
								if(BaseWeapon.isWeaponId(attackerView.fighterData.troopId)) {
									graphics.drawScaledImage(baseTextures, aiIcon, sx, sy + 0.0F * sw, 0, 0, 68.0F);
								} else {
									graphics.drawScaledImage(baseTextures, aiIcon, sx, sy + 60.31F * sw, 0, 0, 68.0F);
								}

								if(!CampState.getInstance().isSlotFull(b.order)) {
									long finishTime = attackerView.fighterData.startTime;
									long reloadTime = attackerView.fighterData.endTime;
									BattleUnit.healthBar.draw(baseTextures, (int)(x - 100.0F * sw), sy, sw, 1, 0, 200, 40,
											(int)(reloadTime - (finishTime - Clock.currentTime())), (int)reloadTime, 255, 255, 255, 255, 3);
									TimeFormatter.getInstance().drawTime((int)(finishTime - Clock.currentTime()), (int)x, sy, 78);
								} else {
									graphics.drawTextAligned((int)(x - 100.0F * sw), sy, TextTable.getText(228), 78.0F, 255, 18);
								}
							}
						} else if(b.isOfType(360000)) {
							int[][] s = ((Fountain)b).getParticles();

							// Assumes at least 100 particle rows; a fourth field of -1 or less
							// marks a row as unused.
							for(int j = 0; j < 100; j++) {
								if(s[j][3] > -1) {
									float deltaX = VillageScene.gridToScreenX(s[j][0], s[j][1]) * VillageScene.currentBase.getScale();
									float burstY = VillageScene.gridToScreenY(s[j][0], s[j][1], s[j][2]) * VillageScene.currentBase.getScale();
									int mColorA = 255;
									// Particles fade in over their first 15 steps, e.g. step 5
									// gives alpha 5*255/15 = 85.
									if(s[j][3] < 15) {
										mColorA = s[j][3] * 255 / 15;
									}

									Renderer.getInstance().drawFrame(baseTextures, effectSpriteA, deltaX + x, burstY + y, s[j][3] % effectSpriteA.getLength(), 255, 255, 255, mColorA, 770, 771, s[j][5], 100.0F);
								}
							}
						} else if(b.isOfType(380000)) {

							int[][] s = ((Spray)b).getParticles();

							for(int j = 0; j < 100; j++) {
								if(s[j][3] > -1) {
									float deltaX = VillageScene.gridToScreenX(s[j][0], s[j][1]) * VillageScene.currentBase.getScale();
									float burstY = VillageScene.gridToScreenY(s[j][0], s[j][1], s[j][2]) * VillageScene.currentBase.getScale();
									int mu = 255;
									if(s[j][3] < 15) {
										mu = s[j][3] * 255 / 15;
									}
									// Spray is capped at 134 of 255 alpha, so even full fade
									// leaves it translucent.
									int sprayAlpha = mu * 134 / 255;
									Renderer.getInstance().drawFrame(baseTextures, effectSpriteB, deltaX + x, burstY + y, s[j][3] % effectSpriteB.getLength(), 255, 255, 255, sprayAlpha, 770, 771, 0, 100.0F);
								}
							}
						}
					}
				}
			}
		}
	}

	public void renderOverlay() {
		if(VillageScene.currentBase == null) return;

		// During tutorial status 100 only layoutA is drawn for the first frames and the base is
		// not rendered.
		if(VillageScene.zoomed && TutorialState.getStatus() == 100 && TutorialState.frameCount <= 2) {
			graphics.drawImage(baseTextures, BaseScene.layoutA, 768.0F, 1365.0F);
			return;
		}
		// Any exception while drawing is logged with the current base and swallowed, so one bad
		// frame does not stop the loop.
		try {
			graphics.setScale(VillageScene.currentBase.getScale());
			drawUnits();
			drawOverlays();
			// Scale goes back to 1 before flushing sorted sprites and drawing the screen-space
			// overlays below.
			graphics.setScale(1.0F);
			SpriteSorter.getInstance().flush();

			if(VillageScene.currentBase.selectedTroop != null) {
				int da = VillageScene.currentBase.fadeAlpha;
				graphics.drawImageBlended(baseTextures, overlayTexture, 768.0F, (attackView.getOffsetY(false) + VillageScene.currentBase.targetHeight + 10.0F) * attackView.getScale() + 1365.0F, 0, da, da, da, da, 1, 1, 0, 100.0F);
			}

			// A timer of -1 means no deploy animation; each animation frame is held for two timer
			// steps.
			if(deployTimer != -1) {
				float dy = 1365.0F + (attackView.getOffsetY(false) + VillageScene.currentBase.targetHeight + 400.0F) * attackView.getScale();
				graphics.drawImageBlended(baseTextures, animationFrames, deployAnchorX, dy, deployTimer / 2, 255, 255, 255, 255, 1, 1, 0, 130.0F);
			}
		} catch(Exception e) {
			Clock.log("Base.currentBase: " + VillageScene.currentBase);
			Clock.logException(e);
		}
	}

}
