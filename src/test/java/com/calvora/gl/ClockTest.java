/*
 * Checks Clock's preference store, where writes wait until flush and a missing key reads as a
 * sentinel, along with the server time offset, literal splitting and number grouping.
 */
package com.calvora.gl;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ClockTest {

    @Test
    public void writesReachTheStoreOnlyAtFlushAndMissingKeysReadAsSentinels() {
        Clock clock = Clock.getInstance();
        clock.setContext(RuntimeEnvironment.getApplication());
        clock.writeInt("Data", 77);
        clock.writeLong("bindAccountReminderTime", 1700000000000L);
        clock.writeString("JSESSIONID", "abc");
        // Before flush the stored value is still absent, so the sentinel comes back.
        assertEquals(Integer.MIN_VALUE, clock.readInt("Data"));
        clock.flush();

        // A fresh store over the same preferences file, as after a restart.
        clock.setContext(RuntimeEnvironment.getApplication());
        assertEquals(77, clock.readInt("Data"));
        assertEquals(1700000000000L, clock.readLong("bindAccountReminderTime"));
        assertEquals("abc", clock.readString("JSESSIONID"));
        // The int sentinel, widened to long, also marks a missing long.
        assertEquals(Integer.MIN_VALUE, clock.readLong("missing"));
        assertEquals("", clock.readString("missing"));
    }

    @Test
    public void nowFollowsTheServerTimeInSeconds() {
        Clock.setCurrentTime(System.currentTimeMillis() + 3_600_000L);
        // now() counts seconds, so an hour ahead shows as 3600, with a second of slack either way
        // between the two clock reads.
        long ahead = Clock.now() - System.currentTimeMillis() / 1000;
        // Set back so later tests see the real time.
        Clock.setCurrentTime(System.currentTimeMillis());
        assertTrue(ahead >= 3599 && ahead <= 3601);
    }

    @Test
    public void splitIsLiteralAndKeepsEmptyPieces() {
        // The separator is literal text, not a regex, and empty pieces between separators and at
        // the end are kept.
        assertArrayEquals(new String[] {"a", "", "b.c", ""}, Clock.split("a<SEP>/n<SEP>/nb.c<SEP>/n", "<SEP>/n"));
        assertEquals("-1,234,567", Clock.formatNumber(-1234567));
    }
}
