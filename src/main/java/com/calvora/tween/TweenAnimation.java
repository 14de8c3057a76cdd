/*
 * Base of the tween types. It keeps sorted keyframe lists for alpha, x and y, plus an integer time
 * that update() advances by one per call. Each getter walks its list and returns a linearly
 * interpolated value for the current time, and each subclass's draw reads those getters. init() or
 * init(int) clears every key and sets the time, so keys are added after it. All drawing goes
 * through the Renderer instance captured when the object is created.
 */
package com.calvora.tween;

import com.calvora.batch.Renderer;
import com.calvora.gl.DrawCommand;

import java.util.ArrayList;
import java.util.Collections;

public abstract class TweenAnimation {
	/**
	 * A single comparator shared by all instances, ordering keys by start time.
	 */
	private static KeyframeComparator keyframeOrder = new KeyframeComparator();
	
    Renderer renderer = Renderer.getInstance();
	private ArrayList<Keyframe> alphaKeys = new ArrayList<Keyframe> ();
	private ArrayList<Keyframe> xKeys = new ArrayList<Keyframe> ();
	private ArrayList<Keyframe> yKeys = new ArrayList<Keyframe> ();
	/**
	 * Tick counter that the getters compare against key start and end times.
	 */
	private int time;

	public void addAlphaKey (int startTime, int endTime, int transparencyStart, int transparencyEnd) {
		for (Keyframe keyframe : alphaKeys) {
			// Only prints a warning when an existing key ends after the new start; the new key is
			// still added.
			if (startTime < keyframe.endTime) {
				System.out.println("Error: transitionAlpha overlap!");
				break;
			}
		}
    	alphaKeys.add(new Keyframe(startTime, endTime, transparencyStart, transparencyEnd));
        // Sorting after every add keeps the getters' scans in start-time order.
        Collections.sort(alphaKeys, keyframeOrder);
	}

	public void addXKey (int startTime, int endTime, int x1, int x2) {
		for (Keyframe keyframe : xKeys) {
			// Prints a warning when either test holds against any existing key, and the key is
			// added regardless.
			if (startTime < keyframe.endTime || endTime > keyframe.startTime) {
				System.out.println("Error: transitionX overlap!");
				break;
			}
		}
    	xKeys.add(new Keyframe(startTime, endTime, x1, x2));
        Collections.sort(xKeys, keyframeOrder);
	}

	public void addYKey (int startTime, int endTime, int y1, int y2) {
		for (Keyframe keyframe : yKeys) {
			if (startTime < keyframe.endTime || endTime > keyframe.startTime) {
				System.out.println("Error: transitionY overlap!");
				break;
			}
		}
    	yKeys.add(new Keyframe(startTime, endTime, y1, y2));
        Collections.sort(yKeys, keyframeOrder);
	}
	
	public int getAlpha () {
		int value = 0;
		// Before the first key this returns the first start value, and after the last key its end
		// value. In a gap between keys it returns the next key's start value, and with no keys it
		// returns 0.
		for (int i = 0; i < alphaKeys.size(); i++) {
			Keyframe keyframe = alphaKeys.get(i); 
			if (time < keyframe.startTime && i == 0) {
				value = keyframe.startValue;
				break;
			}
			if (time > keyframe.endTime && i == alphaKeys.size() - 1) {
				value = keyframe.endValue;
				break;
			}
			// Inside a key the value is interpolated with integer division, e.g. a key from 0 to
			// 255 over times 0..10 gives (4*255+6*0)/10 = 102 at time 4.
			if (time < keyframe.startTime) {
				value = keyframe.startValue;
				break;
			} else if (time <= keyframe.endTime)
				return ((time - keyframe.startTime) * keyframe.endValue + (keyframe.endTime - time) * keyframe.startValue) / (keyframe.endTime - keyframe.startTime);
			else
				value = keyframe.endValue;
		}
		return value;
	}
	
	public int getTime () {
		return time;
	}
	
	public int getX () {
		int value = 0;
		for (int i = 0; i < xKeys.size(); i++) {
			Keyframe keyframe = xKeys.get(i); 
			if (time < keyframe.startTime && i == 0) {
				value = keyframe.startValue;
				break;
			}
			if (time > keyframe.endTime && i == xKeys.size() - 1) {
				value = keyframe.endValue;
				break;
			}
			if (time < keyframe.startTime) {
				value = keyframe.startValue;
				break;
			} else if (time <= keyframe.endTime)
				return ((time - keyframe.startTime) * keyframe.endValue + (keyframe.endTime - time) * keyframe.startValue) / (keyframe.endTime - keyframe.startTime);
			else
				value = keyframe.endValue;
		}
		return value;
	}

	public int getY () {
		int value = 0;
		for (int i = 0; i < yKeys.size(); i++) {
			Keyframe keyframe = yKeys.get(i); 
			// With <= here, exactly at startTime the start value is returned directly, which
			// equals the interpolated result.
			if (time <= keyframe.startTime && i == 0) {
				value = keyframe.startValue;
				break;
			}
			if (time > keyframe.endTime && i == yKeys.size() - 1) {
				value = keyframe.endValue;
				break;
			}
			if (time <= keyframe.startTime) {
				value = keyframe.startValue;
				break;
			} else if (time <= keyframe.endTime)
				return ((time - keyframe.startTime) * keyframe.endValue + (keyframe.endTime - time) * keyframe.startValue) / (keyframe.endTime - keyframe.startTime);
			else
				value = keyframe.endValue;
		}
		return value;
	}

	public void init() {
		time = 0;
		xKeys.clear();
		yKeys.clear();
		alphaKeys.clear();
	}

	public void init(int i) {
		time = i;
		xKeys.clear();
		yKeys.clear();
		alphaKeys.clear();
	}

	/**
	 * Call once per tick; the getters reflect the new time at once.
	 */
	public void update() {
		time++;
	}

	public abstract void draw (DrawCommand [] commands);
	
}
