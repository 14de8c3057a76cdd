/*
 * Caches rendered text sprites in one shared instance, keyed by the text joined with the bold
 * flag, and draws them through the batch Renderer. draw looks an entry up, builds it with
 * loadEntry on a miss, applies the alignment offsets and stamps lastUsed. loadEntry may call
 * evictOldest twice while the summed texture cost is over budget. totalCost has to match the
 * stored entries, so clear, loadEntry and evictOldest each adjust it together with the texture
 * release.
 */
package com.calvora.fontcache;

import com.calvora.gl.Clock;
import com.calvora.gesture.Device;
import com.calvora.batch.Renderer;
import com.calvora.text.TextBitmapFactory;

import java.util.Enumeration;
import java.util.Hashtable;

public class FontCache {
	private static FontCache instance = null;
	/**
	 * The key is text + bold, so "Play" with true gives "Playtrue"; size is not part of the key,
	 * and one sprite serves every size of that text.
	 */
	private Hashtable<String, TextEntry> entries;
	private float totalCost;
	private int baseSize = 100;

	private FontCache() {
		this.entries = new Hashtable<String, TextEntry>();
	}

	public static FontCache getInstance() {
		if (instance == null) {
			instance = new FontCache();
		}
		return instance;
	}

	public void clear() {
		Enumeration<String> enums = this.entries.keys();
		while (enums.hasMoreElements()) {
			String key = enums.nextElement();
			TextEntry entry = find(key);
			this.totalCost -= entry.getCost();
			Clock.getResourceManager().release(entry.textures[0]);
		}
		this.entries.clear();
	}

	/**
	 * Returns an x that depends on the alignment: x plus half the width for 0x1, x plus the full
	 * width for 0x10, x itself for 0x20, and 0 when no horizontal flag is set. The first flag
	 * tested wins.
	 */
	public int draw(boolean bold, int x, int y, String text, int size, int opacity, int r, int g, int b, int align) {
		if (text == null) {
			return 0;
		}
		TextEntry entry = find(text+bold);
		if (entry == null) {
			loadEntry(bold, text, this.baseSize * (size) / 100);
			entry = find(text+bold);
		}
		if (entry != null) {
			int result;
			// These hold the offsets added to x and y, not the text's size; the sprite is also
			// scaled by size*100/entry.size, which is 150 for an entry loaded at 20 and drawn at
			// 30.
			int textWidth, textHeight;
			// horizontal alignment flags: 0x1, 0x10, 0x20
			if ((align & 1) != 0) {
				result = x + getWidth(bold, text, size) / 2;
				textWidth = 0;
			} else if ((align & 0x10) != 0) {
				textWidth = getWidth(bold, text, size) / 2;
				result = x + getWidth(bold, text, size);
			} else if ((align & 0x20) != 0) {
				textWidth = -getWidth(bold, text, size) / 2;
				result = x;
			} else {
				textWidth = 0;
				result = 0;
			}
			// vertical alignment flags: 0x2, 0x4, 0x8
			if ((align & 2) != 0) {
				textHeight = 0;
			} else if ((align & 4) != 0) {
				textHeight = getHeight(bold, text, size) / 2;
			} else if ((align & 8) != 0) {
				textHeight = -getHeight(bold, text, size);
			} else {
				textHeight = 0;
			}
			// blend with GL_SRC_ALPHA (770) and GL_ONE_MINUS_SRC_ALPHA (771)
			Renderer.getInstance().draw(entry.textures,
					entry.layout, x + textWidth, y + textHeight, opacity, r, g, b, 770,
					771, 0, (size * 100) / entry.size, (size * 100) / entry.size, false);
			entry.lastUsed = Clock.currentTimeMillis();
			return result;
		}
		return 0;
	}

	public int getHeight(boolean bold, String text, int size) {
		return TextBitmapFactory.measureTextHeight(bold, text, scaleSize(size));
	}

	public int getWidth(boolean bold, String text, int size) {
		return TextBitmapFactory.measureTextWidth(bold, text, scaleSize(size));
	}

	public float getTotalCost() {
		return totalCost;
	}

	/**
	 * Integer percent: 80 on device types 13 and 14, 70 otherwise, so a size of 20 becomes 16 or
	 * 14.
	 */
	private int scaleSize(int size) {
		if(Device.getInstance().getDeviceType() == 13)
			return size * 80 / 100;
		else if(Device.getInstance().getDeviceType() == 14)
			return size * 80 / 100;
		return size * 70 / 100;
	}

	private void loadEntry(boolean bold, String text, int size) {
		int MAX_COST = 3;
		if (Device.getInstance().isLowEnd()) {
			MAX_COST = 2;
		}
		if (Device.isHighEnd()) {
			MAX_COST += 3;
		}
		// The budget is 3, or 2 on low-end devices, plus 3 on high-end ones. evictOldest may
		// remove nothing, and the entry is added anyway, so totalCost can stay above the budget.
		if (this.totalCost > MAX_COST) {
			evictOldest();
			evictOldest();
		}
		TextEntry entry = TextBitmapFactory.createTextSprite(bold, text, scaleSize(size));
		entry.size = size;
		this.totalCost += entry.getCost();
		this.entries.put(text+bold, entry);
	}

	/**
	 * Drops the least recently drawn entry among those idle for more than 3000 ms; if no entry has
	 * been idle that long, nothing changes.
	 */
	private void evictOldest() {
		TextEntry oldest = null;
		String oldestKey = null;
		long oldestTime = Long.MAX_VALUE;
		Enumeration<String> enums = this.entries.keys();
		while (enums.hasMoreElements()) {
			String key = enums.nextElement();
			TextEntry entry = find(key);
			if (entry.lastUsed < oldestTime
					&& (Clock.currentTimeMillis() - entry.lastUsed) > 3000) {
				oldest = entry;
				oldestKey = key;
				oldestTime = entry.lastUsed;
			}
		}
		if (oldestKey != null) {
			this.entries.remove(oldestKey);
		}
		if (oldest != null) {
			this.totalCost -= oldest.getCost();
			Clock.getResourceManager().release(oldest.textures[0]);
		}
	}

	/**
	 * Any exception from the lookup is swallowed and reported as a miss.
	 */
	private TextEntry find(String text) {
		TextEntry ret = null;
		try {
			ret = this.entries.get(text);
		} catch(Exception e) {
			
		}
		return ret;
	}
}
