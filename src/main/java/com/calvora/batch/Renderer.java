package com.calvora.batch;

import android.opengl.GLES20;

import com.calvora.fontcache.FontCache;
import com.calvora.gl.DrawCommand;
import com.calvora.gl.GlBridge;

import java.util.ArrayDeque;
import java.util.ArrayList;

/**
 * Draws images, layouts and text given in the 1536 x 2730 design space, centre (768, 1365), onto
 * the screen through EffectRenderer. configure maps the design space onto the screen each frame.
 *
 * A layout (one frame of an Image, or a loaded .ung) is short[][]: per row [0] texture page in the
 * DrawCommand[] (negative: anchor or control row), [1],[2] source x, y on the page, [3],[4] width
 * and height, [5] percent * 8 + orientation, [6],[7] offset from the draw point. Control rows
 * (-88, 88, 88, percent) scale the rows after them; (-123, 456, 789) gives the row before it the
 * size in its [3],[4]; (-123, 333, 777) and (-123, 333, 888) stretch the height or width of the
 * row before it by ([3] + 2) / 3, keeping it centred (the same rules as SpriteUtil.totalWidth).
 *
 * Scales are percentages, colours and alpha 0 to 255, blend factors GL enums, and rotations tenths
 * of a degree. Text anchors are bit sets, read in this order as FontCache does: 0x01 centre,
 * 0x10 left, 0x20 right; 0x02 middle, 0x04 top, 0x08 bottom (none: centre, middle). In text calls
 * the int after r, g, b is the anchor (255 there, as some pass, centres like the default). Text
 * draws return the x of the right end of the (last) line.
 *
 * Most names below are synonyms the callers use for the same few operations; each hands on to
 * one of drawLayout, drawFrame, drawText or the state and geometry queries.
 */
public class Renderer {
	/** Line alignment codes; they are the horizontal bits of an anchor. */
	public static final int ALIGN_LEFT = 0x10;
	public static final int ALIGN_CENTER = 0x01;

	/** The fonts loaded by AccountState.loadFonts; the other names are set from them by useActiveFonts. */
	public static Font menuFont;
	public static Font menuSlimFont;
	public static Font activeFont;
	public static Font activeSlimFont;
	/** Text without a named font is drawn in defaultFont. null draws through FontCache. */
	public static Font defaultFont;
	public static Font mainFont;
	public static Font titleFont;
	public static Font font;
	public static Font plainFont;
	public static Font labelFont;
	public static Font smallFont;

	/**
	 * Made on first use. Every static helper below reaches the same instance.
	 */
	private static Renderer instance;

	/** Texture pages, line images and debug state kept here for the game layer. */
	public DrawCommand[] baseTextures;
	public Image lineTexture;
	public Image lineHTexture;
	public boolean debugDraw;
	public Image debugImage;

	/**
	 * The design width until the first configure.
	 */
	private int virtualWidth = 1536;
	private int screenWidth;
	private int screenHeight;
	/** Design units to pixels, and the pixel offset of the design origin. */
	private float scale = 1.0F;
	/**
	 * Pixel offsets of design (0, 0). With the example above, offsetX is (1000 - 1536 * 0.5) / 2 =
	 * 116.
	 */
	private int offsetX;
	private int offsetY;
	/** 1 exact fit, 2 screen taller than the design (offsetY), 3 wider (offsetX). */
	private int anchorMode;
	/**
	 * Design units, added to getTop.
	 */
	private int topPadding;
	/**
	 * Multiplies into every row's size in drawRows. setup is the only place that puts it back to
	 * 1.
	 */
	private float zoom = 1.0F;
	/** Tilt in degrees handed to EffectRenderer; 90 leaves sprites unsquashed. */
	private float tilt = 90.0F;
	private boolean flipX;
	/**
	 * Saved tilts for pushRotation. ArrayDeque.pop throws on an empty stack, so each popRotation
	 * needs a pushRotation before it.
	 */
	private final ArrayDeque<Float> tilts = new ArrayDeque<Float>();
	/**
	 * Each draw's alpha becomes a * alpha / 255, e.g. 200 * 128 / 255 = 100.
	 */
	private int alpha = 255;
	private int renderState;
	/** Clip rectangles in design units: x, y, width, height. */
	private final ArrayDeque<int[]> clips = new ArrayDeque<int[]>();
	private int activeFrameId;
	/**
	 * Counts every line drawText split the text into, empty lines included.
	 */
	private int lastLineCount;

	public static Renderer getInstance() {
		if (instance == null) {
			instance = new Renderer();
		}
		return instance;
	}

	public static Renderer acquire() {
		return getInstance();
	}

	/**
	 * Points the font names the screens use at the loaded fonts: the regular ones at activeFont,
	 * the plain, label and small ones at the slim activeSlimFont.
	 */
	public static void useActiveFonts() {
		defaultFont = activeFont;
		mainFont = activeFont;
		titleFont = activeFont;
		font = activeFont;
		plainFont = activeSlimFont;
		labelFont = activeSlimFont;
		smallFont = activeSlimFont;
	}

	/**
	 * Marks the layout's texture page (the id of its last image row) as active, so FrameSet and
	 * ShortFrameSet pick their variants on that page.
	 */
	public static void applyLayout(short[][] layout) {
		// The last image row wins. Control rows are skipped, and a layout with none leaves the
		// previous id in place.
		for (int i = 0; i < layout.length; i++) {
			if (layout[i][0] >= 0) {
				getInstance().activeFrameId = layout[i][0];
			}
		}
	}

	public static void loadLayout(short[][] layout) { applyLayout(layout); }
	public static void beginFrame(short[][] layout) { applyLayout(layout); }

	/** Small caps draw every letter after the first at 80%. */
	public static boolean isSmallCapsScaled() {
		return true;
	}

	// ---- frame set-up and state ----

	/**
	 * Called at the start of each frame: the design size, the screen size in pixels and the scale
	 * and pixel offset fitting one onto the other. Only the design width is needed (for the side
	 * offsets), and not the frame counter.
	 */
	public void configure(int virtualWidth, int virtualHeight, int screenWidth, int screenHeight, float scale, int offsetX, int offsetY, int frame) {
		this.virtualWidth = virtualWidth;
		this.screenWidth = screenWidth;
		this.screenHeight = screenHeight;
		// The caller computes scale and the offsets; they must agree with the sizes given here, or
		// the edges and clips below are wrong.
		this.scale = scale;
		this.offsetX = offsetX;
		this.offsetY = offsetY;
		// The sorter starts a new frame at the screen size.
		SpriteSorter.getInstance().begin(screenWidth, screenHeight);
	}

	public void setup() {
		// Alpha, effect, zoom and tilt go back to defaults. Clips, flipX, anchor mode and padding
		// are kept.
		resetState();
		zoom = 1.0F;
		tilt = 90.0F;
		tilts.clear();
	}

	/** Zeroes EffectRenderer's per-frame counters. */
	public void reset() {
		EffectRenderer.getInstance().reset();
	}

	public void clear(int r, int g, int b, int a) {
		EffectRenderer.getInstance().clear(r, g, b, a);
	}

