/*
 * Pins both CostTable conversions at fixed points: a gold amount to its gem price, and a time
 * amount to its speed-up price, including zero, a negative input and values past the tables' ends.
 */
package com.calvora.game.coc.gae.formula;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class CostTableTest {

    @Test
    public void gemPriceAtTheBoundsOfTheGoldTable() {
        assertEquals(0, CostTable.getBuildCostByAmount(0));
        assertEquals(1, CostTable.getBuildCostByAmount(100));
        assertEquals(3, CostTable.getBuildCostByAmount(550));
        assertEquals(3000, CostTable.getBuildCostByAmount(10000000));
        assertEquals(5400, CostTable.getBuildCostByAmount(19000000));
    }

    @Test
    public void speedUpTimeInterpolatesFloorsAndExtrapolates() {
        // A negative amount gives 0, never a negative price.
        assertEquals(0, CostTable.getBuildTimeByAmount(-5));
        assertEquals(1, CostTable.getBuildTimeByAmount(60));
        assertEquals(10, CostTable.getBuildTimeByAmount(1830));
        assertEquals(1740, CostTable.getBuildTimeByAmount(1123200));
    }
}
