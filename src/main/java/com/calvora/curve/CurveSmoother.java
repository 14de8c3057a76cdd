package com.calvora.curve;

import com.calvora.gesture.IntGrid;

/**
 * Smooths a table of (x, y) key points into a path of the same length.
 */
public class CurveSmoother {

  /**
   * Each pass replaces every inner point by the mean of itself and its two neighbours (integer
   * division); the first and last points stay. Points (0,0), (3,6), (6,0) become (0,0), (3,2),
   * (6,0). The result goes to out, which is sized to the point count of in.
   */
  public static void smooth(IntGrid in, IntGrid out, int passes) {
    int count = in.getSize();
    out.init(count);
    for (int i = 0; i < count; i++) {
      out.data[i][0] = in.data[i][0];
      out.data[i][1] = in.data[i][1];
    }
    // A copy of the last pass, so each point averages its neighbours' old values and not ones
    // already changed in this pass.
    int[][] previous = new int[count][2];
    for (int pass = 0; pass < passes; pass++) {
      for (int i = 0; i < count; i++) {
        previous[i][0] = out.data[i][0];
        previous[i][1] = out.data[i][1];
      }
      // With fewer than three points nothing changes. The division truncates toward zero: -1, -1
      // and 0 average to 0.
      for (int i = 1; i < count - 1; i++) {
        out.data[i][0] = (previous[i - 1][0] + previous[i][0] + previous[i + 1][0]) / 3;
        out.data[i][1] = (previous[i - 1][1] + previous[i][1] + previous[i + 1][1]) / 3;
      }
    }
  }
}
