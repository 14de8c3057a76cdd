package com.calvora.game.coc.tutorial;

import static org.junit.Assert.assertFalse;

import com.calvora.batch.SpriteUtil;
import com.calvora.game.coc.VillageScene;

import java.io.DataInputStream;
import java.io.FileInputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ScoutStartTest {
    /** Tutorial 2's scripted battle lets taps through only in one rectangle; its Start lies there. */
    @Test
    public void theScoutsStartTakesTheTapThatTutorialTwoLetsThrough() throws Exception {
        DataInputStream layout = new DataInputStream(new FileInputStream("src/main/assets/scene_scout.ung"));
        short[][] rows = new short[layout.readShort()][8];
        for (short[] row : rows) {
            for (int i = 0; i < 8; i++) {
                row[i] = layout.readShort();
            }
        }
        VillageScene.zoomed = true;
        TutorialState.setStatus(1);
        assertFalse(TutorialState.handleTouch(true, SpriteUtil.frameEndX(rows, -81), SpriteUtil.frameEndY(rows, -81)));
    }
}
