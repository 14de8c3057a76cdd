/*
 * Tracks up to ten touch pointers in fixed slots and turns raw down, move and up input into queued
 * TouchEvents, pinch-scale ratios and fling scrolls for a GestureListener. addTouchEvent maps the
 * coordinates, updates the nearest slot or the first free one, queues a pooled event and drives
 * pinch scaling. processEvents then moves the queued events into history, looks for a fling,
 * recycles old events and dispatches the queued ones. setListener and setTransform must run first,
 * since both paths call the listener and divide by scale.
 */
package com.calvora.gesture;

import com.calvora.gl.Clock;
import com.calvora.engine.input.GestureListener;

import java.util.ArrayList;

public class TouchGestureDetector {
	private static TouchGestureDetector instance;
	private GestureListener listener;

	// Touch types: 0 = up (slot free), 1 = down, 2 = move
	public TouchEvent[] touchPoints = new TouchEvent[10];

	/**
	 * Direction and speed of the last detected fling; a touch-down resets them to -1 and 0.
	 */
	private float angle;
	private float speed;
	private long lastTapTime;
	private float scale;
	private int offsetX;
	private int offsetY;
	private int centerX;
	private int centerY;

	private int lastPointerCount;
	private ArrayList<TouchEvent> pendingEvents;
	private ArrayList<TouchEvent> historyEvents;
	/**
	 * Distance from each slot to the pinch center, taken when a pinch starts and compared with the
	 * live distances while it continues.
	 */
	private double distances[];
	private TouchEventPool pointPool;

	private TouchGestureDetector() {
		this.pendingEvents = new ArrayList<TouchEvent>();
		this.historyEvents = new ArrayList<TouchEvent>();
		this.distances = new double[10];
		this.pointPool = new TouchEventPool();

		for (int i = 0; i < this.touchPoints.length; i++) {
			this.touchPoints[i] = new TouchEvent();
			// The slot index is stored in pointer at construction; addTouchEvent later overwrites
			// each slot's type, x, y, pressure and time but never pointer.
			this.touchPoints[i].pointer = i;
		}
	}

	public static TouchGestureDetector getInstance() {
		if (instance == null) {
			instance = new TouchGestureDetector();
		}
		return instance;
	}

