package com.calvora.core.ui;

import com.calvora.batch.SpriteUtil;
import com.calvora.gl.DrawCommand;

import java.util.ArrayList;

/**
 * A widget that holds child widgets and can draw a tile background.
 * 
 */
public class UIPanel extends Widget {

	/**
	 * Tile data drawn as the background; null means no background is drawn.
	 */
	protected short[][] tiles;

	/**
	 * Instantiates a new panel.
	 * 
	 * @param name
	 *            the name
	 */
	public UIPanel(final String name) {
		super(name);
	}

	/**
	 * Adds the child.
	 * 
	 * @param child
	 *            the child
	 */
	public void addChild(final Widget child) {
		// The child list is created lazily, so every other method must allow it to be null.
		if (children == null) {
			children = new ArrayList<Widget>();
		}
		// A child already present keeps its place and alpha; a new child starts at alpha 0.
		if (!children.contains(child)) {
			children.add(child);
			child.setAlpha(0);
		}
		// Showing the child and resetting its scale happen even when it was already a child, so
		// re-adding makes it visible again.
		child.setHidden(false);
		child.scalePercent = 100;
	}

	public void addWidget(final Widget child) {
		addChild(child);
	}

	/**
	 * Attach tiles to this panel and fit the bounds to them.
	 * 
	 * @param data
	 *            the data
	 */
	public void setTiles(final short[][] data) {
		tiles = data;
		centerTiles(data, 100); // fit the bounds to the tiles
	}

	public void setLayout(final short[][] data) {
		setTiles(data);
	}

	public void playAnimation(final int mode, final int steps) {
		startFade(mode, steps);
	}

	/**
	 * Sets the bounds from the tiles, offset by the screen center.
	 * 
	 * @param data
	 *            the data
	 * @param percent
	 *            the percent
	 */
	public void centerTiles(final short[][] data, final int percent) {
		tiles = data;
		// The tile offsets are shifted by this fixed center, the same one drawSelf passes to
		// drawTiles.
		final float centerX = 768;
		final float centerY = 1365;
		final int realX = renderer.getOffsetX(data) + (int) centerX;
		final int realY = renderer.getOffsetY(data) + (int) centerY;
		// The bounds are anchored at the tile center: offset plus half the width and height.
		setBounds(realX + SpriteUtil.getWidth(data) / 2, //
				realY + SpriteUtil.getHeight(data) / 2, //
				percent, 0, SpriteUtil.getWidth(data),
				SpriteUtil.getHeight(data));
	}

	/**
	 * Sets the bounds to a specific tile area.
	 * 
	 * @param data
	 *            the data
	 * @param type
	 *            the type
	 */
	public void positionTiles(final short[][] data, final int type) {
		setBounds(SpriteUtil.getTileX(data, type), //
				SpriteUtil.getTileY(data, type), //
				100, 0, //
				SpriteUtil.getTileWidth(data, type), //
				SpriteUtil.getTileHeight(data, type));
	}

	/**
	 * Send to back.
	 * 
	 * @param child
	 *            the child
	 */
	public void sendToBack(final Widget child) {
		// Does nothing until a child has been added; an absent child is inserted at index 0 rather
		// than ignored.
		if (children != null) {
			children.remove(child);
			children.add(0, child);
		}
	}

	/**
	 * Bring to front.
	 * 
	 * @param child
	 *            the child
	 */
	public void bringToFront(final Widget child) {
		// An absent child is appended, so this also adds the widget to the list.
		if (children != null) {
			children.remove(child);
			children.add(child);
		}
	}

	/**
	 * Removes the child.
	 * 
	 * @param child
	 *            the child
	 */
	public void removeChild(final Widget child) {
		if (children != null) {
			children.remove(child);
		}
	}

	/**
	 * Sets the focusable.
	 * 
	 * @param focusable
	 *            the focusable
	 */
	public void setFocusable(final boolean focusable) {
		this.focusable = focusable;
	}

	/**
	 * @see com.calvora.core.ui.Widget#getTypeName()
	 */
	@Override
	protected String getTypeName() {
		return "UIPanel";
	}

	/**
	 * @param commands
	 *            the commands
	 * @see com.calvora.core.ui.Widget#drawSelf(com.calvora.engine.DrawCommand[])
	 */
	@Override
	protected void drawSelf(final DrawCommand[] commands) {
		// restore the default render state
		if (culled) {
			// Only render state 2 is reset to 0 when culled; other states are left as they are.
			if (renderer.getRenderState() == 2) {
				renderer.setRenderState(0, null);
			}
		}
		if (tiles != null) {
			// Uses the same center as centerTiles so the tiles line up with the bounds.
			renderer.drawTiles(commands, tiles, 768f, 1365f, scale);
		}
	}
}
