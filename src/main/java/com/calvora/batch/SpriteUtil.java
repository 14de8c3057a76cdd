/*
 * Derives positions and sizes from frame tables, in which each row is a short array whose slot 0
 * is its id. Slots 3 and 4 are the extents read by frameWidth and frameHeight, and slots 6 and 7
 * are offsets. Slot 5 is split into value % 8, which picks a case, and value / 8, a percentage in
 * which 0 means 100. The per-id helpers find a row with findFrame and build points from endX,
 * endY, startX and startY. totalWidth and totalHeight instead sweep a whole table, applying
 * negative-id control rows, to measure its overall span. The short methods at the end forward to
 * these.
 */
package com.calvora.batch;

public class SpriteUtil {
    public static int frameBottom(short[][] frames, int id) {
        short[] frame = findFrame(frames, id);
        // endY already includes half the height, so half is added again. With height 40 and y
        // offset 7 the result is 1365 + 20 + 7 + 20 = 1412. An unknown id makes frame null, and
        // reading frame[4] then throws.
        return endY(frame) + frame[4] / 2;
    }

    public static int frameHeight(short[][] frames, int id) {
        // An id with no matching row gives null here, which throws on the index.
        return findFrame(frames, id)[4];
    }

    public static int frameLeft(short[][] frames, int id) {
        short[] frame = findFrame(frames, id);
        // With width 40 and x offset 5, endX is 768 + 20 + 5 = 793 and the left is 793 - 20 = 773.
        return endX(frame) - frame[3] / 2;
    }

    public static int frameOffsetX(short[][] frames, int id) {
        return findFrame(frames, id)[6];
    }

    public static int frameOffsetY(short[][] frames, int id) {
        return findFrame(frames, id)[7];
    }

    public static int frameRight(short[][] frames, int id) {
        short[] frame = findFrame(frames, id);
        return endX(frame) + frame[3] / 2;
    }

    public static int frameStartX(short[][] frames, int id) {
        return startX(findFrame(frames, id));
    }

    public static int frameStartY(short[][] frames, int id) {
        return startY(findFrame(frames, id));
    }

    public static int frameTop(short[][] frames, int id) {
        short[] frame = findFrame(frames, id);
        return endY(frame) - frame[4] / 2;
    }

    public static int frameWidth(short[][] frames, int id) {
        return findFrame(frames, id)[3];
    }

    public static int frameEndX(short[][] frames, int id) {
        return endX(findFrame(frames, id));
    }

    public static int frameEndY(short[][] frames, int id) {
        return endY(findFrame(frames, id));
    }

    /**
     * A linear search that returns the first row whose slot 0 equals id, so a duplicate id hides
     * any later rows with the same id. A null table or no match yields null.
     */
    public static short[] findFrame(short[][] frames, int id) {
        if (frames != null) {
            for (int i = 0; i < frames.length; ++i) {
                if (frames[i][0] == id) {
                    return frames[i];
                }
            }
        }

        return (short[]) null;
    }

    public static int endX(short[] frame) {
        // A missing frame yields the base 768 alone. Otherwise half the width plus the x offset is
        // added, using integer division, so an odd width of 41 adds 20.
        return frame == null ? 768 : 0 + 768 + frame[3] / 2 + frame[6];
    }

    public static int endY(short[] frame) {
        // Has the same shape as endX, using slots 4 and 7 around the base 1365.
        return frame == null ? 1365 : 0 + 1365 + frame[4] / 2 + frame[7];
    }

    public static int startX(short[] frame) {
        // Makes the same sum as endX without the base, so endX minus startX is 768 both for a
        // found frame and for a missing one.
        return frame == null ? 0 : 0 + 0 + frame[3] / 2 + frame[6];
    }

    public static int startY(short[] frame) {
        return frame == null ? 0 : 0 + 0 + frame[4] / 2 + frame[7];
    }

