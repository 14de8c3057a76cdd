/*
 * Keeps animated totals for three resource types, 0 gold, 1 elixir and 2 the darkElixir counter,
 * fed each frame by updateHud from the attacker view's data, and draws an amount as text beside
 * the type's animated icon. Every draw method ends in drawResourceFull, mostly through
 * drawResourceTiered, which picks icon scale and spacing from the font size. Amounts above the
 * current total show in red unless noWarning is set. updateHud must run each frame to advance the
 * counters and the icon frame.
 */
package com.calvora.game.coc;

import com.calvora.gl.Clock;
import com.calvora.gl.DrawCommand;
import com.calvora.engine.anim.AnimatedCounter;
import com.calvora.batch.Image;
import com.calvora.batch.Renderer;
import com.calvora.gesture.Device;

public class ResourceHud {
	/**
	 * Icons indexed by resource type; drawResourceFull reads images[type], so type must index a
	 * loaded image.
	 */
	public static Image[] images = new Image[6];
	private static ResourceHud instance = null;
	private int frameCounter;
	private AnimatedCounter darkElixir = new AnimatedCounter(34);
	private AnimatedCounter gold = new AnimatedCounter(34);
	private AnimatedCounter elixir = new AnimatedCounter(34);
	/**
	 * When set, updateHud adds the attack view's gold and elixir maxima to the shown totals.
	 */
	public boolean hasBonus;
	/** Set while a live attack (not a replay) is under way. */
	public boolean liveBattle;
	public static Image fallbackImage;

	private ResourceHud() {
	}

	public static ResourceHud getInstance() {
		if (instance == null) {
			instance = new ResourceHud();
		}
		return instance;
	}

	public int getDarkElixirCapacity() {
		return this.darkElixir.getCapacity();
	}

	public int getGoldCapacity() {
		return this.gold.getCapacity();
	}

	public int getElixirCapacity() {
		return this.elixir.getCapacity();
	}

	public int getResourceCount(int type) {
		// Types other than 0, 1 and 2 read as 0.
		return type == 0 ? this.gold.getValue() : (type == 1 ? this.elixir.getValue() : (type == 2 ? this.darkElixir.getValue() : 0));
	}

	/**
	 * Text width plus label offset plus icon frame width scaled by the tier's icon percent, all
	 * times scale percent: e.g. size 100, text 40 and an 80-wide frame give 40 + 15 + 72 = 127,
	 * and scale 50 makes 63.
	 */
	public int calcBonus(int type, int amount, int size, int scale) {
		int iconWidth = getIconWidth(size);
		int labelOffset = getLabelOffset(size);
		int textWidth = (int) Renderer.font.getTextWidth("" + amount, size);
		return (textWidth + labelOffset + iconWidth * Renderer.getInstance().getFrameWidth(images[type], 0) / 100) * scale / 100;
	}

	public boolean hasEnough(int type, int amount) {
		// Unknown types never count as enough.
		boolean enough = true;
		if (type == 0) {
			if (this.gold.getValue() < amount) {
				enough = false;
			}
		} else if (type == 1) {
			if (this.elixir.getValue() < amount) {
				enough = false;
			}
		} else if (type == 2) {
			if (this.darkElixir.getValue() < amount) {
				enough = false;
			}
		} else {
			enough = false;
		}

		return enough;
	}

	public int getAmount(int type) {
		return getResourceCount(type);
	}

	/** The gem dialogs' check: the command they then send takes the amount. */
	public boolean trySpend(int type, int amount) {
		// Only checks the total; nothing is deducted here.
		return hasEnough(type, amount);
	}

	public void drawAmount(DrawCommand[] commands, int type, int amount, boolean noWarning, int x, int y, int size) {
		drawResource(commands, type, amount, noWarning, x, y, size);
	}

	public void drawAmountWithButton(DrawCommand[] commands, int type, int amount, boolean noWarning, int x, int y, int size, int alpha, int scale, int anchor) {
		drawResourceScaled(commands, type, amount, noWarning, x, y, size, alpha, scale, anchor);
	}

