/*
 * Draws a flash sprite picked from a static table. Its frame is driven by the frame counter rather
 * than elapsed time. Preview uses scale 1, moves the sprite and fixes frame 2.
 */
package com.calvora.game.coc.effect;

import com.calvora.gl.DrawCommand;
import com.calvora.batch.Image;
import com.calvora.batch.Renderer;
import com.calvora.game.coc.VillageScene;

public class Flash extends EffectBase
{
	public static Image[] sprites=new Image[6];
	public Flash(VillageScene aScreen,int x,int y)
	{
		super(aScreen,x,y);
	}
	
	@Override
	public int getKind()
	{
		return 2;
	}
	
	@Override
	public int getRange()
	{
		// Range grows in steps of 10 from 140, following the value nextRandom(15) returns.
		return 140+nextRandom(15)*10;
	}
	
	@Override
	public void draw(DrawCommand[] commands,boolean preview, float x,float y,int filterRGB,int dark,int brightness,int saturation,int opacity,int blendModeFactor,int style)
	{
		float scale=building.getScale();
		int vOffset=0;
		if(preview)
		{
			scale=1;
			vOffset=-100;
		}
		float dy=getGridSize()*84/2*scale;
		if(preview)
			dy+=scale*90;
		Image sprite=sprites[nextRandom(15)];
		// The frame counter's share of the sprite's length, clamped to 0 through the last frame.
		int frame=getFrame()*sprite.getLength()/getFrameCount();
		if(preview)
			frame=2;
		else if(frame>=sprite.getLength())
			frame=sprite.getLength()-1;
		else if(frame<0)
			frame=0;
		Renderer.getInstance().drawSprite(commands,sprite,x,y+vOffset+dy,frame,filterRGB,dark,brightness,saturation,blendModeFactor,style,0,opacity);
	}

	@Override
	public void tickParticles()
	{
		
	}
}
