package com.calvora.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.calvora.game.coc.GameContext;
import com.calvora.game.coc.VillageScene;
import com.calvora.game.coc.load.AccountState;
import com.calvora.game.coc.unit.BattleUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MoveBuildingTest {
    @Test
    public void theHeadQuarterDraggedARowDownLandsThereAndTheServerKeepsIt() throws Exception {
        Play play = Play.village();
        // The opening zoom ends with the view at scale 1.
        play.frames(90);
        VillageScene map = GameContext.attackerView;
        BattleUnit hq = map.findBuildingByTypeOrder(420000, 0);
        int column = hq.getColumn(), row = hq.getRow();
        // Its middle: the footprint is 4 cells wide, from the column back and the row on.
        int x = map.isoToPixelX(column - 2, row + 2), y = map.isoToPixelY(column - 2, row + 2);
        play.tap(x, y);

        // A row and a half, as the building follows the finger from where the drag began.
        play.drag(x, y, map.isoToPixelX(column - 2, row + 3.5f), map.isoToPixelY(column - 2, row + 3.5f));

        // Only the row changes; the column stays.
        assertEquals(column, hq.getColumn());
        assertEquals(row + 1, hq.getRow());
        // Leaving and restarting makes the game read the village back from the server.
        play.leave();
        play.restart();
        AccountState root = (AccountState) play.activity.root;
        // State 4 with scene 0 is the village on show, as in Play.village.
        assertTrue(play.frames(() -> root.sceneState.getState() == 4 && GameContext.audioPlayer.getState() == 0));
        // Looked up again, since the restart built new objects.
        hq = GameContext.attackerView.findBuildingByTypeOrder(420000, 0);
        assertEquals(column, hq.getColumn());
        assertEquals(row + 1, hq.getRow());
        play.server.stop();
    }
}
