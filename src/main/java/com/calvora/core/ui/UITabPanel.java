package com.calvora.core.ui;

import com.calvora.batch.Image;

/**
 * A panel with tab buttons, each showing its own sliding panel.
 * 
 */
public class UITabPanel extends UIPanel {

	private int selectedIndex;

	/** The tab count. */
	private int tabCount;

	/** The tab buttons. */
	private UITabButton[] tabButtons;

	/** The sliding panels. */
	private UISlidingXPanel[] slidingPanels;

	/** The last index. */
	private int lastIndex;

	/**
	 * Instantiates a new uI tab panel.
	 * 
	 * @param name
	 *            the name
	 * @param tabCount
	 *            the tab count
	 */
	public UITabPanel(final String name, final int tabCount) {
		super(name);
		this.tabCount = tabCount;
		tabButtons = new UITabButton[tabCount];
		slidingPanels = new UISlidingXPanel[tabCount];
		// Tab buttons are named by their index, and each tab gets a horizontal sliding panel with
		// a 30-pixel click threshold.
		for (int i = 0; i < tabCount; i++) {
			tabButtons[i] = new UITabButton("" + i);
			slidingPanels[i] = new UISlidingXPanel("Sliding" + i, true, 30);
		}
	}

	/**
	 * Lock sliding panels.
	 */
	public void lockSlidingPanels() {
		// Locks every tab's sliding panel so none of them react to drags.
		for (int i = 0; i < tabCount; i++) {
			slidingPanels[i].setLocked(true);
		}
	}

	/** The tab mode: 1 brings unselected tabs to front, 2 puts the selected tab behind. */
	private int tabMode = 0;

	/**
	 * Gets the tab button.
	 * 
	 * @param i
	 *            the i
	 * @return the tab button
	 */
	public UITabButton getTabButton(final int i) {
		return tabButtons[i];
	}

	/**
	 * Gets the selected index.
	 * 
	 * @return the selected index
	 */
	public int getSelectedIndex() {
		return selectedIndex;
	}

	/**
	 * Gets the sliding panel.
	 * 
	 * @param i
	 *            the i
	 * @return the sliding panel
	 */
	public UISlidingXPanel getSlidingPanel(final int i) {
		return slidingPanels[i];
	}

	/**
	 * Setup tabs.
	 * 
	 * @param data
	 *            the data
	 * @param texture
	 *            the texture
	 */
	public void setupTabs(final short[][] data, final Image texture) {
		// Each sliding panel is added before its button, so the buttons draw over the panels.
		for (int i = 0; i < tabCount; i++) {
			// add the sliding panels first(ordering)
			slidingPanels[i].setTiles(data);
			addChild(slidingPanels[i]);
			tabButtons[i].texture = texture;
			// The tab index is stored as the action value, and the click listener passes it back
			// to selectTab.
			tabButtons[i].setActionX(i);
			tabButtons[i].setListener(new ClickListener() {
				@Override
				public void onClick(final int actionX, final int actionY) {
					selectTab(actionX);
				}
			});
			addChild(tabButtons[i]);
		}
		// Restores the last selected tab, which is 0 on first setup.
		selectTab(lastIndex);
	}

	/**
	 * Setup tabs at.
	 * 
	 * @param data
	 *            the data
	 * @param tileIndex
	 *            the tile index
	 * @param texture
	 *            the texture
	 */
	public void setupTabsAt(final short[][] data,
			final int tileIndex,
			final Image texture) {
		for (int i = 0; i < tabCount; i++) {
			// Panels are fitted to one tile area instead of being centered on the whole tile set.
			slidingPanels[i].positionTiles(data, tileIndex);
			addChild(slidingPanels[i]);
			tabButtons[i].texture = texture;
			tabButtons[i].setActionX(i);
			tabButtons[i].setListener(new ClickListener() {
				@Override
				public void onClick(final int actionX, final int actionY) {
					selectTab(actionX);
				}
			});
			addChild(tabButtons[i]);
		}
		selectTab(lastIndex);
	}

	@Override
	public void setAlpha(final int alpha) {
		super.setAlpha(alpha);
		// Children get the same alpha, since addChild sets a new child's alpha to 0.
		for (int i = 0; i < tabCount; i++) {
			slidingPanels[i].setAlpha(alpha);
			tabButtons[i].setAlpha(alpha);
		}
	}

	/**
	 * Select tab.
	 * 
	 * @param index
	 *            the index
	 */
	public void selectTab(final int index) {
		// The index is not range checked; it must be between 0 and tabCount - 1.
		selectedIndex = index;
		// selected button below
		if (tabMode == 2) {
			sendToBack(tabButtons[index]);
		}
		for (int i = 0; i < tabCount; i++) {
			if (index != i) {
				tabButtons[i].setFrame(0);
				if (tabMode == 1) {
					bringToFront(tabButtons[i]);
				}
				else {
					// In modes other than 1, the unselected buttons are pushed behind all other
					// children.
					sendToBack(tabButtons[i]);
				}
				// Only the selected tab's sliding panel stays visible.
				slidingPanels[i].setHidden(true);
			}
		}
		tabButtons[index].setFrame(1);
		// selected button on top
		if (tabMode != 2) {
			bringToFront(tabButtons[index]);
		}
		else {
			sendToBack(tabButtons[index]);
		}
		slidingPanels[index].setHidden(false);
		lastIndex = index;
	}

	/**
	 * Sets the tab mode.
	 * 
	 * @param mode
	 *            the new tab mode
	 */
	public void setTabMode(final int mode) {
		tabMode = mode;
	}

	/**
	 * Sets the horizontal.
	 * 
	 * @param horizontal
	 *            the new horizontal
	 */
	public void setHorizontal(final boolean horizontal) {
		for (int i = 0; i < slidingPanels.length; i++) {
			slidingPanels[i].setHorizontal(horizontal);
		}
	}

	/**
	 * 
	 * @return String
	 * @see com.calvora.core.ui.UIPanel#getTypeName()
	 */
	@Override
	protected String getTypeName() {
		return "UITabPanel";
	}
}