    public static int totalHeight(short[][] parts) {
        if (parts == null || parts.length == 0) {
            return 0;
        }
        int min = Integer.MAX_VALUE;
        int max = Integer.MIN_VALUE;
        // scale carries over between rows, so a control row affects every later row until another
        // control row replaces it.
        float scale = 1.0F;

        for (int i = 0; i < parts.length; ++i) {
            // Negative ids mark control rows; (-88, 88, 88) sets a percentage scale
            if (parts[i][0] < 0) {
                if (parts[i][0] == -88 && parts[i][1] == 88 && parts[i][2] == 88) {
                    scale = (float) parts[i][3] / 100.0F;
                }
            } else {
                // For example, slot 5 = 402 gives percent 50 and case 2, and any slot 5 below 8
                // gives percent 100.
                int percent = parts[i][5] / 8 == 0 ? 100 : parts[i][5] / 8;
                // Each flag inspects only the first three slots of the immediately following row.
                // That row has a negative id, so the loop then skips it as a control row.
                boolean scaledByNext =
                        i + 1 < parts.length
                                && parts[i + 1][0] == -123
                                && parts[i + 1][1] == 333
                                && parts[i + 1][2] == 777;
                boolean sizeFromNext =
                        i + 1 < parts.length
                                && parts[i + 1][0] == -123
                                && parts[i + 1][1] == 456
                                && parts[i + 1][2] == 789;
                int start = parts[i][7];
                int size = (int) ((float) parts[i][4] * scale * (float) percent / 100.0F);
                if (sizeFromNext) {
                    // The height is taken from the following row instead, scaled the same way, and
                    // start stays at this row's own offset.
                    size = (int) ((float) parts[i + 1][4] * scale * (float) percent / 100.0F);
                } else if (scaledByNext) {
                    // The height is multiplied by (next[3] + 2) / 3 in integer arithmetic before
                    // scaling, and start moves so the box keeps its midpoint. Height 30 with
                    // next[3] = 4 gives 30 * 6 / 3 = 60, and start = offset + 15 - 30.
                    size =
                            (int)
                                    ((float) (parts[i][4] * (parts[i + 1][3] + 2) / 3)
                                            * scale
                                            * (float) percent
                                            / 100.0F);
                    start = parts[i][7] + parts[i][4] / 2 - size / 2;
                }

                if (start < min) {
                    min = start;
                }

                switch (parts[i][5] % 8) {
                    case 0:
                    case 1:
                    case 2:
                    case 3:
                        // The comparison uses the row's own offset and height, while the stored
                        // value is start + size, which includes any adjustment from the following
                        // row.
                        if ((float) parts[i][7]
                                        + (float) percent
                                                * ((float) parts[i][4] * scale)
                                                / 100.0F
                                > max) {
                            max = start + size;
                        }
                        break;
                    default:
                        // Cases 4 to 7 measure along slot 3, the slot totalWidth uses for its
                        // size, instead of slot 4, and store the truncated sum.
                        if (parts[i][7] + (float) parts[i][3] * scale * (float) percent / 100.0F
                                > max) {
                            max =
                                    (int)
                                            (parts[i][7]
                                                    + (float) percent
                                                            * ((float) parts[i][3] * scale)
                                                            / 100.0F);
                        }
                }
            }
        }

        // Returns the span from the lowest start to the highest end. Two rows starting at 10 and
        // 30, each with height 20 at scale 1 and percent 100, give 50 - 10 = 40.
        return max - min;
    }

    /**
     * Mirrors totalHeight on the other axis. Slot 6 is the start, slot 3 the size, and slot 4 is
     * used in cases 4 to 7. The scaled-by-next marker expects 888 in slot 2, where totalHeight
     * expects 777.
     */
    public static int totalWidth(short[][] parts) {
        if (parts == null || parts.length == 0) {
            return 0;
        }
        int min = Integer.MAX_VALUE;
        int max = Integer.MIN_VALUE;
        float scale = 1.0F;

        for (int i = 0; i < parts.length; ++i) {
            // Negative ids mark control rows; (-88, 88, 88) sets a percentage scale
            if (parts[i][0] < 0) {
                if (parts[i][0] == -88 && parts[i][1] == 88 && parts[i][2] == 88) {
                    scale = (float) parts[i][3] / 100.0F;
                }
            } else {
                int percent = parts[i][5] / 8 == 0 ? 100 : parts[i][5] / 8;
                boolean scaledByNext =
                        i + 1 < parts.length
                                && parts[i + 1][0] == -123
                                && parts[i + 1][1] == 333
                                && parts[i + 1][2] == 888;
                boolean sizeFromNext =
                        i + 1 < parts.length
                                && parts[i + 1][0] == -123
                                && parts[i + 1][1] == 456
                                && parts[i + 1][2] == 789;
                int start = parts[i][6];
                int size = (int) ((float) parts[i][3] * scale * (float) percent / 100.0F);
                if (sizeFromNext) {
                    size = (int) ((float) parts[i + 1][3] * scale * (float) percent / 100.0F);
                } else if (scaledByNext) {
                    size =
                            (int)
                                    ((float) (parts[i][3] * (parts[i + 1][3] + 2) / 3)
                                            * scale
                                            * (float) percent
                                            / 100.0F);
                    // The box keeps its midpoint: a width of 40 grown to 80 moves start from
                    // offset to offset + 20 - 40.
                    start = parts[i][6] + parts[i][3] / 2 - size / 2;
                }

                if (start < min) {
                    min = start;
                }

                switch (parts[i][5] % 8) {
                    case 0:
                    case 1:
                    case 2:
                    case 3:
                        if ((float) parts[i][6]
                                        + (float) percent
                                                * ((float) parts[i][3] * scale)
                                                / 100.0F
                                > max) {
                            max = start + size;
                        }
                        break;
                    default:
                        if (parts[i][6] + (float) parts[i][4] * scale * (float) percent / 100.0F
                                > max) {
                            max =
                                    (int)
                                            (parts[i][6]
                                                    + (float) percent
                                                            * ((float) parts[i][4] * scale)
                                                            / 100.0F);
                        }
                }
            }
        }

        return max - min;
    }

