package com.calvora.core.ui;

import com.calvora.curve.BezierCurve;
import com.calvora.gl.DrawCommand;

/**
 * A panel whose children slide along one axis.
 * 
 */
public class UISlidingXPanel extends UIPanel {

	/** The slider. */
	private Slider slider;

	/** The horizontal. */
	private boolean horizontal;

	/** The touch start y. */
	private int touchStartX, touchStartY;

	/** The threshold. */
	private int threshold;

	/** The slide curve. */
	private BezierCurve slideCurve = new BezierCurve();

	/** The slide index. */
	private int slideIndex;

	/**
	 * Instantiates a new ui sliding x panel.
	 * 
	 * @param name
	 *            the name
	 * @param horizontal
	 *            the horizontal
	 * @param threshold
	 *            the threshold
	 */
	public UISlidingXPanel(final String name,
			final boolean horizontal,
			final int threshold) {
		super(name);
		this.horizontal = horizontal;
		this.threshold = threshold;
		slider = new Slider();
	}

	/**
	 * Checks if is horizontal.
	 * 
	 * @return true, if is horizontal
	 */
	public boolean isHorizontal() {
		return horizontal;
	}

	/**
	 * Locks sliding.
	 * 
	 * @param locked
	 *            the locked
	 */
	public void setLocked(final boolean locked) {
		// Locking reuses the widget's disabled flag, which also stops press, drag, release and
		// update.
		this.disabled = locked;
	}

	public void setScrollEnabled(final boolean enabled) {
		setLocked(!enabled);
	}

	/**
	 * Sets the max x.
	 * 
	 * @param max
	 *            the new max
	 */
	public void setMax(final int max) {
		slider.setMax(max);
	}

	/**
	 * Sets the x.
	 * 
	 * @param x
	 *            the new x
	 */
	public void setX(final int x) {
		slider.setX(x);
	}

	/**
	 * Sets the horizontal.
	 * 
	 * @param horizontal
	 *            the new horizontal
	 */
	public void setHorizontal(final boolean horizontal) {
		this.horizontal = horizontal;
	}

	/**
	 * 
	 * @return int
	 * @see com.calvora.core.ui.Widget#getPressSlots()
	 */
	@Override
	protected int getPressSlots() {
		return 1;
	}

	/**
	 * 
	 * @return String
	 * @see com.calvora.core.ui.Widget#getTypeName()
	 */
	@Override
	protected String getTypeName() {
		return "UISlidingXPanel(maxX: " + slider.getMax() + "  slidingX: " + slider.getX() + ")";
	}

	/**
	 * On touch.
	 * 
	 * @param slot
	 *            the slot
	 * @param speed
	 *            the speed
	 * @param angle
	 *            the angle
	 */
	@Override
	protected void onTouch(final int slot, final float speed, final float angle) {
		slideIndex = 0;
		slideCurve.reset();
		// An angle of -1 means no fling, so the curve stays reset and the slide stops.
		if (angle != -1) {
			float initialX;
			if (horizontal) {
				// The angle is in degrees; only the velocity component along the slide axis is
				// kept, for example speed 10 at 60 degrees horizontally gives 5.
				initialX = (float) (speed * Math.cos(angle * Math.PI / 180));
			}
			else {
				initialX = (float) (speed * Math.sin(angle * Math.PI / 180));
			}
			// The curve starts at the fling speed and falls toward 1% of it, so the motion decays.
			slideCurve.setCurve(0, //
					initialX, // initial value
					5, //
					initialX * 1 / 100f, //
					18, //
					0, //
					45, //
					0, 45);
		}
	}

	/**
	 * @param commands
	 *            the commands
	 * @see com.calvora.core.ui.UIPanel#drawSelf(com.calvora.engine.DrawCommand[])
	 */
	@Override
	protected void drawSelf(final DrawCommand[] commands) {
		// Unlike UIPanel.drawSelf, the render state is not reset here.
		if (tiles != null) {
			renderer.drawTiles(commands, tiles, 768f, 1365f, scale);
		}
	}

	/**
	 * On hover.
	 * 
	 * @param slot
	 *            the slot
	 * @param button
	 *            the button
	 * @param x
	 *            the x
	 * @param y
	 *            the y
	 * @param time
	 *            the time
	 */
	@Override
	protected void onHover(final int slot, 
			final int button, 
			final int x, 
			final int y, 
			final int time) {
		boolean clicked;
		if (!disabled) {
			if (horizontal) {
				slider.drag(x, UiManager.getFrame());
				// Movement within the threshold from the press point still counts as a click.
				clicked = Math.abs(x - touchStartX) <= threshold;
			}
			else {
				slider.drag(y, UiManager.getFrame());
				clicked = Math.abs(y - touchStartY) <= threshold;
			}
			// a drag past the threshold cancels the children's presses
			if (!clicked && (children != null)) {
				for (int i = 0; i < children.size(); i++) {
					final Widget child = children.get(i);
					for (int slotIndex = 0; slotIndex < child.pressedSlots.length; slotIndex++) {
						child.pressedSlots[slotIndex] = false;
					}
					child.pressed = false;
				}
			}
		}
	}

	/**
	 * On press.
	 * 
	 * @param slot
	 *            the slot
	 * @param button
	 *            the button
	 * @param x
	 *            the x
	 * @param y
	 *            the y
	 * @param time
	 *            the time
	 */
	@Override
	protected void onPress(final int slot, 
			final int button, 
			final int x, 
			final int y, 
			final int time) {
		if (!disabled) {
			if (horizontal) {
				// Only the coordinate on the active axis is recorded and used.
				touchStartX = x;
				slider.startDrag(x);
			}
			else {
				touchStartY = y;
				slider.startDrag(y);
			}
		}
	}

	/**
	 * On release.
	 * 
	 * @param slot
	 *            the slot
	 * @param button
	 *            the button
	 * @param x
	 *            the x
	 * @param y
	 *            the y
	 * @param time
	 *            the time
	 */
	@Override
	protected void onRelease(final int slot, 
			final int button, 
			final int x, 
			final int y, 
			final int time) {
		if (!disabled) {
			slider.release();
		}
	}

	/**
	 * Update.
	 */
	@Override
	protected void update() {
		if (!disabled) {
			if (slider != null) {
				// Each update advances one curve sample until the curve ends or the slider reports
				// it has finished.
				if (slideIndex <= slideCurve.getLength()) {
					final boolean finished = slider.step((int) slideCurve.getY(slideIndex));
					slideIndex++;
					if (finished) {
						slideCurve.reset();
						slideIndex = 0;
					}
				}
				else {
					// Once the curve is used up, steps of 0 keep the slider updating with no fling
					// velocity.
					slider.step(0);
				}
				// position the children
				setChildOffset(horizontal, slider.getX());
			}
		}
	}
}