	/** Draws what the sprite sorter holds so far, so later draws land on top; the sorted layer (2) is the only one. */
	public void flushLayer(int layer) {
		SpriteSorter.getInstance().flush();
	}

	public void disableCounter(int index) {
		EffectRenderer.getInstance().disableCounter(index);
	}

	public void clearTextTextures() {
		FontCache.getInstance().clear();
	}

	public void setAnchorMode(int mode) {
		anchorMode = mode;
	}

	public void setTopPadding(int padding) {
		topPadding = padding;
	}

	/** Nothing is drawn at the touch point, so the renderer keeps no use for it. */
	public void setLastTouch(int x, int y) {
	}

	/** Multiplies the size of every later sprite; positions stay as given. */
	public void setScale(float zoom) {
		this.zoom = zoom;
	}

	/** Tilt (48.59 flattens to 3/4 for the isometric ground) until reset. */
	public void setRotation(float tilt) {
		this.tilt = tilt;
	}

	public void resetRotation() {
		tilt = 90.0F;
	}

	public void setAngle(float tilt) { setRotation(tilt); }
	public void resetAngle() { resetRotation(); }

	public void pushRotation(float tilt) {
		tilts.push(this.tilt);
		this.tilt = tilt;
	}

	public void popRotation() {
		tilt = tilts.pop();
	}

	/** Alpha applied on top of each draw's own, for fading widgets. */
	public void setAlpha(int alpha) {
		this.alpha = alpha;
	}

	/**
	 * Selects the EffectRenderer effect for later draws: 0 normal, 1 grey with params as r, g, b
	 * weights, 2 blur, 3 glow, 4 water.
	 */
	public void setRenderState(int state, int[] params) {
		renderState = state;
		// The state is also kept here, so getRenderState needs no call into EffectRenderer.
		EffectRenderer.getInstance().setEffect(state, params);
	}

	public void setShader(int state, int[] params) { setRenderState(state, params); }
	public void setTint(int state, int[] params) { setRenderState(state, params); }
	public void setColorFilter(int state, int[] params) { setRenderState(state, params); }
	public void setColor(int state, int[] params) { setRenderState(state, params); }
	public void setColorOverride(int state, int[] params) { setRenderState(state, params); }
	public void setFilter(int state, int[] params) { setRenderState(state, params); }
	public void setEffect(int state, int[] params) { setRenderState(state, params); }

	public int getRenderState() {
		return renderState;
	}

	public int getRenderMode() { return getRenderState(); }
	public int getMode() { return getRenderState(); }
	public int getEffectType() { return getRenderState(); }

	/** The texture the water effect distorts with. */
	public void setWaterTexture(DrawCommand texture) {
		EffectRenderer.getInstance().setWaterTexture(texture);
	}

	/** Mirrors later sprites left to right about their draw point, until set back. */
	public void setFlipX(boolean flipX) {
		this.flipX = flipX;
	}

	/** Back to full alpha and the normal effect, as a widget leaves its drawing. */
	public void resetState() {
		alpha = 255;
		// The normal effect takes no params.
		setRenderState(0, null);
	}

	/** Limits later drawing to a rectangle in design units, until popClip. */
	public void pushClip(int x, int y, int width, int height) {
		// A nested clip replaces the one outside it rather than cutting it down; only the top of
		// the stack applies.
		clips.push(new int[] { x, y, width, height });
		applyClip();
	}

	/** Widget.render pops for every enabled sliding panel, also the horizontal ones that pushed none. */
	public void popClip() {
		if (!clips.isEmpty()) {
			clips.pop();
		}
		// Runs even on an empty stack, which turns the scissor test off.
		applyClip();
	}

	private void applyClip() {
		// Sprites drawn or queued so far belong to the previous clip.
		SpriteSorter.getInstance().flush();
		if (clips.isEmpty()) {
			GlBridge.glDisable(GLES20.GL_SCISSOR_TEST);
			return;
		}
		int[] clip = clips.peek();
		GlBridge.glEnable(GLES20.GL_SCISSOR_TEST);
		// GL counts scissor rows from the bottom of the screen.
		GlBridge.glScissor((int) toScreenX(clip[0]), screenHeight - (int) toScreenY(clip[1] + clip[3]), (int) (clip[2] * scale), (int) (clip[3] * scale));
	}

	/** Without a clip nothing is cut off. */
	public int getClipTop() {
		return clips.isEmpty() ? Integer.MIN_VALUE : clips.peek()[1];
	}

	/**
	 * Without a clip the bottom is MAX_VALUE, so every y passes.
	 */
	public int getClipBottom() {
		return clips.isEmpty() ? Integer.MAX_VALUE : clips.peek()[1] + clips.peek()[3];
	}

	/** True when x, y lies in the width by height box centred on cx, cy. */
	public boolean hitTest(int x, int y, int cx, int cy, int width, int height) {
		// The edges count as inside. width / 2 truncates, so a width of 101 reaches 50 either
		// side.
		return Math.abs(x - cx) <= width / 2 && Math.abs(y - cy) <= height / 2;
	}

	public boolean isInside(int x, int y, int cx, int cy, int width, int height) { return hitTest(x, y, cx, cy, width, height); }

	public int getDrawCallCount() {
		return EffectRenderer.getInstance().getBatchCount();
	}

	public int getSpriteCount() {
		return EffectRenderer.getInstance().getVertexCount();
	}

	// ---- screen geometry, in design units unless named otherwise ----

	/** The design x at the left edge of the screen: 0, or below 0 on wide screens. */
	public int getLeft() {
		// In the wide example (1000 pixels, scale 0.5, offsetX 116) this is -232, and getRight is
		// 1768.
		return (int) (-offsetX / scale);
	}

	public int getRight() {
		return (int) ((screenWidth - offsetX) / scale);
	}

	/** The design y below the top padding (the notch) of the screen. */
	public int getTop() {
		return (int) (-offsetY / scale) + topPadding;
	}

	public int getBottom() {
		return (int) ((screenHeight - offsetY) / scale);
	}

	public int getLeftX() { return getLeft(); }
	/** The x that the result screen's Play Again (180 left of it) and Home (180 right) sit either side of. */
	public int getScreenLeft() { return getCenterX(); }
	public int getViewLeft() { return getLeft(); }
	public int getRightX() { return getRight(); }
	public int getScreenRight() { return getCenterX(); }
	public int getViewRight() { return getRight(); }
	public int getTopY() { return getTop(); }
	public int getViewTop() { return getTop(); }
	public int getBottomY() { return getBottom(); }
	public int getScreenBottom() { return getBottom(); }
	public int getViewHeight() { return getBottom(); }

	public int getCenterX() {
		// The design centre, 768 for a 1536 width; on screen it sits mid-screen only while the
		// side offsets are equal.
		return virtualWidth / 2;
	}

	/**
	 * How far an element kept at the left (true) or right (false) screen edge moves from its place
	 * in the design: 0 unless the screen is wider than the design.
	 */
	public int getSideOffsetX(boolean left) {
		// In the wide example the left gives -232 and the right gives 1768 - 1536 = 232, each
		// moving its element out to its screen edge.
		return left ? getLeft() : getRight() - virtualWidth;
	}

