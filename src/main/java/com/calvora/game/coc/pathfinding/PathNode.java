/*
 * One open-list entry: a cell, the path from the start ending at that cell, and its g and h costs,
 * with the priority fixed at g + h on construction. copyPath returns a new list that holds the
 * same GridPoint objects.
 */
package com.calvora.game.coc.pathfinding;

import java.util.ArrayList;

class PathNode {
    final GridPoint cell;
    final int hCost;
    private final ArrayList<GridPoint> path;
    final int mPriority;
    final int gCost;
    
    PathNode(final GridPoint cell, final ArrayList<GridPoint> path, final int gCost, final int hCost) {
        this.cell = cell;
        this.path = path;
        this.gCost = gCost;
        this.hCost = hCost;
        this.mPriority = this.gCost + this.hCost;
    }
    
    ArrayList<GridPoint> copyPath() {
        final ArrayList<GridPoint> list = new ArrayList<GridPoint>();
        for (final GridPoint e : this.path) {
            list.add(e);
        }
        return list;
    }
}