    // The layout helpers reached under other names: each hands on to the one above.
    public static int getX(short[][] frames, int id) { return frameEndX(frames, id); }
    public static int getCenterX(short[][] frames, int id) { return frameEndX(frames, id); }
    public static int layoutX(short[][] frames, int id) { return frameEndX(frames, id); }
    public static int getMarkerX(short[][] frames, int id) { return frameEndX(frames, id); }
    public static int getPointX(short[][] frames, int id) { return frameEndX(frames, id); }
    public static int tileX(short[][] frames, int id) { return frameEndX(frames, id); }
    public static int getTileX(short[][] frames, int id) { return frameEndX(frames, id); }
    public static int getY(short[][] frames, int id) { return frameEndY(frames, id); }
    public static int getCenterY(short[][] frames, int id) { return frameEndY(frames, id); }
    public static int layoutY(short[][] frames, int id) { return frameEndY(frames, id); }
    public static int getMarkerY(short[][] frames, int id) { return frameEndY(frames, id); }
    public static int getPointY(short[][] frames, int id) { return frameEndY(frames, id); }
    public static int alignedY(short[][] frames, int id) { return frameEndY(frames, id); }
    public static int tileY(short[][] frames, int id) { return frameEndY(frames, id); }
    public static int getTileY(short[][] frames, int id) { return frameEndY(frames, id); }
    public static int anchorX(short[][] frames, int id) { return frameStartX(frames, id); }
    public static int pointX(short[][] frames, int id) { return frameStartX(frames, id); }
    public static int spriteX(short[][] frames, int id) { return frameStartX(frames, id); }
    /**
     * Unlike spriteX and the anchor-style names around it, getSpriteX forwards to frameEndX.
     */
    public static int getSpriteX(short[][] frames, int id) { return frameEndX(frames, id); }
    public static int getAnchorX(short[][] frames, int id) { return frameStartX(frames, id); }
    public static int getFrameX(short[][] frames, int id) { return frameStartX(frames, id); }
    public static int anchorY(short[][] frames, int id) { return frameStartY(frames, id); }
    public static int pointY(short[][] frames, int id) { return frameStartY(frames, id); }
    public static int spriteY(short[][] frames, int id) { return frameStartY(frames, id); }
    /**
     * getSpriteY likewise forwards to frameEndY, not frameStartY.
     */
    public static int getSpriteY(short[][] frames, int id) { return frameEndY(frames, id); }
    public static int getAnchorY(short[][] frames, int id) { return frameStartY(frames, id); }
    public static int getFrameY(short[][] frames, int id) { return frameStartY(frames, id); }
    public static int getLeft(short[][] frames, int id) { return frameLeft(frames, id); }
    public static int getLeftX(short[][] frames, int id) { return frameLeft(frames, id); }
    public static int getRight(short[][] frames, int id) { return frameRight(frames, id); }
    public static int getRightX(short[][] frames, int id) { return frameRight(frames, id); }
    public static int getTop(short[][] frames, int id) { return frameTop(frames, id); }
    public static int getWidth(short[][] frames, int id) { return frameWidth(frames, id); }
    public static int getTileWidth(short[][] frames, int id) { return frameWidth(frames, id); }
    public static int getHeight(short[][] frames, int id) { return frameHeight(frames, id); }
    public static int getTileHeight(short[][] frames, int id) { return frameHeight(frames, id); }
    /**
     * These overloads take only a table and measure the whole of it, with no id lookup.
     */
    public static int getWidth(short[][] parts) { return totalWidth(parts); }
    public static int getHeight(short[][] parts) { return totalHeight(parts); }
}
