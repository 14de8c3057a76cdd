package com.calvora.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.MotionEvent;

import com.calvora.game.coc.GameContext;
import com.calvora.game.coc.VillageScene;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PinchZoomTest {
    private Play play;

    /** Two fingers on the view, level with the screen's centre and spread apart by twice half. */
    private void fingers(int action, int half) throws Exception {
        MotionEvent.PointerProperties[] ids = new MotionEvent.PointerProperties[2];
        MotionEvent.PointerCoords[] at = new MotionEvent.PointerCoords[2];
        for (int i = 0; i < 2; i++) {
            ids[i] = new MotionEvent.PointerProperties();
            ids[i].id = i;
            at[i] = new MotionEvent.PointerCoords();
            at[i].x = i == 0 ? 768 - half : 768 + half;
            at[i].y = 1365;
            at[i].pressure = 1;
        }
        play.activity.view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 2, ids, at, 0, 0, 1, 1, 0, 0, 0, 0));
        play.touch(-1, 0, 0);
    }

    /** The first finger down, the second beside it, both moving from half to toHalf, then both up. */
    private void pinch(int half, int toHalf) throws Exception {
        play.touch(MotionEvent.ACTION_DOWN, 768 - half, 1365);
        fingers(MotionEvent.ACTION_POINTER_DOWN | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT, half);
        for (int step = 1; step <= 10; step++) {
            fingers(MotionEvent.ACTION_MOVE, half + (toHalf - half) * step / 10);
        }
        fingers(MotionEvent.ACTION_POINTER_UP | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT, toHalf);
        play.touch(MotionEvent.ACTION_UP, 768 - toHalf, 1365);
    }

    @Test
    public void twoFingersSpreadZoomInAndPinchedZoomOut() throws Exception {
        play = Play.village();
        play.frames(90);
        VillageScene map = GameContext.attackerView;
        float scale = map.getScale();

        pinch(100, 200);
        float zoomed = map.getScale();
        assertTrue(zoomed > scale * 1.5f);

        pinch(200, 100);
        assertEquals(scale, map.getScale(), 0.2f);
        play.server.stop();
    }
}