	public void drawResource(DrawCommand[] commands, int type, int amount, boolean noWarning, int x, int y, int size) {
		// Full alpha, 100 percent scale, anchor 3 (bits 1 and 2) and text before icon.
		this.drawResourceTiered(commands, type, amount, noWarning, x, y, size, 255, 100, 3, false);
	}

	public void drawResourceFull(DrawCommand[] commands, int type, int amount, boolean noWarning, int x, int y, int size, int alpha, int scale, int iconScale, int spacing, int anchor, boolean iconFirst) {
		// Nothing is drawn when alpha is 0, the type's image has no frames or no font is loaded.
		if (alpha != 0 && images[type].getLength() != 0 && Renderer.font != null) {
			String text = Clock.formatNumber(amount);
			int fontSize = size * scale / 100;
			int scaledIcon = iconScale * scale / 100;
			int textWidth = (int) Renderer.font.getTextWidth(text, fontSize);
			// Icon size scales twice: e.g. scale 50, iconScale 90 (scaledIcon 45) and an 80-wide
			// frame give 80*50/100*45/100 = 18.
			int iconWidth = Renderer.getInstance().getFrameWidth(images[type], 0) * scale / 100 * scaledIcon / 100;
			int iconHeight = Renderer.getInstance().getFrameHeight(images[type], 0) * scale / 100 * scaledIcon / 100;
			int totalWidth = textWidth + spacing + iconWidth;
			int textOffsetX = 0;
			int iconOffsetX = 0;
			int offsetY;
			// Offsets are centres relative to x: bit 1 centres the pair on x, bit 16 starts it at
			// x, bit 32 ends it at x, and with none of these both sit at x. Example, icon first
			// with bit 1, text 60, icon 20, spacing 10: total 90, text at +15, icon at -35.
			if (iconFirst) {
				if ((anchor & 1) != 0) {
					textOffsetX = totalWidth / 2 - textWidth / 2;
					iconOffsetX = -totalWidth / 2 + iconWidth / 2;
				} else if ((anchor & 16) != 0) {
					textOffsetX = totalWidth - textWidth / 2;
					iconOffsetX = iconWidth / 2;
				} else if ((anchor & 32) != 0) {
					textOffsetX = -textWidth / 2;
					iconOffsetX = -totalWidth + iconWidth / 2;
				} else {
					textOffsetX = 0;
				}
			} else if ((anchor & 1) != 0) {
				textOffsetX = -totalWidth / 2 + textWidth / 2;
				iconOffsetX = totalWidth / 2 - iconWidth / 2;
			} else if ((anchor & 16) != 0) {
				textOffsetX = textWidth / 2;
				iconOffsetX = totalWidth - iconWidth / 2;
			} else if ((anchor & 32) != 0) {
				textOffsetX = -totalWidth + textWidth / 2;
				iconOffsetX = -iconWidth / 2;
			} else {
				textOffsetX = 0;
			}

			// Vertical anchor, checked in the order 2, 4, 8: 2 keeps y, 4 adds half the icon
			// height, 8 subtracts it.
			if ((anchor & 2) != 0) {
				offsetY = 0;
			} else if ((anchor & 4) != 0) {
				offsetY = iconHeight / 2;
			} else if ((anchor & 8) != 0) {
				offsetY = -iconHeight / 2;
			} else {
				offsetY = 0;
			}

			// The icon frame advances once every two updateHud calls, wrapping at the image's
			// frame count.
			Renderer.getInstance().drawImage(commands, images[type], (float) (x + iconOffsetX), (float) (y + offsetY), this.frameCounter / 2 % images[type].getLength(), alpha, 0, (float) (scaledIcon * scale / 100));
			if (!this.hasEnough(type, amount) && !noWarning) {
				// Red marks an amount above the current total.
				Renderer.getInstance().drawText(x + textOffsetX, y + offsetY, text, fontSize, 231, 10, 18, alpha, 3);
			} else {
				Renderer.getInstance().drawText(x + textOffsetX, y + offsetY, text, fontSize, 255, 255, 255, alpha, 3);
			}

		}
	}

