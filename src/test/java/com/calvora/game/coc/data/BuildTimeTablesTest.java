package com.calvora.game.coc.data;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class BuildTimeTablesTest {

    @Test
    public void rowsFollowTheTypeBlocksAndUnknownTypesHaveNone() {
        // Trees sit on the last building row; fighter 3013 takes slot 6, whose block starts at 50.
        assertEquals(167, BuildTimeTables.getBaseId(60010000));
        assertEquals(52, BuildTimeTables.getLevelId(30130002));
        // Rows and categories both answer -1 for a type outside the table blocks.
        assertEquals(-1, BuildTimeTables.getBaseId(460003));
        assertEquals(-1, BuildTimeTables.getCategory(60000000));
    }
}
