/*
 * Orders keyframes by startTime alone, and equal starts compare as 0, so the stable
 * Collections.sort keeps their insertion order.
 */
package com.calvora.tween;

import java.util.Comparator;

class KeyframeComparator implements Comparator {
    public int compare(Object object1, Object object2) {
    	return compareKeyframes((Keyframe) object1, (Keyframe) object2);
    }

    public int compareKeyframes(Keyframe keyframe1, Keyframe keyframe2) {
        return (keyframe1.startTime < keyframe2.startTime) ? -1: (keyframe1.startTime > keyframe2.startTime) ? 1: 0;
    }
}