	public int getOffsetX(boolean left) { return getSideOffsetX(left); }
	public int getPanelX(boolean left) { return getSideOffsetX(left); }
	public int getInsetX(boolean left) { return getSideOffsetX(left); }
	public int getOffsetX() { return getLeft(); }
	public int getOffsetY() { return getTop(); }
	public int getBaseY() { return getTop(); }

	/** The bottom-left corner of the screen, where corner buttons are placed from. */
	public int getAnchorX() { return getLeft(); }
	public int getAnchorY() { return getBottom(); }

	public int getScreenWidth() {
		return screenWidth;
	}

	public int getScreenHeight() {
		return screenHeight;
	}

	/** The screen width in design units (true) or pixels (false). */
	public int getScreenWidth(boolean design) {
		// The wide example gives 1768 - (-232) = 2000 design units.
		return design ? getRight() - getLeft() : screenWidth;
	}

	public float getScreenRatio() {
		// Before the first configure the width is 0, and this float division gives NaN rather than
		// throwing; hasScreenSize tells when it is ready.
		return (float) screenHeight / screenWidth;
	}

	public int getScreenOffsetX() {
		return offsetX;
	}

	public int getScreenOffsetY() {
		return offsetY;
	}

	/** Pixels per design unit. */
	public float getScaleFactor() {
		return scale;
	}

	/** Android reports no inset at the bottom of the screen here. */
	public int getBottomInset() {
		return 0;
	}

	public boolean hasScreenSize() {
		return screenWidth > 0 && screenHeight > 0;
	}

	public boolean isTallScreen() {
		return anchorMode == 2;
	}

	public boolean isWide() {
		return anchorMode == 3;
	}

	/** A notch leaves more than the usual 25 units of top padding. */
	public boolean isNotched() {
		return topPadding > 25;
	}

	public boolean isTall() { return isTallScreen(); }
	public boolean isWideLayout() { return isTallScreen(); }
	public boolean isWideScreen() { return isWide(); }
	public boolean isCompactLayout() { return isWide(); }
	public boolean hasNotch() { return isNotched(); }
	public boolean isIphoneX() { return isNotched(); }

	// ---- frame metrics ----

	public int getFrameWidth(Image image, int frame) {
		// A null image measures 0.
		return image == null ? 0 : SpriteUtil.totalWidth(image.getFrame(frame));
	}

	public int getFrameHeight(Image image, int frame) {
		return image == null ? 0 : SpriteUtil.totalHeight(image.getFrame(frame));
	}

	public int getImageWidth(Image image, int frame) { return getFrameWidth(image, frame); }

	/** The smallest x offset of the layout's image rows: its left edge from the draw point. */
	public int getOffsetX(short[][] layout) {
		return minOffset(layout, 6);
	}

	public int getOffsetY(short[][] layout) {
		return minOffset(layout, 7);
	}

	private static int minOffset(short[][] layout, int column) {
		int min = Integer.MAX_VALUE;
		// No layout (a panel cleared with null) is empty, as SpriteUtil takes it.
		for (int i = 0; layout != null && i < layout.length; i++) {
			if (layout[i][0] >= 0 && layout[i][column] < min) {
				min = layout[i][column];
			}
		}
		// A layout with no image rows gives 0, not MAX_VALUE.
		return min == Integer.MAX_VALUE ? 0 : min;
	}

	public int getActiveFrameId() {
		return activeFrameId;
	}

	// ---- layouts ----

	/**
	 * Draws every image row of a layout at x, y (design units), scaled about that point and
	 * rotated about it by rotation tenths of a degree. Rows on pages not loaded yet are skipped.
	 */
	public void drawLayout(DrawCommand[] cmds, short[][] rows, float x, float y, int r, int g, int b, int a, int srcBlend, int dstBlend, int rotation, float scaleX, float scaleY) {
		drawRows(cmds, rows, x, y, r, g, b, a, srcBlend, dstBlend, rotation, scaleX, scaleY, flipX);
	}

	private void drawRows(DrawCommand[] cmds, short[][] rows, float x, float y, int r, int g, int b, int a, int srcBlend, int dstBlend, int rotation, float scaleX, float scaleY, boolean mirror) {
		// Null rows draw nothing.
		if (rows == null) {
			return;
		}
		final float pivotX = toScreenX(x);
		final float pivotY = toScreenY(y);
		// Pixels per layout unit, e.g. 150% at zoom 1 and scale 0.5 gives 0.75.
		final float unitX = scaleX / 100.0F * zoom * scale;
		final float unitY = scaleY / 100.0F * zoom * scale;
		final int drawAlpha = a * alpha / 255;
		// A mirrored sprite also turns the other way.
		final int turn = mirror ? -rotation : rotation;
		// Starts at 100% on each call and applies to every row after a -88 control row, until the
		// next one.
		float rowScale = 1.0F;
		for (int i = 0; i < rows.length; i++) {
			final short[] row = rows[i];
			if (row[0] < 0) {
				if (row[0] == -88 && row[1] == 88 && row[2] == 88) {
					rowScale = row[3] / 100.0F;
				}
				continue;
			}
			// A page index past the array, or a page still null, is a page not loaded yet.
			final DrawCommand page = row[0] < cmds.length ? cmds[row[0]] : null;
			if (page == null) {
				continue;
			}
			int orientation = row[5] % 8;
			// For example, row[5] = 404 is 50% at orientation 4, and 804 is 100% at orientation 4.
			// Values 0 to 7 carry no percent and mean 100%.
			final float percent = (row[5] / 8 == 0 ? 100 : row[5] / 8) * rowScale / 100.0F;
			// Orientations 4 to 7 lie on their side, so the page's height runs along x.
			final boolean turned = orientation >= 4;
			float width = (turned ? row[4] : row[3]) * percent;
			float height = (turned ? row[3] : row[4]) * percent;
			float left = row[6];
			float top = row[7];
			// A -123 modifier must directly follow its row. On the next pass it is skipped with
			// the other control rows.
			final short[] next = i + 1 < rows.length ? rows[i + 1] : null;
			if (next != null && next[0] == -123) {
				if (next[1] == 456 && next[2] == 789) {
					width = next[3] * percent;
					height = next[4] * percent;
				} else if (next[1] == 333 && next[2] == 777) {
					// Integer steps: row[4] 30 with next[3] 4 gives 30 * 6 / 3 = 60, double the
					// height; next[3] 1 keeps it at 30.
					height = row[4] * (next[3] + 2) / 3 * percent;
					top = row[7] + row[4] / 2 - height / 2;
				} else if (next[1] == 333 && next[2] == 888) {
					width = row[3] * (next[3] + 2) / 3 * percent;
					left = row[6] + row[3] / 2 - width / 2;
				}
			}
			if (mirror) {
				// The row moves to the other side of the draw point and its page region turns
				// over: orientations 0-2 and 1-3 swap, 4-5 and 6-7 swap.
				left = -left - width;
				orientation ^= turned ? 1 : 2;
			}
			// EffectRenderer scales the page region before turning it.
			final float regionScaleX = (turned ? height : width) * (turned ? unitY : unitX) * 100.0F / row[3];
			final float regionScaleY = (turned ? width : height) * (turned ? unitX : unitY) * 100.0F / row[4];
			// Every row turns about the draw point (pivotX, pivotY), so the layout rotates as one
			// piece.
			EffectRenderer.getInstance().drawSprite(page, row[1], row[2], row[3], row[4], orientation, pivotX + left * unitX, pivotY + top * unitY, r, g, b, drawAlpha, srcBlend, dstBlend, turn, tilt, regionScaleX, regionScaleY, pivotX, pivotY);
		}
	}

