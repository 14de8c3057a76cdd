/*
 * Holds the shared curve settings for a burst of Spark particles and creates those particles. The
 * constructor stores alpha, size and colour keyframes plus blend and spread settings. emit creates
 * up to levelSize sparks with randomized lifetime, start frame, angle, radius, velocity and
 * offset, links each one to this emitter, and queues it with battle.addPending. Sparks read the
 * emitter's fields on every render and update. The radius and value ranges that emit writes here
 * therefore apply to all live sparks of this emitter, not just the new ones. The Clock, Device and
 * Renderer singletons are fetched into static fields on the first construction.
 */
package com.calvora.game.coc.entity.particle;

import com.calvora.batch.Renderer;
import com.calvora.gesture.Device;
import com.calvora.game.coc.VillageScene;
import com.calvora.gl.Clock;

public class Emitter
{
    private static Clock   assets;
    private static Device  random;
    private static Renderer renderer;
    private int            spreadX,
                                   spreadY,
                                   baseSize,
                                   emitIndex;
    private boolean        looping;
    int                    startValue;
    public int             endValue;
    int                    startRadiusB,
                                   endRadiusB;
    int                    startRadiusC,
                                   endRadiusC;
    int                    weight;
    int                    centerY;
    int                    centerX;
    boolean                fixedPosition;
    int                    type;
    int                    blendMode;
    
    int                    alphaStartA,
                                   sizeStart,
                                   colorStartR,
                                   alphaMidA,
                                   sizeMid,
                                   colorMidR,
                                   midPoint,
                                   alphaEndA,
                                   sizeEnd,
                                   colorEndR,
                                   midPointEnd,
                                   alphaTailA,
                                   sizeTail,
                                   colorTailR;
    
    int                    alphaKeyS,
                                   alphaKeyT,
                                   alphaKeyU,
                                   alphaKeyV;
    int                    centerFactorX,
                                   centerFactorY;
    
