/*
 * Value type for a grid cell whose equals compares row and col and whose hash is row * 31 + col,
 * so cells work as HashSet keys.
 */
package com.calvora.game.coc.pathfinding;

class GridPoint {
    final int row;
    final int col;
    
    public GridPoint(final int row, final int col) {
        this.row = row;
        this.col = col;
    }
    
    @Override
    public boolean equals(final Object o) {
        return this.row == ((GridPoint)o).row && this.col == ((GridPoint)o).col;
    }
    
    @Override
    public int hashCode() {
        return this.row * 31 + this.col;
    }
}
