/*
 * Keeps up to 100 particles in two parallel arrays. initParticles resets a prefix of them, each
 * with a random start delay. Each tickParticles call counts that delay down, then gives the
 * particle a lifetime, a spin and a velocity, and moves it every tick until the lifetime runs out.
 * draw itself shows only frame 0 of one sprite.
 */
package com.calvora.game.coc.effect;

import com.calvora.gl.DrawCommand;
import com.calvora.batch.Image;
import com.calvora.batch.Renderer;
import com.calvora.game.coc.VillageScene;

public class Fountain extends EffectBase
{
	private float[][] velocities;
	private int[][] particles;
	public static Image[] sprites=new Image[6];
	public Fountain(VillageScene aScreen,int x,int y)
	{
		super(aScreen,x,y);
		velocities=new float[100][3];
		// Particle columns: 0 to 2 hold position, 3 the remaining lifetime, 4 the start delay, 5
		// the angle and 6 the angle step per tick.
		particles=new int[100][7];
	}
	
	public int[][] getParticles()
	{
		return particles;
	}
	
	@Override
	public int getKind()
	{
		return 1;
	}
	
	@Override
	public int getRange()
	{
		return getLevel()<=3?110:140;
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
		Image sprite=sprites[nextRandom(15)];
		float dy=getGridSize()*84/2*scale;
		Renderer.getInstance().drawSprite(commands,sprite,x,y+vOffset+dy,0,filterRGB,dark,brightness,saturation,blendModeFactor,style,0,opacity);
	}
	
	public void initParticles()
	{
		// The count of reset particles grows with the elapsed share of duration. Half elapsed
		// gives 40/2+1 = 21.
		int maxN=getElapsed()*40/getDuration()+1;
		for(int i=0;i<maxN;i++)
		{
			particles[i][0]=0;
			particles[i][1]=0;
			particles[i][2]=0;
			particles[i][5]=random.nextInt()%360;
			particles[i][6]=random.nextInt()%10;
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
					// When the delay reaches zero, the particle gets a lifetime and x, y and
					// upward speeds. From the next tick it moves instead of waiting.
					particles[i][3]=random.nextInt()%40+50;
					velocities[i][0]=random.nextInt()/particles[i][3]/60%6;
					velocities[i][1]=random.nextInt()/particles[i][3]/60%6;
					velocities[i][2]=random.nextInt()%13+30;
				}
				continue;
			}else if(particles[i][3]>-1)
			{
				particles[i][3]--;
				particles[i][5]+=particles[i][6];
				particles[i][0]+=velocities[i][0];
				particles[i][1]+=velocities[i][1];
				particles[i][2]+=velocities[i][2];
				// Vertical speed drops by one each tick, so height climbs and then falls.
				velocities[i][2]--;
			}
		}
	}
}
