/*
 * A single particle created by Emitter.emit that reads its alpha, size, colour and radius curves
 * from its emitter on every call. updateAI moves it on each update: it derives a radius from the
 * emitter's C range, steps the position along its angle by that radius plus a growing fall offset,
 * and jitters the angle. It counts frame up to lifetime and then sets status 7. render turns
 * frame, as a percentage of lifetime, into keyframe values through interpolate and
 * interpolateSegments, and draws with a blend chosen by the emitter's blendMode.
 */
package com.calvora.game.coc.entity.particle;

import com.calvora.batch.Image;
import com.calvora.game.coc.FpsGovernor;
import com.calvora.game.coc.VillageScene;
import com.calvora.game.coc.unit.BattleUnit;
import com.calvora.gl.DrawCommand;

import javax.microedition.khronos.opengles.GL10;

public class Spark extends BattleUnit
{
    public static Image        sparkTexture;
    public int                 offset,
                                       rotation,
                                       colorIndex;
    public int                 frame,
                                       textureIndex,
                                       radius,
                                       lifetime,
                                       angle,
                                       velocityY,
                                       fallOffset,
                                       acceleration,
                                       spawnOffset,
                                       startRadius,
                                       sizePercent,
                                       startFrame;
    
    public Emitter             emitter;
    
