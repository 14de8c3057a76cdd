/*
 * Draws a passive shield effect whose size depends on the constructor's param. While alive, only
 * the shield sprite shows. When dying, the shield fades out while an additive pulse plays at the
 * anchor. updateSubclass counts deathTicks, which drive both the pulse frame and the fade at half
 * rate, and sets status 7 after twice the pulse length.
 */
package com.calvora.game.coc.entity.aura;

import com.calvora.batch.Image;
import com.calvora.batch.Renderer;
import com.calvora.game.coc.GameFlags;
import com.calvora.game.coc.VillageScene;
import com.calvora.gl.DrawCommand;

import javax.microedition.khronos.opengles.GL10;

public class Shield extends TimedEntity
{
    public static Image shieldTexture;
    public static Image pulseTexture;
    private int         scaleFactor;
    
    public Shield(VillageScene vSController, int battleID, int direction, long param)
    {
        super(vSController, battleID, direction);
        // The cast applies to param before the arithmetic: param 50 gives 50 * 20 / 100 + 90 =
        // 100, and param 0 gives 90. drawBody passes 1.5 times this value as the last draw
        // argument, for example 150.
        scaleFactor = (int) param * 20 / 100 + 90;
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
        // The shield sprite sits above the anchor; the pulse is drawn at the anchor itself
        float shieldY = startY + 126 * battle.getScale();
        int frame = getStat(15);
        if (GameFlags.debugMode)
        {
            // Debug mode pins the shield to frame 1 instead of stat 15.
            frame = 1;
        }
        if (isDying())
        {
            // The fade runs over the pulse length: with a pulse length of 10 and deathTicks 10,
            // 255 - 5 * 255 / 10 = 128.
            int shAlpha = 255 - deathTicks / 2 * 255 / pulseTexture.getLength();
            Renderer.getInstance().drawSprite(
                    drawCmds,
                    shieldTexture,
                    startX,
                    shieldY,
                    frame,
                    colR,
                    colG,
                    colB,
                    shAlpha,
                    sFactor,
                    dFactor,
                    0,
                    scaleFactor * 1.5f);
            // GL_ONE for both blend factors adds the pulse onto whatever is already drawn.
            Renderer.getInstance().drawSprite(
                    drawCmds,
                    pulseTexture,
                    startX,
                    startY,
                    deathTicks / 2,
                    colR,
                    colG,
                    colB,
                    alpha,
                    GL10.GL_ONE,
                    GL10.GL_ONE,
                    0,
                    scaleFactor * 1.5f);
        }
        else
        {
            Renderer.getInstance().drawSprite(
                    drawCmds,
                    shieldTexture,
                    startX,
                    shieldY,
                    frame,
                    colR,
                    colG,
                    colB,
                    alpha,
                    sFactor,
                    dFactor,
                    0,
                    scaleFactor * 1.5f);
        }
    }
    
    
    @Override
    public void updateSubclass()
    {
        if (isDying())
        {
            deathTicks++;
            int overlayTicks = pulseTexture.getLength() * 2;
            // Removal comes when deathTicks reaches twice the pulse length, after the last pulse
            // frame has shown for two ticks.
            if (deathTicks == overlayTicks)
            {
                setStatus(7);
            }
        }
    }
}
