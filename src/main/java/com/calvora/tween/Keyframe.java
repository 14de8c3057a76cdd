/*
 * One linear segment: the value runs from startValue at startTime to endValue at endTime.
 */
package com.calvora.tween;

class Keyframe {
	int startTime;
	int endTime;
	int startValue;
	int endValue;
	
    Keyframe(final int startTime, final int endTime, final int startValue, final int endValue) {
    	this.startTime = startTime;
    	this.endTime = endTime;
    	this.startValue = startValue;
    	this.endValue = endValue;
    }
}
