/*
 * Spreads two fingers from 100 to 200 pixels off centre and back. The village scale must grow past
 * one and a half times, then return within 0.2 of its start.
 */
package com.calvora.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.calvora.game.coc.GameContext;
import com.calvora.game.coc.VillageScene;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PinchZoomTest {
    @Test
    public void twoFingersSpreadZoomInAndPinchedZoomOut() throws Exception {
        Play play = Play.village();
        // The 90 frames let the opening zoom settle, so the scale read next is the resting one.
        play.frames(90);
        VillageScene map = GameContext.attackerView;
        float scale = map.getScale();

        play.pinch(100, 200);
        float zoomed = map.getScale();
        assertTrue(zoomed > scale * 1.5f);

        play.pinch(200, 100);
        assertEquals(scale, map.getScale(), 0.2f);
        play.server.stop();
    }
}