	/**
	 * Runs for each raw input event and only updates scaling state and onDrag; the touch callbacks
	 * fire later, in processEvents. Any exception is caught and printed.
	 */
	public void addTouchEvent(int type, int x, int y, int pressure) {
		int index = -1;
		int tchcnt = 0;
		// These locals shadow the transform fields and hold the per-slot deltas used in the
		// nearest-point searches.
		int offsetX = 0;
		int offsetY = 0;
		int lastTouch = -1;
		try {
			// Maps screen coordinates to logical ones: x 300 with offset 100 and scale 2 becomes
			// 100.
			x = Math.round((x - this.offsetX) / scale);
			y = Math.round((y - this.offsetY) / scale);
			TouchEvent point = pointPool.obtain();
			point.type = type;
			point.x = x;
			point.y = y;
			point.pressure = pressure;
			switch (type) {
			case 0:
				// release the active point nearest to the event
				lastTouch = -1;
				int lastTouchV = Integer.MAX_VALUE;
				for (int i = 0; i < this.touchPoints.length; i++) {
					if (this.touchPoints[i].type != 0) {
						offsetX = x - this.touchPoints[i].x;
						offsetY = y - this.touchPoints[i].y;
						int newV = offsetX * offsetX + offsetY * offsetY;
						if (newV < lastTouchV) {
							lastTouchV = newV;
							lastTouch = i;
						}
					}
				}
				// If no slot is active, lastTouch stays -1, and the queued event carries pointer
				// -1, which processEvents skips when dispatching.
				if (lastTouch != -1) {
					this.touchPoints[lastTouch].type = 0;
					this.touchPoints[lastTouch].x = x;
					this.touchPoints[lastTouch].y = y;
					this.touchPoints[lastTouch].pressure = pressure;
					this.touchPoints[lastTouch].time = Clock.currentTimeMillis();
				}
				index = lastTouch;
				break;
			case 2:
				// move the active point nearest to the event
				lastTouch = -1;
				lastTouchV = Integer.MAX_VALUE;
				for (int i = 0; i < this.touchPoints.length; i++) {
					if (this.touchPoints[i].type != 0) {
						offsetX = x - this.touchPoints[i].x;
						offsetY = y - this.touchPoints[i].y;
						int newV = offsetX * offsetX + offsetY * offsetY;
						if (newV < lastTouchV) {
							lastTouchV = newV;
							lastTouch = i;
						}
					}
				}
				if (lastTouch != -1) {
					this.touchPoints[lastTouch].type = 2;
					this.touchPoints[lastTouch].x = x;
					this.touchPoints[lastTouch].y = y;
					this.touchPoints[lastTouch].pressure = pressure;
					this.touchPoints[lastTouch].time = Clock.currentTimeMillis();
				}
				index = lastTouch;
				break;
			case 1:
				// take the first free slot for a new point
				this.angle = -1f;
				this.speed = 0;
				index = -1;
				// When all ten slots are in use, index stays -1, and the new touch is queued but
				// never dispatched.
				for (int i = 0; i < this.touchPoints.length; i++) {
					if (this.touchPoints[i].type != 0) {
						continue;
					}
					this.touchPoints[i].type = 1;
					this.touchPoints[i].x = x;
					this.touchPoints[i].y = y;
					this.touchPoints[i].pressure = pressure;
					this.touchPoints[i].time = Clock.currentTimeMillis();
					index = i;
					break;
				}
				break;
			}
			tchcnt = 0;
			for (int i = 0; i < this.touchPoints.length; i++) {
				if (this.touchPoints[i].type != 0) {
					++tchcnt;
				}
			}
			// activeCount is the number of slots still active after this event, so the last
			// finger's up gives 0, which the fling check in processEvents requires.
			point.activeCount = tchcnt;
			point.pointer = index;
			point.released = false;
			point.pressed = false;
			point.time = Clock.currentTimeMillis();
			this.pendingEvents.add(point);
			if (type == 0) {
				// Only a pinch that ends on touch-up records lastTapTime, which holds off fling
				// detection for 500 ms.
				if (listener.isScaling()) {
					this.listener.setScaling(false);
					this.lastTapTime = Clock.currentTimeMillis();
				}
			} else {
				switch (tchcnt) {
				case 2:
				case 3:
					// && binds tighter than ||. A pinch starts on a move while not scaling, or
					// resets its baseline when the finger count changes mid-pinch; a down alone
					// never starts one.
					if (!this.listener.isScaling() && type == 2
							|| this.listener.isScaling() && tchcnt != this.lastPointerCount) {
						// start a pinch: remember the center and each point's distance to it
						this.listener.setScaling(true);
						this.lastPointerCount = tchcnt;
						this.centerX = 0;
						this.centerY = 0;
						tchcnt = 0;
						for (int i = 0; i < this.touchPoints.length; i++) {
							if (this.touchPoints[i].type != 0) {
								this.centerX += this.touchPoints[i].x;
								this.centerY += this.touchPoints[i].y;
								++tchcnt;
							}
						}
						// Integer mean of the active points: points at (0,0) and (101,0) give a
						// center of (50,0).
						this.centerX /= tchcnt;
						this.centerY /= tchcnt;
						for (int i = 0; i < this.touchPoints.length; i++) {
							if (this.touchPoints[i].type != 0) {
								float dx = this.touchPoints[i].x - this.centerX;
								float dy = this.touchPoints[i].y - this.centerY;
								this.distances[i] = Math.sqrt(dx * dx + dy * dy);
							}
						}
					} else if (this.listener.isScaling()) {
						// onDrag gets the summed current distances over the summed baseline ones;
						// two fingers each 50 from the center that move to 75 give 150/100 = 1.5.
						double newV = 0d;
						double lastTouchV = 0d;
						for (int i = 0; i < this.touchPoints.length; i++) {
							if (this.touchPoints[i].type != 0) {
								float dx = this.touchPoints[i].x - this.centerX;
								float dy = this.touchPoints[i].y - this.centerY;
								newV += Math.sqrt(dx * dx + dy * dy);
								lastTouchV += this.distances[i];
							}
						}
						this.listener.onDrag((float) (newV / lastTouchV), this.centerX, this.centerY);
					}
					break;
				default:
					if (this.listener.isScaling()) {
						this.listener.setScaling(false);
					}
					break;
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Each of the three stages runs in its own try block, and a failure logs the state and calls
	 * reset.
	 */
	public void processEvents() {
		TouchEvent lastTouchEvent = null;
		try {
			for (int i = 0; i < this.pendingEvents.size(); i++) {
				TouchEvent event = this.pendingEvents.get(i);
				this.historyEvents.add(event);
			}
			if (this.historyEvents.size() >= 2) {
				lastTouchEvent = this.historyEvents.get(this.historyEvents.size() - 1);
				// fling detection after the last finger is lifted
				if (lastTouchEvent != null && lastTouchEvent.type == 0
						&& lastTouchEvent.activeCount == 0 && !lastTouchEvent.pressed) {
					// A fling needs at least two history events, a last event that is the final
					// finger lifting, and more than 500 ms since a pinch ended.
					if (Clock.currentTimeMillis() - this.lastTapTime > 500) {
						boolean released = false;
						for (int i = 0; i < this.historyEvents.size(); i++) {
							TouchEvent event = this.historyEvents.get(i);
							if (event == null || event.pressed) {
								continue;
							}
							// pressed marks an event as already examined, the final up included,
							// so a later call does not search the same events again.
							event.pressed = true;
							if (!released) {
								if (lastTouchEvent.time - event.time > 9) {
									if (lastTouchEvent.time - event.time < 50) {
										int deltaX = lastTouchEvent.x - event.x;
										int deltaY = lastTouchEvent.y - event.y;
										// Events 10 to 49 ms before the final up are measured in
										// history order until one goes above 30: 40 units in 20 ms
										// gives 40*20/20 = 40, so onScroll fires once with that
										// speed and angle.
										float velocity = (float) (Math.sqrt(deltaX * deltaX + deltaY * deltaY) * 20.0
												/ (lastTouchEvent.time - event.time));
										if (velocity > 30) {
											event.released = true;
											this.speed = velocity;
											this.angle = (float) Device.computeAngle(event.x, event.y,
													lastTouchEvent.x, lastTouchEvent.y);
											this.listener.onScroll(lastTouchEvent.pointer, this.speed, this.angle);
											released = true;
										}
									}
								}
							}
						}
					}
				}
			}
		} catch (Exception ex) {
			Clock.log("lastTouchEvent: " + lastTouchEvent);
			Clock.logException(ex);
			reset();
		}
		try {
			for (int i = 0; i < this.historyEvents.size(); i++) {
				TouchEvent event = this.historyEvents.get(i);
				if (event == null) {
					continue;
				}
				// Events leave history and go back to the pool 2000 ms after their timestamp; i--
				// keeps the loop from skipping the element that shifts into the removed index.
				if ((Clock.currentTimeMillis() - event.time) > 2000) {
					this.pointPool.recycle(event);
					this.historyEvents.remove(i);
					i--;
				}
			}
		} catch (Exception ex) {
			Clock.log("historyTouchEventArrayList.size(): " + this.historyEvents.size());
			Clock.logException(ex);
			reset();
		}
		try {
			for (int i = 0; i < this.pendingEvents.size(); i++) {
				TouchEvent event = this.pendingEvents.get(i);
				if (event == null) {
					continue;
				}
				if (event.pointer == -1) {
					continue;
				}
				switch (event.type) {
				case 0:
					this.listener.onTouchUp(event.pointer, event.activeCount, event.activeCount, event.x, event.y, event.pressure);
					break;
				case 1:
					this.listener.onTouchDown(event.pointer, event.activeCount, event.activeCount, event.x, event.y, event.pressure);
					break;
				case 2:
					this.listener.onTouchMove(event.pointer, event.activeCount, event.activeCount, event.x, event.y, event.pressure);
					break;
				}
			}
			// Clearing the queue leaves the same events in history, and only the history pass
			// recycles them.
			this.pendingEvents.clear();
		} catch (Exception ex) {
			Clock.log("bufferTouchEventArrayList.size(): " + this.pendingEvents.size());
			Clock.logException(ex);
			reset();
		}
	}

	/**
	 * Frees every slot and drops the queued and history events; it calls the listener, so one must
	 * be set.
	 */
	public void reset() {
		this.angle = -1;
		this.speed = 0;
		if (this.listener.isScaling()) {
			this.listener.setScaling(false);
		}
		for (int i = 0; i < this.touchPoints.length; i++) {
			this.touchPoints[i].type = 0;
		}
		this.pendingEvents.clear();
		this.historyEvents.clear();
	}

	/**
	 * addTouchEvent subtracts these offsets and divides by scale, so scale must not be left at
	 * zero.
	 */
	public void setTransform(int offsetX, int offsetY, float scale) {
		this.offsetX = offsetX;
		this.offsetY = offsetY;
		this.scale = scale;
	}

	public void setListener(GestureListener listener) {
		this.listener = listener;
	}
}
