/*
 * Turns sprite and quad requests into OpenGL ES 2.0 draws of textured, tinted quads, with a shader
 * effect chosen by useEffect. drawSprite and drawQuad fill the shared texCoords and
 * vertexPositions arrays in pixel space with y flipped. The result is then handed to SpriteSorter
 * as a SpriteItem, appended as two triangles to the batch arrays that flushBatch uploads, or drawn
 * at once as a strip through drawBuffers. submit draws one SpriteItem the same way and switches
 * programs when its effectType changes. setSize must run before init so the offscreen blur targets
 * get real dimensions, and batching lasts only from beginBatch to the next flushBatch.
 */
package com.calvora.batch;

import android.opengl.GLES20;

import com.calvora.gesture.Device;
import com.calvora.gl.Clock;
import com.calvora.gl.DrawCommand;
import com.calvora.gl.FloatMatrix;
import com.calvora.gl.GlBridge;
import com.calvora.gl.GlClientArrays;
import com.calvora.gl.ShortVertexBuffer;

/**
 * One shared instance holds all renderer state; the static fields hold the program and GL object
 * names that useEffect and the draw paths index.
 */
public class EffectRenderer {
    /**
     * GL name of the program last chosen by useEffect; programIndex is its slot in programs and
     * programNames, and the per-effect branches compare programNames[programIndex].
     */
    public static int program = 0;
    public static int programIndex = 0;
    private static EffectRenderer instance = null;
    /**
     * Slots 0 to 2 hold positions, texture coordinates and colours for drawBuffers and flushBatch;
     * slots 3 to 5 hold the full-screen blur quad. createBuffers generates all six.
     */
    public static int[] vertexBuffers = new int[6];
    /**
     * createBuffers fills the first three of each, attaching each texture to the framebuffer of
     * the same index; applyBlur renders into framebuffers[0] and [1] and samples textures[0] and
     * [1].
     */
    public static int[] framebuffers = new int[6];
    public static int[] textures = new int[6];
    /**
     * Parallel arrays: programs[i] is the GL name of the program called programNames[i]. useEffect
     * finds a name by linear search, so unfilled slots never match.
     */
    public static int[] programs = new int[20];
    public static String[] programNames = new String[20];
    private int height;
    private int width;
    /**
     * Set by setEffect and passed into every item that drawSprite and drawQuad create;
     * effectParams is kept as the array that was passed in.
     */
    private int effectType;
    private int[] effectParams;
    /**
     * Seeded from the third water parameter in useEffect; setWaterUniform turns it into the scroll
     * offset.
     */
    public int waterTime;
    /**
     * True from beginBatch until flushBatch; while true, unsorted sprites and submitted items
     * accumulate in the batch arrays instead of drawing one by one.
     */
    private boolean batching;
    /**
     * While true, drawSprite appends its items under recordBatch instead of adding them to the
     * sorter.
     */
    private boolean recording;
    /**
     * Blend factors of the quads now in the batch, alongside lastTexture; a quad that differs
     * forces a flush, since one glDrawArrays call uses one blend state and one texture.
     */
    private int batchBlendDst;
    private int batchBlendSrc;
    /**
     * Counts flushBatch calls, including ones with nothing to draw.
     */
    private int callCount;
    private int blurKernelSize;
    private int blurSigma;
    /**
     * Draw submissions since reset; vertexCount holds the quads they carried. Both are kept by
     * countDraw.
     */
    private int batchCount;
    private int vertexCount;
    /**
     * Items added to recordBatch since recording began; the first one also sets up the group item
     * itself.
     */
    private int recordedCount;
    private int heightMaxLocation;
    private int widthMaxLocation;
    private int colourAttribLocation;
    private int lastAlpha;
    private int lastBlue;
    /**
     * Blend factors last chosen, compared against each new quad's factors.
     */
    private int blendSrc;
    /**
     * Effect type of the last item submit saw; reset sets it to -1 so the next item always selects
     * its program.
     */
    private int lastEffectType;
    /**
     * Quads held in the batch arrays; at most 2048, which matches the arrays' sizes.
     */
    private int batchSize;
    /**
     * Group item being filled while recording; obtained in setRecording(true) and queued by
     * setRecording(false).
     */
    private SpriteItem recordBatch;
    private DrawCommand lastTexture;
    /**
     * Second texture for the water effect, bound to unit 1 in drawBuffers.
     */
    private DrawCommand waterTexture;
    /**
     * Uniform locations of the current program. lookupLocations refreshes only those of the
     * program now in use, so the others keep the values from whichever program last set them.
     */
    private int textureUniformLocation;
    private int dudvUniformLocation;
    private int kernelSizeLocation;
    private int sigmaLocation;
    private int glowBlueLocation;
    private int glowBlue2Location;
    private int glowCounterLocation;
    private int glowGreenLocation;
    private int glowGreen2Location;
    private int glowRedLocation;
    private int glowRed2Location;
    private int blueLocation;
    private int greenLocation;
    private int redLocation;
    private int heightLocation;
    private int moveLocation;
    private int mvpLocation;
    private int passNumLocation;
    private int positionLocation;
    private int texCoordLocation;
    private int tilingLocation;
    private int waveStrengthLocation;
    private int widthLocation;
    private int lastGreen;
    private int lastRed;
    private int blendDst;
    /**
     * Up to 50 counters that countDraw advances by one per draw while enabled.
     */
    private boolean[] counterEnabled = new boolean[50];
    /**
     * Four RGBA vertices of opaque white for the blur quad.
     */
    private float[] whiteColours = new float[16];
    private float[] blurTexCoords = new float[8];
    /**
     * Room for 2048 quads. Each quad becomes six vertices: 12 position shorts, 12 texture floats
     * and 24 colour floats, so 2048 × 24 = 49152 and 2048 × 12 = 24576.
     */
    private float[] batchColours = new float[49152];
    private float[] batchTexCoords = new float[24576];
    private float[] mvpMatrix = new float[16];
    private float[] quadColours = new float[16];
    private float[] texCoords = new float[8];
    private int[] drawCounters = new int[50];
    /**
     * One row per orientation. Entry k names the texCoords slot that receives value k of the
     * unrotated corners, which are u0,v0, u1,v0, u0,v1, u1,v1 in strip order top-left, top-right,
     * bottom-left, bottom-right. Row 1 swaps the top and bottom corners, row 2 swaps left and
     * right, and row 3 does both. Rows 4 to 7 map source rows onto quad columns, which is why
     * drawSprite swaps width and height for them.
     */
    private int[][] texOrders = {
            {0, 1, 2, 3, 4, 5, 6, 7},
            {4, 5, 6, 7, 0, 1, 2, 3},
            {2, 3, 0, 1, 6, 7, 4, 5},
            {6, 7, 4, 5, 2, 3, 0, 1},
            {0, 1, 4, 5, 2, 3, 6, 7},
            {2, 3, 6, 7, 0, 1, 4, 5},
            {4, 5, 0, 1, 6, 7, 2, 3},
            {6, 7, 2, 3, 4, 5, 0, 1}};
    private short[] blurPositions = new short[8];
    private short[] batchPositions = new short[24576];
    private short[] vertexPositions = new short[8];
    /**
     * Sorter that queues items when enabled; drawSprite checks isEnabled on every call.
     */
    private SpriteSorter batcher = SpriteSorter.getInstance();
    /**
     * Reused item for water sprites, which are drawn at once through submit rather than queued.
     */
    private SpriteItem scratchBatch = new SpriteItem();
    /**
     * Buffer wrappers sized to the matching arrays and refilled before each upload.
     */
    private FloatMatrix mvpBuffer = new FloatMatrix(mvpMatrix.length);
    private ShortVertexBuffer positionBuffer = new ShortVertexBuffer(vertexPositions.length);
    private FloatMatrix texCoordBuffer = new FloatMatrix(texCoords.length);
    private FloatMatrix colourBuffer = new FloatMatrix(quadColours.length);
    private FloatMatrix batchColourBuffer = new FloatMatrix(batchColours.length);
    private FloatMatrix batchTexCoordBuffer = new FloatMatrix(batchTexCoords.length);
    private ShortVertexBuffer batchPositionBuffer = new ShortVertexBuffer(batchPositions.length);
    private FloatMatrix whiteColourBuffer = new FloatMatrix(whiteColours.length);
    private FloatMatrix blurTexCoordBuffer = new FloatMatrix(blurTexCoords.length);
    private ShortVertexBuffer blurPositionBuffer = new ShortVertexBuffer(blurPositions.length);

