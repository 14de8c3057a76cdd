package com.calvora.core.ui;

/**
 * Paged scroller of the battle card bar. The position is in pixels, from 0 to the last page;
 * a drag moves it with the pointer and, once released, it eases to the nearest page.
 */
public class ScrollPhysics {

	private int maxPage;

	private int pageSpacing;

	private float position;

	private boolean dragging;

	private int lastX;

	public ScrollPhysics(int maxPage, int pageSpacing, int startPage) {
		this.maxPage = maxPage;
		this.pageSpacing = pageSpacing;
		// The start page is not clamped; a page past maxPage is pulled back by update once no drag
		// is on.
		position = startPage * pageSpacing;
	}

	public int getPosition() {
		return Math.round(position);
	}

	public void onTouchDown(int x) {
		dragging = true;
		lastX = x;
	}

	/**
	 * Moving the pointer left moves the cards left, which raises the position.
	 */
	public void onDrag(int x) {
		if (dragging) {
			position = Math.max(0, Math.min(maxPage * pageSpacing, position + lastX - x));
			lastX = x;
		}
	}

	public void onRelease(int x, int y) {
		dragging = false;
	}

	public void setPageCount(int count) {
		// The position is not clamped here; update eases it to the nearest page of the new range.
		maxPage = count - 1;
	}

	/**
	 * Eases the released position a tenth of the way per 1/60 s toward the nearest page.
	 * 
	 * @param delta seconds since the last update
	 */
	public void update(float delta) {
		if (!dragging) {
			int page = Math.max(0, Math.min(maxPage, Math.round(position / pageSpacing)));
			// At 60 frames a second delta is 1/60, giving a tenth of the gap; a delta of 1/6 s or
			// more lands on the page at once.
			position += (page * pageSpacing - position) * Math.min(1f, delta * 6f);
		}
	}
}
