/*
 * A short-lived halo sprite that is created only through spawn, which sets its position, alpha and
 * scale and queues it with addPending. render draws frame getStateTicks() / 2 with that alpha and
 * scale. updateAI sets status 7 when the state ticks reach 71, so frames 0 to 35 play.
 */
package com.calvora.game.coc.entity.halo;

import com.calvora.batch.Image;
import com.calvora.game.coc.VillageScene;
import com.calvora.game.coc.unit.BattleUnit;
import com.calvora.gl.DrawCommand;

public class Halo extends BattleUnit
{
    public static Image haloTexture;
    public int          alpha         = 255;
    public int          scale         = 100;
    
    private Halo(VillageScene battle, int battleID, int direction)
    {
        super(battle, battleID, direction);
        
    }
    
    
    public static void spawn(VillageScene battle, float x, float y, float z, int alpha, int scale)
    {
        // Every halo uses the same battle id and direction 0; only the spawn arguments differ
        // between halos.
        Halo halo = new Halo(battle, 50020000, 0);
        halo.x = x;
        halo.y = y;
        halo.z = z;
        halo.alpha = alpha;
        halo.scale = scale;
        battle.addPending(halo);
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
        spriteLoader.drawFaded(
                drawCmds,
                haloTexture,
                startX,
                startY,
                getStateTicks() / 2,
                alpha,
                0,
                scale);
    }
    
    
    @Override
    protected void updateAI()
    {
        if (getStateTicks() == 71)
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
