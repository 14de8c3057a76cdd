/*
 * Checks that BezierCurve samples reach the expected points at their steps, after setControls,
 * after setRange and after reset. Also checks that CurveSmoother.smooth averages inner grid points
 * while leaving the end rows unchanged.
 */
package com.calvora.curve;

import static org.junit.Assert.assertEquals;

import com.calvora.gesture.IntGrid;

import org.junit.Test;

public class BezierCurveTest {

    @Test
    public void curveRunsFromStartToEndOverItsSteps() {
        BezierCurve curve = new BezierCurve();
        curve.setControls(0, 100, 10, 100, 59, 199, 60, 200, 60);
        assertEquals(100, curve.getY(0), 0.001);
        assertEquals(200, curve.getY(60), 0.001);
        assertEquals(60, curve.getX(60), 0.001);

        curve.setRange(10, 20, 70, 80, 3);
        // Range (10, 20) to (70, 80) over 3 steps moves 20 per step: x at step 1 is 10 + 20 = 30,
        // and y at step 2 is 20 + 40 = 60.
        assertEquals(30, curve.getX(1), 0.001);
        assertEquals(60, curve.getY(2), 0.001);

        curve.reset();
        assertEquals(0, curve.getSteps());
        assertEquals(0, curve.getY(0), 0.0);
    }

    @Test
    public void smoothingAveragesInnerPointsAndKeepsTheEnds() {
        IntGrid in = new IntGrid();
        in.init(3);
        in.data[1][0] = 3;
        in.data[1][1] = 6;
        in.data[2][0] = 6;
        IntGrid out = new IntGrid();
        CurveSmoother.smooth(in, out, 1);
        assertEquals(0, out.data[0][1]);
        assertEquals(3, out.data[1][0]);
        // The middle point of column 1 is the mean of 0, 6 and 0, which is 2. For column 0, 0, 3
        // and 6 average to 3.
        assertEquals(2, out.data[1][1]);
        assertEquals(6, out.data[2][0]);
    }
}