    public Emitter(int tp, int bl, int sprX, int sprY, int alpha0, int sz0, int r0, int s, int alpha1,
            int sz1, int r1, int t, int alpha2, int sz2, int r2, int u, int alpha3, int sz3, int r3,
            int v)
    {
        if (assets == null)
        {
            assets = Clock.getInstance();
        }
        if (renderer == null)
        {
            renderer = Renderer.getInstance();
        }
        if (random == null)
        {
            random = Device.getInstance();
        }
        
        emitIndex = 0;
        looping = false;
        type = tp;
        spreadX = sprX;
        spreadY = sprY;
        blendMode = bl;
        alphaStartA = alpha0;
        sizeStart = sz0;
        colorStartR = r0;
        alphaMidA = alpha1;
        sizeMid = sz1;
        colorMidR = r1;
        midPoint = t;
        alphaEndA = alpha2;
        sizeEnd = sz2;
        colorEndR = r2;
        midPointEnd = u;
        alphaTailA = alpha3;
        sizeTail = sz3;
        colorTailR = r3;
        // Center factors of 50 place the middle key of Spark's interpolate halfway through the
        // lifetime.
        centerFactorY = 50;
        centerFactorX = 50;
        
        // A type whose hundreds digit is 1, such as 101, takes s, t, u and v as four alpha keys
        // for Spark and fixes the curve midpoints at 33 and 66. For other types, t and u are the
        // midpoints, and s and v go unused.
        if (tp / 100 == 1)
        {
            alphaKeyS = s;
            alphaKeyT = t;
            alphaKeyU = u;
            alphaKeyV = v;
            midPoint = 33;
            midPointEnd = 66;
        }
    }
    
    
    public void emit(VillageScene battle, int manuscriptIndex, int levelSize, float startX, float startY,
            float startZ, int startRadiusC, int endRadiusC, int radius, int velocityY, int acceleration,
            int startRadiusB, int endRadiusB, int radiusVariance, int startValue, int endValue, int fLower,
            int fUpper, int degreeEndA, int degreeEndB, int weight, int colorIndex, int spriteWidth,
            int rotation)
    {
        if (levelSize == 0)
            return;
        int currParticles = 0, endParticles,
                l = levelSize, velocityX = 0, velocityPercent = 0;
        if ((type == 1) || (type == 101))
        {
            // Spread offsets are scaled by the sprite width: spreadX 40 with spriteWidth 100 gives
            // a divisor of 20, so the remainder stays within -19 to 19. setPosition then
            // multiplies it by 100, and every spark of this call shares the same offset.
            velocityX = random.nextInt() % (spreadX * spriteWidth / 100 / 2);
            velocityPercent = random.nextInt() % (spreadY * spriteWidth / 100 / 2);
        }
        // Each range or divisor below is raised to at least 1 so that the remainders in the loop
        // never divide by zero. An empty lifetime range then gives every spark lifetime fLower,
        // and a zero radius gives every spark a start radius of 0.
        if (fUpper - fLower <= 0)
        {
            fUpper = fLower + 1;
        }
        if (degreeEndB - degreeEndA <= 0)
        {
            degreeEndB = degreeEndA + 1;
        }
        if (radius == 0)
        {
            radius = 1;
        }
        if (velocityY == 0)
        {
            velocityY = 1;
        }
        if (acceleration == 0)
        {
            acceleration = 1;
        }
        if (radiusVariance == 0)
        {
            radiusVariance = 1;
        }
        // These midpoints become the middle keys of the size and radius curves: startRadiusB 10
        // and endRadiusB 30 give centerY 20.
        this.centerY = (startRadiusB + endRadiusB) / 2;
        this.centerX = (startRadiusC + endRadiusC) / 2;
        int startIndex = 0;
        // With looping set, the scan starts at the saved emitIndex and stores each index it
        // reaches, so the next call continues from there modulo 2500.
        if (looping)
        {
            startIndex = emitIndex;
        }
        // At most 2500 sparks are made per call; the loop leaves early once levelSize sparks have
        // been queued.
        for (int n = startIndex; n < startIndex + 2500; n++)
        {
            int i = n % 2500;
            Spark particle = new Spark(battle, 50000000, 0);
            particle.rotation = rotation * 10;
            particle.colorIndex = colorIndex;
            // Lifetime falls between fLower and fUpper - 1: fLower 20 and fUpper 30 give 20 to 29.
            particle.lifetime = random.nextPositiveInt() % (fUpper - fLower) + fLower;
            particle.frame = 0;
            // Falls within 0..lifetime - 1, or is 0 when lifetime is 0.
            particle.startFrame = particle.lifetime > 0 ? random.nextPositiveInt() % particle.lifetime : 0;
            particle.textureIndex = manuscriptIndex;
            particle.setPosition(startX + velocityX * 100, startY + velocityPercent * 100, startZ);
            // The angle falls between degreeEndA and degreeEndB - 1 degrees, and it is the
            // direction Spark steps along in updateAI.
            particle.angle = random.nextPositiveInt() % (degreeEndB - degreeEndA) + degreeEndA;
            particle.spawnOffset = baseSize * spriteWidth / 100;
            particle.sizePercent = spriteWidth;
            this.startRadiusC = startRadiusC;
            this.endRadiusC = endRadiusC;
            particle.startRadius = random.nextPositiveInt() % radius;
            particle.velocityY = random.nextPositiveInt() % velocityY;
            particle.acceleration = random.nextPositiveInt() % acceleration;
            this.startRadiusB = startRadiusB;
            this.endRadiusB = endRadiusB;
            particle.offset = random.nextPositiveInt() % radiusVariance;
            this.startValue = startValue;
            this.endValue = endValue;
            this.weight = weight;
            particle.fallOffset = 0;
            particle.emitter = this;
            if (looping)
            {
                emitIndex = i;
            }
            currParticles++;
            battle.addPending(particle);
            if (currParticles != l)
                continue;
            endParticles = 1;
            break;
        }
    }
}