	/**
	 * 770 and 771 are GL_SRC_ALPHA and GL_ONE_MINUS_SRC_ALPHA, which give ordinary alpha blending.
	 * The defaults are a white tint, full alpha, no rotation and 100%.
	 */
	public void drawLayout(DrawCommand[] cmds, short[][] rows, float x, float y) { drawLayout(cmds, rows, x, y, 255, 255, 255, 255, 770, 771, 0, 100.0F, 100.0F); }
	public void drawImage(DrawCommand[] cmds, short[][] rows, float x, float y) { drawLayout(cmds, rows, x, y); }
	public void drawTiles(DrawCommand[] cmds, short[][] rows, float x, float y) { drawLayout(cmds, rows, x, y); }
	public void drawSprite(DrawCommand[] cmds, short[][] rows, float x, float y) { drawLayout(cmds, rows, x, y); }
	public void drawFrame(DrawCommand[] cmds, short[][] rows, float x, float y) { drawLayout(cmds, rows, x, y); }
	public void drawCachedImage(DrawCommand[] cmds, short[][] rows, float x, float y) { drawLayout(cmds, rows, x, y); }
	public void drawTiles(DrawCommand[] cmds, short[][] rows, float x, float y, float scale) { drawLayout(cmds, rows, x, y, 255, 255, 255, 255, 770, 771, 0, scale, scale); }
	public void drawSprite(DrawCommand[] cmds, short[][] rows, float x, float y, float scale) { drawTiles(cmds, rows, x, y, scale); }
	public void draw(DrawCommand[] cmds, short[][] rows, float x, float y, float scale) { drawTiles(cmds, rows, x, y, scale); }
	public void drawFrameAlpha(DrawCommand[] cmds, short[][] rows, float x, float y, int alpha) { drawLayout(cmds, rows, x, y, 255, 255, 255, alpha, 770, 771, 0, 100.0F, 100.0F); }
	public void drawImage(DrawCommand[] cmds, short[][] rows, float x, float y, int alpha) { drawFrameAlpha(cmds, rows, x, y, alpha); }
	public void drawImage(DrawCommand[] cmds, short[][] rows, float x, float y, float scale) { drawTiles(cmds, rows, x, y, scale); }
	/** A layout is a single frame; frame is 0 wherever this is called. */
	public void drawFrameScaled(DrawCommand[] cmds, short[][] rows, float x, float y, int frame, float scale) { drawTiles(cmds, rows, x, y, scale); }
	public void drawTiles(DrawCommand[] cmds, short[][] rows, float x, float y, int alpha, float scale) { drawLayout(cmds, rows, x, y, 255, 255, 255, alpha, 770, 771, 0, scale, scale); }
	public void drawImage(DrawCommand[] cmds, short[][] rows, float x, float y, int alpha, float scale) { drawTiles(cmds, rows, x, y, alpha, scale); }
	public void drawSprite(DrawCommand[] cmds, short[][] rows, float x, float y, int alpha, float scale) { drawTiles(cmds, rows, x, y, alpha, scale); }
	public void drawSprite(DrawCommand[] cmds, short[][] rows, float x, float y, int alpha, int rotation, float scale) { drawLayout(cmds, rows, x, y, 255, 255, 255, alpha, 770, 771, rotation, scale, scale); }
	public void draw(DrawCommand[] cmds, short[][] rows, float x, float y, int r, int g, int b, int a, int srcBlend, int dstBlend) { drawLayout(cmds, rows, x, y, r, g, b, a, srcBlend, dstBlend, 0, 100.0F, 100.0F); }
	public void drawSpriteTinted(DrawCommand[] cmds, short[][] rows, float x, float y, int r, int g, int b, int a, int srcBlend, int dstBlend) { draw(cmds, rows, x, y, r, g, b, a, srcBlend, dstBlend); }
	public void drawPanel(DrawCommand[] cmds, short[][] rows, float x, float y, int r, int g, int b, int a, int srcBlend, int dstBlend) { draw(cmds, rows, x, y, r, g, b, a, srcBlend, dstBlend); }
	public void drawBlended(DrawCommand[] cmds, short[][] rows, float x, float y, int r, int g, int b, int a, int srcBlend, int dstBlend) { draw(cmds, rows, x, y, r, g, b, a, srcBlend, dstBlend); }
	public void drawLayoutBlended(DrawCommand[] cmds, short[][] rows, float x, float y, int r, int g, int b, int a, int srcBlend, int dstBlend) { draw(cmds, rows, x, y, r, g, b, a, srcBlend, dstBlend); }
	public void draw(DrawCommand[] cmds, short[][] rows, float x, float y, int r, int g, int b, int a, int srcBlend, int dstBlend, int rotation, float scale) { drawLayout(cmds, rows, x, y, r, g, b, a, srcBlend, dstBlend, rotation, scale, scale); }
	public void drawImage(DrawCommand[] cmds, short[][] rows, float x, float y, int r, int g, int b, int a, int srcBlend, int dstBlend, int rotation, float scale) { draw(cmds, rows, x, y, r, g, b, a, srcBlend, dstBlend, rotation, scale); }
	public void drawSprite(DrawCommand[] cmds, short[][] rows, float x, float y, int r, int g, int b, int a, int srcBlend, int dstBlend, int rotation, float scale) { draw(cmds, rows, x, y, r, g, b, a, srcBlend, dstBlend, rotation, scale); }
	public void drawFrameTinted(DrawCommand[] cmds, short[][] rows, float x, float y, int r, int g, int b, int a, int srcBlend, int dstBlend, int rotation, float scale) { draw(cmds, rows, x, y, r, g, b, a, srcBlend, dstBlend, rotation, scale); }

	/** mirror flips on top of setFlipX. */
	public void drawSpriteBlended(DrawCommand[] cmds, short[][] rows, float x, float y, int r, int g, int b, int a, int srcBlend, int dstBlend, int rotation, float scaleX, float scaleY, boolean mirror) {
		// The != is an exclusive or: mirror on a renderer already set to flipX draws unmirrored.
		drawRows(cmds, rows, x, y, r, g, b, a, srcBlend, dstBlend, rotation, scaleX, scaleY, flipX != mirror);
	}

