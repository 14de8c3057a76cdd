/*
 * Draws a one-sprite effect with no particles. Its frame follows elapsed time over duration.
 * Preview uses scale 1, raises the sprite and fixes the frame.
 */
package com.calvora.game.coc.effect;

import com.calvora.gl.DrawCommand;
import com.calvora.batch.Image;
import com.calvora.game.coc.VillageScene;

public class Burst extends EffectBase
{
	public static Image[] sprites=new Image[6];
	public static Image frameSprite;
	public Burst(VillageScene aScreen,int x,int y)
	{
		super(aScreen,x,y);
	}
	
	@Override
	public int getKind()
	{
		return 1;
	}
	
	@Override
	public int getRange()
	{
		return 135;
	}
	
	@Override
	public void draw(DrawCommand[] commands,boolean preview, float x,float y,int filterRGB,int dark,int brightness,int saturation,int opacity,int blendModeFactor,int style)
	{
		float scale=building.getScale();
		int vOffset=0;
		if(preview)
		{
			scale=1;
			vOffset=-50;
		}
		float dy=getGridSize()*84/2*scale;
		Image sprite=sprites[nextRandom(15)];
		// The frame is the elapsed share of duration times frameSprite's frame count, clamped to
		// the valid range. For example, elapsed 30 of 60 with 8 frames gives frame 4.
		int frame=getElapsed()*frameSprite.getLength()/getDuration();
		if(preview)
			frame=2;
		else if(frame>=frameSprite.getLength())
			frame=frameSprite.getLength()-1;
		else if(frame<0)
			frame=0;
		spriteLoader.drawSprite(commands,sprite,x,y+vOffset+dy,frame,filterRGB,dark,brightness,saturation,blendModeFactor,style,0,opacity);
	}

	@Override
	public void tickParticles()
	{
		
	}
}
