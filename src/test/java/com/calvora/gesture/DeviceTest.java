/*
 * Exercises the shared Device singleton: stepping an angle or value toward a target, the
 * repeatable random sequence and a loaded table that replaces it, decoding tile sets, images and
 * fonts written as big-endian shorts, one-shot reload flags, and the server URL setting. Every
 * test uses the same instance from getInstance, so reset is called before the random numbers are
 * read.
 */
package com.calvora.gesture;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.calvora.batch.Font;
import com.calvora.batch.Image;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.URI;

import org.junit.Test;

public class DeviceTest {

    private final Device device = Device.getInstance();

    @Test
    public void anglesWrapThrough360AndStopAtTheTarget() {
        // A target straight along negative y from the origin gives 270 degrees.
        assertEquals(270.0F, Device.angleBetween(0, 0, 0, -5), 0.001F);
        // 350 toward 10 goes up across 360 rather than down through 180: 350 + 4 = 354.
        assertEquals(354.0F, device.approachAngle(350, 10, 4), 0.001F);
        // 358 + 4 = 362, which wraps to 2.
        assertEquals(2.0F, device.approachAngle(358, 10, 4), 0.001F);
        // From 0 toward 340 the shorter way is down, so 0 - 4 wraps to 356.
        assertEquals(356.0F, device.approachAngle(0, 340, 4), 0.001F);
        // Within one step the target itself comes back, even one given below 0.
        assertEquals(-20.0F, device.approachAngle(342, -20, 4), 0.0F);
        // A step of 40 from 230 would pass 255, so the result stops at the target.
        assertEquals(255, device.approach(230, 255, 40));
        assertEquals(0.0F, device.approach(0.5F, 0.0F, 1.0F), 0.0F);
    }

    @Test
    public void resetRepeatsTheRandomSequence() {
        device.reset();
        // The three draws cover nextInt, nextPositiveInt and nextRange, whose bounds the later
        // assertions check: 0 and up, and 70 to 130 inclusive.
        int[] first = { device.nextInt(), device.nextPositiveInt(), device.nextRange(70, 130) };
        device.reset();
        int[] second = { device.nextInt(), device.nextPositiveInt(), device.nextRange(70, 130) };
        assertArrayEquals(first, second);
        assertTrue(second[1] >= 0);
        assertTrue(second[2] >= 70 && second[2] <= 130);
    }

    @Test
    public void aLoadedRandomTableGivesItsValuesInTurnAndResetStartsItAgain() {
        // A header row, then index,value rows; after reset nextInt gives the values in table order
        // and wraps to the first (68) after the third.
        Device.load("Index,Value\r\n0,68\r\n1,88\r\n2,17\r\n".getBytes());
        device.reset();
        assertArrayEquals(new int[] { 68, 88, 17, 68 },
                new int[] { device.nextInt(), device.nextInt(), device.nextInt(), device.nextInt() });
        device.reset();
        assertEquals(68, device.nextInt());
    }

    @Test
    public void readsSpriteSetsLayoutsAndFontsInTheirFormat() throws IOException {
        short[] row = { 2, 10, 20, 100, 50, 402, -3, 4 };
        ByteArrayOutputStream ung = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(ung);
        // A tile set is its row count, 1 here, then the row's shorts; decodeTiles gives back the
        // same rows.
        out.writeShort(1);
        for (short value : row) out.writeShort(value);
        assertArrayEquals(new short[][] { row }, device.decodeTiles(ung.toByteArray()));

        ByteArrayOutputStream uif = new ByteArrayOutputStream();
        out = new DataOutputStream(uif);
        // Two frames; the first has no tiles, and the second is the tile set above.
        out.writeShort(2);
        out.writeShort(0);
        out.write(ung.toByteArray());
        Image image = device.createImage("/button.uif", uif.toByteArray());
        assertEquals(2, image.getLength());
        assertEquals(0, image.frames[0].length);
        assertArrayEquals(row, image.frames[1][0]);

        ByteArrayOutputStream font = new ByteArrayOutputStream();
        out = new DataOutputStream(font);
        // Of these header values the assertions read back 60 as line height, 2 as padding, 'A' as
        // the only character, 40 as its advance and -1 as its offset; the glyphs' tile set
        // follows.
        for (int value : new int[] { 60, 48, 2, 5, 1, 'A', 40, -1, 3 }) out.writeShort(value);
        out.write(ung.toByteArray());
        // One kerning pair, read back as {0, 0, -4}.
        for (int value : new int[] { 1, 0, 0, -4 }) out.writeShort(value);
        Font loaded = device.loadFont(font.toByteArray());
        assertEquals("A", loaded.charset);
        assertEquals(60, loaded.lineHeight);
        assertEquals(2.0F, loaded.padding, 0.0F);
        assertEquals(40, loaded.advances[0]);
        assertEquals(-1, loaded.offsets[0]);
        assertArrayEquals(row, loaded.font.frames[0][0]);
        assertArrayEquals(new int[][] { { 0, 0, -4 } }, loaded.kerningPairs);
        // No bytes give no font rather than an exception.
        assertNull(device.loadFont(null));
    }

    @Test
    public void aReloadIsReportedOnceForItsTag() {
        // The flag is kept per tag: another tag reads false, and the first read of this tag clears
        // it.
        device.requestLoad("Android reload menu", new String[0]);
        assertFalse(device.isReloadPending("Android reload game"));
        assertTrue(device.isReloadPending("Android reload menu"));
        assertFalse(device.isReloadPending("Android reload menu"));
    }

    @Test
    public void theServerUrlIsASettingOnThisMachineByDefault() {
        // Without the property the URL points at localhost; once set, its value comes back
        // unchanged.
        System.clearProperty("calvora.server.url");
        assertTrue(URI.create(device.getServerUrl()).getHost().equals("localhost"));
        System.setProperty("calvora.server.url", "http://127.0.0.1:9000/");
        assertEquals("http://127.0.0.1:9000/", device.getServerUrl());
        // Cleared again so later tests see the default.
        System.clearProperty("calvora.server.url");
    }
}