	/** The same with the colour alpha first, as FontCache hands it on. */
	public void draw(DrawCommand[] cmds, short[][] rows, float x, float y, int a, int r, int g, int b, int srcBlend, int dstBlend, int rotation, float scaleX, float scaleY, boolean mirror) { drawSpriteBlended(cmds, rows, x, y, r, g, b, a, srcBlend, dstBlend, rotation, scaleX, scaleY, mirror); }

	// ---- frames of an Image ----

	/** Draws one frame of an image; an index outside the image draws nothing. */
	public void drawFrame(DrawCommand[] cmds, Image image, float x, float y, int frame, int r, int g, int b, int a, int srcBlend, int dstBlend, int rotation, float scaleX, float scaleY) {
		// image must not be null here, unlike in getFrameWidth.
		drawLayout(cmds, image.getFrame(frame), x, y, r, g, b, a, srcBlend, dstBlend, rotation, scaleX, scaleY);
	}

	public void drawSpriteBlended(DrawCommand[] cmds, Image image, float x, float y, int frame, int r, int g, int b, int a, int srcBlend, int dstBlend, int rotation, float scaleX, float scaleY) { drawFrame(cmds, image, x, y, frame, r, g, b, a, srcBlend, dstBlend, rotation, scaleX, scaleY); }
	public void drawFaded(DrawCommand[] cmds, Image image, float x, float y, int frame, int r, int g, int b, int a, int srcBlend, int dstBlend, int rotation, float scaleX, float scaleY) { drawFrame(cmds, image, x, y, frame, r, g, b, a, srcBlend, dstBlend, rotation, scaleX, scaleY); }
	public void drawFrame(DrawCommand[] cmds, Image image, float x, float y, int frame, int r, int g, int b, int a, int srcBlend, int dstBlend, int rotation, float scale) { drawFrame(cmds, image, x, y, frame, r, g, b, a, srcBlend, dstBlend, rotation, scale, scale); }
	public void draw(DrawCommand[] cmds, Image image, float x, float y, int frame, int r, int g, int b, int a, int srcBlend, int dstBlend, int rotation, float scale) { drawFrame(cmds, image, x, y, frame, r, g, b, a, srcBlend, dstBlend, rotation, scale); }
	public void drawImage(DrawCommand[] cmds, Image image, float x, float y, int frame, int r, int g, int b, int a, int srcBlend, int dstBlend, int rotation, float scale) { drawFrame(cmds, image, x, y, frame, r, g, b, a, srcBlend, dstBlend, rotation, scale); }
	public void drawSprite(DrawCommand[] cmds, Image image, float x, float y, int frame, int r, int g, int b, int a, int srcBlend, int dstBlend, int rotation, float scale) { drawFrame(cmds, image, x, y, frame, r, g, b, a, srcBlend, dstBlend, rotation, scale); }
	public void drawFrameBlended(DrawCommand[] cmds, Image image, float x, float y, int frame, int r, int g, int b, int a, int srcBlend, int dstBlend, int rotation, float scale) { drawFrame(cmds, image, x, y, frame, r, g, b, a, srcBlend, dstBlend, rotation, scale); }
	public void drawFrameTinted(DrawCommand[] cmds, Image image, float x, float y, int frame, int r, int g, int b, int a, int srcBlend, int dstBlend, int rotation, float scale) { drawFrame(cmds, image, x, y, frame, r, g, b, a, srcBlend, dstBlend, rotation, scale); }
	public void drawImageBlended(DrawCommand[] cmds, Image image, float x, float y, int frame, int r, int g, int b, int a, int srcBlend, int dstBlend, int rotation, float scale) { drawFrame(cmds, image, x, y, frame, r, g, b, a, srcBlend, dstBlend, rotation, scale); }
	public void drawImageTinted(DrawCommand[] cmds, Image image, float x, float y, int frame, int r, int g, int b, int a, int srcBlend, int dstBlend, int rotation, float scale) { drawFrame(cmds, image, x, y, frame, r, g, b, a, srcBlend, dstBlend, rotation, scale); }
	public void drawBlended(DrawCommand[] cmds, Image image, float x, float y, int frame, int r, int g, int b, int a, int srcBlend, int dstBlend, int rotation, float scale) { drawFrame(cmds, image, x, y, frame, r, g, b, a, srcBlend, dstBlend, rotation, scale); }
	public void drawTextureTinted(DrawCommand[] cmds, Image image, float x, float y, int frame, int r, int g, int b, int a, int srcBlend, int dstBlend, int rotation, float scale) { drawFrame(cmds, image, x, y, frame, r, g, b, a, srcBlend, dstBlend, rotation, scale); }

	public void drawFrame(DrawCommand[] cmds, Image image, float x, float y, int frame) { drawFrame(cmds, image, x, y, frame, 255, 255, 255, 255, 770, 771, 0, 100.0F); }
	public void draw(DrawCommand[] cmds, Image image, float x, float y, int frame) { drawFrame(cmds, image, x, y, frame); }
	public void drawImage(DrawCommand[] cmds, Image image, float x, float y, int frame) { drawFrame(cmds, image, x, y, frame); }
	public void drawIcon(DrawCommand[] cmds, Image image, float x, float y, int frame) { drawFrame(cmds, image, x, y, frame); }
	public void drawSprite(DrawCommand[] cmds, Image image, float x, float y, int frame) { drawFrame(cmds, image, x, y, frame); }
	public void drawSpriteFrame(DrawCommand[] cmds, Image image, float x, float y, int frame) { drawFrame(cmds, image, x, y, frame); }
	public void drawFrameAt(DrawCommand[] cmds, Image image, float x, float y, int frame) { drawFrame(cmds, image, x, y, frame); }

	public void drawFrame(DrawCommand[] cmds, Image image, float x, float y, int frame, float scale) { drawFrame(cmds, image, x, y, frame, 255, 255, 255, 255, 770, 771, 0, scale); }
	public void draw(DrawCommand[] cmds, Image image, float x, float y, int frame, float scale) { drawFrame(cmds, image, x, y, frame, scale); }
	public void drawImage(DrawCommand[] cmds, Image image, float x, float y, int frame, float scale) { drawFrame(cmds, image, x, y, frame, scale); }
	public void drawFrameScaled(DrawCommand[] cmds, Image image, float x, float y, int frame, float scale) { drawFrame(cmds, image, x, y, frame, scale); }
	public void drawImageScaled(DrawCommand[] cmds, Image image, float x, float y, int frame, float scale) { drawFrame(cmds, image, x, y, frame, scale); }
	public void drawScaled(DrawCommand[] cmds, Image image, float x, float y, int frame, float scale) { drawFrame(cmds, image, x, y, frame, scale); }
	public void drawScaledFrame(DrawCommand[] cmds, Image image, float x, float y, int frame, float scale) { drawFrame(cmds, image, x, y, frame, scale); }
	public void drawSpriteFrameScaled(DrawCommand[] cmds, Image image, float x, float y, int frame, float scale) { drawFrame(cmds, image, x, y, frame, scale); }
	public void drawFrameAt(DrawCommand[] cmds, Image image, float x, float y, int frame, float scale) { drawFrame(cmds, image, x, y, frame, scale); }
	public void drawTexture(DrawCommand[] cmds, Image image, float x, float y, int frame, float scale) { drawFrame(cmds, image, x, y, frame, scale); }

