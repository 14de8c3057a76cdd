package com.calvora.gesture;

import android.content.Context;
import android.os.Vibrator;

import com.calvora.batch.Font;
import com.calvora.batch.Image;
import com.calvora.gl.Clock;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Locale;
import java.util.Random;

/**
 * The engine singleton: frame clock, random numbers, angle and rectangle maths, language, device
 * class, asset loading and a byte reader. Several callers reach one member under other names;
 * those names hand on in one line.
 */
public class Device {

	/** Names of the 21 languages, by language index; 13 is Arabic, which has its own layouts. */
	public static String[] languageNames = { "English", "Français", "Deutsch", "简体中文", "繁體中文", "日本語",
			"한국어", "Español", "Italiano", "Nederlands", "Русский", "Português", "Bahasa Indonesia", "العربية",
			"Türkçe", "ไทย", "Tiếng Việt", "Svenska", "Dansk", "Norsk", "Suomi" };

	/** Language codes by language index, used as labels and to match the system locale. */
	private static final String[] languageCodes = { "en", "fr", "de", "zh-Hans", "zh-Hant", "ja", "ko", "es", "it",
			"nl", "ru", "pt", "id", "ar", "tr", "th", "vi", "sv", "da", "nb", "fi" };

	/** Shown on the settings screen as the texture size left after the font cache. */
	public static int textureBudget;

	/** The fixed seed, so that a recorded battle and its replay draw the same numbers. */
	private static final long SEED = 20120101L;

	private static final long MEMORY_MB = Runtime.getRuntime().maxMemory() >> 20;

	private static Device instance;

	/** Counts 60 per second whatever the frame rate. */
	private static int frame;

	public byte[][] taskData;
	public HashMap<String, String> pathAliases = new HashMap<String, String>();
	public byte[][] reloadData;
	public byte[][] fileData;

	private final Random random = new Random(SEED);
	/** The random table from random.csv; until it is loaded the seeded generator answers. */
	private int[] table;
	private int tableIndex;
	private int fps = 60;
	private final long[] sectionStart = new long[6];
	private final float[] sectionMs = new float[6];
	private int language;
	private int savedLanguage;
	private int[] languageOrder = {};
	private boolean chinaRegion;
	private int textureIds;
	private int taskNumber;
	private String loadedTask;
	private String requestedTag;
	private String loadingTag;
	private String readyTag;
	private String[] reloadKeys;
	private String[] savedFileNames;
	private int readPos;

	private Device() {
	}

	public static Device getInstance() {
		if (instance == null) {
			instance = new Device();
		}
		return instance;
	}

	public static Device getRandom() { return getInstance(); }
	public static Device getUtils() { return getInstance(); }
	public static Device getPulse() { return getInstance(); }
	public static Device getProfiler() { return getInstance(); }
	public static Device getConfig() { return getInstance(); }
	public static Device getDeviceInfo() { return getInstance(); }
	public static Device getKeyboard() { return getInstance(); }

	// ---- frame clock ----

	/** Called once per game update: advances the clock and times the whole frame (slot 2). */
	public void update() {
		frame += 60 / fps;
		end(2);
		begin(2);
	}

	public static int getFrame() {
		return frame;
	}

	public static int getFrameCount() { return getFrame(); }
	public static int getFrameCounter() { return getFrame(); }
	public static int getTick() { return getFrame(); }
	public static int getTicks() { return getFrame(); }
	public static int getTime() { return getFrame(); }
	public static int getTimeMs() { return getFrame(); }
	public static int currentTime() { return getFrame(); }
	public static int getFrameTime() { return getFrame(); }
	public int getCounter() { return getFrame(); }

	/** Seconds per frame at the current frame rate. */
	public static float getDeltaTime() {
		return 1.0F / getInstance().fps;
	}

	public void setFps(int fps) {
		this.fps = fps;
	}

	public void setTargetFps(int fps) { setFps(fps); }

	public int getFpsMode() {
		return fps;
	}

	public boolean is30Fps() {
		return fps == 30;
	}

	/** Starts timing a section: 0 update, 1 paint, 2 frame, 3 water, 4 main update, 5 object update. */
	public void begin(int slot) {
		sectionStart[slot] = System.nanoTime();
	}

	public void end(int slot) {
		sectionMs[slot] = (System.nanoTime() - sectionStart[slot]) / 1000000.0F;
	}

	public void beginFrame(int slot) { begin(slot); }
	public void endFrame(int slot) { end(slot); }
	public void beginLayer(int slot) { begin(slot); }
	public void endLayer(int slot) { end(slot); }

