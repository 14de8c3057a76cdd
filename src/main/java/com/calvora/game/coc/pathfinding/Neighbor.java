/*
 * Pairs an adjacent cell with the cost of stepping into it.
 */
package com.calvora.game.coc.pathfinding;

class Neighbor {
    final GridPoint cell;
    final int cost;
    
    Neighbor(final GridPoint cell, final int cost) {
        this.cell = cell;
        this.cost = cost;
    }
}