    /**
     * Private, so getInstance is the only way to get a renderer.
     */
    private EffectRenderer() {

    }

    /**
     * Creates the instance on the first call and returns that same one on every later call.
     */
    public static EffectRenderer getInstance() {
        if (instance == null) {
            instance = new EffectRenderer();
        }

        return instance;
    }

    /**
     * Channels run from 0 to 255, so 128 becomes about 0.502; clears both the colour and depth
     * buffers.
     */
    public void clear(int red, int green, int blue, int alpha) {
        GlBridge.glClearColor((float) red / 255.0F, (float) green / 255.0F, (float) blue / 255.0F, (float) alpha / 255.0F);
        GlBridge.glClear(GLES20.GL_COLOR_BUFFER_BIT | GLES20.GL_DEPTH_BUFFER_BIT);
    }

    /**
     * Queues an untinted quad of the source rectangle, blended with GL_SRC_ALPHA and
     * GL_ONE_MINUS_SRC_ALPHA (770 and 771), under the current effect. Source pixels map to 0..1
     * coordinates; for example, srcX 64 on a 256-wide texture gives u 0.25.
     */
    public void drawQuad(DrawCommand texture, int srcX, int srcY, int srcWidth, int srcHeight, float x, float y, float x2, float y2) {
        float regionWidth = (float) srcWidth;
        float regionHeight = (float) srcHeight;
        this.texCoords[0] = (float) srcX / (float) texture.getWidth();
        this.texCoords[1] = (float) srcY / (float) texture.getHeight();
        this.texCoords[2] = ((float) srcX + regionWidth) / (float) texture.getWidth();
        this.texCoords[3] = (float) srcY / (float) texture.getHeight();
        this.texCoords[4] = (float) srcX / (float) texture.getWidth();
        this.texCoords[5] = ((float) srcY + regionHeight) / (float) texture.getHeight();
        this.texCoords[6] = ((float) srcX + regionWidth) / (float) texture.getWidth();
        this.texCoords[7] = ((float) srcY + regionHeight) / (float) texture.getHeight();
        // When x equals x2, the width comes from srcWidth and the bottom edge from y2; otherwise
        // x2 gives the right edge and srcHeight the height. Screen y counts down from the top, so
        // each y is stored as height minus y: height 480 and y 100 give 380.
        if (x == x2) {
            this.vertexPositions[0] = (short) ((int) x);
            this.vertexPositions[1] = (short) ((int) ((float) this.height - y));
            this.vertexPositions[2] = (short) ((int) (x + regionWidth));
            this.vertexPositions[3] = (short) ((int) ((float) this.height - y));
            this.vertexPositions[4] = (short) ((int) x);
            this.vertexPositions[5] = (short) ((int) ((float) this.height - y2));
            this.vertexPositions[6] = (short) ((int) (regionWidth + x));
            this.vertexPositions[7] = (short) ((int) ((float) this.height - y2));
        } else {
            this.vertexPositions[0] = (short) ((int) x);
            this.vertexPositions[1] = (short) ((int) ((float) this.height - y));
            this.vertexPositions[2] = (short) ((int) x2);
            this.vertexPositions[3] = (short) ((int) ((float) this.height - y));
            this.vertexPositions[4] = (short) ((int) x);
            this.vertexPositions[5] = (short) ((int) ((float) this.height - (y + regionHeight)));
            this.vertexPositions[6] = (short) ((int) x2);
            this.vertexPositions[7] = (short) ((int) ((float) this.height - (y + regionHeight)));
        }

        // Unlike drawSprite, this adds to the sorter whether or not the sorter is enabled, and it
        // ignores batching and recording.
        SpriteItem item = this.batcher.obtain();
        item.setup(texture, this.texCoords, this.vertexPositions, 255, 255, 255, 255, 770, 771, this.effectType, this.effectParams);
        this.batcher.add(item);
    }