	/** Milliseconds the section last took. */
	public float getFrameTime(int slot) {
		return sectionMs[slot];
	}

	/** 0 up to 255 and back, speed steps of 4 per tick. */
	public int pulse(int tick, int speed) {
		int phase = Math.floorMod(tick * speed * 4, 510);
		return phase < 256 ? phase : 510 - phase;
	}

	/** -1 to 1, turning by speed degrees per frame. */
	public float wave(int speed) {
		return (float) Math.sin(Math.toRadians(getFrame() * speed));
	}

	public float getWave(int speed) { return wave(speed); }

	// ---- random numbers ----

	/** Starts the sequence again from the fixed seed and the table from its first value. */
	public void reset() {
		random.setSeed(SEED);
		tableIndex = 0;
	}

	/**
	 * The random table (random.csv: a header, then Index,Value rows): nextInt hands out its values
	 * in turn, so a battle and its replay draw the same numbers. Null while ResourceLoader only
	 * lists the files, as the other tables take it.
	 */
	public static void load(byte[] csv) {
		if (csv == null) {
			return;
		}
		String[] rows = new String(csv).trim().split("\\r?\\n");
		int[] values = new int[rows.length - 1];
		for (int i = 1; i < rows.length; i++) {
			String[] cells = rows[i].split(",");
			values[i - 1] = cells.length > 1 ? Integer.parseInt(cells[1].trim()) : 0;
		}
		getInstance().table = values;
	}

	/** The next table value; before the table is loaded any int, negative too: callers take % themselves. */
	public int nextInt() {
		if (table == null) {
			return random.nextInt();
		}
		int value = table[tableIndex];
		tableIndex = (tableIndex + 1) % table.length;
		return value;
	}

	public int randomInt() { return nextInt(); }
	public int nextRandom() { return nextInt(); }
	public int nextSignedInt() { return nextInt(); }

	public int nextPositiveInt() {
		return nextInt() & Integer.MAX_VALUE;
	}

	/** From low to high, both included. */
	public int nextRange(int low, int high) {
		return low + nextPositiveInt() % (high - low + 1);
	}

	public int randomRange(int low, int high) { return nextRange(low, high); }

	/** From 0 up to but not including 1. */
	public float randomFloat() {
		return random.nextFloat();
	}

	/** A non-negative number outside the battle sequence, so it does not disturb replays. */
	public int getRandomSeed() {
		return (int) (Math.random() * Integer.MAX_VALUE);
	}

	// ---- maths ----

	/** Degrees from (x1, y1) towards (x2, y2), 0 to 360; 90 points down the y axis. */
	public static float angleBetween(float x1, float y1, float x2, float y2) {
		float angle = (float) Math.toDegrees(StrictMath.atan2(y2 - y1, x2 - x1));
		return angle < 0 ? angle + 360 : angle;
	}

	public static float angleTo(float x1, float y1, float x2, float y2) { return angleBetween(x1, y1, x2, y2); }
	public static float computeAngle(float x1, float y1, float x2, float y2) { return angleBetween(x1, y1, x2, y2); }

	/** Corners given, edges included. */
	public static boolean isInRect(int x, int y, int left, int top, int right, int bottom) {
		return x >= left && x <= right && y >= top && y <= bottom;
	}

	public static boolean inRect(int x, int y, int left, int top, int right, int bottom) { return isInRect(x, y, left, top, right, bottom); }
	public static boolean isInside(int x, int y, int left, int top, int right, int bottom) { return isInRect(x, y, left, top, right, bottom); }

	/** Moves current towards target by at most step, never past it. */
	public int approach(int current, int target, int step) {
		return current < target ? Math.min(current + step, target) : Math.max(current - step, target);
	}

	public float approach(float current, float target, float step) {
		return current < target ? Math.min(current + step, target) : Math.max(current - step, target);
	}

	/**
	 * Turns current towards target the short way round by at most step degrees and wraps into 0 to
	 * 360. Within step it returns target itself, so callers can compare the two for arrival.
	 */
	public float approachAngle(float current, float target, float step) {
		float diff = ((target - current) % 360 + 540) % 360 - 180;
		if (Math.abs(diff) <= step) {
			return target;
		}
		return ((current + (diff > 0 ? step : -step)) % 360 + 360) % 360;
	}

	public float rotateToward(float current, float target, float step) { return approachAngle(current, target, step); }
	public float lerpAngle(float current, float target, float step) { return approachAngle(current, target, step); }
	public float turnToward(float current, float target, float step) { return approachAngle(current, target, step); }