	public void drawSprite(DrawCommand[] cmds, Image image, float x, float y, int frame, int alpha) { drawFrame(cmds, image, x, y, frame, 255, 255, 255, alpha, 770, 771, 0, 100.0F); }

	public void drawFrame(DrawCommand[] cmds, Image image, float x, float y, int frame, int rotation, float scale) { drawFrame(cmds, image, x, y, frame, 255, 255, 255, 255, 770, 771, rotation, scale); }
	public void drawRotated(DrawCommand[] cmds, Image image, float x, float y, int frame, int rotation, float scale) { drawFrame(cmds, image, x, y, frame, rotation, scale); }
	public void drawAnimation(DrawCommand[] cmds, Image image, float x, float y, int frame, int rotation, float scale) { drawFrame(cmds, image, x, y, frame, rotation, scale); }
	public void drawScaledImage(DrawCommand[] cmds, Image image, float x, float y, int frame, int rotation, float scale) { drawFrame(cmds, image, x, y, frame, rotation, scale); }
	public void drawStateFrame(DrawCommand[] cmds, Image image, float x, float y, int frame, int rotation, float scale) { drawFrame(cmds, image, x, y, frame, rotation, scale); }

	public void drawImage(DrawCommand[] cmds, Image image, float x, float y, int frame, int alpha, int rotation, float scale) { drawFrame(cmds, image, x, y, frame, 255, 255, 255, alpha, 770, 771, rotation, scale); }
	public void drawFaded(DrawCommand[] cmds, Image image, float x, float y, int frame, int alpha, int rotation, float scale) { drawImage(cmds, image, x, y, frame, alpha, rotation, scale); }
	public void drawSprite(DrawCommand[] cmds, Image image, float x, float y, int frame, int alpha, int rotation, float scale) { drawImage(cmds, image, x, y, frame, alpha, rotation, scale); }
	public void drawImage(DrawCommand[] cmds, Image image, float x, float y, int frame, float scale, int srcBlend, int dstBlend) { drawFrame(cmds, image, x, y, frame, 255, 255, 255, 255, srcBlend, dstBlend, 0, scale); }
	public void drawImageRegion(DrawCommand[] cmds, Image image, float x, float y, int frame, int rotation, int alpha) { drawImage(cmds, image, x, y, frame, alpha, rotation, 100.0F); }

	/**
	 * The frame comes before the position here. Frames are placed by their own offsets, so the
	 * anchor (3, centred, at the only call) changes nothing.
	 */
	public void drawImage(DrawCommand[] cmds, Image image, int frame, float x, float y, int anchor, boolean mirror, int rotation, int r, int g, int b, int a, float scale) {
		drawRows(cmds, image.getFrame(frame), x, y, r, g, b, a, 770, 771, rotation, scale, scale, flipX != mirror);
	}

	/** Draws count copies of a frame in a row centred on x, spacing units apart. */
	public void drawStars(DrawCommand[] cmds, Image image, float x, float y, int count, int frame, float spacing) {
		// For example, count 3, frame width 40 and spacing 10 give x - 50, x and x + 50; count 2
		// gives x - 25 and x + 25. A count of 0 or less draws nothing.
		final float step = getFrameWidth(image, frame) + spacing;
		for (int i = 0; i < count; i++) {
			drawFrame(cmds, image, x + (i - (count - 1) / 2.0F) * step, y, frame);
		}
	}

	public void drawImageColored(DrawCommand[] cmds, Image image, float x, float y, int count, int frame, float spacing) { drawStars(cmds, image, x, y, count, frame, spacing); }

	/** Stretches a debugImage frame over the width by height box at x, y. */
	public void drawDebugRect(int x, int y, int width, int height, int frame) {
		// The scale is the percent that stretches the frame to the box, e.g. a 20-unit frame in a
		// 100-unit box draws at 500%. baseTextures and debugImage must be set, and the frame must
		// have a width and height above 0.
		drawLayout(baseTextures, debugImage.getFrame(frame), x, y, 255, 255, 255, 255, 770, 771, 0, width * 100.0F / getFrameWidth(debugImage, frame), height * 100.0F / getFrameHeight(debugImage, frame));
	}

	// ---- text ----

	/**
	 * Draws text in a font (null: Android text through FontCache). '\n' breaks lines, and with
	 * maxWidth above 0 words wrap to keep each line within it; lines are lineHeight apart and the
	 * block sits on x, y as the anchor says.
	 */
	public int drawText(Font font, int x, int y, String text, float size, int r, int g, int b, int a, float lineHeight, int anchor, int maxWidth) {
		// FontCache draws nothing for null text and returns 0; so does this.
		if (text == null) {
			return 0;
		}
		final ArrayList<String> lines = new ArrayList<String>();
		// The limit -1 keeps trailing empty strings, so "a\n" makes two lines, the second empty,
		// and "" makes one empty line.
		for (String paragraph : text.split("\n", -1)) {
			String line = "";
			// Double spaces give empty words, and each one keeps its space.
			for (String word : paragraph.split(" ", -1)) {
				final String joined = line.length() == 0 ? word : line + " " + word;
				// The first word of a line always goes on it, so a single word wider than maxWidth
				// stands alone and is never broken.
				if (maxWidth > 0 && line.length() > 0 && measureText(font, joined, size) > maxWidth) {
					lines.add(line);
					line = word;
				} else {
					line = joined;
				}
			}
			lines.add(line);
		}
		lastLineCount = lines.size();
		// Middle anchors centre the block on y, top anchors hang it from y, bottom ones stand on it.
		final float rise = (anchor & 2) != 0 ? 0.5F : (anchor & 4) != 0 ? 0 : (anchor & 8) != 0 ? 1 : 0.5F;
		int end = x;
		for (int i = 0; i < lines.size(); i++) {
			// Only the last line's end is returned.
			end = drawLine(font, x, (int) (y + (i - rise * (lines.size() - 1)) * lineHeight), lines.get(i), size, r, g, b, a, anchor);
		}
		return end;
	}

