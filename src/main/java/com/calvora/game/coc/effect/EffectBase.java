/*
 * Common base for the effects; getType is fixed at 2 and final, so subclasses cannot change it.
 */
package com.calvora.game.coc.effect;

import com.calvora.game.coc.VillageScene;
import com.calvora.game.coc.building.defense.GameConstants;

public abstract class EffectBase extends GameConstants
{
	public EffectBase(VillageScene aScreen,int x,int y)
	{
		super(aScreen,x,y);
	}
	
	@Override
	public final int getType()
	{
		return 2;
	}
}
