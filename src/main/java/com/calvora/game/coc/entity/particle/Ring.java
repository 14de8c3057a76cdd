/*
 * Counts down a timer taken from attackTime, or 30 when attackTime is zero or negative, and draws
 * a tilted ring from VillageScene.rangeImage whose size follows ringSize. updateAI lowers the
 * timer on each update and sets status 7 when it reaches 0.
 */
package com.calvora.game.coc.entity.particle;

import com.calvora.game.coc.VillageScene;
import com.calvora.game.coc.unit.BattleUnit;
import com.calvora.gl.DrawCommand;

import javax.microedition.khronos.opengles.GL10;

/**
 * Ring sprite that fades out during the last ticks of its countdown.
 * */
public class Ring extends BattleUnit
{
    private int ringSize,
                timer;
    
    public Ring(VillageScene vSController, int battleID, int direction, int sz, int attackTime)
    {
        super(vSController, battleID, direction);
        ringSize = sz;
        if (attackTime > 0)
        {
            timer = attackTime;
        }
        else
        {
            timer = 30;
        }
    }
    
    
    @Override
    public int getType()
    {
        return 256;
    }
    
    
    @Override
    public void render(DrawCommand[] drawCmds, float startX, float startY, int colR, int colG, int colB,
            int drawOffset)
    {
        int alpha = 255;
        if (timer <= 10)
        {
            // Alpha ramps down over the last ten ticks: timer 10 gives 250, and timer 4 gives 100.
            alpha = timer * 25;
        }
        spriteLoader.setAngle(
                48.590378F);
        // Drawn in a fixed blue (0, 0, 200) with GL_ONE and GL_ONE_MINUS_SRC_COLOR, which adds the
        // ring's colour and scales the background by one minus that colour. The setAngle and
        // resetAngle calls bracket only this draw. ringSize 150 gives 150 * 260 / 150 / 8 = 32.5
        // as the last argument.
        spriteLoader.drawSprite(
                drawCmds,
                VillageScene.rangeImage,
                startX,
                startY,
                0,
                0,
                0,
                200,
                alpha,
                GL10.GL_ONE,
                GL10.GL_ONE_MINUS_SRC_COLOR,
                0,
                ringSize * 260 / 150.0F / 8.0F);
        spriteLoader.resetAngle();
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
        timer--;
        if (timer == 0)
        {
            setStatus(7);
        }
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