	private int drawLine(Font font, int x, int y, String text, float size, int r, int g, int b, int a, int anchor) {
		// A single missing glyph sends the whole line through FontCache. The flag is true for
		// defaultFont, and also for null when defaultFont is null.
		if (font == null || !hasGlyphs(font, text)) {
			return FontCache.getInstance().draw(font == defaultFont, x, y, text, (int) size, a, r, g, b, anchor);
		}
		final float width = font.measureWidth(text, size);
		// The bits are read in FontCache's order, so both paths place text alike.
		final float left = (anchor & 1) != 0 ? x - width / 2 : (anchor & 0x10) != 0 ? x : (anchor & 0x20) != 0 ? x - width : x - width / 2;
		// Font line height is at size 100, e.g. 120 at size 50 gives 60.
		final float height = font.lineHeight * size / 100.0F;
		final float top = (anchor & 2) != 0 ? y - height / 2 : (anchor & 4) != 0 ? y : (anchor & 8) != 0 ? y - height : y - height / 2;
		// The pen steps as Font.computeWidth measures: glyph metrics are at size 100.
		float pen = left;
		int previous = -1;
		for (int i = 0; i < text.length(); i++) {
			if (text.charAt(i) == ' ') {
				// A space advances size / 6 truncated, 10 at size 60, and breaks kerning with the
				// next glyph.
				pen += (int) (size / 6);
				previous = -1;
				continue;
			}
			int ch = font.charIndex(text.charAt(i));
			// Indexes of 1000000 and up are glyphs of the fallback font, e.g. 1000005 is its glyph
			// 5.
			final Font glyphs = ch >= 1000000 ? font.fallback : font;
			ch %= 1000000;
			if (i == 0) {
				// Only the first glyph is shifted back, by its offset at this size.
				pen -= glyphs.offsets[ch] * size / 100.0F;
			}
			// Glyphs go through drawLayout, so flipX, zoom and the widget alpha apply to text on
			// this path too.
			drawLayout(glyphs.textures, glyphs.font.getFrame(ch), pen, top, r, g, b, a, 770, 771, 0, size, size);
			// For example, advance 50, kerning -2 and leading 10 step 50 - 2 + 6 = 54 at size 100,
			// and 27 at size 50.
			pen += (glyphs.advances[ch] + glyphs.getKerning(previous, ch) + glyphs.leading * 60 / 100) * size / 100.0F;
			previous = ch;
		}
		// The right end comes from the measured width, not from where the pen stopped.
		return (int) (left + width);
	}

	private float measureText(Font font, String text, float size) {
		return font != null ? font.measureWidth(text, size) : FontCache.getInstance().getWidth(font == defaultFont, text, (int) size);
	}

	/** True when the font has a glyph for every character of the text but spaces. */
	public boolean hasGlyphs(Font font, String text) {
		// font must not be null; drawLine checks that before calling.
		if (font.font == null || font.charset == null) {
			return false;
		}
		for (int i = 0; i < text.length(); i++) {
			if (text.charAt(i) != ' ' && font.charIndex(text.charAt(i)) == -1) {
				return false;
			}
		}
		return true;
	}

	/** The number of lines the last text drawn took. */
	public int getLastLineCount() {
		return lastLineCount;
	}

	/** Text beside an icon frame drawn at scale, the pair centred on x; gap units apart. */
	public int drawText(int x, int y, String text, float size, int alpha, float scale, DrawCommand[] cmds, Image icon, int frame, int gap, boolean iconRight) {
		final float iconWidth = getFrameWidth(icon, frame) * scale / 100.0F;
		final float textWidth = measureText(defaultFont, text, size);
		// For example, a 40-wide icon, gap 10, 150-wide text and x 500 give a left of 400. The
		// icon is centred at 420 and the text starts at 460; with iconRight the text starts at 400
		// and the icon is centred at 580.
		final float left = x - (iconWidth + gap + textWidth) / 2;
		drawFrame(cmds, icon, iconRight ? left + textWidth + gap + iconWidth / 2 : left + iconWidth / 2, y, frame, 255, 255, 255, alpha, 770, 771, 0, scale);
		// 0x12 is left and middle, so the text starts at its left edge on y. Lines are size apart
		// and never wrap.
		return drawText(defaultFont, (int) (iconRight ? left : left + iconWidth + gap), y, text, size, 255, 255, 255, alpha, size, 0x12, 0);
	}

	public int drawText(int x, int y, String text, float size, int alpha, float scale, DrawCommand[] cmds, Image icon, int frame, int gap) { return drawText(x, y, text, size, alpha, scale, cmds, icon, frame, gap, false); }
	public int draw(int x, int y, String text, float size, int alpha, float scale, DrawCommand[] cmds, Image icon, int frame, int gap) { return drawText(x, y, text, size, alpha, scale, cmds, icon, frame, gap, false); }
	public int drawTextWithIcon(int x, int y, String text, float size, int alpha, float scale, DrawCommand[] cmds, Image icon, int frame, int gap, boolean iconRight) { return drawText(x, y, text, size, alpha, scale, cmds, icon, frame, gap, iconRight); }
	public int drawFontText(int x, int y, String text, float size, int alpha, float scale, DrawCommand[] cmds, Image icon, int frame, int gap, boolean iconRight) { return drawText(x, y, text, size, alpha, scale, cmds, icon, frame, gap, iconRight); }

	public int drawTextBlock(Font font, int x, int y, String text, float size, int r, int g, int b, int a, float lineHeight, int anchor, int maxWidth) { return drawText(font, x, y, text, size, r, g, b, a, lineHeight, anchor, maxWidth); }
	public int drawFontTextFitted(Font font, int x, int y, String text, float size, int r, int g, int b, int a, float lineHeight, int anchor, int maxWidth) { return drawText(font, x, y, text, size, r, g, b, a, lineHeight, anchor, maxWidth); }
	public int drawWrappedText(Font font, int x, int y, String text, float size, int r, int g, int b, int a, float lineHeight, int anchor, int maxWidth) { return drawText(font, x, y, text, size, r, g, b, a, lineHeight, anchor, maxWidth); }

	public int drawText(Font font, int x, int y, String text, float size, int r, int g, int b, int a, int anchor) { return drawText(font, x, y, text, size, r, g, b, a, size, anchor, 0); }
	public int drawFontText(Font font, int x, int y, String text, float size, int r, int g, int b, int a, int anchor) { return drawText(font, x, y, text, size, r, g, b, a, anchor); }
	/**
	 * Anchor 3 is centre and middle.
	 */
	public int drawText(Font font, int x, int y, String text, float size) { return drawText(font, x, y, text, size, 255, 255, 255, 255, 3); }
	public int drawFontText(Font font, int x, int y, String text, float size) { return drawText(font, x, y, text, size); }
	public int drawText(Font font, int x, int y, String text, float size, int r, int g, int b, int anchor) { return drawText(font, x, y, text, size, r, g, b, 255, anchor); }
	public int drawAlignedText(Font font, int x, int y, String text, float size, int r, int g, int b, int anchor) { return drawText(font, x, y, text, size, r, g, b, anchor); }
	public int drawFontTextAligned(Font font, int x, int y, String text, float size, int r, int g, int b, int anchor) { return drawText(font, x, y, text, size, r, g, b, anchor); }
	public int drawLeftFontText(Font font, int x, int y, String text, float size, int r, int g, int b, int anchor) { return drawText(font, x, y, text, size, r, g, b, anchor); }
	public int drawFontTextColored(Font font, int x, int y, String text, float size, int r, int g, int b, int anchor) { return drawText(font, x, y, text, size, r, g, b, anchor); }
	public int drawTextColored(Font font, int x, int y, String text, float size, int r, int g, int b, int anchor) { return drawText(font, x, y, text, size, r, g, b, anchor); }
	public int drawTextBlock(Font font, int x, int y, String text, float size, int r, int g, int b, int maxWidth) { return drawText(font, x, y, text, size, r, g, b, 255, size, 3, maxWidth); }
	public int drawWrappedText(Font font, int x, int y, String text, float size, int r, int g, int b, int anchor, int maxWidth) { return drawText(font, x, y, text, size, r, g, b, 255, size, anchor, maxWidth); }
	public int drawAlignedText(Font font, int x, int y, String text, float size, int r, int g, int b, int anchor, int maxWidth) { return drawWrappedText(font, x, y, text, size, r, g, b, anchor, maxWidth); }
	public int drawFontTextWrapped(Font font, int x, int y, String text, float size, int r, int g, int b, int anchor, int maxWidth) { return drawWrappedText(font, x, y, text, size, r, g, b, anchor, maxWidth); }

