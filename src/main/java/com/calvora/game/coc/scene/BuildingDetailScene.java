/*
 * Shows a detail overlay for one building over MainScene.gameScene. start() fixes the building
 * once, preferring the static pendingBuilding over the context's selectedBuilding, then nests a
 * title and close button in a layout panel under a dimmed backdrop and attaches it. render() draws
 * either an empty-state panel, when there is no building and showEmptyState is set, or the
 * building preview, level line, stat rows and description. Back, close and backdrop taps go to
 * scene 3 while pendingBuilding is still set, otherwise to scene 0, and stop() fades the backdrop
 * and clears showEmptyState.
 */
package com.calvora.game.coc.scene;

import com.calvora.gl.Clock;
import com.calvora.gl.DrawCommand;
import com.calvora.batch.Image;
import com.calvora.batch.Renderer;
import com.calvora.batch.SpriteUtil;
import com.calvora.gesture.Device;
import com.calvora.core.ui.Button;
import com.calvora.core.ui.ClickListener;
import com.calvora.core.ui.TextWidget;
import com.calvora.core.ui.UIPanel;
import com.calvora.game.coc.GameContext;
import com.calvora.game.coc.TextTable;
import com.calvora.game.coc.building.GameConstants;

public class BuildingDetailScene extends BaseScene {


	public static short[][] layoutTable;
	public static Image iconTexture;
	public static Image backgroundTexture;
	/**
	 * When non-null it wins over the selected building in start(), and onBackPressed() clears it
	 * and returns to scene 3 instead of scene 0.
	 */
	public static GameConstants pendingBuilding;
	/**
	 * Only consulted while no building is shown; stop() resets it, so a caller must set it again
	 * before each opening that should show the empty panel.
	 */
	public static boolean showEmptyState;

	private GameConstants building;
	private boolean fromPending;
	private Button closeButton;
	private TextWidget titleLabel;
	private UIPanel blackBackground;
	private UIPanel sceneLayer;

	public BuildingDetailScene(String id) {
		super(id);

		closeButton = new Button("Close");
		titleLabel = new TextWidget("Title");
		blackBackground = new UIPanel("Black");
		sceneLayer = new UIPanel("Scene");
	}

	@Override
	public void onBackPressed() {
		// Clearing pendingBuilding before leaving makes the next opening fall back to
		// selectedBuilding; the building already copied into this.building is unaffected.
		if (pendingBuilding != null) {
			pendingBuilding = null;
			GameContext.sceneManager.switchScene(3);
		} else {
			GameContext.sceneManager.switchScene(0);
		}
	}

	@Override
	protected void render(DrawCommand[] drawOperations) {
		// With no building and showEmptyState false, nothing is drawn here, and start() adds no
		// title in that case either, leaving only the close button.
		if (building == null) {
			if (showEmptyState) {
				// The empty-state backdrop sits 300 pixels below the centre of entry -104, while a
				// real building's preview sits 100 above it.
				ScreenDrawer.drawScaledFrame(drawOperations, backgroundTexture, SpriteUtil.getCenterX(layoutTable, -104), SpriteUtil.getCenterY(layoutTable, -104) + 300, 0, 100.0F);
				ScreenDrawer.drawImage(drawOperations, PilotInfoScene.footerImage, SpriteUtil.getCenterX(layoutTable, -105), SpriteUtil.getCenterY(layoutTable, -105));
				// Text 51 is wrapped to a 1280 width at the footer position of entry -105, the
				// same place a building's description goes.
				ScreenDrawer.drawWrappedText(Renderer.defaultFont, SpriteUtil.getCenterX(layoutTable, -105), SpriteUtil.getCenterY(layoutTable, -105), TextTable.getText(51), 77.0F,
						49, 49, 49, 3, 1280);
			}
		} else {
			building.drawPreview(drawOperations, true, SpriteUtil.getCenterX(layoutTable, -104), SpriteUtil.getCenterY(layoutTable, -104) - 100, 255, 255, 255, 255, 160);
			// The level line is text 63, a space, then getLevel(), e.g. " 5" appended for level 5.
			ScreenDrawer.drawText(Renderer.defaultFont, SpriteUtil.getCenterX(layoutTable, -103), SpriteUtil.getCenterY(layoutTable, -103), TextTable.getText(63) + " "
					+ this.building.getLevel(), 66.0F, 49, 49, 49, 3);
			// Stat rows are drawn between the level line and the footer; drawStats() works out its
			// own row positions from entry -110.
			drawStats(drawOperations);
			ScreenDrawer.drawImage(drawOperations, PilotInfoScene.footerImage, SpriteUtil.getCenterX(layoutTable, -105), SpriteUtil.getCenterY(layoutTable, -105));
			ScreenDrawer.drawWrappedText(Renderer.defaultFont, SpriteUtil.getCenterX(layoutTable, -105), SpriteUtil.getCenterY(layoutTable, -105), this.building.getDescription(), 77.0F, 49, 49, 49, 3, 1280);
		}

	}

