/*
 * Finds a least-cost path with A* on a rectangular grid of per-cell costs. findPath seeds the open
 * list with the start, then repeatedly pops the node with the lowest g + h, skips cells already
 * closed, and pushes every in-bounds neighbour with a copy of the path so far. Step costs come
 * from neighborsOf and the estimate from heuristic. pathToArray turns the result into [row, col,
 * 0] rows from start to goal inclusive. An empty grid gives null and an unreachable goal gives the
 * single row {-1, -1, -1}.
 */
package com.calvora.game.coc.pathfinding;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;

public class AStarPathfinder {
    public static final int[][] DIRECTIONS = { { 1, 0 }, { 0, 1 }, { -1, 0 }, { 0, -1 }, { 1, 1 }, { -1, 1 }, { -1, -1 }, { 1, -1 } };
    public static final int[] MOVE_COSTS = { 10, 14 };
    public static final int[] DIAGONAL_FLAG = { 0, 0, 0, 0, 1, 1, 1, 1 };
    private int rowCount;
    private HashSet<GridPoint> closedSet;
    private ArrayList<Integer[]> visitedLog;
    private ArrayList<PathNode> openList;
    private GridPoint start;
    private NodeComparator comparator;
    private GridPoint goal;
    private int[][] grid;
    private int colCount;
    
    public AStarPathfinder() {
        this.comparator = new NodeComparator();
    }
    
    public int[][] findPath(final int[][] grid, final int row, final int col, final int row2, final int col2) {
        this.grid = grid;
        this.rowCount = grid.length;
        if (this.rowCount <= 0) {
            return null;
        }
        // The column count is read from row 0 only, so every row is taken to have that length.
        this.colCount = grid[0].length;
        this.start = new GridPoint(row, col);
        this.goal = new GridPoint(row2, col2);
        this.openList = new ArrayList<PathNode>();
        this.closedSet = new HashSet<GridPoint>();
        this.visitedLog = new ArrayList<Integer[]>();
        final ArrayList<GridPoint> list = new ArrayList<GridPoint>();
        list.add(this.start);
        this.openList.add(new PathNode(this.start, list, 0, this.heuristic(this.start)));
        while (!this.openList.isEmpty()) {
            // the list is sorted by descending priority, so the cheapest node is last
            final PathNode pathNode = this.openList.get(this.openList.size() - 1);
            this.openList.remove(this.openList.size() - 1);
            // A cell can sit in the open list more than once; only its first pop is expanded and
            // later pops are skipped here.
            if (!this.closedSet.contains(pathNode.cell)) {
                this.visitedLog.add(new Integer[] { pathNode.cell.row, pathNode.cell.col, pathNode.gCost, pathNode.hCost, pathNode.mPriority });
                if (pathNode.cell.equals(this.goal)) {
                    return this.pathToArray(pathNode.copyPath());
                }
                this.closedSet.add(pathNode.cell);
                final ArrayList<GridPoint> copyPath = pathNode.copyPath();
                final ArrayList<Neighbor> neighborsOf = this.neighborsOf(pathNode.cell);
                for (int i = 0; i < neighborsOf.size(); ++i) {
                    final ArrayList<GridPoint> list2 = new ArrayList<GridPoint>();
                    final Iterator<GridPoint> iterator = copyPath.iterator();
                    while (iterator.hasNext()) {
                        list2.add(iterator.next());
                    }
                    final GridPoint cell = neighborsOf.get(i).cell;
                    list2.add(cell);
                    final int g = pathNode.gCost + neighborsOf.get(i).cost;
                    final int h = this.heuristic(cell);
                    this.openList.add(new PathNode(cell, list2, g, h));
                }
                // Collections.sort is stable, so among equal priorities the most recently added
                // nodes stay last and are popped first.
                Collections.sort(this.openList, this.comparator);
            }
        }
        return new int[][] { { -1, -1, -1 } };
    }
    
    private ArrayList<Neighbor> neighborsOf(final GridPoint gridPoint) {
        final ArrayList<Neighbor> list = new ArrayList<Neighbor>();
        final int row = gridPoint.row;
        final int col = gridPoint.col;
        for (int i = 0; i < 8; ++i) {
            final int n = DIRECTIONS[i][0] + row;
            final int n2 = DIRECTIONS[i][1] + col;
            if (n >= 0 && n2 >= 0 && n < this.rowCount && n2 < this.colCount) {
                // Example: a diagonal step into a cell of cost 0, past side cells of 250 and 40,
                // costs 0 + 2 + 0 + 1 = 3; an orthogonal step into that cell costs 1.
                if (i >= 4) {
                    // diagonal moves also pay a share of the two orthogonal cells they cut past
                    list.add(new Neighbor(new GridPoint(n, n2), this.grid[n][n2] + this.grid[DIRECTIONS[i][0] + row][col] / 100 + this.grid[row][DIRECTIONS[i][1] + col] / 100 + 1));
                }
                else {
                    list.add(new Neighbor(new GridPoint(n, n2), this.grid[n][n2] + 1));
                }
            }
        }
        return list;
    }
    
    /**
     * Chebyshev distance counts the rows or columns still to go, e.g. (0,0) to goal (3,5) gives 5;
     * when cell costs are not negative every step costs at least 1, so it never overestimates.
     */
    private int heuristic(final GridPoint gridPoint) {
        return Math.max(Math.abs(gridPoint.row - this.goal.row), Math.abs(gridPoint.col - this.goal.col));
    }
    
    private int[][] pathToArray(final ArrayList<GridPoint> list) {
        final int size = list.size();
        final int[][] array = new int[size][3];
        for (int i = 0; i < size; ++i) {
            // The third column is left at 0.
            array[i] = new int[3];
            array[i][0] = list.get(i).row;
            array[i][1] = list.get(i).col;
        }
        return array;
    }
}
