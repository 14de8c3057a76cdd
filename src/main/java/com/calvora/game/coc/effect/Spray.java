/*
 * Follows the same particle scheme as the fountain, but with five columns and no spin.
 * initParticles resets a prefix sized by frame progress. tickParticles counts down each start
 * delay, then moves the particle until its lifetime ends. draw picks the sprite frame from the
 * frame counter.
 */
package com.calvora.game.coc.effect;

import com.calvora.gl.DrawCommand;
import com.calvora.batch.Image;
import com.calvora.batch.Renderer;
import com.calvora.game.coc.VillageScene;

public class Spray extends EffectBase
{
	private float[][] velocities;
	private int[][] particles;
	public static Image[] sprites=new Image[6];
	public Spray(VillageScene aScreen,int x,int y)
	{
		super(aScreen,x,y);
		velocities=new float[100][3];
		// Columns: 0 to 2 hold position, 3 the remaining lifetime and 4 the start delay.
		// velocities holds the x, y and z speeds.
		particles=new int[100][5];
	}
	
	public int[][] getParticles()
	{
		return particles;
	}
	
	@Override
	public int getKind()
	{
		return 2;
	}
	
	@Override
	public int getRange()
	{
		return 200+nextRandom(15)*25;
	}
	
	@Override
	public void draw(DrawCommand[] commands,boolean preview, float x,float y,int filterRGB,int dark,int brightness,int saturation,int opacity,int blendModeFactor,int style)
	{
		Image sprite=sprites[nextRandom(15)];
		int frame=0;
		// The guard keeps a zero frame count from dividing by zero; in that case the frame stays
		// 0.
		if(getFrameCount()>0)
		frame=getFrame()*sprite.getLength()/getFrameCount();
		float scale=building.getScale();
		int vOffset=0;
		if(preview)
		{
			scale=1;
			vOffset=-40;
		}
		float dy=scale*(getGridSize()*84/2);
		if(preview)
			frame=2;
		else if(frame>=sprite.getLength())
			frame=sprite.getLength()-1;
		// This check is separate from the chain above, so a negative frame is caught whether or
		// not the upper clamp ran.
		if(frame<0)
			frame=0;
		Renderer.getInstance().drawSprite(commands,sprite,x,y+vOffset+dy,frame,filterRGB,dark,brightness,saturation,blendModeFactor,style,0,opacity);
	}
	
	public void initParticles()
	{
		// Particle count scales with frame progress. Frame 10 of 20 resets 21 particles.
		int maxN=getFrame()*40/getFrameCount()+1;
		for(int i=0;i<maxN;i++)
		{
			particles[i][0]=0;
			particles[i][1]=0;
			particles[i][2]=0;
			particles[i][4]=random.nextInt()%8+1;
		}
	}

	@Override
	public void tickParticles()
	{
		for(int i=0;i<100;i++)
		{
			if(particles[i][4]>0)
			{
				particles[i][4]--;
				if(particles[i][4]==0)
				{
					particles[i][3]=random.nextInt()%40+50;
					velocities[i][0]=random.nextInt()/particles[i][3]/60%6;
					velocities[i][1]=random.nextInt()/particles[i][3]/60%6;
					// The upward speed here spans a narrower random spread than the fountain's.
					velocities[i][2]=random.nextInt()%7+30;
				}
				continue;
			}else if(particles[i][3]>-1)
			{
				particles[i][3]--;
				particles[i][0]+=velocities[i][0];
				particles[i][1]+=velocities[i][1];
				particles[i][2]+=velocities[i][2];
				velocities[i][2]--;
			}
		}
	}
}
