/*
 * One Serializer in save mode turns values into text, and a second in load mode reads them back in
 * the same order; when loading, each transfer call returns the value read, not its argument.
 */
package com.calvora.gl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class SerializerTest {

    @Test
    public void loadingReturnsWhatSavingWroteAndThenReportsTheEnd() throws Exception {
        Serializer saver = new Serializer();
        saver.open(true, null);
        saver.transferInt(8707);
        saver.transferByte((byte) 8);
        saver.transferShort((short) -2);
        saver.transferString("Camp");
        saver.transferFloat(12.345678901);
        String text = saver.result();

        Serializer loader = new Serializer();
        loader.open(false, text);
        assertEquals(8707, loader.transferInt(0));
        assertEquals(8, loader.transferByte((byte) 0));
        // True while values remain, and false once the last one is read.
        assertTrue(loader.hasNext());
        assertEquals(-2, loader.transferShort((short) 0));
        assertEquals("Camp", loader.transferString(null));
        // The float comes back exact, so the assertion allows no delta.
        assertEquals(12.345678901, loader.transferFloat(0), 0.0);
        assertFalse(loader.hasNext());
    }
}