	/** One decimal, without a trailing ".0": 1.5 stays "1.5", 10 gives "10". */
	public static String formatDecimal(float value) {
		String text = String.valueOf(Math.round(value * 10) / 10.0F);
		return text.endsWith(".0") ? text.substring(0, text.length() - 2) : text;
	}

	public static String formatMinutes(float value) { return formatDecimal(value); }

	// ---- language ----

	public int getLanguage() {
		return language;
	}

	// Language 13 picks the Arabic images and layouts (*_arabic.uif/.ung) under all these names.
	public int getLanguageId() { return getLanguage(); }
	public int getCurrentLanguage() { return getLanguage(); }
	public int getDeviceType() { return getLanguage(); }
	public int getScreenType() { return getLanguage(); }
	public int getLayoutMode() { return getLanguage(); }
	public int getVariant() { return getLanguage(); }
	public int getPlatform() { return getLanguage(); }
	public int getLastKey() { return getLanguage(); }

	/** The language before this change is kept as the saved one, so fonts reload when it differs. */
	public void setLanguage(int language) {
		savedLanguage = this.language;
		this.language = language;
	}

	public int getSavedLanguage() {
		return savedLanguage;
	}

	/** The font folder menu/N/: own fonts for CJK, Russian, Arabic and Thai, else folder 0. */
	public static int toLanguageIndex(int language) {
		switch (language) {
		case 3: case 4: case 5: case 6: case 10: case 13: case 15:
			return language;
		default:
			return 0;
		}
	}

	public String toLanguageLabel(int language) {
		return languageCodes[language];
	}

	public String getLanguageName(int language) {
		return languageNames[language];
	}

	public void setLanguageOrder(int[] order) {
		languageOrder = order;
	}

	/** The languages offered are those in the order set by the language screen. */
	public boolean isLanguageSupported(int language) {
		for (int offered : languageOrder) {
			if (offered == language) {
				return true;
			}
		}
		return false;
	}

	// ---- device ----

	/** Takes the language from the system locale; English when it is not one of ours. */
	public void detectDevice() {
		String code = Locale.getDefault().getLanguage();
		for (int i = 0; i < languageCodes.length; i++) {
			if (languageCodes[i].startsWith(code)) {
				language = i;
				savedLanguage = i;
				return;
			}
		}
	}

	/** Devices with under 128 MB of heap load the half-size ("2x-") textures. */
	public boolean isLowEnd() {
		return MEMORY_MB < 128;
	}

	public static boolean isHighEnd() {
		return MEMORY_MB >= 512;
	}

	public boolean is2X() { return isLowEnd(); }
	public boolean isDoubleSpeed() { return is2X(); }

	/** The year class of the device, from its heap size. */
	public int getDeviceYear() {
		return isLowEnd() ? 2012 : isHighEnd() ? 2016 : 2014;
	}

	public int getVersion() { return getDeviceYear(); }

	public static String getSoundSuffix() {
		return ".mp3";
	}

	public static String getResolutionSuffix() { return getSoundSuffix(); }

	public void setChinaRegion(boolean chinaRegion) {
		this.chinaRegion = chinaRegion;
	}

	/** The game server, from the setting calvora.server.url; this machine by default. */
	public String getServerUrl() {
		return System.getProperty("calvora.server.url", "http://localhost:8080/");
	}

	public void vibrate() {
		((Vibrator) Clock.getInstance().getContext().getSystemService(Context.VIBRATOR_SERVICE)).vibrate(30);
	}

	public int nextTextureId() {
		return ++textureIds;
	}

	// ---- asset task ----

	public int getTaskNumber() {
		return taskNumber;
	}

	/** Files still being read; tasks read their files when they begin, so none are outstanding. */
	public int getFileCount() {
		return 0;
	}

	/** Reads the files (asset paths, a leading "/" dropped) into taskData, in order. */
	public void beginTask(String name, String[] paths) {
		taskNumber++;
		taskData = readFiles(paths);
		loadedTask = name;
	}

	public boolean isTaskLoaded(String name) {
		return name.equals(loadedTask);
	}

	/** Asks for a load by tag; with keys their files are read into reloadData at once. */
	public void requestLoad(String tag, String[] keys) {
		requestedTag = tag;
		if (keys != null) {
			reloadKeys = keys;
			reloadData = readFiles(keys);
			readyTag = tag;
		}
	}

	public boolean isLoading() {
		return requestedTag != null;
	}

	public void startLoading() {
		loadingTag = requestedTag;
		requestedTag = null;
	}

