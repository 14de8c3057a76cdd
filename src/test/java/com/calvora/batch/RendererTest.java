package com.calvora.batch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.calvora.gl.DrawCommand;

import org.junit.Test;

public class RendererTest {

    @Test
    public void aWideScreenMovesEdgeElementsOutToTheScreenEdges() {
        Renderer renderer = Renderer.getInstance();
        // 1200 x 1920 is fitted by height: scale 1920 / 2730, and 59 pixels spare on each side.
        renderer.configure(1536, 2730, 1200, 1920, 1920 / 2730.0F, 59, 0, 0);
        renderer.setAnchorMode(3);
        // The 59 spare pixels are 59 * 2730 / 1920 = 83.9 units, cut to 83. On the right 1200 - 59
        // - 1080 = 61 pixels are 86 units, so right is 1536 + 86 = 1622.
        assertEquals(-83, renderer.getLeft());
        assertEquals(1622, renderer.getRight());
        assertEquals(-83, renderer.getSideOffsetX(true));
        assertEquals(86, renderer.getSideOffsetX(false));
        assertTrue(renderer.isWide());
        assertFalse(renderer.isTallScreen());
    }

    @Test
    public void wrappedTextBreaksBetweenWordsAndCountsItsLines() {
        // Two glyphs advancing 50 at size 100, each frame 40 wide; a space adds size / 6.
        Font font = new Font();
        font.charset = "ab";
        font.advances = new int[] { 50, 50 };
        font.offsets = new int[] { 0, 0 };
        font.font = new Image();
        short[][] glyph = { { 0, 0, 0, 40, 60, 0, -20, -30 } };
        font.font.frames = new short[][][] { glyph, glyph };
        font.textures = new DrawCommand[1];
        Renderer renderer = Renderer.getInstance();

        // "ab ab" is 50 + 50 + 50 + 40 + 16 = 206 wide, so it fits 250 but not 200.
        renderer.drawWrappedText(font, 768, 1365, "ab ab ab", 100.0F, 255, 255, 255, 3, 250);
        // At 250 the lines are "ab ab" and "ab"; at 200 each "ab" stands alone.
        assertEquals(2, renderer.getLastLineCount());
        // The return value is where the last line ends: 768 + 90 / 2 = 813.
        int end = renderer.drawWrappedText(font, 768, 1365, "ab ab ab", 100.0F, 255, 255, 255, 3, 200);
        assertEquals(3, renderer.getLastLineCount());
        // The last line, "ab" (90 wide), is centred on 768.
        assertEquals(813, end);
    }
}
