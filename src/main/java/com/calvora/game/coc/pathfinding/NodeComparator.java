/*
 * Orders path nodes by descending g + h priority, returning 1 when the first is cheaper, so a
 * sorted list ends with the cheapest node.
 */
package com.calvora.game.coc.pathfinding;

import java.util.Comparator;

class NodeComparator implements Comparator {
    public int compare(final Object o, final Object o2) {
        return this.comparePriority((PathNode)o, (PathNode)o2);
    }
    
    public int comparePriority(final PathNode pathNode, final PathNode pathNode2) {
        final int priority = pathNode.mPriority;
        final int priority2 = pathNode2.mPriority;
        if (priority < priority2) {
            return 1;
        }
        if (priority == priority2) {
            return 0;
        }
        return -1;
    }
}