	public void drawResourceCentered(DrawCommand[] commands, int type, int amount, boolean noWarning, int x, int y, int size) {
		// Same defaults as drawResource, but with the icon before the text.
		this.drawResourceTiered(commands, type, amount, noWarning, x, y, size, 255, 100, 3, true);
	}

	public void drawResourceAligned(DrawCommand[] commands, int type, int amount, boolean noWarning, int x, int y, int size, int anchor) {
		this.drawResourceTiered(commands, type, amount, noWarning, x, y, size, 255, 100, anchor, true);
	}

	public void drawResourceAlpha(DrawCommand[] commands, int type, int amount, boolean noWarning, int x, int y, int size, int scale, int anchor) {
		this.drawResourceTiered(commands, type, amount, noWarning, x, y, size, 255, scale, anchor, false);
	}

	public void drawResourceScaled(DrawCommand[] commands, int type, int amount, boolean noWarning, int x, int y, int size, int alpha, int scale, int anchor) {
		this.drawResourceTiered(commands, type, amount, noWarning, x, y, size, alpha, scale, anchor, false);
	}

	public void drawResourceTiered(DrawCommand[] commands, int type, int amount, boolean noWarning, int x, int y, int size, int alpha, int scale, int anchor, boolean iconFirst) {
		// Tier by exact size: 78 gives icon scale 60 and spacing 5, 90 gives 70 and 10, 100 gives
		// 90 and 15, and any other size 110 and 20.
		this.drawResourceFull(commands, type, amount, noWarning, x, y, size, alpha, scale, getIconWidth(size), getLabelOffset(size), anchor, iconFirst);
	}

	public void drawResourceAlphaCentered(DrawCommand[] commands, int type, int amount, boolean noWarning, int x, int y, int size, int iconScale, int anchor) {
		// Caller picks the icon scale; alpha, scale and text-first order are fixed.
		this.drawResourceFull(commands, type, amount, noWarning, x, y, size, 255, 100, iconScale, getLabelOffset(size), anchor, false);
	}

	public void setResource(int type, int value) {
		// Other types are ignored.
		if (type == 0) {
			this.gold.setTarget(value);
		} else if (type == 1) {
			this.elixir.setTarget(value);
		} else if (type == 2) {
			this.darkElixir.setTarget(value);
		}

	}

	public void updateHud() {
		if (this.hasBonus) {
			this.setResource(0, GameContext.attackerView.resourceData.getGold() + GameContext.attackView.getGoldMax());
			this.setResource(1, GameContext.attackerView.resourceData.getElixir() + GameContext.attackView.getElixirMax());
		} else {
			this.setResource(0, GameContext.attackerView.resourceData.getGold());
			this.setResource(1, GameContext.attackerView.resourceData.getElixir());
		}
		// Type 2, the darkElixir counter, is fed from getGems and never gets the bonus.
		this.setResource(2, GameContext.attackerView.resourceData.getGems());
		// Storage is redistributed once every 60 frames, and only while the attacker view is the
		// active scene.
		if (VillageScene.instance == GameContext.attackerView && Device.getFrameCount() % 60 == 0) {
			GameContext.attackerView.resourceData.distributeStorage(GameContext.attackerView.villageData);
		}
		this.darkElixir.update();
		this.gold.update();
		this.elixir.update();
		++this.frameCounter;
	}

	private int getLabelOffset(int size) {
		int offset;
		switch (size) {
			case 78:
				offset = 5;
				break;
			case 90:
				offset = 10;
				break;
			case 100:
				offset = 15;
				break;
			default:
				offset = 20;
		}
		return offset;
	}

	private int getIconWidth(int size) {
		int width;
		switch (size) {
			case 78:
				width = 60;
				break;
			case 90:
				width = 70;
				break;
			case 100:
				width = 90;
				break;
			default:
				width = 110;
		}
		return width;
	}
}