    public Spark(VillageScene vSController, int battleID, int direction)
    {
        super(vSController, battleID, direction);
    }
    
    
    @Override
    public int getType()
    {
        return 256;
    }
    
    
    @Override
    public int getSpeedFactor()
    {
        return 16;
    }
    
    
    @Override
    public void render(DrawCommand[] drawCmds, float startX, float startY, int colR, int colG, int colB,
            int drawOffset)
    {
        // A zero-lifetime particle draws nothing; updateAI ends it.
        if (lifetime == 0) return;
        // Interpolates linearly from startValue to endValue over the lifetime. With 255 to 0,
        // lifetime 20 and frame 5: 255 + (-1275 / 20) = 192.
        int clr = emitter.startValue + frame * (emitter.endValue - emitter.startValue) / lifetime;
        int alphaPercent = frame * 100 / lifetime;
        // Size follows the B-range curve through centerY: frame 5 of 20 is 25 percent, and B keys
        // 10, 20 and 30 give (25 * 10 + 25 * 20) / 50 = 15. The spark's offset is added and the
        // result is scaled by sizePercent.
        int sprSize = (offset + interpolate(
                emitter.startRadiusB,
                emitter.centerY,
                emitter.endRadiusB,
                emitter.centerFactorY,
                alphaPercent))
                * sizePercent / 100;
        // Blend mode 3 or a fixed-position emitter evaluates the colour curves at startFrame
        // instead, so each spark keeps one random point of those curves for its whole life.
        if ((emitter.blendMode == 3) || emitter.fixedPosition)
        {
            alphaPercent = startFrame * 100 / lifetime;
        }
        // a, r and g go to drawSprite's three colour arguments in that order, and clr goes to its
        // alpha argument.
        int a = interpolateSegments(
                emitter.alphaStartA,
                emitter.alphaMidA,
                emitter.alphaEndA,
                emitter.alphaTailA,
                emitter.midPoint,
                emitter.midPointEnd,
                alphaPercent);
        int r = interpolateSegments(
                emitter.sizeStart,
                emitter.sizeMid,
                emitter.sizeEnd,
                emitter.sizeTail,
                emitter.midPoint,
                emitter.midPointEnd,
                alphaPercent);
        
        int g = interpolateSegments(
                emitter.colorStartR,
                emitter.colorMidR,
                emitter.colorEndR,
                emitter.colorTailR,
                emitter.midPoint,
                emitter.midPointEnd,
                alphaPercent);
        // Types in the 1xx range replace clr with the emitter's four alpha keys at 33 and 66
        // percent. Under blend mode 3 this curve uses the live frame, even though a, r and g
        // stayed at startFrame.
        if (emitter.type / 100 == 1)
        {
            if (emitter.blendMode == 3)
            {
                alphaPercent = frame * 100 / lifetime;
            }
            clr = interpolateSegments(
                    emitter.alphaKeyS,
                    emitter.alphaKeyT,
                    emitter.alphaKeyU,
                    emitter.alphaKeyV,
                    emitter.midPoint,
                    emitter.midPointEnd,
                    alphaPercent);
        }
        if (emitter.type == 2)
        {
            // These two comparisons leave clr as the largest of a, r and g.
            clr = a > r ? a : r;
            int maxColor = r > g ? r : g;
            if (clr <= maxColor)
            {
                clr = maxColor;
            }
            // Type 2 grows over the first fifth of the lifetime and then holds endRadiusB. With
            // lifetime 20, a B range of 10 to 30 and offset 0, frame 2 gives 10 + 2 * 20 * 5 / 20
            // = 20, and any frame past 4 gives 30.
            if (frame > lifetime / 5)
            {
                sprSize = emitter.endRadiusB * sizePercent / 100;
            }
            else
            {
                sprSize = (offset + emitter.startRadiusB + frame * (emitter.endRadiusB - emitter.startRadiusB) * 5 / lifetime)
                        * sizePercent / 100;
            }
        }
        if (clr > 255)
        {
            clr = 255;
        }
        int sprW = spriteLoader.getFrameWidth(sparkTexture, textureIndex) * sprSize / 100;
        int sprH = spriteLoader.getFrameHeight(sparkTexture, textureIndex) * sprSize / 100;
        switch (emitter.blendMode)
        {
            // Mode 1 adds the colour weighted by alpha. Any mode other than 1 and 3 adds it
            // unweighted, with GL_ONE for both factors.
            case 1:
                spriteLoader.drawSprite(
                        drawCmds,
                        sparkTexture,
                        startX,
                        startY,
                        textureIndex,
                        a,
                        r,
                        g,
                        clr,
                        GL10.GL_SRC_ALPHA,
                        GL10.GL_ONE,
                        rotation,
                        sprSize);
                break;
            case 3:
                // In blend mode 3 the spark is drawn with standard alpha blending, and only in
                // high-FPS mode; otherwise nothing is drawn.
                if (FpsGovernor.getInstance().highFpsMode)
                {
                    spriteLoader.drawSprite(
                            drawCmds,
                            sparkTexture,
                            startX,
                            startY,
                            textureIndex,
                            a,
                            r,
                            g,
                            clr,
                            GL10.GL_SRC_ALPHA,
                            GL10.GL_ONE_MINUS_SRC_ALPHA,
                            rotation,
                            sprSize);
                }
                break;
            default:
                spriteLoader.drawSprite(
                        drawCmds,
                        sparkTexture,
                        startX,
                        startY,
                        textureIndex,
                        a,
                        r,
                        g,
                        clr,
                        GL10.GL_ONE,
                        GL10.GL_ONE,
                        rotation,
                        sprSize);
        }
    }
    
    
    public void setPosition(float x, float y, float z)
    {
        this.x = x;
        this.y = y;
        this.z = z;
    }
    
    
    @Override
    protected void updateAI()
    {
        // A zero lifetime ends the spark on its first update, before any division by lifetime.
        if (lifetime == 0)
        {
            setStatus(7);
        }
        else
        {
            if (emitter.type == 2)
            {
                // Type 2 moves outward only during the first fifth of the lifetime. After that the
                // radius is 0 and only fallOffset moves it.
                if (frame > lifetime / 5)
                {
                    radius = 0;
                }
                else
                {
                    radius = (startRadius + emitter.startRadiusC + frame * (emitter.endRadiusC - emitter.startRadiusC) * 5 / lifetime)
                            * sizePercent / 100;
                }
            }
            else
            {
                // Other types take the radius from the C-range curve through centerX, add the
                // spark's own startRadius, and scale the sum by sizePercent.
                int alphaPercent = frame * 100 / lifetime;
                radius = (startRadius + interpolate(
                        emitter.startRadiusC,
                        emitter.centerX,
                        emitter.endRadiusC,
                        emitter.centerFactorX,
                        alphaPercent))
                        * sizePercent
                        / 100;
            }
            velocityY += acceleration;
            // fallOffset grows by the emitter's weight on each update and is added to y in full,
            // so a constant weight makes the y step grow each time: weight 2 adds 2, then 4, then
            // 6.
            fallOffset += emitter.weight;
            if (velocityY > 0)
            {
                // The jitter's magnitude is at most (velocityY - 1) / 10 degrees. It is skipped
                // when velocityY is not positive, so the remainder never divides by zero.
                angle += (utils.nextInt() % velocityY) / 10;
            }
            // The angle is in degrees: radius 10 at angle 90 leaves x unchanged after truncation
            // and adds 10 to y.
            x += (int) (radius * Math.cos(Math.PI * angle / 180));
            y += fallOffset + (int) (radius * Math.sin(Math.PI * angle / 180));
            
            frame++;
            if (frame == lifetime)
            {
                setStatus(7);
            }
        }
    }
    
    
    // Piecewise linear blend: startA -> startB over [0, endB), startB -> endA over [endB, 100]
    private int interpolate(int startA, int startB, int endA, int endB, int alpha)
    {
        if (alpha < endB)
        {
            // This needs endB between 1 and 99. With endB 50 and alpha 25, the result is (25 *
            // startA + 25 * startB) / 50, the average of the first two keys.
            return ((endB - alpha) * startA + alpha * startB) / endB;
        }
        return ((100 - alpha) * startB + (alpha - endB) * endA) / (100 - endB);
    }
    
    
    /**
     * Three segments keyed at 0, t and u: alphaA to alphaB, then alphaB to clrA, and from u on a
     * flat clrB, because the clrA term is multiplied by 0. This needs t < u < 100. With keys 255,
     * 128, 0 and 0, t 33, u 66 and alpha 50, the result is (16 * 128 + 17 * 0) / 33 = 62.
     */
    private int interpolateSegments(int alphaA, int alphaB, int clrA, int clrB, int t, int u, int alpha)
    {
        if (alpha < t)
        {
            return ((t - alpha) * alphaA + alpha * alphaB) / t;
        }
        if (alpha < u)
        {
            return ((u - alpha) * alphaB + (alpha - t) * clrA) / (u - t);
        }
        return (clrA * 0 + (100 - u) * clrB) / (100 - u);
    }
    
    
    @Override
    public final int getBarHeight()
    {
        return 0;
    }
    
    
    @Override
    public int getTileWidth()
    {
        return 0;
    }
}
