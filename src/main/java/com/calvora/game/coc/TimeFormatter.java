/*
 * Turns a count of seconds into short text with at most two units, such as "1d 1h", and draws it
 * with the Renderer in plain or scaled font form.
 */
package com.calvora.game.coc;

import com.calvora.gl.DrawCommand;
import com.calvora.batch.Image;
import com.calvora.batch.Renderer;

public class TimeFormatter {
	public static Image labelFont;
	public static Image valueFont;
	private static TimeFormatter instance = null;

	private TimeFormatter() {
	}

	public static TimeFormatter getInstance() {
		if (instance == null) {
			instance = new TimeFormatter();
		}
		return instance;
	}

	public static String formatTime(int seconds) {
		return formatDuration(seconds, true);
	}

	public static String formatDuration(int seconds, boolean showSeconds) {
		String result = "";
		int major;
		int minor;
		// Example: 90061 s is 1 day with 3661 left, giving "1d 1h". Bounds are strict, so exactly
		// 86400 gives "24h", 3600 gives "60m" and 60 gives "60s".
		if (seconds > 86400) {
			major = seconds / 86400;
			seconds %= 86400;
			minor = seconds / 3600;
			if (major > 0) {
				result = major + "d";
			}

			// A zero second unit is left out, so 7200 gives "2h".
			if (minor > 0) {
				result = result + " " + minor + "h";
			}
		} else if (seconds > 3600) {
			major = seconds / 3600;
			seconds %= 3600;
			minor = seconds / 60;
			if (major > 0) {
				result = major + "h";
			}

			if (minor > 0) {
				result = result + " " + minor + "m";
			}
		} else if (seconds > 60) {
			major = seconds / 60;
			seconds %= 60;
			if (major > 0) {
				result = major + "m";
			}

			// showSeconds only matters below an hour; e.g. 125 gives "2m 5s" or "2m".
			if (showSeconds && seconds > 0) {
				result = result + " " + seconds + "s";
			}
		} else if (seconds >= 0) {
			result = seconds + "s";
		}

		return result;
	}

	public void drawTime(int seconds, int x, int y, int size) {
		this.drawTimeAlpha(seconds, x, y, size, 255, 3);
	}

	public void drawTimeAlpha(int seconds, int x, int y, int size, int alpha, int anchor) {
		Renderer.getInstance()
				.drawText(x, y, formatTime(seconds), size, 255, 255, 255, alpha, anchor);
	}

	public void drawTimeScaled(int seconds, int x, int y, int size, int alpha, DrawCommand[] commands, int scale, int iconSize) {
		// Scales iconSize by scale percent and draws with labelFont.
		Renderer.getInstance()
				.drawFontText(x, y, formatTime(seconds), size, alpha, scale, commands, labelFont, 0, iconSize * scale / 100, false);
	}
}
