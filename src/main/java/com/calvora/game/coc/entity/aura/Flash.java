/*
 * Draws a passive timed effect that shows an idle sprite while alive and, once dying, plays a loop
 * sprite with an inverted-colour overlay on top before removing itself. drawBody chooses the
 * sprites from isDying(). updateSubclass advances deathTicks, which both dying sprites use as
 * their frame index at half rate, until it sets status 7.
 */
package com.calvora.game.coc.entity.aura;

import com.calvora.batch.Image;
import com.calvora.batch.Renderer;
import com.calvora.game.coc.VillageScene;
import com.calvora.gl.DrawCommand;

import javax.microedition.khronos.opengles.GL10;

public class Flash extends TimedEntity
{
    public static Image idleTexture;
    public static Image loopTexture;
    public static Image overlayTexture;
    
    public Flash(VillageScene vSController, int battleID, int direction)
    {
        super(vSController, battleID, direction);
    }
    
    
    @Override
    public int getSpeedFactor()
    {
        return isDying() ? 2 : 1;
    }
    
    
    @Override
    public int getVariant()
    {
        return 2;
    }
    
    
    @Override
    public int getPercent()
    {
        return 100;
    }
    
    
    @Override
    public void drawBody(DrawCommand[] drawCmds, boolean ignoreZoom, float startX, float startY, int colR, int colG, int colB, int alpha,
            int degree, int sFactor, int dFactor)
    {
        float zf = battle.getScale();
        zf = ignoreZoom ? 1 : zf;
        // Vertical offset taken from the tile width: a width of 3 at scale 1 gives 3 * 84 / 2 =
        // 126 pixels, and ignoreZoom pins the scale at 1.
        float hitBox = getTileWidth() * 84 / 2 * zf;
        startY += hitBox;
        if (isDying())
        {
            Renderer.getInstance().drawSprite(
                    drawCmds,
                    loopTexture,
                    startX,
                    startY,
                    deathTicks / 2,
                    colR,
                    colG,
                    colB,
                    alpha,
                    sFactor,
                    dFactor,
                    0,
                    degree);
            // The overlay blends as source times one minus destination, plus destination. It
            // therefore brightens what lies under it while sharing the loop sprite's frame.
            Renderer.getInstance().drawSprite(
                    drawCmds,
                    overlayTexture,
                    startX,
                    startY,
                    deathTicks / 2,
                    colR,
                    colG,
                    colB,
                    alpha,
                    GL10.GL_ONE_MINUS_DST_COLOR,
                    GL10.GL_ONE,
                    0,
                    degree);
        }
        else
        {
            // While alive, the frame comes from stat 15 rather than from a tick counter.
            Renderer.getInstance().drawSprite(
                    drawCmds,
                    idleTexture,
                    startX,
                    startY,
                    getStat(15),
                    colR,
                    colG,
                    colB,
                    alpha,
                    sFactor,
                    dFactor,
                    0,
                    degree);
        }
    }
    
    
    @Override
    public void updateSubclass()
    {
        if (isDying())
        {
            deathTicks++;
            int overlayTicks = loopTexture.getLength() * 2;
            // Each loop frame shows for two ticks. With a loop length of 10, the last frame drawn
            // is 19 / 2 = 9, and status 7 is set at tick 20.
            if (deathTicks == overlayTicks)
            {
                setStatus(7);
            }
        }
    }
}
