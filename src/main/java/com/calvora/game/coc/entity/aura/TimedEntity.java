/*
 * Base for Flash and Shield that marks the entity passive and pins its type at 16; getType is
 * final, so subclasses cannot change it.
 */
package com.calvora.game.coc.entity.aura;

import com.calvora.game.coc.VillageScene;
import com.calvora.game.coc.building.GameConstants;

public abstract class TimedEntity extends GameConstants
{
    public TimedEntity(VillageScene vSController, int battleID, int direction)
    {
        super(vSController, battleID, direction);
    }
    
    
    @Override
    public boolean isPassive()
    {
        return true;
    }
    
    
    @Override
    public final int getType()
    {
        return 16;
    }
}