    /**
     * Draws or queues one sprite. The inputs are a source rectangle in texture pixels, an
     * orientation from 0 to 7 indexing texOrders, and a destination top-left (x, y) in pixels with
     * y down. It also takes RGBA from 0 to 255, GL blend factors, rotation in tenths of a degree
     * about (pivotX, pivotY), tilt in degrees with 90 meaning none, and scale in percent. Sprites
     * with zero or negative size are dropped.
     */
    public void drawSprite(DrawCommand texture, int srcX, int srcY, float regionWidth, float regionHeight, int orientation, float x, float y, int red, int green, int blue, int alpha, int srcFactor, int dstFactor, float rotation, float tilt, float scaleX, float scaleY, float pivotX, float pivotY) {
        if (!(regionWidth <= 0.0F) && !(regionHeight <= 0.0F)) {
            // Each corner value lands in the slot its orientation row names; orientation 1, for
            // example, writes v0 into slots 5 and 7, the bottom corners.
            this.texCoords[this.texOrders[orientation][0]] = (float) srcX / (float) texture.getWidth();
            this.texCoords[this.texOrders[orientation][1]] = (float) srcY / (float) texture.getHeight();
            this.texCoords[this.texOrders[orientation][2]] = ((float) srcX + regionWidth) / (float) texture.getWidth();
            this.texCoords[this.texOrders[orientation][3]] = (float) srcY / (float) texture.getHeight();
            this.texCoords[this.texOrders[orientation][4]] = (float) srcX / (float) texture.getWidth();
            this.texCoords[this.texOrders[orientation][5]] = ((float) srcY + regionHeight) / (float) texture.getHeight();
            this.texCoords[this.texOrders[orientation][6]] = ((float) srcX + regionWidth) / (float) texture.getWidth();
            this.texCoords[this.texOrders[orientation][7]] = ((float) srcY + regionHeight) / (float) texture.getHeight();
            int i;
            // For halfScale textures all eight normalised coordinates are halved, so 0.5 becomes
            // 0.25.
            if (texture.halfScale) {
                for (i = 0; i < this.texCoords.length; ++i) {
                    this.texCoords[i] /= 2.0F;
                }
            }

            // Scale is a percentage applied after the texture coordinates are fixed, so only the
            // on-screen size changes: width 64 at scaleX 150 becomes 96.
            if (scaleX != 100.0F) {
                regionWidth = regionWidth * scaleX / 100.0F;
            }

            if (scaleY != 100.0F) {
                regionHeight = regionHeight * scaleY / 100.0F;
            }

            // orientations 4 to 7 swap the quad's width and height
            switch (orientation) {
                case 0:
                case 1:
                case 2:
                case 3:
                    this.vertexPositions[0] = (short) ((int) x);
                    this.vertexPositions[1] = (short) ((int) ((float) this.height - y));
                    this.vertexPositions[2] = (short) ((int) (x + regionWidth));
                    this.vertexPositions[3] = (short) ((int) ((float) this.height - y));
                    this.vertexPositions[4] = (short) ((int) x);
                    this.vertexPositions[5] = (short) ((int) ((float) this.height - (y + regionHeight)));
                    this.vertexPositions[6] = (short) ((int) (x + regionWidth));
                    this.vertexPositions[7] = (short) ((int) ((float) this.height - (y + regionHeight)));
                    break;
                case 4:
                case 5:
                case 6:
                case 7:
                    this.vertexPositions[0] = (short) ((int) x);
                    this.vertexPositions[1] = (short) ((int) ((float) this.height - y));
                    this.vertexPositions[2] = (short) ((int) (x + regionHeight));
                    this.vertexPositions[3] = (short) ((int) ((float) this.height - y));
                    this.vertexPositions[4] = (short) ((int) x);
                    this.vertexPositions[5] = (short) ((int) ((float) this.height - (y + regionWidth)));
                    this.vertexPositions[6] = (short) ((int) (x + regionHeight));
                    this.vertexPositions[7] = (short) ((int) ((float) this.height - (y + regionWidth)));
            }

            float angle;
            // Transforms only when needed. The corners are moved so the pivot sits at the origin,
            // with pivot y flipped like the corners, then rotated, tilted and moved back. Each
            // step truncates to short, so rounding can build up across the steps.
            if (rotation != 0.0F || tilt != 90.0F) {
                for (i = 0; i < 4; ++i) {
                    this.vertexPositions[0 + 2 * i] = (short) ((int) ((float) this.vertexPositions[0 + 2 * i] - pivotX));
                    this.vertexPositions[1 + 2 * i] = (short) ((int) ((float) this.vertexPositions[1 + 2 * i] - ((float) this.height - pivotY)));
                }

                // The negated angle turns positive values clockwise on the y-up screen. For
                // example, 900 gives -pi/2 and sends a corner at (10, 0) to about (0, -10).
                if (rotation != 0.0F) {
                    // rotation is given in tenths of a degree
                    angle = (float) (-((double) (rotation / 10.0F) * 3.141592653589793D) / 180.0D);

                    float px;
                    float py;
                    for (i = 0; i < 4; ++i) {
                        px = (float) this.vertexPositions[0 + 2 * i];
                        py = (float) this.vertexPositions[1 + 2 * i];
                        this.vertexPositions[0 + 2 * i] = (short) ((int) (px * Math.cos(angle) - py * Math.sin(angle)));
                        this.vertexPositions[1 + 2 * i] = (short) ((int) (px * Math.sin(angle) + py * Math.cos(angle)));
                    }
                }

                // Tilt squashes only y, by sin(tilt): 90 leaves it unchanged, while 30 halves it,
                // so 40 above the pivot becomes 20.
                if (tilt != 90.0F) {
                    for (i = 0; i < 4; ++i) {
                        this.vertexPositions[1 + 2 * i] = (short) ((int) ((float) this.vertexPositions[1 + 2 * i] * Math.sin(tilt * 3.141592653589793D / 180.0D)));
                    }
                }

                for (i = 0; i < 4; ++i) {
                    this.vertexPositions[0 + 2 * i] = (short) ((int) ((float) this.vertexPositions[0 + 2 * i] + pivotX));
                    this.vertexPositions[1 + 2 * i] = (short) ((int) ((float) this.vertexPositions[1 + 2 * i] + ((float) this.height - pivotY)));
                }
            }

            // Water sprites skip sorting and are drawn now through submit using scratchBatch.
            // Other sprites get a pooled item that joins either the open recording group or the
            // sorter queue.
            if (this.batcher.isEnabled()) {
                SpriteItem item;
                if (this.effectType == 4) {
                    this.scratchBatch.setup(texture, this.texCoords, this.vertexPositions, red, green, blue, alpha, srcFactor, dstFactor, this.effectType, this.effectParams);
                    this.submit(this.scratchBatch);
                } else {
                    item = this.batcher.obtain();
                    item.setup(texture, this.texCoords, this.vertexPositions, red, green, blue, alpha, srcFactor, dstFactor, this.effectType, this.effectParams);
                    if (this.recording) {
                        // The first recorded sprite also sets the group item's own texture,
                        // coordinates, colour and blend state.
                        if (this.recordedCount == 0) {
                            this.recordBatch.setup(texture, this.texCoords, this.vertexPositions, red, green, blue, alpha, srcFactor, dstFactor, this.effectType, this.effectParams);
                        }

                        this.recordBatch.children.add(item);
                        ++this.recordedCount;
                    } else {
                        this.batcher.add(item);
                    }
                }
            } else {
                // Unsorted path. A pending batch with different blend factors or a different
                // texture is drawn first. flushBatch also ends batching, so this sprite and later
                // ones draw one at a time until beginBatch is called again.
                boolean stateChanged = false;
                if (this.batching && this.batchSize > 0 && (this.batchBlendSrc != srcFactor || this.batchBlendDst != dstFactor || this.lastTexture != texture)) {
                    this.flushBatch();
                }

                if (this.batching) {
                    // An empty batch adopts this sprite's blend factors and texture and sets them
                    // on the GL side once for the whole batch.
                    if (this.batchSize == 0) {
                        if (this.blendSrc != srcFactor || this.blendDst != dstFactor) {
                            this.blendSrc = srcFactor;
                            this.blendDst = dstFactor;
                        }

                        GlBridge.glActiveTexture(GLES20.GL_TEXTURE0);
                        GlBridge.glBlendFunc(srcFactor, dstFactor);
                        GlBridge.bindTexture(GLES20.GL_TEXTURE_2D, texture);
                        this.batchBlendSrc = srcFactor;
                        this.batchBlendDst = dstFactor;
                        this.lastTexture = texture;
                    }

                    if (this.batchBlendSrc != srcFactor || this.batchBlendDst != dstFactor || this.lastTexture != texture) {
                        stateChanged = true;
                    }

                    // The strip corners 0, 1, 2, 3 become triangles (0,1,2) and (1,2,3), so
                    // corners 1 and 2 are written twice: 12 values per quad, starting at offset
                    // batchSize × 12.
                    this.batchPositions[this.batchSize * 12 + 0] = this.vertexPositions[0];
                    this.batchPositions[this.batchSize * 12 + 1] = this.vertexPositions[1];
                    this.batchPositions[this.batchSize * 12 + 2] = this.vertexPositions[2];
                    this.batchPositions[this.batchSize * 12 + 3] = this.vertexPositions[3];
                    this.batchPositions[this.batchSize * 12 + 4] = this.vertexPositions[4];
                    this.batchPositions[this.batchSize * 12 + 5] = this.vertexPositions[5];
                    this.batchPositions[this.batchSize * 12 + 6] = this.vertexPositions[2];
                    this.batchPositions[this.batchSize * 12 + 7] = this.vertexPositions[3];
                    this.batchPositions[this.batchSize * 12 + 8] = this.vertexPositions[4];
                    this.batchPositions[this.batchSize * 12 + 9] = this.vertexPositions[5];
                    this.batchPositions[this.batchSize * 12 + 10] = this.vertexPositions[6];
                    this.batchPositions[this.batchSize * 12 + 11] = this.vertexPositions[7];
                    this.batchTexCoords[this.batchSize * 12 + 0] = this.texCoords[0];
                    this.batchTexCoords[this.batchSize * 12 + 1] = this.texCoords[1];
                    this.batchTexCoords[this.batchSize * 12 + 2] = this.texCoords[2];
                    this.batchTexCoords[this.batchSize * 12 + 3] = this.texCoords[3];
                    this.batchTexCoords[this.batchSize * 12 + 4] = this.texCoords[4];
                    this.batchTexCoords[this.batchSize * 12 + 5] = this.texCoords[5];
                    this.batchTexCoords[this.batchSize * 12 + 6] = this.texCoords[2];
                    this.batchTexCoords[this.batchSize * 12 + 7] = this.texCoords[3];
                    this.batchTexCoords[this.batchSize * 12 + 8] = this.texCoords[4];
                    this.batchTexCoords[this.batchSize * 12 + 9] = this.texCoords[5];
                    this.batchTexCoords[this.batchSize * 12 + 10] = this.texCoords[6];
                    this.batchTexCoords[this.batchSize * 12 + 11] = this.texCoords[7];

                    // Six vertices × RGBA gives 24 floats per quad, all the same colour.
                    for (i = 0; i < 6; ++i) {
                        this.batchColours[this.batchSize * 24 + i * 4 + 0] = (float) red / 255.0F;
                        this.batchColours[this.batchSize * 24 + i * 4 + 1] = (float) green / 255.0F;
                        this.batchColours[this.batchSize * 24 + i * 4 + 2] = (float) blue / 255.0F;
                        this.batchColours[this.batchSize * 24 + i * 4 + 3] = (float) alpha / 255.0F;
                    }

                    ++this.batchSize;
                    if (stateChanged) {
                        this.flushBatch();
                    } else if (this.batchSize >= 2048) {
                        this.flushBatch();
                        this.beginBatch();
                    }
                } else {
                    // Immediate path: one four-vertex strip per sprite.
                    if (this.blendSrc != srcFactor || this.blendDst != dstFactor) {
                        GlBridge.glBlendFunc(srcFactor, dstFactor);
                        this.blendSrc = srcFactor;
                        this.blendDst = dstFactor;
                    }

                    if (this.lastRed != red || this.lastGreen != green || this.lastBlue != blue || this.lastAlpha != alpha) {
                        this.lastRed = red;
                        this.lastGreen = green;
                        this.lastBlue = blue;
                        this.lastAlpha = alpha;
                    }

                    // The same colour goes on all four corners.
                    for (i = 0; i < this.quadColours.length; i += 4) {
                        this.quadColours[i + 0] = (float) red / 255.0F;
                        this.quadColours[i + 1] = (float) green / 255.0F;
                        this.quadColours[i + 2] = (float) blue / 255.0F;
                        this.quadColours[i + 3] = (float) alpha / 255.0F;
                    }

                    GlBridge.glActiveTexture(GLES20.GL_TEXTURE0);
                    GlBridge.glBlendFunc(srcFactor, dstFactor);
                    GlBridge.bindTexture(GLES20.GL_TEXTURE_2D, texture);
                    // The shared arrays pass through the wrapper buffers, from which drawBuffers
                    // uploads four vertices.
                    this.positionBuffer.putShorts(this.vertexPositions, 0, this.vertexPositions.length);
                    this.texCoordBuffer.put(this.texCoords, 0, this.texCoords.length);
                    this.colourBuffer.put(this.quadColours, 0, this.quadColours.length);
                    this.drawBuffers(texture, this.positionBuffer, this.texCoordBuffer, this.colourBuffer, 4, red, green, blue, alpha, (float[]) null);
                    this.countDraw(1);
                }
            }
        }
    }

