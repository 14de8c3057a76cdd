package com.calvora.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.view.MotionEvent;

import com.calvora.batch.EffectRenderer;
import com.calvora.gesture.TouchEvent;
import com.calvora.gesture.TouchGestureDetector;
import com.calvora.gl.Clock;
import com.calvora.gl.GlBridge;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UwanActivityTest {

    @Test
    public void startsDrawsAFrameAndHandsATouchToTheDetector() throws Exception {
        // After setup the activity must already be registered in GlBridge and in Clock's context.
        UwanActivity activity = Robolectric.buildActivity(UwanActivity.class).setup().get();
        assertSame(activity, GlBridge.activity);
        assertSame(activity, Clock.getInstance().getContext());
        // the shaders that the first frame compiles come from the app's assets
        assertTrue(activity.getAssets().open("normal.VERT").read() > 0);

        // GLES20 draws nothing here, so the GL thread's callbacks are run directly.
        activity.renderer.onSurfaceCreated(null, null);
        activity.renderer.onSurfaceChanged(null, 1080, 2400);
        activity.renderer.onDrawFrame(null);
        // After one frame the current program is "normal", the one whose vertex shader is checked
        // above.
        assertEquals("normal", EffectRenderer.programNames[EffectRenderer.programIndex]);

        // With this transform the detector keeps the event's own 120, 340, which the loop below
        // looks for.
        TouchGestureDetector.getInstance().setTransform(0, 0, 1.0F);
        activity.view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 120, 340, 0));
        // Events run on the GL thread in order, so once this one has run the touch has too.
        CountDownLatch queued = new CountDownLatch(1);
        activity.view.queueEvent(queued::countDown);
        // A bounded wait, so a stuck GL thread fails the test instead of hanging it.
        assertTrue(queued.await(10, TimeUnit.SECONDS));
        boolean down = false;
        // The detector is shared and may hold other points; one match is enough.
        for (TouchEvent point : TouchGestureDetector.getInstance().touchPoints) {
            down |= point.type == 1 && point.x == 120 && point.y == 340;
        }
        assertTrue(down);
    }
}