	@Override
	void start() {
		// The building is fixed here once per opening; render() reads only this.building, so
		// changes to pendingBuilding or selectedBuilding while the overlay is open are not shown.
		if (pendingBuilding != null) {
			this.building = pendingBuilding;
			this.fromPending = true;
		} else {
			this.building = GameContext.getInstance().selectedBuilding;
			this.fromPending = false;
		}

		this.blackBackground.setTiles(blackTiles);
		this.blackBackground.setListener(new ClickListener() {

			@Override
			public void onClick(int actionX, int actionY) {
				BuildingDetailScene.this.onBackPressed();
			}

		});

		// sceneLayer carries the layout and sits under the backdrop; the title, close button and
		// this scene are all added to it before the backdrop is attached to the game scene, so the
		// overlay joins it complete.
		sceneLayer.setTiles(layoutTable);
		this.blackBackground.addChild(sceneLayer);

		// The title is the building's own title, or text 50 for the empty state; with neither, no
		// title is added.
		if (building != null) {
			this.titleLabel.setText(this.building.getTitle(), 108);
			titleLabel.drawSprite(layoutTable, -102, 100, 5);
			sceneLayer.addChild(this.titleLabel);
		} else if (showEmptyState) {
			this.titleLabel.setText(TextTable.getText(50), 108);
			titleLabel.drawSprite(layoutTable, -102, 100, 5);
			sceneLayer.addChild(this.titleLabel);
		}

		this.closeButton.texture = closeTexture;
		closeButton.drawSprite(layoutTable, -101, 100, 5);
		sceneLayer.addChild(this.closeButton);
		this.closeButton.setListener(new ClickListener() {

			@Override
			public void onClick(int actionX, int actionY) {
				BuildingDetailScene.this.onBackPressed();
			}

		});

		sceneLayer.addChild(this);
		MainScene.gameScene.addChild(this.blackBackground);
	}

	@Override
	void stop() {
		this.blackBackground.startFade(1, 10);
		// Cleared on close while the backdrop is still fading, so if render() runs during the fade
		// with no building, the empty panel is no longer drawn.
		showEmptyState = false;
	}