    /**
     * Public alias of flushBatch.
     */
    public void flush() {
        this.flushBatch();
    }

    /**
     * Uploads the batch arrays into vertex buffers 0 to 2 and draws batchSize × 6 vertices as
     * triangles, through the blur passes when blur is the current program. It does nothing unless
     * batching is on. Afterwards batching is off and the batch is empty even if drawing threw, so
     * beginBatch must be called again to keep batching.
     */
    public void flushBatch() {
        ++this.callCount;
        if (this.batching) {
            try {
                if (this.batchSize > 0) {
                    GlBridge.glEnableVertexAttribArray(this.positionLocation);
                    GlBridge.glEnableVertexAttribArray(this.colourAttribLocation);
                    GlBridge.glEnableVertexAttribArray(this.texCoordLocation);
                    // The glow counter uniform is refreshed from Device on every flush.
                    if (programNames[programIndex].equals("glow")) {
                        this.setGlowUniform();
                    }

                    GlBridge.uniformMatrix4(this.mvpLocation, 1, false, this.mvpBuffer);
                    this.batchPositionBuffer.putShorts(this.batchPositions, 0, this.batchSize * 12);
                    GlBridge.glBindBuffer(GLES20.GL_ARRAY_BUFFER, vertexBuffers[0]);
                    // Sizes are in bytes: a full 2048-quad batch uploads 2048 × 12 × 2 = 49152
                    // bytes of positions, and the two float arrays use 4 bytes per value.
                    GlBridge.bufferShortData(GLES20.GL_ARRAY_BUFFER, this.batchSize * 12 * 2, this.batchPositionBuffer, GLES20.GL_STATIC_DRAW);
                    GlBridge.glVertexAttribPointer(this.positionLocation, 2, GLES20.GL_SHORT, false, 0, 0);
                    GlClientArrays.setShortPointer(2, GLES20.GL_SHORT, 0, this.batchPositions);
                    this.batchTexCoordBuffer.put(this.batchTexCoords, 0, this.batchSize * 12);
                    GlBridge.glBindBuffer(GLES20.GL_ARRAY_BUFFER, vertexBuffers[1]);
                    GlBridge.bufferFloatData(GLES20.GL_ARRAY_BUFFER, this.batchSize * 12 * 4, this.batchTexCoordBuffer, GLES20.GL_STATIC_DRAW);
                    GlBridge.glVertexAttribPointer(this.texCoordLocation, 2, GLES20.GL_FLOAT, true, 0, 0);
                    GlClientArrays.setFloatPointerAt(2, GLES20.GL_FLOAT, 0, this.batchTexCoords);
                    GlClientArrays.glEnableClientState(0);
                    this.batchColourBuffer.put(this.batchColours, 0, this.batchSize * 24);
                    GlBridge.glBindBuffer(GLES20.GL_ARRAY_BUFFER, vertexBuffers[2]);
                    GlBridge.bufferFloatData(GLES20.GL_ARRAY_BUFFER, this.batchSize * 24 * 4, this.batchColourBuffer, GLES20.GL_STATIC_DRAW);
                    GlBridge.glVertexAttribPointer(this.colourAttribLocation, 4, GLES20.GL_FLOAT, false, 0, 0);
                    GlClientArrays.setFloatPointer(4, GLES20.GL_FLOAT, 0, this.batchColours);
                    if (programNames[programIndex].equals("blur")) {
                        this.applyBlur(this.batchSize * 6, true);
                    } else {
                        GlBridge.glDrawArrays(GLES20.GL_TRIANGLES, 0, this.batchSize * 6);
                        GlClientArrays.glDisableClientState(0);
                    }

                    this.countDraw(this.batchSize);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            this.batchSize = 0;
            this.batching = false;
        }
    }

    public int getBatchCount() {
        return this.batchCount;
    }

    /**
     * Sum of the counts passed to countDraw: the quads in each flush, or one per immediate draw,
     * rather than GL vertices.
     */
    public int getVertexCount() {
        return this.vertexCount;
    }

    /**
     * Returns a new 4×4 identity matrix as 16 floats.
     */
    public float[] identityMatrix() {
        float[] matrix = new float[16];

        for (int i = 0; i < 16; ++i) {
            matrix[i] = 0.0F;
        }

        for (int i = 0; i < 4; ++i) {
            matrix[i * 4 + i] = 1.0F;
        }

        return matrix;
    }

    /**
     * Standard orthographic projection in column-major layout, with the translation in elements 12
     * to 14, which uniformMatrix4 uploads untransposed. With left 0 and right 800, element 0 is
     * 0.0025 and element 12 is -1, so x 0 maps to -1 and x 800 maps to +1.
     */
    public float[] orthoMatrix(float left, float right, float bottom, float top, float near, float far) {
        float[] matrix = new float[]{2.0F / (right - left), 0.0F, 0.0F, 0.0F, 0.0F, 2.0F / (top - bottom), 0.0F, 0.0F, 0.0F, 0.0F, -2.0F / (far - near), 0.0F, -(right + left) / (right - left), -(top + bottom) / (top - bottom), -(far + near) / (far - near), 1.0F};
        return matrix;
    }

    public int getEffectType() {
        return this.effectType;
    }

    /**
     * Needs a current GL context. Compiles the named programs and allocates buffers and offscreen
     * targets at the current width and height, which are 0 by 0 before setSize. It then selects
     * the normal program and turns blending on.
     */
    public void init() {
        GlBridge.compileShaderPrograms(new String[]{"blur", "glow", "grayscale", "normal", "water"});
        this.createBuffers();
        this.useEffect("normal", (int[]) null);
        GlBridge.glEnable(GLES20.GL_BLEND);
    }

    public boolean isBatching() {
        return this.batching;
    }

    /**
     * Plain 4×4 product that indexes both arrays as row-major. setSize multiplies by the identity,
     * so there the result equals the ortho matrix.
     */
    public float[] multiplyMatrix(float[] lhs, float[] rhs) {
        float[] result = new float[16];

        for (int row = 0; row < 4; ++row) {
            for (int col = 0; col < 4; ++col) {
                float sum = 0.0F;

                for (int k = 0; k < 4; ++k) {
                    sum += lhs[row * 4 + k] * rhs[k * 4 + col];
                }

                result[row * 4 + col] = sum;
            }
        }

        return result;
    }

    public void setGlowUniform() {
        GlBridge.glUniform1f(this.glowCounterLocation, (float) Device.getInstance().getCounter());
    }

    /**
     * Offset is 0.0003 × waterTime, keeping only the fractional part: waterTime 5000 gives 1.5,
     * which is sent as 0.5. A negative waterTime gives a negative offset, because Java's % keeps
     * the sign.
     */
    public void setWaterUniform() {
        float move = 3.0E-4F * (float) this.waterTime % 1.0F;
        GlBridge.glUniform1f(this.moveLocation, move);
    }

    public void endFrame() {
    }

    /**
     * Two-pass blur over the whole target. The geometry already set up is drawn into
     * framebuffers[0]. Then blur2 draws a full-screen quad that reads textures[0] into
     * framebuffers[1] as pass 1, and textures[1] onto the default framebuffer as pass 2. count is
     * the vertex count, and triangles picks GL_TRIANGLES over a strip.
     */
    public void applyBlur(int count, boolean triangles) {
        GlBridge.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, framebuffers[0]);
        if (triangles) {
            GlBridge.glDrawArrays(GLES20.GL_TRIANGLES, 0, count);
        } else {
            GlBridge.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, count);
        }

        // Switching program refreshes the location fields, so the uniforms below go to blur2;
        // sigma and kernel size come from the last blur parameters given to useEffect.
        this.useEffect("blur2", (int[]) null);
        this.setupBlurQuad();
        GlBridge.uniformMatrix4(this.mvpLocation, 1, false, this.mvpBuffer);
        GlBridge.glUniform1f(this.sigmaLocation, (float) this.blurSigma);
        GlBridge.glUniform1i(this.kernelSizeLocation, this.blurKernelSize);
        GlBridge.glUniform1i(this.widthLocation, this.width);
        GlBridge.glUniform1i(this.heightLocation, this.height);
        GlBridge.glEnableVertexAttribArray(this.colourAttribLocation);
        GlBridge.glEnableVertexAttribArray(this.positionLocation);
        GlBridge.glEnableVertexAttribArray(this.texCoordLocation);
        // passNum tells the shader which pass it is running.
        GlBridge.glUniform1i(this.passNumLocation, 1);
        GlBridge.glBindBuffer(GLES20.GL_ARRAY_BUFFER, vertexBuffers[3]);
        this.blurPositionBuffer.putShorts(this.blurPositions, 0, this.blurPositions.length);
        GlBridge.bufferShortData(GLES20.GL_ARRAY_BUFFER, 16, this.blurPositionBuffer, GLES20.GL_STATIC_DRAW);
        GlBridge.glVertexAttribPointer(this.positionLocation, 2, GLES20.GL_SHORT, false, 0, 0);
        GlBridge.glBindBuffer(GLES20.GL_ARRAY_BUFFER, vertexBuffers[4]);
        this.blurTexCoordBuffer.put(this.blurTexCoords, 0, this.blurTexCoords.length);
        GlBridge.bufferFloatData(GLES20.GL_ARRAY_BUFFER, 32, this.blurTexCoordBuffer, GLES20.GL_STATIC_DRAW);
        GlBridge.glVertexAttribPointer(this.texCoordLocation, 2, GLES20.GL_FLOAT, true, 0, 0);
        GlBridge.glBindBuffer(GLES20.GL_ARRAY_BUFFER, vertexBuffers[5]);
        this.whiteColourBuffer.put(this.whiteColours, 0, this.whiteColours.length);
        GlBridge.bufferFloatData(GLES20.GL_ARRAY_BUFFER, 64, this.whiteColourBuffer, GLES20.GL_STATIC_DRAW);
        GlBridge.glVertexAttribPointer(this.colourAttribLocation, 4, GLES20.GL_FLOAT, false, 0, 0);
        GlBridge.glActiveTexture(GLES20.GL_TEXTURE0);
        GlBridge.glBindTexture(GLES20.GL_TEXTURE_2D, textures[0]);
        GlBridge.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, framebuffers[1]);
        GlBridge.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
        GlBridge.glUniform1i(this.passNumLocation, 2);
        GlBridge.glActiveTexture(GLES20.GL_TEXTURE0);
        GlBridge.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
        GlBridge.glBindTexture(GLES20.GL_TEXTURE_2D, textures[1]);
        GlBridge.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
        // Reselects blur so later flushes and drawBuffers still treat it as the current program.
        // Both targets are then reallocated with no data, so nothing carries over to the next
        // blur.
        this.useEffect("blur", (int[]) null);
        GlBridge.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, framebuffers[0]);
        GlBridge.glBindTexture(GLES20.GL_TEXTURE_2D, textures[0]);
        GlBridge.texImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGBA, this.width, this.height, 0, GLES20.GL_RGB, GLES20.GL_UNSIGNED_BYTE, (byte[]) null);
        GlBridge.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, framebuffers[1]);
        GlBridge.glBindTexture(GLES20.GL_TEXTURE_2D, textures[1]);
        GlBridge.texImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGBA, this.width, this.height, 0, GLES20.GL_RGB, GLES20.GL_UNSIGNED_BYTE, (byte[]) null);
        GlBridge.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
    }

    /**
     * Sets the per-program uniforms and draws count vertices as one strip from the given wrappers.
     * The byte sizes assume 2 shorts, 2 texture floats and 4 colour floats per vertex; count 4
     * uploads 16, 32 and 64 bytes.
     */
    public void drawBuffers(DrawCommand texture, ShortVertexBuffer positions, FloatMatrix texCoordData, FloatMatrix colourData, int count, int red, int green, int blue, int alpha, float[] matrix) {
        GlBridge.uniformMatrix4(this.mvpLocation, 1, false, this.mvpBuffer);
        GlBridge.glEnableVertexAttribArray(this.colourAttribLocation);
        GlBridge.glEnableVertexAttribArray(this.positionLocation);
        GlBridge.glEnableVertexAttribArray(this.texCoordLocation);
        if (programNames[programIndex].equals("glow")) {
            this.setGlowUniform();
        } else if (programNames[programIndex].equals("water")) {
            this.setWaterUniform();
            // Slots 6 and 7 hold the fourth corner's u and v, which the shader receives as
            // widthMax and heightMax.
            float widthMax = texCoordData.get(6);
            float heightMax = texCoordData.get(7);
            GlBridge.glUniform1f(this.widthMaxLocation, widthMax);
            GlBridge.glUniform1f(this.heightMaxLocation, heightMax);
            // The water map goes on unit 1, matching mdudv set to 1 in useEffect; unit 0 is then
            // restored for the sprite texture.
            GlBridge.glActiveTexture(GLES20.GL_TEXTURE1);
            GlBridge.bindTexture(GLES20.GL_TEXTURE_2D, this.waterTexture);
            GlBridge.glActiveTexture(GLES20.GL_TEXTURE0);
        } else if (programNames[programIndex].equals("blur")) {
            // Positions are quartered in place with integer division, so 803 becomes 200, and the
            // wrapper keeps the scaled values.
            for (int i = 0; i < positions.capacity(); ++i) {
                positions.setShort(i, (short) (positions.get(i) / 4));
            }
        }

        GlBridge.glBindBuffer(GLES20.GL_ARRAY_BUFFER, vertexBuffers[0]);
        GlBridge.bufferShortData(GLES20.GL_ARRAY_BUFFER, count * 2 * 2, positions, GLES20.GL_STATIC_DRAW);
        GlBridge.glVertexAttribPointer(this.positionLocation, 2, GLES20.GL_SHORT, false, 0, 0);
        GlClientArrays.setShortPointer(2, GLES20.GL_SHORT, 0, this.vertexPositions);
        GlBridge.glBindBuffer(GLES20.GL_ARRAY_BUFFER, vertexBuffers[1]);
        GlBridge.bufferFloatData(GLES20.GL_ARRAY_BUFFER, count * 2 * 4, texCoordData, GLES20.GL_STATIC_DRAW);
        GlBridge.glVertexAttribPointer(this.texCoordLocation, 2, GLES20.GL_FLOAT, true, 0, 0);
        GlClientArrays.setFloatPointerAt(2, GLES20.GL_FLOAT, 0, this.texCoords);
        GlBridge.glBindBuffer(GLES20.GL_ARRAY_BUFFER, vertexBuffers[2]);
        GlBridge.bufferFloatData(GLES20.GL_ARRAY_BUFFER, count * 4 * 4, colourData, GLES20.GL_STATIC_DRAW);
        GlBridge.glVertexAttribPointer(this.colourAttribLocation, 4, GLES20.GL_FLOAT, false, 0, 0);
        GlClientArrays.setColor((float) red / 255.0F, (float) green / 255.0F, (float) blue / 255.0F, (float) alpha / 255.0F);
        GlBridge.glActiveTexture(GLES20.GL_TEXTURE0);
        GlBridge.bindTexture(GLES20.GL_TEXTURE_2D, texture);
        // Blur draws only into framebuffers[0], with passNum 0; applyBlur is the code here that
        // reads textures[0] back out.
        if (programNames[programIndex].equals("blur")) {
            GlBridge.glUniform1i(this.passNumLocation, 0);
            GlBridge.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, framebuffers[0]);
            GlBridge.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, count);
        } else {
            GlBridge.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
            GlBridge.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, count);
        }

    }

    /**
     * Resets the per-frame statistics and disables all counters. Setting lastEffectType to -1
     * makes submit select the program for the next item even if its type is unchanged.
     */
    public void reset() {
        this.lastEffectType = -1;
        this.batchCount = 0;
        this.vertexCount = 0;
        this.callCount = 0;

        for (int i = 0; i < 50; ++i) {
            this.drawCounters[i] = 0;
            this.counterEnabled[i] = false;
        }

    }

    public void setCallCount(int count) {
        this.callCount = count;
    }

    /**
     * Attribute and mvp locations are fetched for every program, the others only for the program
     * whose name matches. It reads program and programIndex, so it must follow the program switch
     * in useEffect.
     */
    public void lookupLocations() {
        this.positionLocation = GlBridge.glGetAttribLocation(program, "av2position");
        this.texCoordLocation = GlBridge.glGetAttribLocation(program, "av2texCoord");
        this.colourAttribLocation = GlBridge.glGetAttribLocation(program, "av4colour");
        this.mvpLocation = GlBridge.glGetUniformLocation(program, "mvp");
        if (programNames[programIndex].equals("blur2")) {
            this.sigmaLocation = GlBridge.glGetUniformLocation(program, "sigma");
            this.kernelSizeLocation = GlBridge.glGetUniformLocation(program, "kernelSize");
            this.passNumLocation = GlBridge.glGetUniformLocation(program, "passNum");
            this.heightLocation = GlBridge.glGetUniformLocation(program, "height");
            this.widthLocation = GlBridge.glGetUniformLocation(program, "width");
        }

        if (programNames[programIndex].equals("grayscale")) {
            this.redLocation = GlBridge.glGetUniformLocation(program, "red");
            this.greenLocation = GlBridge.glGetUniformLocation(program, "green");
            this.blueLocation = GlBridge.glGetUniformLocation(program, "blue");
        }

        if (programNames[programIndex].equals("glow")) {
            this.glowRedLocation = GlBridge.glGetUniformLocation(program, "glowRed");
            this.glowGreenLocation = GlBridge.glGetUniformLocation(program, "glowGreen");
            this.glowBlueLocation = GlBridge.glGetUniformLocation(program, "glowBlue");
            this.glowRed2Location = GlBridge.glGetUniformLocation(program, "glowRed2");
            this.glowGreen2Location = GlBridge.glGetUniformLocation(program, "glowGreen2");
            this.glowBlue2Location = GlBridge.glGetUniformLocation(program, "glowBlue2");
            this.glowCounterLocation = GlBridge.glGetUniformLocation(program, "glowCounter");
        }

        if (programNames[programIndex].equals("water")) {
            this.moveLocation = GlBridge.glGetUniformLocation(program, "move");
            this.dudvUniformLocation = GlBridge.glGetUniformLocation(program, "mdudv");
            this.textureUniformLocation = GlBridge.glGetUniformLocation(program, "mtexture");
            this.widthMaxLocation = GlBridge.glGetUniformLocation(program, "widthMax");
            this.heightMaxLocation = GlBridge.glGetUniformLocation(program, "heightMax");
            this.tilingLocation = GlBridge.glGetUniformLocation(program, "tiling");
            this.waveStrengthLocation = GlBridge.glGetUniformLocation(program, "waveStrength");
        }

    }

    /**
     * Rebuilds the pixel-space projection and stores it in mvpBuffer for the next uploads. The
     * offscreen blur textures keep their size until applyBlur reallocates them or init runs.
     */
    public void setSize(int width, int height) {
        this.width = width;
        this.height = height;
        this.mvpMatrix = this.multiplyMatrix(this.orthoMatrix(0.0F, (float) this.width, 0.0F, (float) this.height, -1.0F, 1.0F), this.identityMatrix());
        this.mvpBuffer.put(this.mvpMatrix, 0, this.mvpMatrix.length);
    }

    /**
     * The type and params apply to sprites and quads created after this call.
     */
    public void setEffect(int type, int[] params) {
        this.effectType = type;
        this.effectParams = params;
    }

    /**
     * Ignored when the sorter is off. true opens a new group item; false computes the group's
     * bounds from its children and queues it. A false call needs a preceding true, because it
     * reuses whatever recordBatch holds.
     */
    public void setRecording(boolean recording) {
        if (this.batcher.isEnabled()) {
            this.recording = recording;
            if (recording) {
                this.recordBatch = this.batcher.obtain();
                this.recordBatch.grouped = true;
                this.recordedCount = 0;
            } else {
                this.recordBatch.updateBounds();
                this.batcher.add(this.recordBatch);
            }

        }
    }

    /**
     * Opens a batch. Calling it while one is already open logs a warning but changes nothing else,
     * so pending quads stay.
     */
    public void beginBatch() {
        if (this.batching) {
            Clock.log("setupBatchRendering設定時機有問題!");
        }

        this.batching = true;
    }

    public void setWaterTexture(DrawCommand texture) {
        this.waterTexture = texture;
    }

    /**
     * Restarts counter index at 0 and turns it on; indices outside 0 to 49 are ignored.
     */
    public void enableCounter(int index) {
        if (index > -1 && index < this.drawCounters.length) {
            this.drawCounters[index] = 0;
            this.counterEnabled[index] = true;
        }

    }

    /**
     * Stops the counter but keeps its value.
     */
    public void disableCounter(int index) {
        if (index > -1 && index < this.counterEnabled.length) {
            this.counterEnabled[index] = false;
        }

    }

    /**
     * Selects a program by its trimmed, lower-cased name, refreshes the locations and loads
     * parameters; an unknown name changes nothing. Glow needs six values from 0 to 255 and water
     * needs three, with no null check here.
     */
    public void useEffect(String name, int[] params) {
        String key = name.toLowerCase().trim();

        for (int i = 0; i < programs.length; ++i) {
            if (key.equals(programNames[i])) {
                program = programs[i];
                programIndex = i;
                GlBridge.glUseProgram(programs[i]);
                this.lookupLocations();
                if (programNames[i].equals("blur")) {
                    if (params != null) {
                        // A sigma of 0 becomes 1, written back into the caller's array.
                        if (params[0] == 0) {
                            params[0] = 1;
                        }

                        this.blurSigma = params[0];
                        this.blurKernelSize = params[1];
                    }
                } else if (programNames[i].equals("grayscale")) {
                    if (params != null) {
                        GlBridge.glUniform1i(this.redLocation, params[0]);
                        GlBridge.glUniform1i(this.greenLocation, params[1]);
                        GlBridge.glUniform1i(this.blueLocation, params[2]);
                    } else {
                        // Default weights 0.299, 0.587 and 0.114, scaled by 1000.
                        GlBridge.glUniform1i(this.redLocation, 299);
                        GlBridge.glUniform1i(this.greenLocation, 587);
                        GlBridge.glUniform1i(this.blueLocation, 114);
                    }
                } else if (programNames[i].equals("glow")) {
                    GlBridge.glUniform1f(this.glowRedLocation, (float) params[0] / 255.0F);
                    GlBridge.glUniform1f(this.glowGreenLocation, (float) params[1] / 255.0F);
                    GlBridge.glUniform1f(this.glowBlueLocation, (float) params[2] / 255.0F);
                    GlBridge.glUniform1f(this.glowRed2Location, (float) params[3] / 255.0F);
                    GlBridge.glUniform1f(this.glowGreen2Location, (float) params[4] / 255.0F);
                    GlBridge.glUniform1f(this.glowBlue2Location, (float) params[5] / 255.0F);
                } else if (programNames[i].equals("water")) {
                    GlBridge.glUniform1i(this.textureUniformLocation, 0);
                    GlBridge.glUniform1i(this.dudvUniformLocation, 1);
                    // Tiling is given in tenths and wave strength in thousandths, so params 25 and
                    // 20 give 2.5 and 0.02; params[2] seeds waterTime.
                    GlBridge.glUniform1f(this.tilingLocation, (float) params[0] / 10.0F);
                    GlBridge.glUniform1f(this.waveStrengthLocation, (float) params[1] / 1000.0F);
                    this.waterTime = params[2];
                }
                break;
            }
        }

    }

    /**
     * Draws one sorted item with its own effect, blend factors, texture and colour.
     */
    void submit(SpriteItem item) {
        // The program is chosen by effectType alone: 0 normal, 1 grayscale, 2 blur when both
        // parameters are positive, 3 glow with six parameters, 4 water with three.
        if (this.lastEffectType != item.effectType) {
            if (item.effectType == 0) {
                this.useEffect("normal", item.effectParams);
            } else if (item.effectType == 1) {
                this.useEffect("grayscale", item.effectParams);
            } else if (item.effectType == 2) {
                if (item.effectParams[0] > 0 && item.effectParams[1] > 0) {
                    this.useEffect("blur", item.effectParams);
                }
            } else if (item.effectType == 3) {
                if (item.effectParams.length == 6) {
                    this.useEffect("glow", item.effectParams);
                }
            } else if (item.effectType == 4 && item.effectParams.length == 3) {
                this.useEffect("water", item.effectParams);
            }

            // Recorded even when a guard skipped the switch. The previous program then stays
            // current until effectType changes.
            this.lastEffectType = item.effectType;
        }

        // Unlike drawSprite, a state change here flushes and immediately reopens the batch, so
        // batching continues.
        if (this.batching && this.batchSize > 0 && (this.batchBlendSrc != item.srcBlend || this.batchBlendDst != item.dstBlend || this.lastTexture != item.texture)) {
            this.flushBatch();
            this.beginBatch();
        }

        if (this.batching) {
            if (this.batchSize == 0) {
                if (this.blendSrc != item.srcBlend || this.blendDst != item.dstBlend) {
                    this.blendSrc = item.srcBlend;
                    this.blendDst = item.dstBlend;
                }

                GlBridge.glActiveTexture(GLES20.GL_TEXTURE0);
                GlBridge.glBlendFunc(item.srcBlend, item.dstBlend);
                GlBridge.bindTexture(GLES20.GL_TEXTURE_2D, item.texture);
                this.batchBlendSrc = item.srcBlend;
                this.batchBlendDst = item.dstBlend;
                this.lastTexture = item.texture;
            }

            boolean stateChanged = false;
            if (this.batchBlendSrc != item.srcBlend || this.batchBlendDst != item.dstBlend || this.lastTexture != item.texture) {
                stateChanged = true;
            }

            // Same two-triangle expansion as drawSprite: corners 1 and 2 repeat.
            this.batchPositions[this.batchSize * 12 + 0] = item.positions[0];
            this.batchPositions[this.batchSize * 12 + 1] = item.positions[1];
            this.batchPositions[this.batchSize * 12 + 2] = item.positions[2];
            this.batchPositions[this.batchSize * 12 + 3] = item.positions[3];
            this.batchPositions[this.batchSize * 12 + 4] = item.positions[4];
            this.batchPositions[this.batchSize * 12 + 5] = item.positions[5];
            this.batchPositions[this.batchSize * 12 + 6] = item.positions[2];
            this.batchPositions[this.batchSize * 12 + 7] = item.positions[3];
            this.batchPositions[this.batchSize * 12 + 8] = item.positions[4];
            this.batchPositions[this.batchSize * 12 + 9] = item.positions[5];
            this.batchPositions[this.batchSize * 12 + 10] = item.positions[6];
            this.batchPositions[this.batchSize * 12 + 11] = item.positions[7];
            this.batchTexCoords[this.batchSize * 12 + 0] = item.texCoords[0];
            this.batchTexCoords[this.batchSize * 12 + 1] = item.texCoords[1];
            this.batchTexCoords[this.batchSize * 12 + 2] = item.texCoords[2];
            this.batchTexCoords[this.batchSize * 12 + 3] = item.texCoords[3];
            this.batchTexCoords[this.batchSize * 12 + 4] = item.texCoords[4];
            this.batchTexCoords[this.batchSize * 12 + 5] = item.texCoords[5];
            this.batchTexCoords[this.batchSize * 12 + 6] = item.texCoords[2];
            this.batchTexCoords[this.batchSize * 12 + 7] = item.texCoords[3];
            this.batchTexCoords[this.batchSize * 12 + 8] = item.texCoords[4];
            this.batchTexCoords[this.batchSize * 12 + 9] = item.texCoords[5];
            this.batchTexCoords[this.batchSize * 12 + 10] = item.texCoords[6];
            this.batchTexCoords[this.batchSize * 12 + 11] = item.texCoords[7];

            for (int i = 0; i < 6; ++i) {
                this.batchColours[this.batchSize * 24 + i * 4 + 0] = (float) item.red / 255.0F;
                this.batchColours[this.batchSize * 24 + i * 4 + 1] = (float) item.green / 255.0F;
                this.batchColours[this.batchSize * 24 + i * 4 + 2] = (float) item.blue / 255.0F;
                this.batchColours[this.batchSize * 24 + i * 4 + 3] = (float) item.alpha / 255.0F;
            }

            ++this.batchSize;
            // Flushes on a state change or at 2048 quads, then reopens the batch.
            if (stateChanged || this.batchSize >= 2048) {
                this.flushBatch();
                this.beginBatch();
            }
        } else {
            // Immediate path: one strip per item.
            if (this.blendSrc != item.srcBlend || this.blendDst != item.dstBlend) {
                GlBridge.glBlendFunc(item.srcBlend, item.dstBlend);
                this.blendSrc = item.srcBlend;
                this.blendDst = item.dstBlend;
            }

            if (this.lastRed != item.red || this.lastGreen != item.green || this.lastBlue != item.blue || this.lastAlpha != item.alpha) {
                this.lastRed = item.red;
                this.lastGreen = item.green;
                this.lastBlue = item.blue;
                this.lastAlpha = item.alpha;
            }

            for (int i = 0; i < this.quadColours.length; i += 4) {
                this.quadColours[i + 0] = (float) item.red / 255.0F;
                this.quadColours[i + 1] = (float) item.green / 255.0F;
                this.quadColours[i + 2] = (float) item.blue / 255.0F;
                this.quadColours[i + 3] = (float) item.alpha / 255.0F;
            }

            GlBridge.glActiveTexture(GLES20.GL_TEXTURE0);
            GlBridge.glBlendFunc(item.srcBlend, item.dstBlend);
            GlBridge.bindTexture(GLES20.GL_TEXTURE_2D, item.texture);
            // Copies eight shorts and eight floats from the item, with the lengths taken from the
            // shared arrays.
            this.positionBuffer.putShorts(item.positions, 0, this.vertexPositions.length);
            this.texCoordBuffer.put(item.texCoords, 0, this.texCoords.length);
            this.colourBuffer.put(this.quadColours, 0, this.quadColours.length);
            this.drawBuffers(item.texture, this.positionBuffer, this.texCoordBuffer, this.colourBuffer, 4, item.red, item.green, item.blue, item.alpha, (float[]) null);
            this.countDraw(1);
        }

    }

    /**
     * Full-screen quad in pixels, in strip order bottom-left, bottom-right, top-left, top-right,
     * with texture coordinates from 0 to 1 and four white vertices.
     */
    private void setupBlurQuad() {
        this.blurPositions[0] = 0;
        this.blurPositions[1] = 0;
        this.blurPositions[2] = (short) this.width;
        this.blurPositions[3] = 0;
        this.blurPositions[4] = 0;
        this.blurPositions[5] = (short) this.height;
        this.blurPositions[6] = (short) this.width;
        this.blurPositions[7] = (short) this.height;
        this.blurTexCoords[0] = 0.0F;
        this.blurTexCoords[1] = 0.0F;
        this.blurTexCoords[2] = 1.0F;
        this.blurTexCoords[3] = 0.0F;
        this.blurTexCoords[4] = 0.0F;
        this.blurTexCoords[5] = 1.0F;
        this.blurTexCoords[6] = 1.0F;
        this.blurTexCoords[7] = 1.0F;

        for (int i = 0; i < 16; ++i) {
            this.whiteColours[i] = 1.0F;
        }

    }

    /**
     * Adds count to vertexCount, one to batchCount and one to every enabled counter; a flush of
     * 300 quads adds 300 and 1.
     */
    private void countDraw(int count) {
        this.vertexCount += count;
        ++this.batchCount;

        for (int i = 0; i < this.drawCounters.length; ++i) {
            if (this.counterEnabled[i]) {
                ++this.drawCounters[i];
            }
        }

    }

    /**
     * Generates six vertex buffers and three framebuffer and texture pairs. Each texture gets RGBA
     * storage at the current size, linear filtering and edge clamping, and becomes colour
     * attachment 0 of its framebuffer. The default framebuffer is rebound at the end.
     */
    private void createBuffers() {
        GlBridge.glGenBuffers(6, vertexBuffers, 0);
        GlBridge.glGenFramebuffers(3, framebuffers, 0);
        GlBridge.glGenTextures(3, textures, 0);

        for (int i = 0; i < 3; ++i) {
            GlBridge.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, framebuffers[i]);
            GlBridge.glBindTexture(GLES20.GL_TEXTURE_2D, textures[i]);
            GlBridge.texImage2D(GLES20.GL_TEXTURE_2D, 0, GLES20.GL_RGBA, this.width, this.height, 0, GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, (byte[]) null);
            GlBridge.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
            GlBridge.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
            GlBridge.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
            GlBridge.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
            GlBridge.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER, GLES20.GL_COLOR_ATTACHMENT0, GLES20.GL_TEXTURE_2D, textures[i], 0);
        }

        GlBridge.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
    }
}