	public int drawText(int x, int y, String text, float size, int r, int g, int b, int a, int anchor) { return drawText(defaultFont, x, y, text, size, r, g, b, a, anchor); }
	public int drawText(int x, int y, String text, float size) { return drawText(x, y, text, size, 255, 255, 255, 255, 3); }
	public int draw(int x, int y, String text, float size) { return drawText(x, y, text, size); }
	public int drawLabel(int x, int y, String text, float size) { return drawText(x, y, text, size); }
	public int drawPlainText(int x, int y, String text, float size) { return drawText(x, y, text, size); }
	public int drawDebugText(int x, int y, String text, float size) { return drawText(x, y, text, size); }
	public int drawNumber(int x, int y, String text, float size) { return drawText(x, y, text, size); }
	public int drawTitle(int x, int y, String text, float size) { return drawText(x, y, text, size); }
	public int drawText(int x, int y, String text, float size, int alpha, int anchor) { return drawText(x, y, text, size, 255, 255, 255, alpha, anchor); }
	public int drawTextAligned(int x, int y, String text, float size, int alpha, int anchor) { return drawText(x, y, text, size, alpha, anchor); }
	public int drawTextColored(int x, int y, String text, float size, int alpha, int anchor) { return drawText(x, y, text, size, alpha, anchor); }
	public int drawTextWithAlpha(int x, int y, String text, float size, int alpha) { return drawText(x, y, text, size, alpha, 3); }
	public int drawTextWithAlpha(int x, int y, String text, float size, int alpha, int maxWidth) { return drawText(defaultFont, x, y, text, size, 255, 255, 255, alpha, size, 3, maxWidth); }
	public int drawValue(int x, int y, String text, float size, int anchor) { return drawText(x, y, text, size, 255, anchor); }
	public int drawString(int x, int y, String text, float size, int anchor) { return drawValue(x, y, text, size, anchor); }
	public int drawValueText(int x, int y, String text, float size, int anchor) { return drawValue(x, y, text, size, anchor); }
	public int drawLabel(int x, int y, String text, float size, int anchor) { return drawValue(x, y, text, size, anchor); }
	public int drawLeftLabel(int x, int y, String text, float size, int anchor) { return drawValue(x, y, text, size, anchor); }
	public int drawTextAligned(int x, int y, String text, float size, int anchor) { return drawValue(x, y, text, size, anchor); }
	public int drawTextAnchored(int x, int y, String text, float size, int anchor) { return drawValue(x, y, text, size, anchor); }
	public int drawTextColored(int x, int y, String text, float size, int anchor) { return drawValue(x, y, text, size, anchor); }
	public int drawAnchoredText(int x, int y, String text, float size, int anchor) { return drawValue(x, y, text, size, anchor); }
	public int drawAlignedText(int x, int y, String text, float size, int anchor) { return drawValue(x, y, text, size, anchor); }
	public int drawColoredValue(int x, int y, String text, float size, int r, int g, int b, int anchor) { return drawText(x, y, text, size, r, g, b, 255, anchor); }
	public int drawString(int x, int y, String text, float size, int r, int g, int b, int anchor) { return drawColoredValue(x, y, text, size, r, g, b, anchor); }
	public int drawLabelColored(int x, int y, String text, float size, int r, int g, int b, int anchor) { return drawColoredValue(x, y, text, size, r, g, b, anchor); }
	public int drawLeftText(int x, int y, String text, float size, int r, int g, int b, int anchor) { return drawColoredValue(x, y, text, size, r, g, b, anchor); }
	public int drawAnchoredText(int x, int y, String text, float size, int r, int g, int b, int anchor) { return drawColoredValue(x, y, text, size, r, g, b, anchor); }
	public int drawText(int x, int y, String text, float size, int r, int g, int b, int anchor) { return drawColoredValue(x, y, text, size, r, g, b, anchor); }
	public int drawTextColored(int x, int y, String text, float size, int r, int g, int b, int anchor) { return drawColoredValue(x, y, text, size, r, g, b, anchor); }
	public int drawTextTinted(int x, int y, String text, float size, int r, int g, int b, int anchor) { return drawColoredValue(x, y, text, size, r, g, b, anchor); }

	/** align is the line alignment the anchor already gives for these single lines. */
	public int drawString(int align, int x, int y, String text, float size, int r, int g, int b, int anchor) { return drawColoredValue(x, y, text, size, r, g, b, anchor); }
	public int drawLabelAligned(int align, int x, int y, String text, float size, int r, int g, int b, int anchor) { return drawColoredValue(x, y, text, size, r, g, b, anchor); }
	/**
	 * align | 2 adds middle, e.g. 0x10 becomes 0x12, left and middle.
	 */
	public int drawTimedText(int align, int x, int y, String text, float size, int r, int g, int b, int maxWidth) { return drawText(defaultFont, x, y, text, size, r, g, b, 255, size, align | 2, maxWidth); }

	public int drawWrappedText(int x, int y, String text, float size, int maxWidth) { return drawText(defaultFont, x, y, text, size, 255, 255, 255, 255, size, 3, maxWidth); }
	/**
	 * The last int here is a maxWidth, while drawTextWithAlpha with the same shape takes an alpha.
	 */
	public int drawText(int x, int y, String text, float size, int maxWidth) { return drawWrappedText(x, y, text, size, maxWidth); }
	public int drawTextWrapped(int x, int y, String text, float size, int maxWidth) { return drawWrappedText(x, y, text, size, maxWidth); }
	public int drawMultilineText(int x, int y, String text, float size, int maxWidth) { return drawWrappedText(x, y, text, size, maxWidth); }
	public int drawTextTimed(int x, int y, String text, float size, int maxWidth) { return drawWrappedText(x, y, text, size, maxWidth); }

	/** Lines of a caption under a button, lineHeight apart. */
	public int drawCaption(int x, int y, String text, float size, int lineHeight) { return drawText(defaultFont, x, y, text, size, 255, 255, 255, 255, lineHeight, 3, 0); }
	public int drawTextBox(int x, int y, String text, float size, int lineHeight) { return drawCaption(x, y, text, size, lineHeight); }

	// ---- design units to pixels ----

	private float toScreenX(float x) {
		// In the wide example design x 768 lands at 116 + 384 = 500, the middle of a 1000-pixel
		// screen.
		return offsetX + x * scale;
	}

	private float toScreenY(float y) {
		return offsetY + y * scale;
	}
}
