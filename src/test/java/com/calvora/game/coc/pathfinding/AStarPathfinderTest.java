/*
 * Runs AStarPathfinder.findPath on small cost grids, where each returned step is three ints with
 * row then column first, and checks a detour, an off-grid goal and an empty grid.
 */
package com.calvora.game.coc.pathfinding;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class AStarPathfinderTest {

    @Test
    public void pathGoesAroundCostlyCells() {
        // a wall of costly cells across column 1, open only at row 2
        int[][] grid = {
            { 0, 900, 0 },
            { 0, 900, 0 },
            { 0, 0, 0 },
        };
        int[][] path = new AStarPathfinder().findPath(grid, 0, 0, 0, 2);
        // Any step in column 1 must be the open cell at row 2, so the path never enters the
        // 900-cost cells.
        for (int[] step : path) {
            if (step[1] == 1) {
                assertArrayEquals(new int[] { 2, 1, 0 }, step);
            }
        }
        assertArrayEquals(new int[] { 0, 0, 0 }, path[0]);
        assertArrayEquals(new int[] { 0, 2, 0 }, path[path.length - 1]);
    }

    @Test
    public void goalOutsideTheGridHasNoPathAndAnEmptyGridNoAnswer() {
        int[][] grid = new int[3][3];
        // Goal (5,5) lies outside the 3x3 grid, which yields one step of -1s rather than null.
        assertArrayEquals(new int[][] { { -1, -1, -1 } }, new AStarPathfinder().findPath(grid, 0, 0, 5, 5));
        assertNull(new AStarPathfinder().findPath(new int[0][0], 0, 0, 1, 1));
    }
}