	public String getLoadingTag() {
		return loadingTag;
	}

	public void finishLoading() {
		loadingTag = null;
	}

	public void finishInitialLoad() {
		// Nothing further is kept once the first task is handed out.
	}

	/** True once for the tag whose files were last read by requestLoad or saveFileNames. */
	public boolean isReloadPending(String tag) {
		if (tag.equals(readyTag)) {
			readyTag = null;
			return true;
		}
		return false;
	}

	public String[] getReloadKeys() {
		return reloadKeys;
	}

	/** Keeps the names and reads their files into fileData for a later reload. */
	public void saveFileNames(String tag, String[] names) {
		savedFileNames = names;
		fileData = readFiles(names);
		readyTag = tag;
	}

	public String[] loadFileNames() {
		return savedFileNames;
	}

	/** A file that cannot be read is left null. */
	private byte[][] readFiles(String[] paths) {
		byte[][] files = new byte[paths.length][];
		for (int i = 0; i < paths.length; i++) {
			try (InputStream in = Clock.getInstance().getContext().getAssets().open(paths[i].replaceFirst("^/", ""))) {
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				byte[] buffer = new byte[8192];
				for (int n; (n = in.read(buffer)) > 0;) {
					out.write(buffer, 0, n);
				}
				files[i] = out.toByteArray();
			} catch (IOException e) {
				System.err.println("Device: cannot read asset " + paths[i] + ": " + e);
			}
		}
		return files;
	}

	/**
	 * A .uif sprite set, all numbers big-endian shorts: the frame count, then each frame as a .ung
	 * layout (see decodeTiles).
	 */
	public Image createImage(String path, byte[] data) {
		resetReader();
		Image image = new Image();
		image.frames = new short[readShort(data)][][];
		for (int i = 0; i < image.frames.length; i++) {
			image.frames[i] = readRows(data);
		}
		image.setSize(image.frames.length);
		return image;
	}

	/**
	 * A .ung layout, all numbers big-endian shorts: the row count, then 8 per row: id (texture page
	 * for a sprite part, negative for an anchor or control row), source x, source y, width, height,
	 * percent * 8 + mode, x offset, y offset (offsets from the design centre 768, 1365).
	 */
	public short[][] decodeTiles(byte[] data) {
		resetReader();
		return readRows(data);
	}

	private short[][] readRows(byte[] data) {
		short[][] rows = new short[readShort(data)][8];
		for (short[] row : rows) {
			for (int i = 0; i < 8; i++) {
				row[i] = readShort(data);
			}
		}
		return rows;
	}

	/**
	 * A font .uif, all numbers big-endian shorts, metrics at size 100: line height, ascent, padding,
	 * leading, glyph count; per glyph its char, advance, offset, bearing and its frame as a .ung
	 * layout; then the kerning pair count and per pair previous glyph, next glyph, amount. Null
	 * data (no file) gives no font.
	 */
	public Font loadFont(byte[] data) {
		if (data == null) {
			return null;
		}
		resetReader();
		Font font = new Font();
		font.lineHeight = readShort(data);
		font.ascent = readShort(data);
		font.padding = readShort(data);
		font.leading = readShort(data);
		int count = readShort(data);
		StringBuilder charset = new StringBuilder();
		font.advances = new int[count];
		font.offsets = new int[count];
		font.bearings = new int[count];
		font.font = new Image();
		font.font.frames = new short[count][][];
		font.font.setSize(count);
		for (int i = 0; i < count; i++) {
			charset.append((char) readShort(data));
			font.advances[i] = readShort(data);
			font.offsets[i] = readShort(data);
			font.bearings[i] = readShort(data);
			font.font.frames[i] = readRows(data);
		}
		font.charset = charset.toString();
		font.kerningPairs = new int[readShort(data)][3];
		for (int[] pair : font.kerningPairs) {
			for (int i = 0; i < 3; i++) {
				pair[i] = readShort(data);
			}
		}
		return font;
	}

	// ---- byte reader (big-endian) ----

	public void resetReader() {
		readPos = 0;
	}

	public int readInt(byte[] data) {
		int value = (data[readPos] & 255) << 24 | (data[readPos + 1] & 255) << 16 | (data[readPos + 2] & 255) << 8
				| data[readPos + 3] & 255;
		readPos += 4;
		return value;
	}

	public short readShort(byte[] data) {
		short value = (short) ((data[readPos] & 255) << 8 | data[readPos + 1] & 255);
		readPos += 2;
		return value;
	}

	public int readByte(byte[] data) {
		return data[readPos++] & 255;
	}
}