	// Each non-zero stat gets one row of icon, label and value; even rows get a background strip.
	private void drawStats(DrawCommand[] drawOperations) {
		// Returns without drawing when no building is set; render() already calls it only with
		// one.
		if (this.building == null)
			return;
		// rowCount is the next free row; each present stat draws at rowCount and then increments
		// it, so rows pack with no gaps and firstRow only marks where the current block begins.
		int firstRow = 0;
		int rowCount = 0;

		// Row r is drawn at r * 70 + baseY, e.g. with a base value and a duration but no boosted
		// amount, the duration lands on row 1 at baseY + 70.
		int baseY = SpriteUtil.getCenterY(layoutTable, -110);
		int topRow;
		// The base-value block always uses row 0 and always draws the background strip, since
		// topRow is 0 and 0 % 2 is 0; its loop body runs exactly once.
		if (this.building.getBaseValue() != 0) {
			topRow = 0;
			for (int j = topRow; j < 1; j++) {
				if (0 % 2 == 0) {
					// Every row's strip uses the same x, and getAlpha() is passed for all four
					// colour arguments; only y changes from row to row.
					ScreenDrawer.drawBlended(drawOperations, PilotInfoScene.rowFrame, SpriteUtil.getLeft(layoutTable, -114)
							+ (SpriteUtil.getWidth(PilotInfoScene.rowFrame) / 2) + 40, topRow * 70 + baseY, getAlpha(), getAlpha(),
							getAlpha(), getAlpha(), 1, 771);
				}
				// Language code 13 gets a different layout: label at X(-110) + 50 with alignment
				// 34 and icon at X(-110) + 100; every other language puts the label at the left of
				// -110 with alignment 18 and the icon at the centre of -111.
				if (Device.getInstance().getLanguage() == 13) {
					ScreenDrawer.drawText(Renderer.defaultFont, SpriteUtil.getX(layoutTable, -110) + 50, topRow * 70 + baseY, TextTable
							.getText(97), 77.0F, 49, 49, 49, 34);
					ScreenDrawer.drawFrame(drawOperations, iconTexture, SpriteUtil.getX(layoutTable, -110) + 100, topRow * 70
							+ baseY, 0);
				} else {
					ScreenDrawer.drawText(Renderer.defaultFont, SpriteUtil.getLeft(layoutTable, -110), topRow * 70 + baseY, TextTable.getText(97),
							77.0F, 49, 49, 49, 18);
					ScreenDrawer.drawFrame(drawOperations, iconTexture, SpriteUtil.getCenterX(layoutTable, -111), topRow * 70 + baseY, 0);
				}
				// drawValue returns an int that is used as the x where the bonus suffix starts;
				// both values are divided by 100 first, e.g. a base value of 25000 is passed on as
				// 250.
				int k = ScreenDrawer.drawValue(SpriteUtil.getX(layoutTable, -112) + 421, topRow * 70
						+ baseY, Clock.formatNumber(this.building.getBaseValue() / 100), 90.0F, 34);
				// The bonus suffix, in colour (92, 255, 0), is drawn only for a positive bonus; a
				// zero or negative bonus shows nothing.
				if (this.building.getBonusValue() > 0) {
					ScreenDrawer.drawColoredValue(k, topRow * 70 + baseY, " +"
							+ Clock.formatNumber(this.building.getBonusValue() / 100), 90.0F, 92, 255, 0, 18);
				}
			}
			rowCount++;
		}
		// This row appears whenever the boosted amount is non-zero; its value is the base amount,
		// and the difference is appended in colour (254, 139, 29) only when positive, e.g. base 40
		// and boosted 50 show 40 then +10.
		if (this.building.getBoostedAmount() != 0) {
			firstRow = rowCount;
			for (int row = firstRow; row < rowCount + 1; row++) {
				if (row % 2 == 0) {
					ScreenDrawer.drawBlended(drawOperations, PilotInfoScene.rowFrame, SpriteUtil.getLeft(layoutTable, -114)
							+ (SpriteUtil.getWidth(PilotInfoScene.rowFrame) / 2) + 40, row * 70 + baseY, getAlpha(),
							getAlpha(), getAlpha(), getAlpha(), 1, 771);
				}
				if (Device.getInstance().getLanguage() == 13) {
					ScreenDrawer.drawText(Renderer.defaultFont, SpriteUtil.getX(layoutTable, -110) + 50, row * 70 + baseY, TextTable
							.getText(98), 77.0F, 49, 49, 49, 34);
					ScreenDrawer.drawFrame(drawOperations, iconTexture, SpriteUtil.getX(layoutTable, -110) + 100, row
							* 70 + baseY, 1);
				} else {
					ScreenDrawer.drawText(Renderer.defaultFont, SpriteUtil.getLeft(layoutTable, -110), row * 70 + baseY, TextTable.getText(98),
							77.0F, 49, 49, 49, 18);
					ScreenDrawer.drawFrame(drawOperations, iconTexture, SpriteUtil.getCenterX(layoutTable, -111), row * 70 + baseY, 1);
				}
				int m = ScreenDrawer.drawValue(SpriteUtil.getX(layoutTable, -112) + 421, row * 70
						+ baseY, Clock.formatNumber(this.building.getBaseAmount()), 90.0F, 34);
				if (this.building.getBoostedAmount() - this.building.getBaseAmount() > 0) {
					ScreenDrawer.drawColoredValue(m, row * 70 + baseY, " +"
							+ Clock.formatNumber(this.building.getBoostedAmount() - this.building.getBaseAmount()), 90.0F, 254, 139, 29, 18);
				}
			}
			rowCount++;
		}
		// The duration is converted to minutes as a float before formatting, e.g. 90 seconds gives
		// 1.5, followed by a space and text 238.
		if (this.building.getDurationSeconds() != 0) {
			firstRow = rowCount;
			for (int row = firstRow; row < rowCount + 1; row++) {
				if (row % 2 == 0) {
					ScreenDrawer.drawBlended(drawOperations, PilotInfoScene.rowFrame, SpriteUtil.getLeft(layoutTable, -114)
							+ (SpriteUtil.getWidth(PilotInfoScene.rowFrame) / 2) + 40, row * 70 + baseY, getAlpha(),
							getAlpha(), getAlpha(), getAlpha(), 1, 771);
				}
				if (Device.getInstance().getLanguage() == 13) {
					ScreenDrawer.drawText(Renderer.defaultFont, SpriteUtil.getX(layoutTable, -110) + 50, row * 70 + baseY, TextTable
							.getText(111), 77.0F, 49, 49, 49, 34);
					ScreenDrawer.drawFrame(drawOperations, iconTexture, SpriteUtil.getX(layoutTable, -110) + 100, row
							* 70 + baseY, 10);
				} else {
					ScreenDrawer.drawText(Renderer.defaultFont, SpriteUtil.getLeft(layoutTable, -110), row * 70 + baseY, TextTable.getText(111),
							77.0F, 49, 49, 49, 18);
					ScreenDrawer.drawFrame(drawOperations, iconTexture, SpriteUtil.getCenterX(layoutTable, -111), row * 70 + baseY, 10);
				}
				ScreenDrawer.drawValue(SpriteUtil.getX(layoutTable, -112) + 421, row * 70 + baseY, Device.formatDecimal(
						this.building.getDurationSeconds() / 60.0F)
						+ " " + TextTable.getText(238), 90.0F, 34);
			}
			rowCount++;
		}
		// The two range rows are exclusive: this one needs a non-zero max range and
		// showsRangeAsValue() false, the next needs only that flag.
		if ((this.building.getMaxRange() != 0.0F) && (!this.building.showsRangeAsValue())) {
			firstRow = rowCount;
			for (int row = firstRow; row < rowCount + 1; row++) {
				if (row % 2 == 0) {
					ScreenDrawer.drawBlended(drawOperations, PilotInfoScene.rowFrame, SpriteUtil.getLeft(layoutTable, -114)
							+ (SpriteUtil.getWidth(PilotInfoScene.rowFrame) / 2) + 40, row * 70 + baseY, getAlpha(),
							getAlpha(), getAlpha(), getAlpha(), 1, 771);
				}
				if (Device.getInstance().getLanguage() == 13) {
					ScreenDrawer.drawText(Renderer.defaultFont, SpriteUtil.getX(layoutTable, -110) + 50, row * 70 + baseY, TextTable
							.getText(516), 77.0F, 49, 49, 49, 34);
					ScreenDrawer.drawFrame(drawOperations, iconTexture, SpriteUtil.getX(layoutTable, -110) + 100, row
							* 70 + baseY, 13);
				} else {
					ScreenDrawer.drawText(Renderer.defaultFont, SpriteUtil.getLeft(layoutTable, -110), row * 70 + baseY, TextTable
							.getText(516), 77.0F, 49, 49, 49, 18);
					ScreenDrawer.drawFrame(drawOperations, iconTexture, SpriteUtil.getCenterX(layoutTable, -111), row * 70 + baseY, 13);
				}
				// Ranges are truncated to int; with a positive minimum both ends show, e.g. 2.5
				// and 7.9 give 2~7, otherwise only the max is shown.
				if (this.building.getMinRange() > 0.0F) {
					ScreenDrawer.drawValue(SpriteUtil.getX(layoutTable, -112) + 421, row * 70 + baseY, (int) this.building
							.getMinRange()
							+ "~" + (int) this.building.getMaxRange(), 90.0F, 34);
				} else {
					ScreenDrawer.drawValue(SpriteUtil.getX(layoutTable, -112) + 421, row * 70 + baseY, ""
							+ (int) this.building.getMaxRange(), 90.0F, 34);
				}
			}
			rowCount++;
		}
		// Drawn whenever the flag is set, even when the max range is 0, in which case a formatted
		// 0 is shown.
		if (this.building.showsRangeAsValue()) {
			firstRow = rowCount;
			for (int row = firstRow; row < rowCount + 1; row++) {
				if (row % 2 == 0) {
					ScreenDrawer.drawBlended(drawOperations, PilotInfoScene.rowFrame, SpriteUtil.getLeft(layoutTable, -114)
							+ (SpriteUtil.getWidth(PilotInfoScene.rowFrame) / 2) + 40, row * 70 + baseY, getAlpha(),
							getAlpha(), getAlpha(), getAlpha(), 1, 771);
				}
				if (Device.getInstance().getLanguage() == 13) {
					ScreenDrawer.drawText(Renderer.defaultFont, SpriteUtil.getX(layoutTable, -110) + 50, row * 70 + baseY, TextTable
							.getText(443), 77.0F, 49, 49, 49, 34);
					ScreenDrawer.drawFrame(drawOperations, iconTexture, SpriteUtil.getX(layoutTable, -110) + 100, row
							* 70 + baseY, 12);
				} else {
					ScreenDrawer.drawText(Renderer.defaultFont, SpriteUtil.getLeft(layoutTable, -110), row * 70 + baseY, TextTable
							.getText(443), 77.0F, 49, 49, 49, 18);
					ScreenDrawer.drawFrame(drawOperations, iconTexture, SpriteUtil.getCenterX(layoutTable, -111), row * 70 + baseY, 12);
				}
				ScreenDrawer.drawValue(SpriteUtil.getX(layoutTable, -112) + 421, row * 70 + baseY, Clock.formatNumber((int) this.building
						.getMaxRange()), 90.0F, 34);
			}
			rowCount++;
		}
		// Percentage rows append a literal % to the formatted number; the secondary percentage row
		// below works the same way with text 65 and icon frame 5.
		if (this.building.getPercentage() != 0) {
			firstRow = rowCount;
			for (int row = firstRow; row < rowCount + 1; row++) {
				if (row % 2 == 0) {
					ScreenDrawer.drawBlended(drawOperations, PilotInfoScene.rowFrame, SpriteUtil.getLeft(layoutTable, -114)
							+ (SpriteUtil.getWidth(PilotInfoScene.rowFrame) / 2) + 40, row * 70 + baseY, getAlpha(),
							getAlpha(), getAlpha(), getAlpha(), 1, 771);
				}
				if (Device.getInstance().getLanguage() == 13) {
					ScreenDrawer.drawText(Renderer.defaultFont, SpriteUtil.getX(layoutTable, -110) + 50, row * 70 + baseY, TextTable
							.getText(64), 77.0F, 49, 49, 49, 34);
					ScreenDrawer.drawFrame(drawOperations, iconTexture, SpriteUtil.getX(layoutTable, -110) + 100, row
							* 70 + baseY, 4);
				} else {
					ScreenDrawer.drawText(Renderer.defaultFont, SpriteUtil.getLeft(layoutTable, -110), row * 70 + baseY, TextTable
							.getText(64), 77.0F, 49, 49, 49, 18);
					ScreenDrawer.drawFrame(drawOperations, iconTexture, SpriteUtil.getCenterX(layoutTable, -111), row * 70 + baseY, 4);
				}
				ScreenDrawer.drawValue(SpriteUtil.getX(layoutTable, -112) + 421, row * 70 + baseY, Clock
						.formatNumber(this.building.getPercentage())
						+ "%", 90.0F, 34);
			}
			rowCount++;
		}
		if (this.building.getSecondaryPercentage() != 0) {
			firstRow = rowCount;
			for (int n = firstRow; n < rowCount + 1; n++) {
				if (n % 2 == 0) {
					ScreenDrawer.drawBlended(drawOperations, PilotInfoScene.rowFrame, SpriteUtil.getLeft(layoutTable, -114)
							+ (SpriteUtil.getWidth(PilotInfoScene.rowFrame) / 2) + 40, n * 70 + baseY, getAlpha(),
							getAlpha(), getAlpha(), getAlpha(), 1, 771);
				}
				if (Device.getInstance().getLanguage() == 13) {
					ScreenDrawer.drawText(Renderer.defaultFont, SpriteUtil.getX(layoutTable, -110) + 50, n * 70 + baseY, TextTable
							.getText(65), 77.0F, 49, 49, 49, 34);
					ScreenDrawer.drawFrame(drawOperations, iconTexture, SpriteUtil.getX(layoutTable, -110) + 100, n
							* 70 + baseY, 5);
				} else {
					ScreenDrawer.drawText(Renderer.defaultFont, SpriteUtil.getLeft(layoutTable, -110), n * 70 + baseY, TextTable
							.getText(65), 77.0F, 49, 49, 49, 18);
					ScreenDrawer.drawFrame(drawOperations, iconTexture, SpriteUtil.getCenterX(layoutTable, -111), n * 70 + baseY, 5);
				}
				ScreenDrawer.drawValue(SpriteUtil.getX(layoutTable, -112) + 421, n * 70 + baseY, Clock
						.formatNumber(this.building.getSecondaryPercentage())
						+ "%", 90.0F, 34);
			}
			rowCount++;
		}
		// Capacity rows show stored/capacity, e.g. 300/500; this row and the secondary capacity
		// row share label text 68 but use icon frames 2 and 3.
		if (this.building.getCapacity() != 0) {
			firstRow = rowCount;
			for (int i = firstRow; i < rowCount + 1; i++) {
				if (i % 2 == 0) {
					ScreenDrawer.drawBlended(drawOperations, PilotInfoScene.rowFrame, SpriteUtil.getLeft(layoutTable, -114)
							+ (SpriteUtil.getWidth(PilotInfoScene.rowFrame) / 2) + 40, i * 70 + baseY, getAlpha(),
							getAlpha(), getAlpha(), getAlpha(), 1, 771);
				}
				if (Device.getInstance().getLanguage() == 13) {
					ScreenDrawer.drawText(Renderer.defaultFont, SpriteUtil.getX(layoutTable, -110) + 50, i * 70 + baseY, TextTable
							.getText(68), 77.0F, 49, 49, 49, 34);
					ScreenDrawer.drawFrame(drawOperations, iconTexture, SpriteUtil.getX(layoutTable, -110) + 100, i
							* 70 + baseY, 2);
				} else {
					ScreenDrawer.drawText(Renderer.defaultFont, SpriteUtil.getLeft(layoutTable, -110), i * 70 + baseY, TextTable
							.getText(68), 77.0F, 49, 49, 49, 18);
					ScreenDrawer.drawFrame(drawOperations, iconTexture, SpriteUtil.getCenterX(layoutTable, -111), i * 70 + baseY, 2);
				}
				ScreenDrawer.drawValue(SpriteUtil.getX(layoutTable, -112) + 421, i * 70 + baseY, Clock
						.formatNumber(this.building.getStoredAmount())
						+ "/" + Clock.formatNumber(this.building.getCapacity()), 90.0F, 34);
			}
			rowCount++;
		}
		// The storage value gets its own row after the capacity row, so a building with both a
		// capacity and a storage value takes two rows.
		if (this.building.getStorageValue() != 0) {
			firstRow = rowCount;
			for (int row = firstRow; row < rowCount + 1; row++) {
				if (row % 2 == 0) {
					ScreenDrawer.drawBlended(drawOperations, PilotInfoScene.rowFrame, SpriteUtil.getLeft(layoutTable, -114)
							+ (SpriteUtil.getWidth(PilotInfoScene.rowFrame) / 2) + 40, row * 70 + baseY, getAlpha(),
							getAlpha(), getAlpha(), getAlpha(), 1, 771);
				}
				if (Device.getInstance().getLanguage() == 13) {
					ScreenDrawer.drawText(Renderer.defaultFont, SpriteUtil.getX(layoutTable, -110) + 50, row * 70 + baseY, TextTable
							.getText(66), 77.0F, 49, 49, 49, 34);
					ScreenDrawer.drawFrame(drawOperations, iconTexture, SpriteUtil.getX(layoutTable, -110) + 100, row
							* 70 + baseY, 2);
				} else {
					ScreenDrawer.drawText(Renderer.defaultFont, SpriteUtil.getLeft(layoutTable, -110), row * 70 + baseY, TextTable
							.getText(66), 77.0F, 49, 49, 49, 18);
					ScreenDrawer.drawFrame(drawOperations, iconTexture, SpriteUtil.getCenterX(layoutTable, -111), row * 70 + baseY, 2);
				}
				ScreenDrawer.drawValue(SpriteUtil.getX(layoutTable, -112) + 421, row * 70 + baseY, Clock
						.formatNumber(this.building.getStorageValue()), 90.0F, 34);
			}
			rowCount++;
		}
		if (this.building.getSecondaryCapacity() != 0) {
			firstRow = rowCount;
			for (int row = firstRow; row < rowCount + 1; row++) {
				if (row % 2 == 0) {
					ScreenDrawer.drawBlended(drawOperations, PilotInfoScene.rowFrame, SpriteUtil.getLeft(layoutTable, -114)
							+ (SpriteUtil.getWidth(PilotInfoScene.rowFrame) / 2) + 40, row * 70 + baseY, getAlpha(),
							getAlpha(), getAlpha(), getAlpha(), 1, 771);
				}
				if (Device.getInstance().getLanguage() == 13) {
					ScreenDrawer.drawText(Renderer.defaultFont, SpriteUtil.getX(layoutTable, -110) + 50, row * 70 + baseY, TextTable
							.getText(68), 77.0F, 49, 49, 49, 34);
					ScreenDrawer.drawFrame(drawOperations, iconTexture, SpriteUtil.getX(layoutTable, -110) + 100, row
							* 70 + baseY, 3);
				} else {
					ScreenDrawer.drawText(Renderer.defaultFont, SpriteUtil.getLeft(layoutTable, -110), row * 70 + baseY, TextTable
							.getText(68), 77.0F, 49, 49, 49, 18);
					ScreenDrawer.drawFrame(drawOperations, iconTexture, SpriteUtil.getCenterX(layoutTable, -111), row * 70 + baseY, 3);
				}
				ScreenDrawer.drawValue(SpriteUtil.getX(layoutTable, -112) + 421, row * 70 + baseY, Clock
						.formatNumber(this.building.getSecondaryStored())
						+ "/" + Clock.formatNumber(this.building.getSecondaryCapacity()), 90.0F, 34);
			}
			rowCount++;
		}
		// This is the last of eleven blocks; with every stat present, ten rows are drawn, the last
		// at row 9 and baseY + 630, since the two range rows never both appear.
		if (this.building.getSecondaryStorageValue() != 0) {
			firstRow = rowCount;
			for (int row = firstRow; row < rowCount + 1; row++) {
				if (row % 2 == 0) {
					ScreenDrawer.drawBlended(drawOperations, PilotInfoScene.rowFrame, SpriteUtil.getLeft(layoutTable, -114)
							+ (SpriteUtil.getWidth(PilotInfoScene.rowFrame) / 2) + 40, row * 70 + baseY, getAlpha(),
							getAlpha(), getAlpha(), getAlpha(), 1, 771);
				}
				if (Device.getInstance().getLanguage() == 13) {
					ScreenDrawer.drawText(Renderer.defaultFont, SpriteUtil.getX(layoutTable, -110) + 50, row * 70 + baseY, TextTable
							.getText(67), 77.0F, 49, 49, 49, 34);
					ScreenDrawer.drawFrame(drawOperations, iconTexture, SpriteUtil.getX(layoutTable, -110) + 100, row
							* 70 + baseY, 3);
				} else {
					ScreenDrawer.drawText(Renderer.defaultFont, SpriteUtil.getLeft(layoutTable, -110), row * 70 + baseY, TextTable
							.getText(67), 77.0F, 49, 49, 49, 18);
					ScreenDrawer.drawFrame(drawOperations, iconTexture, SpriteUtil.getCenterX(layoutTable, -111), row * 70 + baseY, 3);
				}
				ScreenDrawer.drawValue(SpriteUtil.getX(layoutTable, -112) + 421, row * 70 + baseY, Clock
						.formatNumber(this.building.getSecondaryStorageValue()), 90.0F, 34);
			}
			rowCount++;
		}
	}

}
